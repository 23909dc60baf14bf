/*
 * Reads and writes a container of zlib-compressed images whose little-endian int header holds the
 * entry count, the total length, then the start offset of each entry, all relative to the header
 * start plus mHeadOffset. A reader parses the header through init, then getZipRaw seeks the shared
 * channel and returns one compressed entry, which getBmpPiexRaw inflates into pixel bytes. The
 * static compress methods deflate a list of files behind a placeholder header and rewrite the
 * header once all offsets are known. replaceZipRaw works the same way but copies unchanged entries
 * straight from this file's channel. Every read goes through mFc, so nothing can be read after
 * close.
 */
package cn.valrivik.util.mtk.logo.bin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterInputStream;
import java.util.zip.Inflater;

public class LogoBinRaw implements ILogoBin,
		ILogoBin.DeflaterAdapter{
	

	public final static int DEF_COMPRESSION_LEVEL 	= Deflater.BEST_COMPRESSION;
	public final static int MAX_LOGO_SIZE = 16 *1024*1024;
	public final static int MAX_LOGO_NUM = 128;
	
	/**
	 * Index of the uboot entry; IDX_LOGO_KERNEL is the last slot of the 39-entry layout listed in
	 * RGABRawHelper.LOGO_FILE_PAT.
	 */
	public final static int IDX_LOGO_UBOOT = 0;
	public final static int IDX_LOGO_KERNEL = 38;
	
	

	/**
	 * Int slots of the header: slot 0 holds the entry count and slot 1 the total length, so their
	 * byte offsets are IDX_NUM*4 and IDX_LEN*4.
	 */
	private static final int IDX_NUM 	= 0;
	private static final int IDX_LEN 	= 1;
	private static final String TAG = "LogoBin";
	/**
	 * Added to every header offset when positioning the channel, for a header that doesn't sit at
	 * file start; a value of zero or less makes the FileChannel constructor run init.
	 */
	protected int mHeadOffset = 0;

	/**
	 * Once parsed it is at least (num+2)*4 bytes; slot i+2 is the start of entry i and slot i+3
	 * its end.
	 */
	private ByteBuffer mMtkZpipeFileIndexHead;
	private FileChannel mFc;


	public LogoBinRaw(String path) throws IOException{
		this(new File(path));
	}
	public LogoBinRaw(File fpath) throws IOException{
		// onlyHeads is false here, so the channel stays open for the later reads of getZipRaw and
		// replaceZipRaw.
		this(new RandomAccessFile(fpath, "r"),false);
	}
	/**
	 * With onlyHeads the channel is closed once the header is read; if init throws it is always
	 * closed.
	 */
	private LogoBinRaw(RandomAccessFile raf,boolean onlyHeads) throws IOException {
		
		try {
			mFc = raf.getChannel();
			init(mFc);
		} catch (IOException e) {
			close();
			throw e;
		} finally{
			if(onlyHeads) {
				close();
			}
		}
	}
	
	/**
	 * Takes the given header as already parsed; init then only moves the channel past it and
	 * rechecks its count and length.
	 */
	protected LogoBinRaw(FileChannel channel,ByteBuffer mtkZpipeFileIndexHead,int headOffset)
			throws IOException{
		this.mFc = channel;
		this.mMtkZpipeFileIndexHead = mtkZpipeFileIndexHead;
		this.mHeadOffset = headOffset;
		if(headOffset <= 0) {
			init(mFc);
		}
	}

	protected void init(final FileChannel channel) throws IOException {
		ByteBuffer headIdx = mMtkZpipeFileIndexHead;
		if(headIdx == null) {
			// 164 bytes is the header of 39 entries, (39+2)*4, so the usual layout needs no second
			// allocation.
			headIdx = ByteBuffer.allocate(164);
			headIdx.order(ByteOrder.LITTLE_ENDIAN);

			// A file shorter than 8 bytes leaves zeros, which the checks below refuse.
			while (headIdx.position() < 8 && channel.read(headIdx) > -1) {
			}
		} else {
			// A supplied header is not read again; the channel just skips over its bytes.
			channel.position(channel.position() + headIdx.capacity());
		}

		int num = headIdx.getInt(IDX_NUM*4);
		int len = headIdx.getInt(IDX_LEN*4);
		// Accepted totals are 9 bytes up to 16 MiB, and accepted counts are 3 to 128; the channel
		// is closed before throwing.
		if(len > MAX_LOGO_SIZE || len <= 8) { //MAX_LOGO_SIZE bytes
			close();
			throw new IOException("logo image is too big "+len+" .(must <"+MAX_LOGO_SIZE+" >8 bytes)");
		}
		if(num > MAX_LOGO_NUM || num <= 2) {
			close();
			throw new IOException("logo bmp image count err "+num+" .(must <"+MAX_LOGO_NUM+" >2 )");
		}

		println("num:"+num+",len:"+len);

		// Grows the buffer when more than 39 entries need room, keeping the bytes already read so
		// the rest of the header follows them.
		headIdx = makeSureEnoughHeadSpace(headIdx, num);
		FileByteBufHelper.readAll(channel, headIdx);
		mMtkZpipeFileIndexHead = headIdx;
		println("now Pos:"+channel.position());
	}
	
	private void tryPrintAndMalocAllSpace(int num) throws IOException {
		try {
			ByteBuffer buf = null;
			for(int i=0;i< num; i++){
				buf  = getBmpPiexRaw(i);
				println(String.format(" idx:%d, offset: %d(%2$X)~%d(%3$X), len:%d(%4$X) ", 
						i, getOffsetBegin(i),getOffsetEnd(i),getLength(i)) + buf);	
			}
		} catch (DataFormatException e) {
			e.printStackTrace();
		}
	}
	
	public void printAllLength() {
		int i =0;
		int f,t,len;
		for(i=0;i< getNum(); i++){
			f = getOffsetBegin(i);
			t = getOffsetEnd(i);
			len = t-f;
			println(String.format(" idx:%d, offset: %d(%2$X)~%d(%3$X), len:%d(%4$X) ", 
					i, f,t,len));
		}
	}
	
	int getLength() {
		return mMtkZpipeFileIndexHead.getInt(IDX_LEN*4);
	}
	
	@Override
	public int getNum() {
		return mMtkZpipeFileIndexHead.getInt(IDX_NUM*4);
	}
	
	/**
	 * 长度(字节length)
	 */
	int getLength(int idx){
		return getOffsetEnd(idx) - getOffsetBegin(idx);
	}
	int getLength(int idx,int beginOffset){
		return getOffsetEnd(idx) - beginOffset;
	}
	
	/**
	 * 起始地址
	 */
	int getOffsetBegin(int idx){
		// Entry 0 starts at header byte 8, entry 1 at byte 12, and so on.
		return mMtkZpipeFileIndexHead.getInt(4 * (2 + idx));
	}
	/**
	 * 最后一项的结束地址取头部的总长度
	 */
	int getOffsetEnd(int idx){
		int maxNum = getNum() -1;

		// The last entry has no following start slot, so its end comes from slot 1, the total
		// length: idx -2 reads byte 4*(3-2)=4. With 39 entries, idx 38 reads byte 4 while idx 0
		// reads byte 12.
		if(idx >= maxNum) {
			idx = -2;
		}
		
		return mMtkZpipeFileIndexHead.getInt(4 * (3 + idx));
	}
	
	@Override
	public ByteBuffer getZipRaw(int idx) throws IOException {
		int offset = getOffsetBegin(idx);
		// Offsets are relative to the header, so mHeadOffset turns them into file positions; the
		// seek is skipped when the channel already sits there, as after reading the previous
		// entry.
		offset += mHeadOffset;
		if(offset != mFc.position()){
			mFc.position(offset);
		}
		return FileByteBufHelper.readAll(mFc, getLength(idx));
	}
	
	public ByteBuffer getBmpPiexRaw(int idx) 
			throws IOException, DataFormatException {
		return getBmpPiexRaw(idx,null);
	}
	
	@Override
	public ByteBuffer getBmpPiexRaw(int idx,int[] wh) 
			throws IOException, DataFormatException {
		return getBmpPiexRaw(idx,wh,false);
	}

	@Override
	public ByteBuffer getBmpPiexRaw(int idx,int[] wh,boolean swapRB) 
			throws IOException, DataFormatException {
		ByteBuffer buf  = getZipRaw(idx);
		
		println(" zip raw buf:"+buf);
		
		byte[] input = buf.array();
		Inflater decompresser = new Inflater();
		decompresser.setInput(input);

		// A single inflate call decodes at most 1280*720*4 = 3,686,400 bytes, one 720x1280 image
		// at 4 bytes per pixel.
		final int MAX_OUTPUT = 1280*720*4;
		ByteBuffer output = ByteBuffer.allocate(MAX_OUTPUT);
		output.order(ByteOrder.LITTLE_ENDIAN);

		int len;
		try {
			len = decompresser.inflate(output.array());
		} finally {
			// end frees the native zlib memory even when inflate throws.
			decompresser.end();
		}
		
		// wh may be null; when given, it receives width and height only if the decoded length
		// matches a known resolution.
		RGABRawHelper.guessResolutionSize(len, wh);
		
		// The position marks the decoded byte count, which bmpRBcolorFlip(ByteBuffer) takes as its
		// length; the buffer is returned unflipped.
		output.position(len) ;
		if(swapRB) {
			RGABRawHelper.bmpRBcolorFlip(output, len);
		}
		
		return output;
	}
	
	/**
	 * 解析头部索引长度
	 */
	protected static int getZpipeIndexHeadLen(ByteBuffer mtkZpipeHead) {
		return mtkZpipeHead != null? mtkZpipeHead.getInt(4):0;
	}
	/**
	 * 设置头部索引长度
	 */
	private static ByteBuffer setZpipeIndexHeadLen(ByteBuffer mtkZpipeHead,int value) {
		if(mtkZpipeHead != null) {
			mtkZpipeHead.putInt(4, value);
		}
		return mtkZpipeHead;
	}
	
	private static ByteBuffer makeSureEnoughHeadSpace(ByteBuffer headIdx,int num) throws IOException {
		// Two ints plus one start offset per entry, e.g. 50 entries need 208 bytes.
		final int needLen = (num+2)*4;

		if(needLen > headIdx.capacity()) {
			println("head buf needLen:"+needLen+",now:"+headIdx);
			ByteBuffer nHeadIdx = ByteBuffer.allocate(needLen);
			nHeadIdx.order(ByteOrder.LITTLE_ENDIAN);
			// flip limits the copy to the bytes read so far, and the new buffer's position ends
			// right after them.
			headIdx.flip();
			nHeadIdx.put(headIdx);
			headIdx = nHeadIdx;
			println("new head buf:"+headIdx);
		}

		return headIdx;
	}
	
	protected static ByteBuffer malocRawHeadBuf(int fileNum) {
		return malocRawHeadBuf(fileNum,0);
	}
	private static ByteBuffer malocRawHeadBuf(int fileNum, int len) {
		// The first start offset equals the header size because entry 0 follows the header; the
		// position is left at 12 so later putInt calls append the next offsets.
		final int SIZE = (fileNum+2)*4;
		ByteBuffer mtkZpipeFileIndexHead = ByteBuffer.allocate(SIZE);
		mtkZpipeFileIndexHead.order(ByteOrder.LITTLE_ENDIAN);
		mtkZpipeFileIndexHead.putInt(fileNum);
		mtkZpipeFileIndexHead.putInt(len);
		mtkZpipeFileIndexHead.putInt(mtkZpipeFileIndexHead.capacity());
		
		return mtkZpipeFileIndexHead;
	}
	
	protected static int compress(int level,RandomAccessFile raf,File[] files) throws IOException {
		ByteBuffer rawHead = compressA(level, raf, files);
		return getZpipeIndexHeadLen(rawHead);
	}
	private static ByteBuffer compressA(int level,RandomAccessFile raf,File[] files) throws IOException {
		ByteBuffer mtkZpipeFileIndexHead = malocRawHeadBuf(files.length,0);
		
		compress(level, raf, files, mtkZpipeFileIndexHead);
		
		return mtkZpipeFileIndexHead;
	}
	private static void compress(int level,RandomAccessFile raf,File[] files,
			ByteBuffer mtkZpipeFileIndexHead) throws IOException, FileNotFoundException {
		// The header is written first to reserve its space and rewritten at START_POS once every
		// offset is known.
		final long START_POS = raf.getFilePointer();
		int currOffset = mtkZpipeFileIndexHead.capacity();
		
		raf.write(mtkZpipeFileIndexHead.array());
		
		for (File inFile: files) {

			int len = deflater(level,raf, inFile);
			currOffset += len;
			
			// Each end offset is the next entry's start, and after the first start there is room
			// for only num-1 of them, so the last end is kept only as the total length. With 3
			// files the header is 20 bytes: ends of files 0 and 1 go to bytes 12 and 16, file 2's
			// end becomes the length at byte 4.
			if(mtkZpipeFileIndexHead.hasRemaining()) {
				mtkZpipeFileIndexHead.putInt(currOffset);
				println(String.format(" len:%d(%1$X), totalOffset:%d(%2$X) ", len,currOffset));
			}
		}
		
		println("total len:"+currOffset+",0x"+Long.toHexString(currOffset)+",start pos:"+START_POS);
		setZpipeIndexHeadLen(mtkZpipeFileIndexHead, currOffset);

		raf.seek(START_POS);
		testPrintByteBuf(mtkZpipeFileIndexHead,mtkZpipeFileIndexHead.capacity());
		raf.write(mtkZpipeFileIndexHead.array());
	}

	@Override
	public int doDeflater(RandomAccessFile toFile, File inFile,Deflater deflater) throws IOException {
		return deflater(toFile,  inFile, deflater);
	}
	private static int deflater(int level,RandomAccessFile raf,File inFile) throws IOException{
		return deflater(level, raf, inFile,null);
	}
	private static int deflater(int level,RandomAccessFile raf,File inFile,DeflaterAdapter da) 
			throws FileNotFoundException, IOException {
		// The Deflater is created and ended here, so an adapter only uses it; end runs even when
		// compression fails.
		Deflater d = new Deflater(level);
		int len = 0;
		try {
			if( da == null){
				len = deflater(raf, inFile, d);
			} else {
				len = da.doDeflater(raf, inFile, d);
			}
		} finally {
			d.end();
		}

		return len;
	}
	
	private static int deflater(RandomAccessFile toFile, 
			File inFile, Deflater deflater)
			throws IOException {
		FileInputStream fis = null;
		int len = 0;
		
		try {
			fis = new FileInputStream(inFile);
			DeflaterInputStream deflaterInputStream = new DeflaterInputStream(fis, deflater);
			len = FileByteBufHelper.copyAllTo(deflaterInputStream, toFile);
			// Closing the DeflaterInputStream also closes fis; closeSafe in finally covers a copy
			// that throws before this line.
			deflaterInputStream.close();
		} finally {
			FileByteBufHelper.closeSafe(fis);
		}
		
		return len;
	}


	protected static File[] toFileArrayAndCheckAllExists(
			String... bmpRawFilePath) throws FileNotFoundException {

		long totalSize = 0;
		File[] files = new File[bmpRawFilePath.length];
		File f;
		for (int i = 0; i < bmpRawFilePath.length; i++) {
			f = new File(bmpRawFilePath[i]);
			if (!f.exists() || !f.isFile()) {
				throw new FileNotFoundException(bmpRawFilePath[i] + " not fount!");
			}
			totalSize += f.length();
			files[i] = f;
		}

		println(" zpipe " + bmpRawFilePath.length
				+ " file total size:" + totalSize);
		return files;
	}
	
	protected static File[] checkAllFileExists(File...files) throws FileNotFoundException {
		long totalSize = 0;
		
		for(int i=0;i< files.length;i++){
			if(!files[i].exists() || !files[i].isFile()) { 
				throw new FileNotFoundException("idx:"+i+" "+files[i]+" not found!");
			}
			totalSize += files[i].length();
		}
		
		println(" zpipe " + files.length
				+ " file ,  total size:" + totalSize);
		return files;
	}

	private static File createFileAndCheckExists(String path)
			throws FileNotFoundException {
		File file = null;
		// A null path returns null, which replaceZipRaw takes as keeping the existing entry; a
		// size with no known resolution only prints a warning.
		if(path != null) {
			file = new File(path);
			if(!file.exists() || !file.isFile()) {
				throw new FileNotFoundException(file.getAbsolutePath());
			} else{
				RGABRawHelper.guessResolutionAndCheckSize(file.length());
			}
		}
		return file;
	}
	
	protected static int compress(int level,File outFile,
			File[] files) throws IOException {
		RandomAccessFile raf = null;
		ByteBuffer mtkZpipeFileIndexHead = null;

		// Output goes to a .tmp file renamed only after the header rewrite and close, so a failure
		// before the rename deletes the partial file instead of leaving it under outFile's name.
		File tmpFile = new File(outFile+".tmp");
		try {
			raf = FileByteBufHelper.createNewRandomAccessFileForWrite(tmpFile);
			mtkZpipeFileIndexHead = compressA(level, raf, files);

			// Closed before renaming; raf is set to null so finally doesn't close it again.
			FileByteBufHelper.closeSafe(raf);
			raf = null;
			
			FileByteBufHelper.renameTo(tmpFile, outFile);
			
		} catch (IOException e){
			tmpFile.delete();
			throw e;
		}finally {
			FileByteBufHelper.closeSafe(raf);
		}
		// Returns the total length, header plus all compressed entries.
		return getZpipeIndexHeadLen(mtkZpipeFileIndexHead);
	}

	public static int compress(String outputFilePath,
			String... bmpRawFilePath) throws IOException{
		return compress(DEF_COMPRESSION_LEVEL,outputFilePath,bmpRawFilePath);
	}

	public static int compress(int level,String outputFilePath,
			String... bmpRawFilePath) throws IOException {
		File outFile = new File(outputFilePath);
		

		File[] files = toFileArrayAndCheckAllExists(bmpRawFilePath);

		return compress(level, outFile, files);
	}
	
	
	public LogoBinRaw replaceZipRaw(List<String> list,String saveFilePath) throws IOException{
		String[] fileArray = new String[list.size()];
		return replaceZipRaw(saveFilePath,list.toArray(fileArray));
	}
	public LogoBinRaw replaceZipRaw(String saveFilePath,
			String... fileArray) throws IOException {
		return replaceZipRaw(saveFilePath,0,fileArray);
	}
	public LogoBinRaw replaceZipRaw(String saveFilePath,int offsetArg,
			String... fileArray) throws IOException {
		return replaceZipRaw(new File(saveFilePath),offsetArg,fileArray);
	}

	public LogoBinRaw replaceZipRaw(File saveFile,int offsetArg,String... fileArray) throws IOException {
		final int num = getNum();

		// Paths before offsetArg are skipped and path i maps to entry i - offsetArg; offsetArg 1
		// with 40 paths gives 39 entries.
		final int SIZE = fileArray.length - offsetArg;
		int idx;
		File[] flist = new File[SIZE];
		for(int i=offsetArg;i< fileArray.length;i++) {
			idx = i - offsetArg;
			flist[idx] = createFileAndCheckExists(fileArray[i]);
			
			// A null path keeps the old entry, which exists only for indexes below num.
			if (idx >= num && flist[idx] == null) {
				throw new NullPointerException("idx:" + i+"("+idx+")" + " file must exists!");
			}
		}
		
		
		return replaceZipRaw(num, saveFile, flist);
	}
	
	protected LogoBinRaw replaceZipRaw(final int num,
			File saveTo, File[] flist) throws IOException {

		// The new header keeps the old entry count. On success raf stays open and its channel
		// passes to the returned LogoBinRaw; on failure it is closed here.
		ByteBuffer mtkZpipeFileIndexHead = malocRawHeadBuf(num,0);
		RandomAccessFile raf = FileByteBufHelper.createNewRandomAccessFileForWrite(saveTo);
		try {
			replaceZipRaw(num, raf, mtkZpipeFileIndexHead, flist);
		} catch (IOException e) {
			FileByteBufHelper.closeSafe(raf);
			throw e;
		}

		return new LogoBinRaw(raf.getChannel(), mtkZpipeFileIndexHead,mHeadOffset);
	}
	
	protected ByteBuffer replaceZipRaw(final int num,
			RandomAccessFile raf, ByteBuffer mtkZpipeFileIndexHead,
			File[] flist) throws IOException {
		boolean ignoreType = true;
		FileChannel fcTo = raf.getChannel(); 
		final long START_POS = fcTo.position();
		// The position, 12 after malocRawHeadBuf, is saved and restored so offsets keep appending
		// after the first start once the placeholder is written.
		int pos = mtkZpipeFileIndexHead.position();
		mtkZpipeFileIndexHead.rewind();
		while (mtkZpipeFileIndexHead.hasRemaining()) {
			fcTo.write(mtkZpipeFileIndexHead);
		}
		
		mtkZpipeFileIndexHead.position(pos);
		
		int currOffset = mtkZpipeFileIndexHead.capacity();
		
		// Runs over whichever is longer, the file list or the old entries.
		final int MAX_COUNT = Math.max(flist.length, num);
		for (int i = 0; i < MAX_COUNT ; i++) {
			int len = 0;
			// A present file is compressed anew; otherwise entry i's compressed bytes are copied
			// unchanged from this file's channel at its shifted offset.
			if (flist.length > i && flist[i] != null && flist[i].exists()) {
				len = deflater(DEF_COMPRESSION_LEVEL, raf, flist[i],this);
			} else {
				int bg = getOffsetBegin(i);
				int end = getOffsetEnd(i);
				len = (int) mFc.transferTo(bg+mHeadOffset, end - bg, fcTo);
			}
			
			currOffset += len;
			// As in compress, the last end offset goes only to the length slot.
			if (mtkZpipeFileIndexHead.hasRemaining())
				mtkZpipeFileIndexHead.putInt(currOffset);
		}
		
		setZpipeIndexHeadLen(mtkZpipeFileIndexHead, currOffset);
		mtkZpipeFileIndexHead.rewind();
		// Rewrites the header with the real offsets at START_POS; the channel is left just after
		// it.
		fcTo.position(START_POS);
		while (mtkZpipeFileIndexHead.hasRemaining()) {
			fcTo.write(mtkZpipeFileIndexHead);
		}
		return mtkZpipeFileIndexHead;
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		println("-finalize-");
		super.finalize();
	}


	@Override
	public String toString() {
		
		return super.toString()+" { logo.raw num:"+getNum()+",len:"
				+getLength()+"}";
	}
	@Override
	public void close() {

		FileByteBufHelper.closeSafe(mFc);
		// With mFc null, getZipRaw and replaceZipRaw can no longer read.
		mFc = null;
	}
	
	
	public static List<String> replaceFirstLogo(List<String> list, String toBMPPath) {
		// Changes the list in place, pointing both the uboot and kernel slots at one image; a list
		// shorter than 39 makes set throw IndexOutOfBoundsException.
		list.set(IDX_LOGO_UBOOT, toBMPPath);
		list.set(IDX_LOGO_KERNEL, toBMPPath);
		return list;
	}
	
	
	private static void testPrintByteBuf(ByteBuffer mtkHead,int len) {

		println(FileByteBufHelper.getPrintByteBufStringBuilder(mtkHead,len));
		
	}
	

	protected final static void println(Object o) {
		System.out.println(o + "");
	}
}
