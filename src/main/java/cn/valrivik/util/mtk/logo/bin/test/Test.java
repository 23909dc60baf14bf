/*
 * Drives LogoBin and LogoBinRaw by hand. main builds a list of raw image paths and passes it to
 * LogoBinRaw's replace routine. The other static methods try single steps: loading a file and
 * printing it, writing a new file from raw parts at a given Deflater level, and measuring Deflater
 * output for one raw file. testRead reads a 512-byte little-endian header and hands it to
 * testPrintBytebuf, which lists the per-part lengths. Each method catches its IOException and
 * prints the stack trace instead of passing it on.
 */
package cn.valrivik.util.mtk.logo.bin.test;

import cn.valrivik.util.mtk.logo.bin.LogoBin;
import cn.valrivik.util.mtk.logo.bin.LogoBinRaw;
import cn.valrivik.util.mtk.logo.bin.RGABRawHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterInputStream;

public class Test {

	public static void main(String[] args) {
		String rootPath="F:\\mtk\\out_obj_logo\\logo";
		String defPt="\\hd720";
		String spPt="\\cmcc_lte_hd720";
		String[] logFPathArr=RGABRawHelper.LOGO_FILE_PAT;
		String fpts[]=new String[logFPathArr.length];
		for (int i = 0; i < fpts.length; i++) {
			// Each pattern is a format string filled with the folder name; the first and last
			// entries use the spPt folder and all others the defPt folder.
			if(i==0||i==fpts.length-1){
				fpts[i]=rootPath+spPt+String.format(logFPathArr[i], spPt);
			}else{
				fpts[i]=rootPath+defPt+String.format(logFPathArr[i], defPt);
			}
		}
		//替换低电量logo
		fpts=new String[fpts.length];
		// The array was just recreated, so the paths built above are dropped. Only slot 0 holds a
		// path, and every other slot is null when the list is passed on.
		fpts[0]=rootPath+defPt+"\\hd720_low_battery.raw";
		testReplaceLogoRaw(rootPath, fpts);
	}
	
