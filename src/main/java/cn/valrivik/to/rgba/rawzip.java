/*
 * Produces the same four-byte-per-pixel data as raw, but compresses it with zlib deflate at level
 * 9 before writing. By default the output is named after the source with a .rgba.libz suffix.
 */
package cn.valrivik.to.rgba;

import cn.valrivik.util.mtk.logo.bin.FileByteBufHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * 将图片压缩为RGBA zip包
 */
public class rawzip extends raw {

	public static void main(String[] args) {
		if (DBG) {
			args = new String[] { "E:\\GIT\\mtk_k86\\bootable\\bootloader\\lk\\dev\\logo\\hd720\\hd720_bat_100.bmp", };
		}
		if (args == null || args.length < 1) {
			println("功能：提取任意支持的图片的rgba数据并压缩后保存为指定文件");
			println(" 参数： 任意图片路径  [生成的文件路径(未指定则生成在同路径下，同路径不可写则生成在当前可执行文件路径下)]");
			return;
		}
		File src = new File(args[0]);
		File dst = getSaveFile(src.getName() + ".rgba.libz", args, 1);
		println(src.getAbsolutePath() + " -> " + dst.getAbsolutePath());
		FileOutputStream fos = null;
		try {
			BufferedImage img = getRGBABufferedImage(src);
			byte[] data = getRGBADataBufferByte(img);
			if (data == null) {
				throw new IOException(src + " 不是一个正确的图片！");
			}
			Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION/* 9 */);
			fos = new FileOutputStream(dst);
			DeflaterOutputStream dos = new DeflaterOutputStream(fos, deflater);
			dos.write(data);
			// finish writes the last compressed block and the zlib trailer; close also closes fos,
			// and the finally block then closes fos a second time.
			dos.finish();
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileByteBufHelper.closeSafe(fos);
		}
	}
}
