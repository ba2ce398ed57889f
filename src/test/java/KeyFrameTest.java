/*
 * Drives the key frame through MainFrame's "キー作成モード" command and checks the hue it measures, the
 * key it builds with and without its options, the edge colour buttons, the hand-back on "終了", its
 * menu files and the colour survey window. The helpers build a 30x30 green image with a red
 * square, fire buttons by their command string, and open the frame at ratio 1.0 so display and
 * image pixels coincide. menuFiles creates initCK.txt in the working directory for a while and
 * deletes it again.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JLabel;

import obnevik.FileException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyFrameTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * GREEN has hue 0.333 and saturation 1.0; RED is R 200, G 50, B 50, hue 0 and saturation 0.75,
	 * as colourSurveyClick reads back.
	 */
	static final int GREEN = 0xff00ff00, RED = 0xffc83232;

	/** 30x30 green backdrop with a red 10x10 subject at 10..19. */
	static BufferedImage greenBackdrop() {
		BufferedImage img = MainFrameTest.image(30, 30, GREEN);
		for (int x = 10; x < 20; x++) for (int y = 10; y < 20; y++) img.setRGB(x, y, RED);
		return img;
	}
	static void press(KeyFrame kf, String cmd) {
		kf.actionPerformed(new ActionEvent(kf, ActionEvent.ACTION_PERFORMED, cmd));
	}
	/**
	 * Returns whatever mf.keyFrame holds after the command; that is null when the mode is refused
	 * and no frame was opened before.
	 */
	static KeyFrame keyFrame(MainFrame mf, BufferedImage img) {
		mf.imageF = img;
		mf.dFRatio = 1.0;
		MainFrameTest.press(mf, "キー作成モード");
		return mf.keyFrame;
	}
	/**
	 * With both edge options off the key is the bare hue test, so every value is 0 or 255.
	 */
	static KeyFrame plainKey(MainFrame mf, BufferedImage img) {
		KeyFrame kf = keyFrame(mf, img);
		kf.cbedgeCut.setState(false);
		kf.cbedgeSmth.setState(false);
		press(kf, "キー作成");
		return kf;
	}

	@Test
	public void keyModeMeasuresTheEdges() {
		MainFrame mf = new MainFrame("t");
		mf.checkL.setState(false);
		mf.checkU.setState(false);
		mf.checkR.setState(false);
		assertNull("no edge ticked: refused", keyFrame(mf, greenBackdrop()));
		mf.checkU.setState(true);
		KeyFrame kf = keyFrame(mf, greenBackdrop());
		assertFalse(mf.isVisible());
		// Only the top edge is ticked and it is all green, so the measured hue range collapses to
		// one value; the hue fields show it plus and minus 0.05, written as float sums.
		assertEquals(0.333f, kf.maxH, 0f);
		assertEquals(0.333f, kf.minH, 0f);
		assertEquals(1.0f, kf.minS, 0f);
		assertEquals("" + (0.333f + 0.05f), kf.tgHU.getText());
		assertEquals("" + (0.333f - 0.05f), kf.tgHL.getText());
		assertEquals("1.0", kf.tgSU.getText());
	}

	@Test
	public void makeKeyAndCutOut() {
		BufferedImage img = greenBackdrop();
		img.setRGB(12, 12, 0xffff0000);
		img.setRGB(13, 13, 0xff0000ff);
		KeyFrame kf = plainKey(new MainFrame("t"), img);
		int[][] key = kf.chromaKey.key;
		// Pure red has hue 0 and pure blue 2/3, below and above the green band, so both count as
		// subject. The key is indexed [x][y]: column 9 lies just left of the square and column 10
		// is its first.
		assertEquals("hue below the range", 255, key[12][12]);
		assertEquals("hue above the range", 255, key[13][13]);
		assertEquals(0, key[0][0]);
		assertEquals(0, key[9][15]);
		assertEquals(255, key[10][15]);
		assertEquals(255, key[19][19]);
		// imageFF takes the key as alpha, imageK shows the key as white on transparent, and with
		// no edge colour pressed imageFFF is imageFF itself.
		assertEquals(0, kf.imageFF.getRGB(0, 0) >>> 24);
		assertEquals(RED, kf.imageFF.getRGB(15, 15));
		assertEquals(0, kf.imageK.getRGB(5, 5) >>> 24);
		assertEquals(0xffffffff, kf.imageK.getRGB(15, 15));
		assertSame(kf.imageFF, kf.imageFFF);
		assertTrue(kf.dispFrame2.isVisible());
	}

	@Test
	public void keyOptions() {
		MainFrame mf = new MainFrame("t");
		BufferedImage noisy = greenBackdrop();
		noisy.setRGB(3, 3, RED);
		noisy.setRGB(15, 15, GREEN);
		assertEquals(255, plainKey(mf, noisy).chromaKey.key[3][3]);

		// ノイズカット: a lone subject pixel is cleared and a lone hole in the subject is filled.
		KeyFrame kf = keyFrame(mf, noisy);
		kf.cbnoiseCut.setState(true);
		kf.cbedgeCut.setState(false);
		kf.cbedgeSmth.setState(false);
		press(kf, "キー作成");
		assertEquals(0, kf.chromaKey.key[3][3]);
		assertEquals(255, kf.chromaKey.key[15][15]);
		// The square's corner has only 3 subject neighbours of 8, yet the noise cut keeps it.
		assertEquals(255, kf.chromaKey.key[10][10]);

		// 縁カット with range 2 clears the subject's outer ring and the ring inside it.
		kf = keyFrame(mf, greenBackdrop());
		kf.cbedgeSmth.setState(false);
		press(kf, "キー作成");
		assertEquals(0, kf.chromaKey.key[10][15]);
		assertEquals(0, kf.chromaKey.key[11][15]);
		assertEquals(255, kf.chromaKey.key[12][15]);
		assertEquals(0, kf.chromaKey.key[15][11]);
		assertEquals(0, kf.imageFF.getRGB(11, 15) >>> 24);

		// 縁円滑化 with weight 1.0 gives each pixel near the edge the mean of its 8 neighbours.
		kf = keyFrame(mf, greenBackdrop());
		kf.cbedgeCut.setState(false);
		press(kf, "キー作成");
		// Worked: (9,15) touches the subject at (10,14), (10,15) and (10,16), so 255*3/8 = 95;
		// (10,15) has 5 subject neighbours, giving 159; (11,15) has all 8 and stays 255. The key
		// value becomes imageFF's alpha.
		assertEquals(255 * 3 / 8, kf.chromaKey.key[9][15]);
		assertEquals(255 * 5 / 8, kf.chromaKey.key[10][15]);
		assertEquals(255, kf.chromaKey.key[11][15]);
		assertEquals(0, kf.chromaKey.key[0][0]);
		assertEquals(255 * 5 / 8, kf.imageFF.getRGB(10, 15) >>> 24);
	}

	@Test
	public void edgeColourButtons() {
		KeyFrame kf = plainKey(new MainFrame("t"), greenBackdrop());
		press(kf, "赤＞");
		press(kf, "赤＞");
		assertEquals(2, kf.countR);
		assertEquals("2", kf.tvalR.getText());
		// Red 200 with gain 0.1: the outer ring gets weight 1.0, the next 0.8, the fifth 0.2.
		assertEquals(220, kf.imageFFF.getRGB(10, 15) >> 16 & 255);
		assertEquals(216, kf.imageFFF.getRGB(11, 15) >> 16 & 255);
		// (15,15) is the fifth column in from the right edge at 19, hence weight 0.2 and 200 *
		// 1.02 = 204.
		assertEquals(204, kf.imageFFF.getRGB(15, 15) >> 16 & 255);
		// The colour shift lands only in imageFFF: imageFF keeps RED and the backdrop stays
		// transparent.
		assertEquals(RED, kf.imageFF.getRGB(10, 15));
		assertEquals(0, kf.imageFFF.getRGB(5, 5) >>> 24);

		press(kf, "＜赤");
		press(kf, "緑＞");
		assertEquals(1, kf.countR);
		assertEquals(1, kf.countG);
		// After one "＜赤" the red count is 1, so the outer ring shifts half as far, 200 to 210, and
		// one "緑＞" moves green from 50 to 52.
		assertEquals(210, kf.imageFFF.getRGB(10, 15) >> 16 & 255);
		assertEquals(52, kf.imageFFF.getRGB(10, 15) >> 8 & 255);

		kf.tredLevel.setText("1.0");
		kf.tblueLevel.setText("-1.0");
		press(kf, "赤＞");
		press(kf, "青＞");
		press(kf, "青＞");
		// With gains 1.0 and -1.0 the shifted values would pass the channel range; they stop at
		// 255 for red and 0 for blue.
		assertEquals(255, kf.imageFFF.getRGB(10, 15) >> 16 & 255);
		assertEquals(0, kf.imageFFF.getRGB(10, 15) & 255);

		kf.cbedgeColor.setState(false);
		press(kf, "＜青");
		assertEquals(2, kf.countB);
	}

	@Test
	public void finishHandsCutOutToMain() {
		MainFrame mf = new MainFrame("t");
		KeyFrame kf = plainKey(mf, greenBackdrop());
		press(kf, "赤＞");
		press(kf, "終了");
		// The shifted cut-out, not imageFF, is what MainFrame receives.
		assertSame(kf.imageFFF, mf.imageFF);
		assertTrue(mf.isVisible());
		assertFalse(kf.isVisible());
		assertEquals("背景抜き前景画像", mf.dispFrame.getTitle());
	}

	@Test
	public void menuFiles() throws Exception {
		MainFrame mf = new MainFrame("t");
		KeyFrame kf = keyFrame(mf, greenBackdrop());
		kf.tgHU.setText("0.5");
		kf.tedgeRange.setText("7");
		File menu = tmp.newFile("m.txt");
		kf.saveMenuData(menu.getPath());
		List<String> lines = Files.readAllLines(menu.toPath());
		assertEquals("KEY-PP-MENU", lines.get(0));
		// Hue bounds are saved as offsets from the measured value: 0.5 against 0.333 measured is
		// written as 0.167; the eighth line holds the edge range.
		assertEquals("" + (float)(500 - 333) / 1000, lines.get(1));
		assertEquals("7", lines.get(7));

		KeyFrame other = keyFrame(mf, MainFrameTest.image(30, 30, 0xff0000ff));
		other.loadMenuData(menu.getPath());
		// Loading into a frame measured on a blue image adds the saved offset to that frame's own
		// maxH, so the bounds follow the new backdrop.
		assertEquals("" + (0.167f + other.maxH), other.tgHU.getText());
		assertEquals("7", other.tedgeRange.getText());

		File bad = tmp.newFile("bad.txt");
		Files.write(bad.toPath(), "OTHER\n".getBytes());
		try {
			other.loadMenuData(bad.getPath());
			fail();
		} catch (FileException e) {
			// A file without the KEY-PP-MENU header is refused with a FileException whose text is
			// the path.
			assertEquals(bad.getPath(), e.toString());
		}

		File init = new File("initCK.txt");
		// initCK.txt is read when a key frame opens; the test refuses to run over an existing one
		// and removes its copy in finally.
		assertFalse(init.exists());
		try {
			Files.copy(menu.toPath(), init.toPath());
			KeyFrame fromInit = keyFrame(mf, greenBackdrop());
			assertEquals("7", fromInit.tedgeRange.getText());
			assertEquals("" + (0.333f + 0.167f), fromInit.tgHU.getText());
		} finally {
			init.delete();
		}
	}

	@Test
	public void colourSurveyClick() {
		MainFrame mf = new MainFrame("t");
		BufferedImage img = greenBackdrop();
		mf.dFRatio = 0.5;
		mf.imageF = img;
		MainFrameTest.press(mf, "キー作成モード");
		press(mf.keyFrame, "色数値調査");
		Component pic = mf.keyFrame.colorFrame.getContentPane().getComponent(0);
		JLabel label = (JLabel)mf.keyFrame.colorFrame.getContentPane().getComponent(1);
		pic.dispatchEvent(new MouseEvent(pic, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
		// At ratio 0.5 the click (2,2) reads image pixel (4,4) in the backdrop and (5,7) reads
		// (10,14) inside the square; V is 200/255 rounded to 0.784. Component 0 is the picture and
		// 1 the label.
		assertEquals("R 0 G 255 B 0　H 0.333 S 1.0 V 1.0", label.getText());
		pic.dispatchEvent(new MouseEvent(pic, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 7, 1, false, MouseEvent.BUTTON1));
		assertEquals("R 200 G 50 B 50　H 0.0 S 0.75 V 0.784", label.getText());
	}
}
