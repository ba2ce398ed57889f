import java.awt.EventQueue;
import java.awt.image.BufferedImage;

/**
 * Mean blur of the background on its own thread. Each output pixel is the average R, G and B of
 * the (2r+1)x(2r+1) square around it, clipped at the image's borders. The image given is not
 * changed.
 */
public class MakeBlur extends Thread {
	MainFrame mainFrame;
	BufferedImage img;
	int r;
	
	public MakeBlur(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}
	public void setData(BufferedImage img, int r) {
		this.img = img;
		this.r = r;
	}
	public void run() {
		int width=img.getWidth(), height=img.getHeight();
		BufferedImage imgBlur = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int done = 0;
		for(int y=0;y<height;y++) {
			for(int x=0;x<width;x++) {
				int sR=0, sG=0, sB=0, n=0;
				for(int j=Math.max(0,y-r);j<=Math.min(height-1,y+r);j++) {
					for(int i=Math.max(0,x-r);i<=Math.min(width-1,x+r);i++) {
						int clr = img.getRGB(i,j);
						sR += (clr >> 16) & 255;
						sG += (clr >> 8) & 255;
						sB += clr & 255;
						n++;
					}
				}
				imgBlur.setRGB(x, y, ((sR/n)<<16) + ((sG/n)<<8) + sB/n);
			}
			// Progress 0..10 for the bar, reported when it changes, on the event thread.
			int per = (y+1)*10/height;
			if(per!=done) {
				done = per;
				EventQueue.invokeLater(() -> mainFrame.setProgBarValue(per));
			}
		}
		EventQueue.invokeLater(() -> mainFrame.setBlurImageB(imgBlur));
	}
}
