/*
 * Layers a front image over a back image inside a FigPane. setImageB scales the back image, sizes
 * the front panel and frame to it and shows the window. The setImageF methods then hand a scaled
 * front image to FrontPanel, which lets the user move it with the mouse and zoom it. The getters
 * pass FrontPanel's drag position and zoom straight through to callers.
 */
package obnevik;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

public class FigFrame extends JFrame{
    FigPane figPane;
    FrontPanel frontPanel;
    BackPanel backPanel;
    BufferedImage imageF,imageB;
    ImageConverter imageConv = new ImageConverter();
    int h0 = 30;
    double ratio = 1.0;

public FigFrame(String title){
  super(title);
  frontPanel = new FrontPanel(this);
  backPanel = new BackPanel();
  figPane = new FigPane(frontPanel,backPanel);
  getContentPane().add(figPane);
  pack();
  setBackground(Color.white);

  setLocation(385, 5);

  addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e){
	  setVisible(false);
      }});

    }

public void setImageF(BufferedImage img,double ratio){
  BufferedImage imgD = imageConv.convImage(img,ratio);
  // Resetting the zoom to 100 makes makeDrawImage show imgD unscaled, whereas setImageFC keeps the
  // current zoom and redraws the new image at that zoom.
  frontPanel.iratio=100;
  frontPanel.setImage(imgD);
}

public void setImageFC(BufferedImage img,double ratio){
  BufferedImage imgC = imageConv.convImage(img,ratio);
  frontPanel.setImage(imgC);  
}

public void setImageB(BufferedImage img,double ratio){
  imageB = img;
  BufferedImage imgD = imageConv.convImage(img,ratio);
  backPanel.setImage(imgD);
  int woff = imgD.getWidth();
  int hoff = imgD.getHeight();
  // A JLayeredPane has no layout manager by default, so the front panel is sized explicitly to the
  // back image in order to paint and take mouse events over the whole area.
  frontPanel.setSize(woff,hoff);
  setSize(woff,hoff+h0);
  setVisible(true);
  }

  public int getMouseX(){ return frontPanel.getMouseX(); }
  public int getMouseY(){ return frontPanel.getMouseY(); }
  public  double getRatio(){ return frontPanel.getRatio(); }

  }
