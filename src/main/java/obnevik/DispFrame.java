/*
 * Shows one image in a window sized to the image plus a fixed h0 strip, optionally rescaling it
 * first through ImageConverter. Closing the window only hides it, so a later setImage call can
 * refill and show the same frame.
 */
package obnevik;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

public class DispFrame extends JFrame{
    FigPanel  figPanel;
    ImageConverter   imageConv;
    int h0 = 30;


public DispFrame(String title){
  super(title);
  figPanel = new FigPanel();
  getContentPane().add(figPanel);

  addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e){
	  setVisible(false);
      }});

    }


public void setImage(BufferedImage img,double ratio){
  imageConv = new ImageConverter();
  BufferedImage imgD = imageConv.convImage(img,ratio);
  figPanel.setImage(imgD);
  // The frame takes the image width and adds h0 to the height, so a 400x300 scaled image gives a
  // 400x330 frame.
  setSize(imgD.getWidth(),imgD.getHeight()+h0);
  setVisible(true);
  }


public void setImage(BufferedImage img){
  figPanel.setImage(img);
  setSize(img.getWidth(),img.getHeight()+h0);
  setVisible(true);
  }

  }
