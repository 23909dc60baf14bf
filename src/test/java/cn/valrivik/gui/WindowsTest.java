/*
 * Builds the two Swing windows and checks what they draw by painting them into off-screen images
 * and searching those images for the test colours. The logo viewer test reaches a private label
 * and a private load method by reflection, loads a logo.bin, pages with synthetic clicks near the
 * right and left edges, and checks the "index/count" prefix of the label. The second test starts
 * the picture frame through its main and finds it among the open frames on the event thread.
 */
package cn.valrivik.gui;

import static cn.valrivik.TestData.*;
import static org.junit.Assert.*;

import cn.valrivik.util.mtk.logo.bin.LogoBin;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The two windows, painted into images; they need a display (xvfb-run).
 */
public class WindowsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Paints c into an image of its size and tells whether the colour 0xRRGGBB is in it. */
	private static boolean shows(Component c, int rgb) {
		// The component must already have a non-zero size, because BufferedImage refuses a width
		// or height of 0.
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		c.paint(g);
		g.dispose();
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				// getRGB returns ARGB, so the mask drops alpha before comparing with 0xRRGGBB.
				if ((img.getRGB(x, y) & 0xFFFFFF) == rgb) {
					return true;
				}
			}
		}
		return false;
	}

	private static void click(Frame f, int x) {
		// One click at half the frame height; only x decides which side is hit.
		f.dispatchEvent(new MouseEvent(f, MouseEvent.MOUSE_CLICKED, 0, 0, x, f.getHeight() / 2, 1, false));
	}

	@Test
	public void logoViewerShowsLoadedLogoAndPagesOnClicks() throws Exception {
		String bin = new File(tmp.getRoot(), "logo.bin").getPath();
		LogoBin.compress(bin, pixelFiles(tmp.getRoot()));
		// The content matches neither format, so loading it must fail later.
		String bad = write(tmp.newFile("bad.txt"), "neither a logo.bin nor a logo raw".getBytes()).getPath();

		MyJFrame frame = new MyJFrame();
		Field f = MyJFrame.class.getDeclaredField("lblNewLabel");
		f.setAccessible(true);
		JLabel label = (JLabel) f.get(frame);
		// A new frame's label already holds FileNotFoundException text before anything is loaded
		// here.
		assertTrue(label.getText(), label.getText().contains("FileNotFoundException"));
		Method init = MyJFrame.class.getDeclaredMethod("initLogoBin", String.class);
		init.setAccessible(true);
		assertTrue((Boolean) init.invoke(frame, bin));

		Component pane = frame.getContentPane();
		assertTrue(shows(pane, COLOURS[0]));
		assertTrue(label.getText(), label.getText().startsWith("0/4 "));
		// A click near the right edge moves forward one entry, and one near the left edge moves
		// back.
		click(frame, frame.getWidth() - 10);
		assertTrue(shows(pane, COLOURS[1]));
		assertTrue(label.getText(), label.getText().startsWith("1/4 "));
		click(frame, 10);
		assertTrue(shows(pane, COLOURS[0]));
		// Going back from entry 0 wraps round to the last entry, 3 of 4.
		click(frame, 10);
		assertTrue(shows(pane, COLOURS[3]));
		assertTrue(label.getText(), label.getText().startsWith("3/4 "));

		// A failed load returns false and puts the path and a colon first in the label, while the
		// last picture shown stays on screen.
		assertFalse((Boolean) init.invoke(frame, bad));
		assertTrue(label.getText(), label.getText().startsWith(bad + ":"));
		assertTrue(shows(pane, COLOURS[3]));
		frame.dispose();
	}

	@Test
	public void rgbaFrameDrawsThePictureGivenOnTheCommandLine() throws Exception {
		File png = png(tmp.getRoot(), "p.png", 0x2468AC);
		MyRgbaJfFrame.main(new String[] { png.getPath() });
		final boolean[] shown = new boolean[1];
		// invokeAndWait runs the check on the event thread, after whatever main queued there.
		// isDisplayable skips frames that were disposed earlier, and the one-element array carries
		// the result out of the lambda.
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof MyRgbaJfFrame && f.isDisplayable()) {
					shown[0] = shows(f, 0x2468AC);
					f.dispose();
				}
			}
		});
		assertTrue(shown[0]);
	}
}
