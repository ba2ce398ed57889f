/*
 * Draws a front image at the last pressed or dragged mouse point, outlined by a red 2-pixel
 * rectangle, over a transparent background so the layer beneath shows through. The zoom percentage
 * iratio changes by delta per wheel unit or by the arrow keys on the owning FigFrame. Each change
 * rescales the source image imageFF into imageDisp and refreshes width and height, which the
 * outline uses. Callers read the image position and zoom back through the getters, so setImage
 * should come before any wheel or key input that rescales imageFF.
 */
package obnevik;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

class FrontPanel extends JPanel{
    /**
     * imageFF is the unscaled source, and imageDisp is the copy actually painted at the current
     * zoom.
     */
    BufferedImage  imageFF,imageDisp;
    int mouseX,mouseY,dispW,dispH;
    int h0 = 30;
    /**
     * Zoom in percent: 100 means scale 1.0 and 150 means 1.5. It never goes below 1.
     */
    int iratio = 100;
    int delta = 1;
    double ratio;
    int width,height;
    ImageConverter imageConv = new ImageConverter();

    FigFrame figFrame;

public FrontPanel(FigFrame figFrame){
  this.figFrame = figFrame;
  setBackground(Color.white);
  // A non-opaque panel lets the back panel on the lower layer show around and under the drawn
  // image.
  setOpaque(false);
  setVisible(true);

  mouseX = 0;
  mouseY = 0;
  repaint();

  addMouseListener(new MouseAdapter(){
      public void mousePressed(MouseEvent e){
        mouseX = e.getX();
        mouseY = e.getY();
        repaint();
     }
   });

  addMouseMotionListener(new MouseMotionAdapter(){
      public void mouseDragged(MouseEvent e){
        mouseX = e.getX();
        mouseY = e.getY();
        repaint();
     }
   public void mouseMoved(MouseEvent e){
   }
   });

  addMouseWheelListener(new MouseWheelListener(){
      public void mouseWheelMoved(MouseWheelEvent e){
      // Block scrolling is ignored. Each wheel unit changes the zoom by delta percent.
      if(e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL){
       // With iratio at 100, a wheel event of 3 units gives 103, which is a scale of 1.03;
       // negative units shrink the image instead.
       iratio += delta * e.getUnitsToScroll();
       if(iratio<1) iratio=1;
       // Unlike makeDrawImage, this path always converts the image, even when iratio is exactly
       // 100.
       imageDisp = imageConv.convImage(imageFF,iratio/100.0);
       width = imageDisp.getWidth();
       height= imageDisp.getHeight();
       repaint();
      }
     }
   });

  // Keys are taken from the frame rather than this panel, so arrow presses reach the zoom while
  // the frame has focus.
  figFrame.addKeyListener(new KeyAdapter(){
      public void keyPressed(KeyEvent e){
	  int keyCode = e.getKeyCode();
	  switch (keyCode) {
	  case KeyEvent.VK_RIGHT:
	    iratio += 10;
	    break;
	  case KeyEvent.VK_UP:
	    iratio += 1;
	    break;
	  case KeyEvent.VK_DOWN:
	    iratio -= 1;
	    break;
	  case KeyEvent.VK_LEFT:
	    iratio -= 10;
	    break;
	  }
	  // For example, iratio 5 with a left arrow becomes -5 and is clamped back to 1.
	  if(iratio<1) iratio=1;
	  makeDrawImage();}
  });
}

public void setImage(BufferedImage image){
    imageFF = image;
    makeDrawImage();
    setVisible(true);
}


public int getMouseX(){ return mouseX; }
public int getMouseY(){ return mouseY; }

public  double getRatio(){
  return iratio/100.0;
}

void makeDrawImage(){
 // At 100 percent the source image is reused directly and no conversion is done.
 if(iratio==100){
   imageDisp = imageFF;
 }else{
   imageDisp = imageConv.convImage(imageFF,iratio/100.0);
 }
 width = imageDisp.getWidth();
 height= imageDisp.getHeight();
 repaint();
}

public void paintComponent(Graphics g){
    // The image's top-left corner follows the mouse, so clicking or dragging moves the image, and
    // the outline matches the scaled size.
    g.drawImage(imageDisp,mouseX,mouseY,this);
    Graphics2D g2 = (Graphics2D)g;
    g2.setColor(Color.red);
    g2.setStroke(new BasicStroke(2.0f));
    g2.drawRect(mouseX,mouseY, width,height);
}


}
