/*
 * Builds logo.bin and logo raw files from four one-colour pixel files, then opens them, reads
 * entries back, replaces entries and wraps a raw into a bin. Before each test, setUp writes the
 * four pixel files. Most checks go through assertEntries, which compares the count and each
 * inflated entry with pixels(). Further tests cover refused inputs, the header dump and the index
 * rule of replaceFirstLogo.
 */
package cn.valrivik.util.mtk.logo.bin;

import static cn.valrivik.TestData.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * LogoBin and LogoBinRaw: building, opening, reading and replacing entries.
 */
public class LogoBinTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String[] files;

	@Before
	public void setUp() throws Exception {
		files = pixelFiles(tmp.getRoot());
	}

	private String path(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	@Test
	public void compressedLogoBinReadsBackPixelsAndSize() throws Exception {
		String bin = path("logo.bin");
		LogoBin.compress(bin, files);
		// createLogoBin chooses the class from the file itself; a logo.bin must come back as a
		// LogoBin.
		ILogoBin lb = LogoBin.createLogoBin(bin);
		assertTrue(lb instanceof LogoBin);
		assertEntries(lb, COLOURS);
		int[] wh = new int[2];
		// wh receives the guessed width and height, and true asks for R and B to be swapped in the
		// returned bytes.
		ByteBuffer swapped = lb.getBmpPiexRaw(1, wh, true);
		assertArrayEquals(new int[] { W, H }, wh);
		// 0x405060 with R and B swapped
		assertArrayEquals(pixels(0x605040), Arrays.copyOf(swapped.array(), swapped.position()));
	}

	@Test
	public void logoRawOpensAsLogoBinRaw() throws Exception {
		String raw = path("logo.raw");
		LogoBinRaw.compress(raw, files);
		ILogoBin lb = LogoBin.createLogoBin(raw);
		// The exact class is compared, so a LogoBin returned for a raw file would fail here, where
		// instanceof would not.
		assertEquals(LogoBinRaw.class, lb.getClass());
		assertEntries(lb, COLOURS);
	}

	/**
	 * If reading the malformed files does not return within 10 seconds, the test fails instead of
	 * hanging.
	 */
	@Test(timeout = 10000)
	public void missingShortAndTooFewImageFilesAreRefused() throws Exception {
		try {
			LogoBin.createLogoBin(path("missing.bin"));
			fail();
		} catch (FileNotFoundException e) {
		}
		String two = path("two.raw");
		LogoBinRaw.compress(two, files[0], files[1]);
		// Three bytes are too short for any header.
		String shortFile = write(new File(path("short.raw")), new byte[] { 3, 0, 0 }).getPath();
		for (String p : new String[] { two, shortFile }) {
			try {
				LogoBin.createLogoBin(p);
				fail(p);
			} catch (IOException e) {
				// Bad content must be reported as a plain IOException, which keeps it apart from
				// the missing-file case above.
				assertFalse(e instanceof FileNotFoundException);
			}
		}
	}

	@Test
	public void replaceZipRawKeepsNullEntries() throws Exception {
		String bin = path("logo.bin");
		LogoBin.compress(bin, files);
		String x = pixelFile(tmp.getRoot(), "x.rgba", 0x111111).getPath();
		String y = pixelFile(tmp.getRoot(), "y.rgba", 0x222222).getPath();
		LogoBin lb = new LogoBin(bin);
		// A null keeps the old entry at that index; the result is written to new.bin and also
		// returned as an object, and both are checked.
		LogoBinRaw replaced = lb.replaceZipRaw(Arrays.asList(null, x, null, y), path("new.bin"));
		assertTrue(replaced instanceof LogoBin);
		assertEntries(replaced, COLOURS[0], 0x111111, COLOURS[2], 0x222222);
		assertEntries(new LogoBin(path("new.bin")), COLOURS[0], 0x111111, COLOURS[2], 0x222222);
		try {
			// entry 4 would be past the four entries there are, so it has nothing to keep
			lb.replaceZipRaw(path("bad.bin"), x, y, null, null, null);
			fail();
		} catch (NullPointerException e) {
		}
	}

	@Test
	public void zipRawToLogoBinWrapsTheRaw() throws Exception {
		String raw = path("logo.raw"), bin = path("logo.bin");
		LogoBinRaw.compress(raw, files);
		assertEquals(0, LogoBin.zipRawToLogoBin(raw, bin));
		// The bin is the raw with a 512-byte header in front.
		assertEquals(new File(raw).length() + 512, new File(bin).length());
		assertEntries(new LogoBin(bin), COLOURS);
		// A missing input gives -1, and no output file is created.
		assertEquals(-1, LogoBin.zipRawToLogoBin(path("missing.raw"), path("none.bin")));
		assertFalse(new File(path("none.bin")).exists());
	}

	@Test
	public void dumpLogoBinHeadPrintsTheImageCount() throws Exception {
		final String bin = path("logo.bin");
		LogoBin.compress(bin, files);
		String out = stdout(() -> LogoBin.dumpLogoBinHead(bin));
		assertTrue(out, out.contains("file num:4:"));
	}

	@Test
	public void replaceFirstLogoSetsUbootAndKernel() {
		// 39 entries; replaceFirstLogo must set index 0 and index 38 and leave the 37 in between
		// unchanged.
		List<String> list = new ArrayList<String>(Collections.nCopies(39, "old"));
		LogoBinRaw.replaceFirstLogo(list, "new");
		assertEquals("new", list.get(0));
		assertEquals("new", list.get(38));
		assertEquals(37, Collections.frequency(list, "old"));
	}
}
