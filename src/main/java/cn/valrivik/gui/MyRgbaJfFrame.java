/*
 * Opens a window that draws a picture file after converting it into a four-byte-per-pixel
 * interleaved image. The file is read and converted again on every paint, from the path set by
 * main.
 */
package cn.valrivik.gui;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class MyRgbaJfFrame extends JFrame {

	private JPanel contentPane;
	// The picture to draw: the first command-line argument, else the author's fixed path.
	private static String path ="E:\\GIT\\mtk_k86\\bootable\\bootloader\\lk\\dev\\logo\\hd720\\hd720_bat_100.bmp";

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		if (args.length > 0) path = args[0];
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					MyRgbaJfFrame frame = new MyRgbaJfFrame();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public MyRgbaJfFrame() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);
		setSize(720,1080);
	}

	@Override
	public void paint(Graphics g) {
		// The parent paints first so the picture ends up drawn over the content pane.
		super.paint(g);
		try {
			File ff = new File(path);
			BufferedImage img = getRGBABufferedImage(ff);
			g.drawImage(img, 0, 0, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds an 8-bit-per-band byte raster with alpha, a stride of width*4 and 4 bytes per pixel.
	 * Drawing the decoded image into it converts any source format into this layout.
	 */
	public static BufferedImage getRGBABufferedImage(File file) throws IOException{
		BufferedImage read = ImageIO.read(file);
		int[] bandOffsets= {0, 1, 2, 3};  
		// Red goes to byte 2, green to byte 1, blue to byte 0 and alpha to byte 3, so each pixel
		// is stored B,G,R,A. An opaque pure red pixel becomes 0,0,255,255.
		bandOffsets[0] = 2;  
		bandOffsets[1] = 1;
		bandOffsets[2] = 0;
		int[] nBits = {8,8,8,8};
		boolean isAlphaPremultiplied=false;
		boolean hasAlpha=true;
		BufferedImage img = new BufferedImage( 
				   new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),nBits,hasAlpha,isAlphaPremultiplied, 
				   Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE),
				   Raster.createInterleavedRaster(
						   DataBuffer.TYPE_BYTE,read.getWidth(),read.getHeight(),read.getWidth()*4,4,bandOffsets,null),isAlphaPremultiplied,null);  
		  Graphics graphics = img.getGraphics();
		  graphics.drawImage(read, 0, 0, null);
		  return img;
		 }  

}
