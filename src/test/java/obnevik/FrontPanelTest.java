/*
 * Checks that FigFrame's zoom keys rescale the cut-out outline while the background keeps its
 * size, sending key presses straight to the frame's listeners.
 */
package obnevik;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class FrontPanelTest {
	static void key(FigFrame figFrame, int code) {
		for (KeyListener l : figFrame.getKeyListeners())
			l.keyPressed(new KeyEvent(figFrame, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}
	@Test
	public void outlineFollowsTheZoom() {
		FigFrame figFrame = new FigFrame("t");
		figFrame.setImageB(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), 1.0);
		figFrame.setImageF(new BufferedImage(100, 50, BufferedImage.TYPE_INT_ARGB), 0.5);
		assertEquals(50, figFrame.frontPanel.width);
		assertEquals(25, figFrame.frontPanel.height);
		// Worked: the cut-out shows at 0.5 as 50x25; one RIGHT makes the zoom 1.1, giving
		// 100*0.5*1.1 = 55 and 27.5 cut to 27.
		key(figFrame, KeyEvent.VK_RIGHT);
		assertEquals(1.1, figFrame.getRatio(), 1e-9);
		assertEquals(55, figFrame.frontPanel.width);
		assertEquals(27, figFrame.frontPanel.height);
		assertEquals(200, figFrame.backPanel.getWidth());

		// The zoom stops at 1 percent, and the cut-out at one pixel.
		for (int i = 0; i < 12; i++) key(figFrame, KeyEvent.VK_LEFT);
		assertEquals(0.01, figFrame.getRatio(), 1e-9);
		assertEquals(1, figFrame.frontPanel.width);
	}
}
