package obnevik;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Draws one image at 0,0. setImage also sizes the panel to the image, for a layout manager
 * (preferred size) and for a pane without one (size).
 */
public class FigPanel extends JPanel{
    BufferedImage image;

public void setImage(BufferedImage img){
  image = img;
  setPreferredSize(new Dimension(img.getWidth(),img.getHeight()));
  setSize(img.getWidth(),img.getHeight());
  revalidate();
  repaint();
  }

public void paintComponent(Graphics g){
  super.paintComponent(g);
  if(image!=null) g.drawImage(image,0,0,this);
  }

  }
