/*
 * Exercises MainFrame end to end by calling actionPerformed with command strings and drop with a
 * built drop event, then reading its fields: file stepping and display ratios, drag and drop
 * loading, cutting and saving the foreground, background blur, compose mode with its colour
 * sliders, composing at a clicked spot, and saving or reusing the composite. Work posted with
 * invokeLater is awaited with flushEvents, and file dialogs opened by load commands are closed by
 * a watcher thread.
 */
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainFrameTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static final int GREEN = 0xff00ff00, RED = 0xffc83232, BLACK = 0xff000000, WHITE = 0xffffffff;

	static BufferedImage image(int w, int h, int argb) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, argb);
		return img;
	}
	static void press(MainFrame mf, String cmd) {
		mf.actionPerformed(new ActionEvent(mf, ActionEvent.ACTION_PERFORMED, cmd));
	}
	/**
	 * BUTTON1_DOWN_MASK makes a MOUSE_DRAGGED count as a drag with the left button held;
	 * dispatchEvent delivers the event to the component's listeners on the calling thread.
	 */
	static void mouse(JComponent c, int id, int x, int y) {
		c.dispatchEvent(new MouseEvent(c, id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}
	static void flushEvents() throws Exception {
		// invokeAndWait with an empty task returns only after every event already queued has run,
		// such as CutFrame's setVisible and MakeBlur's results.
		EventQueue.invokeAndWait(() -> {});
	}
	/** Closes the next file dialog that opens, as its cancel button does. */
	static void cancelNextDialog() {
		// Runs on its own thread so that a press which waits on the dialog can return; it polls
		// every 50 ms and ends after hiding one dialog or when interrupted.
		new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows())
					if (w instanceof FileDialog && w.isVisible()) { w.setVisible(false); return; }
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		}).start();
	}
	File png(File dir, String name, BufferedImage img) throws Exception {
		File f = new File(dir, name);
		ImageIO.write(img, "png", f);
		return f;
	}

	@Test
	public void loadStepAndResize() throws Exception {
		MainFrame mf = new MainFrame("t");
		File dir = tmp.newFolder();
		png(dir, "a.png", image(1000, 700, RED));
		png(dir, "b.png", image(400, 300, GREEN));
		new File(dir, "notes.txt").createNewFile();
		String d = dir.getPath() + File.separator;
		mf.dirLoadF = d;
		mf.makeFileListF(d, "a.png");
		mf.imageFF = image(2, 2, RED);
		// checkExt judges one entry of a name list: true for x.txt and for z, false for y.JPG, so
		// true marks an entry without an image extension, and an upper-case JPG still counts as an
		// image.
		assertTrue(mf.checkExt(new String[] {"x.txt", "y.JPG", "z"}, 0));
		assertFalse(mf.checkExt(new String[] {"x.txt", "y.JPG", "z"}, 1));
		assertTrue(mf.checkExt(new String[] {"x.txt", "y.JPG", "z"}, 2));

		// 前景＞ / ＜前景 walk the image files only, in the folder's own order.
		List<String> images = new java.util.ArrayList<>();
		// The folder's listing order is not fixed, so the test finds where a.png sits and steps
		// toward the other image in whichever direction leads there.
		for (String n : mf.fileListF) if (!n.endsWith(".txt")) images.add(n);
		int at = images.indexOf("a.png");
		String other = images.get(1 - at);
		press(mf, at == 0 ? "前景＞" : "＜前景");
		assertEquals(other, mf.fileLoadNameF);
		assertEquals("前景画像：" + other, mf.dispFrame.getTitle());
		assertNull("stepping drops the key made from the previous foreground", mf.imageFF);
		press(mf, at == 0 ? "前景＞" : "＜前景");
		assertEquals("no further image: nothing loads", other, mf.fileLoadNameF);
		press(mf, at == 0 ? "＜前景" : "前景＞");
		assertEquals("a.png", mf.fileLoadNameF);

		// calcRatio fits 1000x700 into 800x600 at 80% and never enlarges.
		assertEquals(0.8, mf.dFRatio, 1e-9);
		assertEquals("80", mf.tdFRatio.getText());
		assertEquals(1.0, mf.calcRatio(new JTextField(), image(400, 300, RED), 800, 600), 1e-9);
		assertEquals(800, mf.dispFrame.getWidth());

		mf.tdFRatio.setText("50");
		press(mf, "前景サイズ変更");
		// 50 percent of 1000 gives 500; the background at 25 percent of 600 gives 150, and dBRatio
		// takes 0.25 from the field's percent.
		assertEquals(500, mf.dispFrame.getWidth());
		mf.imageB = image(600, 400, RED);
		mf.tdBRatio.setText("25");
		press(mf, "背景サイズ変更");
		assertEquals(0.25, mf.dBRatio, 1e-9);
		assertEquals(150, mf.dispFrame.getWidth());
	}

	/**
	 * A drop event on MainFrame's own drop target carrying one file in the file-list flavour;
	 * acceptDrop does nothing and dropComplete records its flag in done, which stays null until
	 * called.
	 */
	static class FileDrop extends DropTargetDropEvent {
		final List<File> files;
		Boolean done;
		FileDrop(MainFrame mf, File f) {
			super(mf.getDropTarget().getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY);
			files = Arrays.asList(f);
		}
		public Transferable getTransferable() {
			return new Transferable() {
				public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
				public boolean isDataFlavorSupported(DataFlavor fl) { return DataFlavor.javaFileListFlavor.equals(fl); }
				public Object getTransferData(DataFlavor fl) { return files; }
			};
		}
		public void acceptDrop(int action) {}
		public void dropComplete(boolean ok) { done = ok; }
	}

	@Test
	public void dropLoadsForegroundOrBackground() throws Exception {
		MainFrame mf = new MainFrame("t");
		File dir = tmp.newFolder();
		File fg = png(dir, "fg.png", image(100, 50, RED));
		png(dir, "other.png", image(10, 10, GREEN));
		mf.imageFF = image(2, 2, RED);
		FileDrop ev = new FileDrop(mf, fg);
		mf.drop(ev);
		assertTrue(ev.done);
		assertEquals("前景画像：fg.png", mf.dispFrame.getTitle());
		// dirLoadF is the dropped file's absolute folder ending in a separator, and the folder's
		// two images make up the file list.
		assertEquals(dir.getAbsolutePath() + File.separator, mf.dirLoadF);
		assertEquals("fg.png", mf.fileListF[mf.posFileF]);
		assertEquals(2, mf.maxFileF);
		assertEquals(100, mf.imageF0.getWidth());
		assertNull(mf.imageFF);

		press(mf, "背景D&D");
		mf.drop(new FileDrop(mf, fg));
		assertEquals("背景画像：fg.png", mf.dispFrame.getTitle());
		assertEquals("fg.png", mf.fileListB[mf.posFileB]);
		assertSame(mf.imageB0, mf.imageB);
	}

	@Test
	public void cutAndSaveCutForeground() throws Exception {
		MainFrame mf = new MainFrame("t");
		BufferedImage img = new BufferedImage(1000, 700, BufferedImage.TYPE_INT_ARGB);
		// Each pixel's value depends on x and y/3, so a copied pixel shows which source pixel it
		// came from.
		for (int x = 0; x < 1000; x++) for (int y = 0; y < 700; y++) img.setRGB(x, y, 0xff000000 | x << 8 | y / 3);
		press(mf, "前景周囲カット");
		assertNull("refused without a foreground", mf.cutFrame);
		mf.imageF0 = mf.imageF = img;
		mf.dFRatio = 0.8;
		mf.fileLoadNameF = "fg.png";
		cancelNextDialog();
		press(mf, "前景画像読込み");
		assertEquals("a cancelled load keeps the name", "fg.png", mf.fileLoadNameF);

		press(mf, "前景周囲カット");
		// CutFrame shows itself through invokeLater; flushing runs that before the frame is
		// driven.
		flushEvents();
		CutFrame cf = mf.cutFrame;
		// With nothing pressed all four corners are 0, the rectangle is empty and null is handed
		// over, so imageF stays the loaded image.
		cf.actionPerformed(null);
		assertNull("no rectangle: nothing is cut", mf.imageF2);
		assertSame(img, mf.imageF);

		press(mf, "前景周囲カット");
		flushEvents();
		cf = mf.cutFrame;
		mouse(cf.figPanel, MouseEvent.MOUSE_PRESSED, 400, 280);
		mouse(cf.figPanel, MouseEvent.MOUSE_DRAGGED, 80, 40);
		cf.actionPerformed(null);
		// Worked at ratio 0.8: display (80,40) to (400,280) becomes image (100,50) to (500,350), a
		// 400x300 cut whose first pixel is the source's (100,50) and last (499,349).
		assertEquals(400, mf.imageF2.getWidth());
		assertEquals(300, mf.imageF2.getHeight());
		assertEquals(img.getRGB(100, 50), mf.imageF2.getRGB(0, 0));
		assertEquals(img.getRGB(499, 349), mf.imageF2.getRGB(399, 299));
		assertSame(mf.imageF2, mf.imageF);
		assertFalse(cf.isDisplayable());

		// A rectangle dragged past the picture is kept inside it.
		press(mf, "前景周囲カット");
		flushEvents();
		mouse(mf.cutFrame.figPanel, MouseEvent.MOUSE_PRESSED, 720, 500);
		mouse(mf.cutFrame.figPanel, MouseEvent.MOUSE_DRAGGED, 900, 700);
		mf.cutFrame.actionPerformed(null);
		// Display (720,500) to (900,700) maps to (900,625) to (1125,875) and is clipped to
		// 1000x700, giving 100x75; that width also shows this cut is taken from the 1000x700 image
		// again, not from the earlier 400x300 cut.
		assertEquals(100, mf.imageF2.getWidth());
		assertEquals(75, mf.imageF2.getHeight());

		// カット前景画像保存: default name, then an alpha-free copy that the JPEG writer takes.
		assertEquals("fg-F-1.png", mf.makeDefaultSaveName(mf.fileLoadNameF, mf.tfSF.getText() + 1));
		File out = new File(tmp.getRoot(), "cut");
		// A path without an extension is saved as JPEG with .jpg added; convImageFormat drops the
		// alpha the JPEG writer cannot take.
		mf.saveImage(out.getPath(), mf.imageConverter.convImageFormat(mf.imageF2));
		BufferedImage back = ImageIO.read(new File(out.getPath() + ".jpg"));
		assertEquals(100, back.getWidth());
		assertEquals(75, back.getHeight());
	}

	@Test
	public void blurBackground() throws Exception {
		MainFrame mf = new MainFrame("t");
		press(mf, "ぼかし");
		assertNull("no background: no blur", mf.makeBlur);

		BufferedImage bg = image(6, 6, WHITE);
		for (int y = 0; y < 4; y++) for (int x = 0; x < 3; x++) bg.setRGB(x, y, BLACK);
		mf.imageB0 = mf.imageB = bg;
		mf.tblurR.setText("1");
		press(mf, "ぼかし");
		// join waits for the blur thread, and flushEvents then runs the progress and result
		// updates it posted.
		mf.makeBlur.join();
		flushEvents();
		assertEquals(10, mf.progressBar.getValue());
		assertNotSame(bg, mf.imageB);
		assertEquals(BLACK, bg.getRGB(2, 0));
		assertEquals(BLACK, mf.imageB.getRGB(0, 0));
		// 3x3 means: one white column or row of three; at the border the square is clipped.
		assertEquals(255 / 3, mf.imageB.getRGB(2, 1) & 255);
		assertEquals(255 / 3, mf.imageB.getRGB(1, 3) & 255);
		// Worked at (3,0): the square is clipped to x 2..4, y 0..1, six pixels of which four are
		// white, so 255*4/6 = 170.
		assertEquals(255 * 4 / 6, mf.imageB.getRGB(3, 0) & 255);

		MakeBlur none = new MakeBlur(mf);
		none.setData(bg, 0);
		// Called directly, run works on the test thread; radius 0 averages each pixel with itself,
		// so the result equals the source and (3,0) is white again.
		none.run();
		flushEvents();
		assertEquals(WHITE, mf.imageB.getRGB(3, 0));
	}

	@Test
	public void composeModeAndSliders() throws Exception {
		MainFrame mf = new MainFrame("t");
		mf.imageB = image(20, 20, WHITE);
		press(mf, "合成モード");
		assertFalse("refused without a key", mf.figFrame.isVisible());
		mf.imageB = null;
		mf.imageFF = image(4, 4, 0xffc86432);
		press(mf, "合成モード");
		assertFalse("refused without a background", mf.figFrame.isVisible());

		mf.imageB = image(20, 20, WHITE);
		press(mf, "合成モード");
		assertTrue(mf.figFrame.isVisible());
		assertTrue(mf.flagC);
		mf.slR.setValue(150);
		mf.slG.setValue(50);
		// Worked on R 200, G 100, B 50: slider 150 gives 300, capped at 255, and slider 50 halves
		// green to 50, hence 0xffff3232; 120 then gives 240 from the untouched imageFF.
		assertEquals(0xffff3232, mf.imageFFC.getRGB(1, 1));
		mf.slR.setValue(120);
		assertEquals("from imageFF, not compounded", 0xfff03232, mf.imageFFC.getRGB(1, 1));
		assertEquals(0xffc86432, mf.imageFF.getRGB(1, 1));
		assertEquals("1.2", mf.tslR.getText());

		// A new key or a new foreground ends compose mode: the sliders leave the old copy alone.
		mf.setKeyImageF(image(2, 2, RED));
		mf.slR.setValue(80);
		assertFalse(mf.flagC);
		press(mf, "合成モード");
		mf.drop(new FileDrop(mf, png(tmp.getRoot(), "fg.png", image(3, 3, RED))));
		mf.slR.setValue(90);
		// The drop cleared imageFF, and the slider, out of compose mode, does not fill it again.
		assertNull(mf.imageFF);
	}

	@Test
	public void composeDecisionPlacesAndZooms() throws Exception {
		MainFrame mf = new MainFrame("t");
		press(mf, "合成決定");
		assertNull("before 合成モード nothing is composed", mf.imageC);

		BufferedImage fg = image(10, 10, RED);
		for (int x = 0; x < 10; x++) for (int y = 0; y < 5; y++) fg.setRGB(x, y, 0);
		mf.imageFF = fg;
		mf.imageB = image(100, 100, BLACK);
		mf.dFRatio = 1.0;
		mf.dBRatio = 0.5;
		press(mf, "合成モード");
		JLayeredPane pane = (JLayeredPane)mf.figFrame.getContentPane().getComponent(0);
		mouse((JComponent)pane.getComponentsInLayer(0)[0], MouseEvent.MOUSE_PRESSED, 10, 20);
		press(mf, "合成決定");
		// Displayed (10,20) on a background at 0.5 is (20,40); the cut-out doubles to 20x20.
		assertEquals(20, mf.imageFFS.getWidth());
		assertEquals(100, mf.imageC.getWidth());
		// The transparent top rows leave (25,45) black; the red half covers x 20..39 and y 50..59,
		// checked on both sides of its left and right edges.
		assertEquals(BLACK, mf.imageC.getRGB(25, 45));
		assertEquals(RED, mf.imageC.getRGB(20, 50));
		assertEquals(RED, mf.imageC.getRGB(39, 59));
		assertEquals(BLACK, mf.imageC.getRGB(40, 59));
		assertEquals(BLACK, mf.imageC.getRGB(19, 50));
		assertEquals("合成画像", mf.dispFrame.getTitle());

		// 縁円滑化: pixels on the cut-out's border become the mean of their 3x3 block.
		mf.cbedgeSmooth.setState(true);
		press(mf, "合成決定");
		// Worked: (25,50) sits on the red half's top row, so its 3x3 block has six red pixels of
		// 200 and three black, 200*6/9 = 133; (25,49) just above has three, giving 66.
		assertEquals(200 * 6 / 9, mf.imageC.getRGB(25, 50) >> 16 & 255);
		assertEquals(200 * 3 / 9, mf.imageC.getRGB(25, 49) >> 16 & 255);
		assertEquals(RED, mf.imageC.getRGB(30, 55));
	}

	@Test
	public void saveCompositeAndAddAgain() throws Exception {
		MainFrame mf = new MainFrame("t");
		BufferedImage bg = image(8, 8, WHITE);
		mf.imageB0 = mf.imageB = bg;
		press(mf, "前景再度追加");
		assertSame("no composite yet: background kept", bg, mf.imageB);

		mf.imageC = mf.composeImage(image(2, 2, RED), bg, 3, 3);
		assertEquals("bg-合成-2.jpg", mf.makeDefaultSaveName("bg.jpg", "-合成-2"));
		// The suffix goes before the extension, or at the end when the name has none.
		assertEquals("bg-合成-2", mf.makeDefaultSaveName("bg", "-合成-2"));
		mf.fileLoadNameB = "bg.jpg";
		cancelNextDialog();
		press(mf, "背景画像読込み");
		assertEquals("a cancelled load keeps the name", "bg.jpg", mf.fileLoadNameB);
		File out = new File(tmp.getRoot(), "c.png");
		mf.saveImage(out.getPath(), mf.imageC);
		assertEquals(RED & 0xffffff, ImageIO.read(out).getRGB(3, 3) & 0xffffff);
		File noExt = new File(tmp.getRoot(), "c");
		mf.saveImage(noExt.getPath(), mf.imageC);
		assertEquals(8, ImageIO.read(new File(noExt.getPath() + ".jpg")).getWidth());

		press(mf, "前景再度追加");
		// The composite becomes both the kept and the current background, so another cut-out can
		// be composed onto it.
		assertSame(mf.imageC, mf.imageB0);
		assertSame(mf.imageC, mf.imageB);
	}
}
