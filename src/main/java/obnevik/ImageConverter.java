package obnevik;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class ImageConverter{

/**
 * Returns a new ARGB image of (int)(w*ratio) x (int)(h*ratio), at least 1x1, with img drawn
 * scaled into it, so a transparent cut-out stays transparent.
 */
public BufferedImage convImage(BufferedImage img,double ratio){
  int w = Math.max(1,(int)(img.getWidth()*ratio));
  int h = Math.max(1,(int)(img.getHeight()*ratio));
  BufferedImage imgD = new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
  Graphics2D g2 = imgD.createGraphics();
  g2.drawImage(img,0,0,w,h,null);
  g2.dispose();
  return imgD;
  }

/**
 * Returns an RGB copy without alpha, which the JPEG and BMP writers need.
 */
public BufferedImage convImageFormat(BufferedImage img){
  BufferedImage imgC = new BufferedImage(img.getWidth(),img.getHeight(),BufferedImage.TYPE_INT_RGB);
  Graphics2D g2 = imgC.createGraphics();
  g2.drawImage(img,0,0,null);
  g2.dispose();
  return imgC;
  }

  }
