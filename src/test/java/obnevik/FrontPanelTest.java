package obnevik;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class FrontPanelTest {
	@Test
	public void outlineFollowsTheZoom() {
		FigFrame figFrame = new FigFrame("t");
		figFrame.setImageB(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), 1.0);
		figFrame.setImageF(new BufferedImage(100, 50, BufferedImage.TYPE_INT_ARGB), 0.5);
		assertEquals(50, figFrame.frontPanel.width);
		assertEquals(25, figFrame.frontPanel.height);
		for (KeyListener l : figFrame.getKeyListeners())
			l.keyPressed(new KeyEvent(figFrame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
		assertEquals(1.1, figFrame.getRatio(), 1e-9);
		assertEquals(55, figFrame.frontPanel.width);
		assertEquals(27, figFrame.frontPanel.height);
		assertEquals(200, figFrame.backPanel.getWidth());
	}
}
