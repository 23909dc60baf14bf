package cn.valrivik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.valrivik.util.mtk.logo.bin.FileByteBufHelper;
import cn.valrivik.util.mtk.logo.bin.ILogoBin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;

/**
 * Data the tests make for themselves: one-colour pictures and pixel files of W*H, and reading back.
 */
public final class TestData {
	/** 72*128 is in the resolution guess list, so the library fills in width and height. */
	public static final int W = 72, H = 128;
	/** The colours of the 4 entries that the tests build their logo files from. */
	public static final int[] COLOURS = { 0x102030, 0x405060, 0x708090, 0xA0B0C0 };

	private TestData() {
	}

	/** W*H pixels of one colour (0xRRGGBB) in the file layout: B, G, R, A with A = 0xFF. */
	public static byte[] pixels(int rgb) {
		byte[] b = new byte[W * H * 4];
		for (int i = 0; i < b.length; i += 4) {
			b[i] = (byte) rgb;
			b[i + 1] = (byte) (rgb >> 8);
			b[i + 2] = (byte) (rgb >> 16);
			b[i + 3] = (byte) 0xFF;
		}
		return b;
	}

	public static File write(File f, byte[] data) throws IOException {
		Files.write(f.toPath(), data);
		return f;
	}

	public static File pixelFile(File dir, String name, int rgb) throws IOException {
		return write(new File(dir, name), pixels(rgb));
	}

	/** One pixel file a colour of COLOURS, in dir; returns their paths. */
	public static String[] pixelFiles(File dir) throws IOException {
		String[] files = new String[COLOURS.length];
		for (int i = 0; i < files.length; i++) {
			files[i] = pixelFile(dir, "e" + i + ".rgba", COLOURS[i]).getPath();
		}
		return files;
	}

	public static File png(File dir, String name, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		File f = new File(dir, name);
		ImageIO.write(img, "png", f);
		return f;
	}

	/** The inflated pixel bytes of entry i. */
	public static byte[] pixelsOf(ILogoBin lb, int i) throws Exception {
		ByteBuffer buf = lb.getBmpPiexRaw(i, new int[2], false);
		return Arrays.copyOf(buf.array(), buf.position());
	}

	public static void assertEntries(ILogoBin lb, int... rgbs) throws Exception {
		assertEquals(rgbs.length, lb.getNum());
		for (int i = 0; i < rgbs.length; i++) {
			assertArrayEquals("entry " + i, pixels(rgbs[i]), pixelsOf(lb, i));
		}
	}

	public static byte[] inflate(byte[] zipped) throws IOException {
		InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(zipped));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileByteBufHelper.copyAllTo(in, out);
		return out.toByteArray();
	}

	/** Runs r and returns what it printed to System.out. */
	public static String stdout(Runnable r) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}
}
