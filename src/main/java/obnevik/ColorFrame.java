package obnevik;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

/**
 * DispFrame with a label under the picture: a click on the picture shows that pixel's R, G, B
 * and H, S, V, read from the image as given at (x/ratio, y/ratio).
 */
public class ColorFrame extends DispFrame{
    JLabel colorLabel = new JLabel(" ");
    BufferedImage image;
    double ratio;


public ColorFrame(String title){
  super(title);
  getContentPane().add(colorLabel, BorderLayout.SOUTH);

  figPanel.addMouseListener(new MouseAdapter(){
      public void mousePressed(MouseEvent e){
	  showColor(e.getX(), e.getY());
      }});

    }


/**
 * Shown as DispFrame shows it, h0 higher for the label.
 */
public void setImage(BufferedImage img,double ratio){
  image = img;
  this.ratio = ratio;
  super.setImage(img,ratio);
  setSize(getWidth(),getHeight()+h0);
  }


void showColor(int x,int y){
  int ix = (int)(x/ratio);
  int iy = (int)(y/ratio);
  // Clicks beside the picture show nothing.
  if(ix>=image.getWidth() || iy>=image.getHeight()) return;
  int rgb = image.getRGB(ix,iy);
  int r = (rgb>>16)&255, g = (rgb>>8)&255, b = rgb&255;
  float[] hsb = Color.RGBtoHSB(r,g,b,null);
  // Rounded to three decimals, as KeyFrame rounds its measured values.
  colorLabel.setText("R "+r+" G "+g+" B "+b+"　H "+Math.round(hsb[0]*1000f)/1000f
		     +" S "+Math.round(hsb[1]*1000f)/1000f+" V "+Math.round(hsb[2]*1000f)/1000f);
  }

  }
