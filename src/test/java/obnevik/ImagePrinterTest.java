/*
 * Prints onto an image-backed page and checks that only page 0 exists, that the image is scaled by
 * the smaller of its width and height fit, keeping its shape, and that it is placed in the
 * printable area.
 */
package obnevik;

import static org.junit.Assert.*;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;

import org.junit.Test;

public class ImagePrinterTest {
	@Test
	public void onePageScaledToFitAndCentred() throws Exception {
		ImagePrinter printer = new ImagePrinter();
		printer.image = new BufferedImage(1000, 500, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = printer.image.createGraphics();
		g.setColor(java.awt.Color.red);
		g.fillRect(0, 0, 1000, 500);
		Paper paper = new Paper();
		paper.setSize(600, 900);
		paper.setImageableArea(50, 100, 500, 700);
		PageFormat pf = new PageFormat();
		pf.setPaper(paper);
		BufferedImage page = new BufferedImage(600, 900, BufferedImage.TYPE_INT_RGB);

		assertEquals(Printable.NO_SUCH_PAGE, printer.print(page.createGraphics(), pf, 1));
		assertEquals(Printable.PAGE_EXISTS, printer.print(page.createGraphics(), pf, 0));
		// 1000x500 into 500x700: 500x250 at the top of the printable area.
		assertEquals(0xff0000, page.getRGB(51, 101) & 0xffffff);
		assertEquals(0xff0000, page.getRGB(548, 348) & 0xffffff);
		assertEquals(0, page.getRGB(300, 352) & 0xffffff);
		assertEquals(0, page.getRGB(300, 98) & 0xffffff);

		// A tall image is limited by the height and centred across the width.
		printer.image = new BufferedImage(100, 1400, BufferedImage.TYPE_INT_RGB);
		g = printer.image.createGraphics();
		g.setColor(java.awt.Color.red);
		g.fillRect(0, 0, 100, 1400);
		page = new BufferedImage(600, 900, BufferedImage.TYPE_INT_RGB);
		printer.print(page.createGraphics(), pf, 0);
		// Scale min(5, 0.5) = 0.5 gives 50x700, centred at x 275..325 and reaching down to y 800.
		assertEquals(0xff0000, page.getRGB(300, 790) & 0xffffff);
		assertEquals(0, page.getRGB(270, 400) & 0xffffff);
		assertEquals(0xff0000, page.getRGB(276, 400) & 0xffffff);
		assertEquals(0, page.getRGB(300, 802) & 0xffffff);
	}
}
