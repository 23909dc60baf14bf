/*
 * Reads, checks and writes logo images that carry a 512-byte little-endian head: a magic int, a
 * length int, a 32-byte type field starting with "LOGO", and padding filled with -1 ints. init
 * reads the used part of the head, skips the padding, rejects a wrong magic or type, and then
 * hands the channel to LogoBinRaw. compress and replaceZipRaw first write a head whose length is
 * still zero, let LogoBinRaw write the body, and then patch the length int at byte 4.
 * createLogoBin falls back to a plain LogoBinRaw when the head check fails.
 */
package cn.valrivik.util.mtk.logo.bin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.zip.Deflater;

public class LogoBin extends LogoBinRaw {

	static final int MAGIC_L = 0x58881688;
	static final byte[] TYPE_LOGO = new byte[] { 0x4C, 0x4F, 0x47, 0x4F };// LOGO
	/**
	 * These are int slots, so the byte offset is the index times 4: the magic sits at byte 0, the
	 * length at byte 4 and the type at byte 8.
	 */
	private static final int IDX_MAGIC = 0;
	private static final int IDX_LEN = 1;
	private static final int IDX_TYPE = 2;

	private static final int HEAD_LOGO_SIZE = 32;
	/**
	 * The used bytes are 4 (magic) + 4 (length) + 32 (type) = 40, which is 5 * 8; padding brings
	 * the whole head to 512 bytes, so UN_USED_SIZE is 472.
	 */
	private static final int USED_HEAD_SIZE = 5 * 8;
	private static final int UN_USED_SIZE = 512 - USED_HEAD_SIZE;
	private static final int TOTAL_HEAD_SIZE = USED_HEAD_SIZE + UN_USED_SIZE;

	/**
	 * Holds either the 40 bytes read by init or the full 512-byte buffer built by replaceZipRaw;
	 * the getters only use absolute offsets below 40, so either kind works.
	 */
	private ByteBuffer mMtkLogoHead;

	public LogoBin(String path) throws IOException {
		super(path);
	}

	public LogoBin(File fpath) throws IOException {
		super(fpath);
	}

	/**
	 * Compares only up to the shorter length, so "LOGO" against the 32-byte field checks just its
	 * first 4 bytes; an empty array matches anything.
	 */
	private static boolean checkType(byte[] src, byte[] dst) {
		for (int i = 0; i < src.length && i < dst.length; i++) {
			if (src[i] != dst[i]) {
				return false;
			}
		}
		return true;
	}

	private static boolean isLogoType(byte[] logoTypeHead) {
		return checkType(TYPE_LOGO, logoTypeHead);
	}

	@Override
	protected void init(FileChannel channel) throws IOException {
		// Set before the head is read, because the else branch below and the superclass both rely
		// on the body starting after the 512-byte head.
		mHeadOffset = TOTAL_HEAD_SIZE;
		ByteBuffer buf = mMtkLogoHead;
		if (buf == null) {
			// skip472 is always true, so only 40 bytes are read and the channel is then advanced
			// by 472, which lands it at byte 512.
			boolean skip472 = true;
			int headSize = USED_HEAD_SIZE;
			if (!skip472) {
				headSize += UN_USED_SIZE;
			}
			buf = ByteBuffer.allocate(headSize);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			FileByteBufHelper.readAll(channel, buf);
			if (skip472) {
				channel.position(channel.position() + UN_USED_SIZE);
			}
			println("now file position:" + channel.position());
			mMtkLogoHead = buf;
		} else {
			// The head is already in memory when the private constructor runs, so only the channel
			// position is moved.
			channel.position(mHeadOffset);
		}

		int magic = getMagic();
		if (magic != LogoBin.MAGIC_L) {
			// The channel is closed before throwing; createLogoBin catches this IOException and
			// retries the file as a raw image.
			close();
			throw new IOException("mtk magic code : 0x" + Integer.toHexString(magic) + " error.(0x"
					+ Integer.toHexString(LogoBin.MAGIC_L) + ")");
		}
		byte[] btype = getType();
		if (!isLogoType(btype)) {
			close();
			throw new IOException("it is not mtk logo image.");
		}
		super.init(channel);
	}

	int getMagic() {
		System.out.println("mMtkLogoHead:" + mMtkLogoHead);
		return mMtkLogoHead.getInt(IDX_MAGIC * 4);
	}

	int getLogoSize() {
		return mMtkLogoHead.getInt(IDX_LEN * 4);
	}

	byte[] getType() {
		byte[] btype = new byte[HEAD_LOGO_SIZE];
		byte[] array = mMtkLogoHead.array();
		for (int i = 0; i < btype.length && i < array.length; i++) {
			btype[i] = array[IDX_TYPE * 4 + i];
		}
		return btype;
	}

	String getTypeString() {
		return new String(getType());
	}

	@Override
	public String toString() {
		return super.toString() + " { logo.bin magic: 0x" + Integer.toHexString(getMagic()) + ",size:" + getLogoSize()
				+ " } ";
	}

