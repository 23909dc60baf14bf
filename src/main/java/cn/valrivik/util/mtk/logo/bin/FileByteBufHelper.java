/*
 * Static helpers that fill a ByteBuffer from a channel, copy streams through an 8 KB buffer,
 * deflate one stream into another, close streams quietly and build hex dumps. The deflater
 * overloads go from a level to a Deflater and then delegate to copyAllTo, leaving both streams
 * open for the caller.
 */
package cn.valrivik.util.mtk.logo.bin;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class FileByteBufHelper {
	public static final int BUF_SIZE=8*1024;
	private FileByteBufHelper() {

	}
	public static RandomAccessFile createNewRandomAccessFileForWrite(File file) throws FileNotFoundException {
		// Deleting first makes the file start empty; "rw" mode would otherwise keep the old bytes
		// and length.
		file.delete();
		return new RandomAccessFile(file, "rw");
	}
	public static boolean renameTo(File from, File to) {
		to.delete();
		return from.renameTo(to);
	}
	public static ByteBuffer readAll(File file) throws IOException {
		// The buffer is sized to the file length cast to int, and little-endian order governs
		// later multi-byte gets. The position is left after the last byte read.
		ByteBuffer src = ByteBuffer.allocate((int) file.length());
		src.order(ByteOrder.LITTLE_ENDIAN);
		readAll(file, src);
		return src;
	}

	public static int readAll(File file, ByteBuffer buf) throws IOException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			return readAll(fis, buf);
		} finally {
			closeSafe(fis);
		}
	}

	public static int readAll(FileInputStream fis, ByteBuffer buf) throws IOException {
		FileChannel fc = fis.getChannel();
		return readAll(fc, buf);
	}
	public static ByteBuffer readAll(FileChannel fc, int len) throws IOException {
		ByteBuffer src = ByteBuffer.allocate(len);
		readAll(fc, src);
		return src;
	}

	public static int readAll(FileChannel fc, ByteBuffer buf) throws IOException {
		int total = 0;
		// Reads until end of stream or until the buffer is full; for a 10-byte file and a 4-byte
		// buffer, it stops after 4 bytes and returns 4.
		for (int r = fc.read(buf); r > -1; r = fc.read(buf)) {
			total += r;
			if (!buf.hasRemaining()) {
				break;
			}
		}
		return total;
	}
	public static int copyAllTo(InputStream from, RandomAccessFile toRaf) throws IOException {
		int totalCount = 0;
		byte[] buffer = new byte[BUF_SIZE];
		// 开始读，写文件
		int read = from.read(buffer);
		// 读不到字符时说明到头了
		for (; read > 0; read = from.read(buffer)) {
			totalCount += read;
			toRaf.write(buffer, 0, read);
		}
		return totalCount;
	}
	/**
	 * Copies in 8192-byte chunks and returns the byte count as an int; neither stream is closed.
	 */
	public static int copyAllTo(InputStream from, OutputStream to) throws IOException {
		int totalCount = 0;
		byte[] buffer = new byte[BUF_SIZE];
		// 开始读，写文件
		int read = from.read(buffer);
		// 读不到字符时说明到头了
		for (; read > 0; read = from.read(buffer)) {
			totalCount += read;
			to.write(buffer, 0, read);
		}
		return totalCount;
	}
	public static int deflater(FileInputStream fis, FileOutputStream fos) throws IOException {
		return deflater(Deflater.BEST_COMPRESSION, fis, fos);
	}
	public static int deflater(int level, FileInputStream fis, FileOutputStream fos) throws IOException {
		Deflater deflater = new Deflater(level);
		try {
			return deflater(deflater, fis, fos);
		} finally {
			// end frees the Deflater's native memory whether the copy finished or threw.
			deflater.end();
		}
	}
	public static int deflater(Deflater deflater, FileInputStream fis, FileOutputStream fos) throws IOException {
		DeflaterOutputStream dos = new DeflaterOutputStream(fos, deflater);
		int total = copyAllTo(fis, dos);
		dos.finish();
		return total;
	}

	public static void closeSafe(Closeable cc) {
		if (cc != null) {
			try {
				cc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public static StringBuilder getPrintByteBufStringBuilder(ByteBuffer mtkHead, final int len) {
		// Reads from index 0 of the backing array and ignores the position. It stops at len or at
		// the array end; 16 bytes give two groups of eight hex pairs split by an extra space, then
		// a newline.
		byte[] array = mtkHead.array();
		StringBuilder stb = new StringBuilder(len*2);
		for (int i = 0; i < len && i < array.length; i++) {
			stb.append(String.format("%02X ", array[i]));
			if ((i + 1) % 8 == 0) {
				stb.append(" ");
			}
			if ((i + 1) % 16 == 0) {
				stb.append('\n');
			}
		}
		return stb;
	}
	private static final void println(Object o) {
		System.out.println(String.valueOf(o));
	}
}
