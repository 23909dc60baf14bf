/*
 * Reads a fixed bitmap, redraws it into a TYPE_4BYTE_ABGR image, and prints the image type and the
 * data buffer's type, size and description.
 */
package cn.valrivik.test;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Test {
	public static void main(String[] args) {
		testGetImg();
		
	}

	private static void testGetImg() {
		String path ="E:\\GIT\\mtk_k86\\bootable\\bootloader\\lk\\dev\\logo\\hd720\\hd720_bat_100.bmp";
		try {
			File ff = new File(path);
			BufferedImage read = ImageIO.read(ff);
			// This type stores one byte per band, so the printed buffer size is width*height*4;
			// 720x1280 gives 3686400.
			BufferedImage img = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
			println(img.getType());
			Graphics g = img.getGraphics();
			g.drawImage(read, 0, 0, null);
			WritableRaster raster = img.getRaster();
			DataBuffer dataBuffer = raster.getDataBuffer();
			println(dataBuffer.getDataType()+","+dataBuffer.getSize()+","+dataBuffer);
			// The cast holds because TYPE_4BYTE_ABGR images are backed by a DataBufferByte.
			DataBufferByte dbb = (DataBufferByte)dataBuffer;
			dbb.getData();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private static void println(Object o) {
		System.out.println(String.valueOf(o));
	}

}
