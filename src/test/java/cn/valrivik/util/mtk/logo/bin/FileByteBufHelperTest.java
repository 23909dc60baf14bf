/*
 * Checks that deflater applies the level it is given, by deflating 10000 zero bytes at level 0 and
 * at level 9 and comparing the output sizes.
 */
package cn.valrivik.util.mtk.logo.bin;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileByteBufHelperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private long deflatedSize(int level, File in) throws Exception {
		File out = tmp.newFile();
		FileInputStream fis = new FileInputStream(in);
		FileOutputStream fos = new FileOutputStream(out);
		try {
			// deflater returns how many bytes it read, which must equal the whole input length.
			assertEquals(in.length(), FileByteBufHelper.deflater(level, fis, fos));
		} finally {
			// The streams are closed in finally even when the assertion fails, and out.length() is
			// read only after closing.
			FileByteBufHelper.closeSafe(fos);
			FileByteBufHelper.closeSafe(fis);
		}
		return out.length();
	}

	@Test
	public void deflaterUsesTheGivenLevel() throws Exception {
		File in = tmp.newFile();
		Files.write(in.toPath(), new byte[10000]);
		// Level 0 stores the data with framing, so the output is larger than the input; at level
		// 9, zeros shrink below 100 bytes.
		assertTrue(deflatedSize(0, in) > 10000);
		assertTrue(deflatedSize(9, in) < 100);
	}
}