	/**
	 * 根据路径替换logo bin
	 * @param rootPath
	 * @param fpts
	 */
	private static void testReplaceLogo(String rootPath, String[] fpts) {
		String logoBinfilePath="F:\\mtk\\out_obj_logo\\logo.bin";
		try {
			LogoBin lbr=new LogoBin(logoBinfilePath);
			System.out.println(lbr);
			lbr.printAllLength();
			
			List<String> list=Arrays.asList(fpts);
			// replaceZipRaw takes the path list and an output path and returns the rewritten file,
			// cast to LogoBin here; both source and result are closed afterwards.
			LogoBin replaced = (LogoBin) lbr.replaceZipRaw(list,rootPath+"\\jv.replace.logo.bin");
			System.out.println(replaced);
			replaced.printAllLength();
			lbr.close();
			replaced.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
	}
	/**
	 * 根据路径替换logo raw
	 * @param rootPath
	 * @param fpts
	 */
	private static void testReplaceLogoRaw(String rootPath, String[] fpts) {
		String logoBinfilePath="F:\\mtk\\out_obj_logo\\logo\\cmcc_lte_hd720.raw";
		try {
			LogoBinRaw lbr=new LogoBinRaw(logoBinfilePath);
			System.out.println(lbr);
			lbr.printAllLength();
			
			List<String> list=Arrays.asList(fpts);
			// Same flow as testReplaceLogo, but LogoBinRaw.replaceZipRaw already returns
			// LogoBinRaw, so no cast is needed.
			LogoBinRaw replaced = lbr.replaceZipRaw(list,rootPath+"\\jv.replace.logo.bin.raw");
			System.out.println(replaced);
			replaced.printAllLength();
			lbr.close();
			replaced.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 通过路径逐个写logo
	 * @param rootPath
	 * @param fpts
	 */
	private static void testWriteLogoBin(String rootPath, String[] fpts) {
		try {
			// LogoBin.compress takes the output path before the Deflater level, while
			// LogoBinRaw.compress below takes the level first.
			LogoBin.compress(rootPath+"\\jv.logo.bin",Deflater.BEST_COMPRESSION, fpts);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过路径逐个写raw
	 * @param rootPath
	 * @param fpts
	 */
	private static void testWriteLogoRaw(String rootPath, String[] fpts) {
		try {
			LogoBinRaw.compress(Deflater.BEST_COMPRESSION,rootPath+"\\jv.raw", fpts);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void testLogoBinRaw() {
		String logoBinfilePath="F:\\mtk\\out_obj_logo\\logo\\cmcc_lte_hd720.raw";
		try {
			LogoBinRaw lbr=new LogoBinRaw(logoBinfilePath);
			lbr.printAllLength();
			System.out.println(lbr);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private static void testLogoBin() {
		String logoBinfilePath="F:\\mtk\\out_obj_logo\\logo.bin";
		try {
			LogoBin lb=new LogoBin(logoBinfilePath);
			System.out.println(lb);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void testDefTT() {
		FileInputStream fis = null;
		try {
			String logoBinfilePath="F:\\mtk\\out_obj_logo\\logo\\cmcc_lte_hd720\\cmcc_lte_hd720_uboot.raw";
			File file = new File(logoBinfilePath);
			fis = new FileInputStream(file);
			Deflater compresser=new Deflater(Deflater.BEST_COMPRESSION);
			DeflaterInputStream dis=new DeflaterInputStream(fis,compresser);
			// available() on a DeflaterInputStream only signals whether the end is reached (1
			// before, 0 after); it is not a byte count.
			System.out.println("av:"+dis.available());
			
			byte[] bytes=new byte[1024*1024*8];
			int off=0;
			int rd=dis.read(bytes,off,bytes.length-off);
				
			// Each read writes compressed bytes into the 8 MiB buffer from off onward, and read
			// returns -1 at the end, so off finishes as the total compressed size.
			while(rd>-1){
				System.out.println("rd:"+rd+","+(bytes.length-off));
				off+=rd;
				rd=dis.read(bytes, off, bytes.length-off);
			}
			System.out.println("off:"+off);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(fis!=null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	private static void testDef() {
		byte[] input=null;
		FileInputStream fis = null;
		Deflater compresser=new Deflater(Deflater.BEST_COMPRESSION);
		try {
			String logoBinfilePath="F:\\mtk\\out_obj_logo\\logo\\cmcc_lte_hd720\\cmcc_lte_hd720_uboot.raw";
			File file = new File(logoBinfilePath);
			fis = new FileInputStream(file);
			
			int len=(int)file.length();
			input=new byte[len];
			int off=0;
			// read may return fewer bytes than asked, so it repeats until off reaches the file
			// length.
			do{
				off+=fis.read(input,off,len-off);
			}while(off<file.length());
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(fis!=null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		compresser.setInput(input);
		// Both totals are still 0 here, since setInput only stores the array and no deflate call
		// has run yet.
		System.out.println(compresser.getTotalIn()+","+compresser.getTotalOut());
		compresser.finish();
		
		byte[] output=new byte[1024*1024*8];
		// A single deflate call after finish(), so the printed length is the full compressed size
		// only when it fits in the 8 MiB output buffer.
		int compressedDataLength = compresser.deflate(output);
		System.out.println("compressedDataLength:"+compressedDataLength);
	}
	
	private static void testRead() {
		String logoBinfilePath="E:\\eclipse_workspace\\TestLogoBin\\jni\\cmcc_lte_hd720.raw";
		
		ByteBuffer buf = ByteBuffer.allocate(512);
		// Little-endian order is set before reading so the getInt calls in testPrintBytebuf decode
		// the header in that byte order.
		buf.order(ByteOrder.LITTLE_ENDIAN);
		FileInputStream fis=null;
		try {
			File f=new File(logoBinfilePath);
			fis = new FileInputStream(f);
			FileChannel ch = fis.getChannel();
			while(buf.hasRemaining()){
				ch.read(buf);
			}
			ch.close();
			println("file "+f+" length:"+f.length()+"read:"+buf);
			// flip sets the limit to the bytes read and the position back to 0, so
			// testPrintBytebuf reads from the start.
			buf.flip();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		testPrintBytebuf(buf);
	}
	
	private static void testPrintBytebuf(ByteBuffer mtkHead) {
		// little endian
		int fileNum = mtkHead.getInt();
		int totalLen = mtkHead.getInt();
		System.out.println("fileNum:" + fileNum + ",totalLen:" + totalLen);
		for (int i = 0; i < fileNum; i++) {
			
			int partLen = mtkHead.getInt();
			System.out.println("idx:" + i + ", len:" + partLen);
			// Each part length is added to the header length. For example, header 100 with parts
			// 10 and 20 prints 130. In 512 bytes at most 126 part ints fit after the first two,
			// and more makes getInt throw BufferUnderflowException.
			totalLen += partLen;
		}
		System.out.println("totalLen:" + totalLen);
	}
	private static final void println(Object o){
		System.out.println(String.valueOf(o));
	}
}
