/*
 * printImage stores the image, opens the system print dialog and prints it as a single page. print
 * shrinks the image to fit the imageable area while keeping its aspect ratio, and places it
 * horizontally centred at the top. A PrinterException is reported to the user in a message dialog.
 */
package obnevik;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

public class ImagePrinter implements Printable {
  BufferedImage image;

public int print(Graphics g, PageFormat pf, int pageIndex)
                          throws PrinterException{
   // Only page index 0 exists, so the job ends after one page.
   if(pageIndex > 0 ) {return NO_SUCH_PAGE;}
   Graphics2D g2= (Graphics2D) g;
   g2.translate(pf.getImageableX(), pf.getImageableY());

   int w  = image.getWidth(null);
   int h = image.getHeight(null);
   int pw = (int)pf.getImageableWidth();
   int ph = (int)pf.getImageableHeight();

   int nw = w;
   int nh = h;
   // For example, a 1000x500 image on a 500x700 area first becomes 500x250, and the height check
   // then leaves it unchanged; images that already fit are never enlarged.
   if(nw>pw){
      nh =(int)(nh*((float)pw/nw));
      nw  = pw;
   }
   if(nh>ph){
      nw =(int)(nw*((float)ph/nh));
      nh  = ph;
   }

   int ax = (pw - nw) /2;
   int ay = 0;
   // 縦横比を維持したまま画像を縮小し用紙からはみ出さず
   //　コラムセンタリングして出力する

   g.drawImage(image,ax,ay,ax+nw,ay+nh,0,0,w,h,null);

   return PAGE_EXISTS;
   }

  public void printImage(BufferedImage img){
    image = img;

    PrinterJob pj = PrinterJob.getPrinterJob();
    pj.setPrintable(this);
    // If the user cancels the dialog, nothing is printed.
    if(pj.printDialog()){
       try {
          pj.print();
       } catch(PrinterException ex){
          JOptionPane.showMessageDialog(null, "印刷に失敗しました");
       }
    }
  }

}
