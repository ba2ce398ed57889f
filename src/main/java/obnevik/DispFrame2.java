/*
 * Shows two images side by side, the first in the CENTER area and the second in the EAST area of
 * the content pane. Both setImage overloads size the frame to the summed widths and show it,
 * optionally after rescaling both images with the same ratio. Closing the window hides it for
 * reuse rather than disposing it.
 */
package obnevik;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

public class DispFrame2 extends JFrame{
    FigCanvas  figCanvas1;
    FigCanvas  figCanvas2;
    int h0 = 30;


public DispFrame2(String title){
  super(title);
  figCanvas1 = new FigCanvas();
  figCanvas2 = new FigCanvas();

  Container cPane = getContentPane();
  cPane.add(figCanvas1, BorderLayout.CENTER);
  cPane.add(figCanvas2, BorderLayout.EAST);

  setLocation(425, 5);
  addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e){
	  setVisible(false);
      }});

    }


public void setImage(BufferedImage imgA,BufferedImage imgB,double ratio){
  ImageConverter imageConv = new ImageConverter();
  BufferedImage imgAD = imageConv.convImage(imgA,ratio);
  BufferedImage imgBD = imageConv.convImage(imgB,ratio);
  figCanvas1.setImage(imgAD);
  figCanvas2.setImage(imgBD);
  // Width is the sum of both images, while height comes from imgA alone plus h0, so 200x150 and
  // 180x150 scaled images give a 380x180 frame.
  setSize(imgAD.getWidth()+imgBD.getWidth(),imgAD.getHeight()+h0);
  setVisible(true);
  }


public void setImage(BufferedImage imgA,BufferedImage imgB){
  figCanvas1.setImage(imgA);
  figCanvas2.setImage(imgB);
  setSize(imgA.getWidth()+imgB.getWidth(),imgA.getHeight()+h0);
  setVisible(true);
  }

  }