	/**
	 * Sets a static field, so the setting is shared by every instance rather than kept per image.
	 */
	public static void setIsPortrait(boolean isPortrait) {
		RGABRawHelper.isPortrait = isPortrait;
	}

	public static void dumpLogoBinHead(String logoBinfilePath) {
		dumpLogoBinHead(new File(logoBinfilePath));
	}

	public static void dumpLogoBinHead(File logoBinfilePath) {
		// 516 bytes cover the 512-byte head plus the first int after it, which testPrintBytebuf
		// prints as the file count.
		ByteBuffer buf = ByteBuffer.allocate(516);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(logoBinfilePath);
			FileChannel ch = fis.getChannel();
			FileByteBufHelper.readAll(ch, buf);
			ch.close();
			println("file " + logoBinfilePath + " length:" + logoBinfilePath.length() + "read:" + buf);
			buf.flip();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileByteBufHelper.closeSafe(fis);
		}
		testPrintBytebuf(buf);

	}

	private static void testPrintBytebuf(ByteBuffer mtkHead) {
		// These relative reads consume the magic, then the length, then the 32-byte type, in head
		// order.
		int magic = mtkHead.getInt();
		println("magic: 0x" + Integer.toHexString(magic));
		if (magic != LogoBin.MAGIC_L) {
			println(" it is not mtk image head.");
			return;
		}
		int len = mtkHead.getInt();
		println("length:" + len + ",(0x" + Integer.toHexString(len) + "),max:"
				+ Integer.toHexString(Integer.MAX_VALUE) + ":" + Integer.toBinaryString(len));

		byte[] btype = new byte[HEAD_LOGO_SIZE];
		mtkHead.get(btype);
		println("char type:" + new String(btype));
		if (!isLogoType(btype)) {
			println(" it is not mtk logo image.");
			return;
		}
		StringBuilder stb = new StringBuilder(2048);

		// The image count is the first int after the 512-byte head; a bare head has none.
		if (mtkHead.limit() >= TOTAL_HEAD_SIZE + 4) {
			println("=logo head begin=");
			mtkHead.position(TOTAL_HEAD_SIZE);
			stb.setLength(0);
			byte[] bt = new byte[4];
			mtkHead.get(bt);
			for (int i = 0; i < bt.length; i++) {
				stb.append(" 0x").append(Integer.toHexString(0xff & bt[i]));
			}
			// Reads the same 4 bytes again, as a little-endian int, so the count is shown next to
			// its raw bytes.
			println("file num:" + mtkHead.getInt(mtkHead.position() - 4) + ":" + stb);

		}
		// back to the start without cutting the limit, so the whole head can still be written
		mtkHead.rewind();
	}

	public static int zipRawToLogoBin(String zipRawPath, String outBinPath) {
		File f = new File(zipRawPath);
		File t = new File(outBinPath);
		long fLen = f.length();
		// The length field holds the size of the input file; here the buffer is exactly 512 bytes,
		// so testPrintBytebuf skips the count and only rewinds.
		ByteBuffer mtkHead = createMtkLogoBinHeadBuf(fLen);
		println("===================");
		testPrintBytebuf(mtkHead);
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			fos = new FileOutputStream(t);
			FileChannel tCh = fos.getChannel();
			// A channel write may write fewer bytes than remain, so it is repeated until all 512
			// head bytes are out.
			while (mtkHead.hasRemaining()) {
				tCh.write(mtkHead);
			}

			fis = new FileInputStream(f);
			FileChannel fCh = fis.getChannel();
			long posotion = 0;
			do {
				// transferTo may move fewer bytes than asked, so the source position advances by
				// what was actually sent until fLen is reached.
				posotion += fCh.transferTo(posotion, fLen, tCh);
				println("posotion:" + posotion);
			} while (posotion < fLen);

			return 0;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileByteBufHelper.closeSafe(fis);
			FileByteBufHelper.closeSafe(fos);
		}
		// Failed: a head already written is no logo.bin, so the output is removed.
		if (fos != null) {
			t.delete();
		}
		return -1;
	}

	private static ByteBuffer createMtkLogoBinHeadBuf() {
		return createMtkLogoBinHeadBuf(0);
	}

	private static ByteBuffer createMtkLogoBinHeadBuf(long fLen) {
		ByteBuffer mtkHead = ByteBuffer.allocate(TOTAL_HEAD_SIZE);
		mtkHead.order(ByteOrder.LITTLE_ENDIAN);
		mtkHead.putInt(MAGIC_L);
		// The cast keeps only the low 32 bits, so lengths above Integer.MAX_VALUE are not stored
		// intact.
		mtkHead.putInt((int) fLen);

		mtkHead.put(TYPE_LOGO);
		// Skips the other 28 bytes of the type field, leaving them zero.
		mtkHead.position(mtkHead.position() + (HEAD_LOGO_SIZE - TYPE_LOGO.length));

		// Fills the remaining 472 bytes with 118 ints of -1.
		while (mtkHead.hasRemaining()) {
			mtkHead.putInt(-1);
		}
		// Leaves position 0 and limit 512, ready to be written out.
		mtkHead.flip();

		return mtkHead;
	}

	public static int compress(String outputFilePath, String... bmpRawFilePath) throws IOException {
		return compress(outputFilePath, Deflater.BEST_COMPRESSION, bmpRawFilePath);
	}

	public static int compress(String outputFilePath, int level, String... bmpRawFilePath) throws IOException {
		File outFile = new File(outputFilePath);
		File[] files = toFileArrayAndCheckAllExists(bmpRawFilePath);
		return compress(level, outFile, false, files);
	}

	public static int compress(File outFile, int level, File... files) throws IOException {
		return compress(level, outFile, true, files);
	}

	private static int compress(int level, File outFile, boolean checkExists, File... files) throws IOException {
		if (checkExists) {
			checkAllFileExists(files);
		}

		// The body is built in a ".tmp" file and renamed only after it succeeds, so outFile never
		// holds a half-written image; on failure the temp file is deleted.
		File tmpFile = new File(outFile + ".tmp");
		println("save:" + tmpFile + " -> " + outFile);
		RandomAccessFile raf = null;
		int totalLen = 0;
		try {
			raf = FileByteBufHelper.createNewRandomAccessFileForWrite(tmpFile);
			ByteBuffer mtkHead = createMtkLogoBinHeadBuf();
			println("mtkHead buf:" + mtkHead);
			byte[] bts = mtkHead.array();
			raf.write(bts);
			totalLen = LogoBinRaw.compress(level, raf, files);
			int lenOffset = 4;
			// The absolute put changes the backing array, and the 4 bytes at offset 4 are then
			// rewritten in place in the file.
			mtkHead.putInt(lenOffset, totalLen);
			raf.seek(lenOffset);
			raf.write(bts, lenOffset, 4);
			// The returned size includes the head, e.g. a 1000-byte body returns 1512.
			totalLen += bts.length;
			FileByteBufHelper.closeSafe(raf);
			// Cleared after closing so the finally block does not close the file a second time,
			// and the file is closed before the rename.
			raf = null;
			FileByteBufHelper.renameTo(tmpFile, outFile);
		} catch (IOException e) {
			tmpFile.delete();
			throw e;
		} finally {
			FileByteBufHelper.closeSafe(raf);
		}
		return totalLen;
	}

	@Override
	protected LogoBin replaceZipRaw(int num, File saveTo, File[] flist) throws IOException {
		ByteBuffer mtkZpipeFileIndexHead = malocRawHeadBuf(num);
		RandomAccessFile raf = FileByteBufHelper.createNewRandomAccessFileForWrite(saveTo);
		ByteBuffer mtkLogoHead;
		try {
			mtkLogoHead = replaceZipRaw(num, raf, mtkZpipeFileIndexHead, flist);
			raf.seek(0);
		} catch (IOException e) {
			// The file is closed only on failure; on success its channel belongs to the returned
			// LogoBin.
			FileByteBufHelper.closeSafe(raf);
			throw e;
		}
		return new LogoBin(raf.getChannel(), mtkZpipeFileIndexHead, mtkLogoHead);
	}

	@Override
	protected ByteBuffer replaceZipRaw(int num, RandomAccessFile raf, ByteBuffer mtkZpipeFileIndexHead, File[] flist)
			throws IOException {
		ByteBuffer mtkLogoHead = createMtkLogoBinHeadBuf();
		byte[] bts = mtkLogoHead.array();

		raf.write(bts);
		println("raf now pos:" + raf.getFilePointer());
		super.replaceZipRaw(num, raf, mtkZpipeFileIndexHead, flist);
		int totalLen = getZpipeIndexHeadLen(mtkZpipeFileIndexHead);
		int lenOffset = 4;
		// The length field gets the value the index-head method reports, and is patched in place
		// just as in compress.
		mtkLogoHead.putInt(lenOffset, totalLen);
		raf.seek(lenOffset);
		raf.write(bts, lenOffset, 4);
		raf.seek(0);
		return mtkLogoHead;
	}

	/**
	 * Reuses the head already built, so init only repositions the channel, yet it still checks the
	 * magic and type.
	 */
	private LogoBin(FileChannel channel, ByteBuffer mtkZpipeFileIndexHead, ByteBuffer mtkLogoHead)
			throws IOException {
		super(channel, mtkZpipeFileIndexHead, TOTAL_HEAD_SIZE);
		mMtkLogoHead = mtkLogoHead;
		init(channel);
	}

	public static ILogoBin createLogoBin(String filePath) throws Exception {
		ILogoBin lb = null;
		try {
			lb = new LogoBin(filePath);
		} catch (FileNotFoundException e) {
			// A missing file is rethrown rather than retried as raw, since the fallback would fail
			// the same way.
			throw e;
		} catch (IOException e) {
			lb = new LogoBinRaw(filePath);
		}
		return lb;
	}

}
