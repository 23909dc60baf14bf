package cn.valrivik.util.mtk.logo.bin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;

public interface ILogoBin {
	public int getNum();
	public ByteBuffer getZipRaw(int idx) throws IOException;
	/**
	 * wh receives width and height when the pixel byte count is a known resolution; swapRB swaps
	 * the R and B bytes of each pixel.
	 */
	public ByteBuffer getBmpPiexRaw(int idx, int[] wh) throws IOException, DataFormatException;
	public ByteBuffer getBmpPiexRaw(int idx, int[] wh, boolean swapRB) throws IOException, DataFormatException;
	public void close();
	/**
	 * Lets a caller supply the compression step over an open file with a prepared Deflater.
	 */
	public static interface DeflaterAdapter {
		int doDeflater(RandomAccessFile raf, File file, Deflater deflater)
				throws IOException;
	}
}
