package cn.valrivik.util.mtk.logo.bin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;

public interface ILogoBin {
	public int getNum();
	public ByteBuffer getZipRaw(int ID) throws IOException;
	/**
	 * DataFormatException is declared as for java.util.zip inflation. The int array is named as an
	 * out parameter for width and height.
	 */
	public ByteBuffer getBmpPiexRaw(int ID, int[] widthAndHeight_outParam) throws IOException, DataFormatException;
	public ByteBuffer getBmpPiexRaw(int ID, int[] widthAndHeight_outParam, boolean fromCache) throws IOException, DataFormatException;
	public void close();
	/**
	 * Lets a caller supply the compression step over an open file with a prepared Deflater.
	 */
	public static interface DeflaterAdapter {
		int doDeflater(RandomAccessFile raf, File file, Deflater deflater)
				throws IOException;
	}
}
