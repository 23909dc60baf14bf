/*
 * Converts any image that ImageIO can read into raw pixel bytes, 8 bits per channel with alpha,
 * and writes them to a file unchanged with no header. getRGBABufferedImage redraws the decoded
 * image onto a byte-interleaved four-channel image. getRGBADataBufferByte returns that image's
 * backing array, which main writes out.
 */
package cn.valrivik.to.rgba;

import cn.valrivik.util.mtk.logo.bin.FileByteBufHelper;
import cn.valrivik.util.mtk.logo.bin.RGABRawHelper;

import java.awt.Graphics;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 将图片转换为RGBA原始数据
 */
public class raw extends zip {

	public static void main(String[] args) {
		if (DBG) {
			args = new String[] { "E:\\GIT\\mtk_k86\\bootable\\bootloader\\lk\\dev\\logo\\hd720\\hd720_bat_100.bmp", };
		}
		if (args == null || args.length < 1) {
			println("功能：提取任意支持的图片的rgba数据保存为文件");
			println(" 参数： 任意图片路径  [生成的文件路径(未指定则生成在同路径下，同路径不可写则生成在当前可执行文件路径下)]");
			return;
		}
		File src = new File(args[0]);
		File dst = getSaveFile(src.getName() + ".rgba", args, 1);
		println(src.getAbsolutePath() + " -> " + dst.getAbsolutePath());
		FileOutputStream fos = null;
		try {
			BufferedImage img = getRGBABufferedImage(src);
			byte[] data = getRGBADataBufferByte(img);
			// A null array means ImageIO found no reader for the file, so it is turned into an
			// IOException for the catch block to report.
			if (data != null) {
				fos = new FileOutputStream(dst);
				fos.write(data);
			} else {
				throw new IOException(src + " 不是一个正确的图片！");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileByteBufHelper.closeSafe(fos);
		}
	}
	protected static byte[] getRGBADataBufferByte(BufferedImage img) {
		if (img == null) {
			return null;
		}
		// The cast holds because getRGBABufferedImage builds a TYPE_BYTE raster; rows are width*4
		// bytes, for example 1280 bytes for a 320-pixel-wide image.
		DataBufferByte db = (DataBufferByte) img.getRaster().getDataBuffer();
		RGABRawHelper.guessResolutionSize(db.getSize());
		return db.getData();
	}
	
	protected static BufferedImage getRGBABufferedImage(File file) throws IOException{
		BufferedImage read = ImageIO.read(file);
		if (read == null) {
			return null;
		}
		// R sits at byte 2, G at byte 1, B at byte 0 (left at its default) and A at byte 3, so
		// each pixel is stored as B, G, R, A.
		int[] bandOffsets = new int[4];
		bandOffsets[0] = 2;
		bandOffsets[1] = 1;
		bandOffsets[3] = 3;
		int[] nBits = new int[]{ 8, 8, 8, 8 };
		boolean isAlphaPremultiplied = false;
		boolean hasAlpha = true;
		BufferedImage img = new BufferedImage(new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), nBits,
				hasAlpha, isAlphaPremultiplied, ComponentColorModel.TRANSLUCENT, DataBuffer.TYPE_BYTE),
				Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, read.getWidth(), read.getHeight(), read.getWidth() * 4, 4,
				        bandOffsets, null),
				isAlphaPremultiplied, null);
				
		// Drawing converts any source format into this layout.
		Graphics graphics = img.getGraphics();
		graphics.drawImage(read, 0, 0, null);
		return img;
	}

}
