/*
 * Command-line tool for the raw logo container that replaces images from the third argument
 * onward, writes a new file and prints the lengths in the result. Its static deflater1, also used
 * by logo, turns a picture into pixel bytes through inherited helpers and deflates them into the
 * target file. It returns the compressed byte count, or -1 so the caller falls back to its default
 * compression of the file as-is.
 */
package cn.valrivik.to.bin;

import cn.valrivik.util.mtk.logo.bin.FileByteBufHelper;
import cn.valrivik.util.mtk.logo.bin.LogoBinRaw;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.Deflater;

public class raw extends cn.valrivik.to.rgba.raw{

	public static void main(String[] args) {
		// Only while DBG is true is the command line overwritten with fixed paths.
		if (DBG) args = new String[]{"F:\\mtk\\out_obj_logo\\cmcc_lte_hd720.raw","replace.raw","E:\\GIT\\mtk_k86\\bootable\\bootloader\\lk\\dev\\logo\\hd720\\hd720_bat_100.bmp","F:\\mtk\\out_obj_logo\\logo\\hd720\\hd720_bat_100.raw"};
		// Needs source, destination and at least one image path.
		if (args == null||args.length<3) {
			System.out.println("功能：替换指定logo.bin.raw里面指定位置的图片或者rgba文件");
			System.out.println("如果是图片，则处理成rgba，然后压缩，否则就当rgba资源压缩。");
			System.out.println(" 参数： 原文件路径  要生成的文件路径(指定不存在路径则生成在同路径下，同路径不可写则生成在当前可执行文件路径下) "
					+ "图片1..n路径");
			return;
		}
		File src = new File(args[0]);
		File dst = getSaveFile(src.getName() + ".replace.raw", args,1);
		System.out.println(src.getAbsolutePath() + " -> " + dst.getAbsolutePath());
		LogoBinRaw lbr = null, nlbr = null;
		try {
			// Anonymous subclass that sends every replacement through deflater1 first.
			lbr = new LogoBinRaw(src){
				@Override
				public int doDeflater(RandomAccessFile toFile, File inFile, Deflater deflater)
						throws IOException {
		    		int ret = raw.deflater1(toFile, inFile, deflater);
		    		if(ret<0) return super.doDeflater(toFile, inFile, deflater);
		    		System.out.println("--doDeflater--"+"ret:"+ret);
					return ret;
				}
			};
			// The whole argument array is passed with 2, the index of the first image path.
			nlbr = lbr.replaceZipRaw(dst,2,args);
			nlbr.printAllLength();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Both containers are closed, each only if it was created.
			if (lbr != null) lbr.close();
			if (nlbr != null) nlbr.close();
		}
	}
	
	/**
	 * All input is given in one setInput call and then finished, so this Deflater takes no further
	 * input unless it is reset.
	 */
	protected static int deflater1(RandomAccessFile toFile, File inFile,Deflater deflater) throws IOException{
		int totalWrite = 0;
		try {
			BufferedImage img = getRGBABufferedImage(inFile);
			byte[] data = getRGBADataBufferByte(img);
			// -1 is returned before anything is written, so the caller can compress the file
			// itself.
			if(data == null) {
				println(inFile+" 不是一个正确的图片资源，则当做rgba数据直接压缩！");
				return -1;
			}
			println(String.format(" %s 图片: %d*%d.", inFile, img.getWidth(),img.getHeight()));
			deflater.setInput(data);
			deflater.finish();
			// Each deflate call returns 0 to BUF_SIZE bytes, and the loop runs until all compressed
			// output is written.
			byte[] bts = new byte[FileByteBufHelper.BUF_SIZE];
			while (!deflater.finished()) {
				int len = deflater.deflate(bts);
				toFile.write(bts, 0, len);
				totalWrite+=len;
			}
			return totalWrite;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

}
