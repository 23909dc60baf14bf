/*
 * Runs each command-line tool through its static main with argument arrays that point at files in
 * a temporary folder, then reads the output back with the library or by inflating it. Before each
 * test, setUp writes four entry pixel files in COLOURS, one PNG and one pixel file, each in its
 * own colour. The logo tests build a logo file from those entries and check which entries changed.
 * The last test checks that argument lists that are too short print usage and create no file.
 */
package cn.valrivik;

import static cn.valrivik.TestData.*;
import static org.junit.Assert.*;

import cn.valrivik.util.mtk.logo.bin.LogoBin;
import cn.valrivik.util.mtk.logo.bin.LogoBinRaw;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line tools, each through its own main.
 */
public class ToolsTest {
	/**
	 * Both colours differ from every COLOURS value, so a replaced entry can be told apart from a
	 * kept one.
	 */
	private static final int NEW_PNG = 0x112233, NEW_PIXELS = 0x445566;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir;
	private String[] entries;
	private File png, pixelFile;

	@Before
	public void setUp() throws Exception {
		dir = tmp.getRoot();
		// e0.rgba to e3.rgba, holding COLOURS[0] to COLOURS[3].
		entries = pixelFiles(dir);
		png = png(dir, "new.png", NEW_PNG);
		// The tools must turn the PNG into the same bytes that pixelFile writes directly, so both
		// kinds of input can be checked with pixels().
		pixelFile = pixelFile(dir, "new.rgba", NEW_PIXELS);
	}

	/** out must exist before the run: the tools write only to an existing path. */
	private File out(String name) throws Exception {
		return tmp.newFile(name);
	}

	@Test
	public void mainReplacesEntriesInOrderAndKeepsTheRest() throws Exception {
		File bin = new File(dir, "logo.bin");
		LogoBin.compress(bin.getPath(), entries);
		File out = out("out.bin");
		// After the input and output paths, the replacement files go to entries 0 and 1 in order;
		// entries 2 and 3 must stay as built.
		main.main(new String[] { bin.getPath(), out.getPath(), png.getPath(), pixelFile.getPath() });
		assertEntries(new LogoBin(out), NEW_PNG, NEW_PIXELS, COLOURS[2], COLOURS[3]);
	}

	@Test
	public void optionReplacesOnlyFirstAndLast() throws Exception {
		File bin = new File(dir, "logo.bin");
		LogoBin.compress(bin.getPath(), entries);
		File out = out("out.bin");
		// With -o, the one picture goes to the first and the last entries (0 and 3), and the two
		// in between are kept.
		loghelp.main(new String[] { "-o", bin.getPath(), out.getPath(), png.getPath() });
		assertEntries(new LogoBin(out), NEW_PNG, COLOURS[1], COLOURS[2], NEW_PNG);
	}

	@Test
	public void binRawReplacesTheGivenEntry() throws Exception {
		File raw = new File(dir, "logo.raw");
		LogoBinRaw.compress(raw.getPath(), entries);
		File out = out("out.raw");
		// This tool works on a logo raw, not a logo.bin; the single picture replaces entry 0.
		cn.valrivik.to.bin.raw.main(new String[] { raw.getPath(), out.getPath(), png.getPath() });
		assertEntries(new LogoBinRaw(out), NEW_PNG, COLOURS[1], COLOURS[2], COLOURS[3]);
	}

	@Test
	public void rgbaRawWritesPixelBytesBGRA() throws Exception {
		File out = out("out.rgba");
		cn.valrivik.to.rgba.raw.main(new String[] { png.getPath(), out.getPath() });
		// The PNG colour 0x112233 must come out as B, G, R, A bytes with alpha 0xFF, exactly as
		// pixels() lays them out.
		assertArrayEquals(pixels(NEW_PNG), Files.readAllBytes(out.toPath()));
	}

	@Test
	public void rgbaRawzipWritesDeflatedPixelBytes() throws Exception {
		File out = out("out.libz");
		cn.valrivik.to.rgba.rawzip.main(new String[] { png.getPath(), out.getPath() });
		assertArrayEquals(pixels(NEW_PNG), inflate(Files.readAllBytes(out.toPath())));
	}

	@Test
	public void rgbaZipDeflatesAnyFile() throws Exception {
		byte[] data = new byte[10000];
		// The fixed seed gives the same 10000 bytes on every run, and random content shows the
		// tool deflates any file, not only pixel data.
		new Random(1).nextBytes(data);
		File in = write(new File(dir, "any.dat"), data);
		File out = out("any.libz");
		cn.valrivik.to.rgba.zip.main(new String[] { in.getPath(), out.getPath() });
		assertArrayEquals(data, inflate(Files.readAllBytes(out.toPath())));
	}

	@Test
	public void tooFewArgumentsPrintUsageAndWriteNothing() throws Exception {
		final String a = png.getPath(), b = new File(dir, "missing.out").getPath();
		// Each call has one argument too few: the first two have input and output but no picture,
		// and the last three have no arguments at all.
		Runnable[] calls = { () -> main.main(new String[] { "-o", a, b }),
				() -> cn.valrivik.to.bin.raw.main(new String[] { a, b }),
				() -> cn.valrivik.to.rgba.raw.main(new String[0]),
				() -> cn.valrivik.to.rgba.rawzip.main(new String[0]),
				() -> cn.valrivik.to.rgba.zip.main(new String[0]) };
		File cwd = new File(System.getProperty("user.dir"));
		// Directory listings are taken before the calls, so that any file written by a call, such
		// as missing.out, shows up as a difference afterwards.
		String[] before = cwd.list(), tmpBefore = dir.list();
		for (Runnable r : calls) {
			// stdout() swaps System.out only while r runs, so every call's message is checked on
			// its own.
			assertTrue(stdout(r).contains("参数"));
		}
		assertEquals(Arrays.asList(before), Arrays.asList(cwd.list()));
		assertEquals(Arrays.asList(tmpBefore), Arrays.asList(dir.list()));
	}
}
