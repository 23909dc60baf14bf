/*
 * Finds width and height pairs in a fixed table whose pixel counts (width times height) are equal;
 * main runs only that check. The two Deflater methods repeat the ones in Test: each reads one raw
 * file and reports its compressed size, either through a DeflaterInputStream or through a single
 * deflate call.
 */
package cn.valrivik.util.mtk.logo.bin.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterInputStream;

public class TestDzip {

	/**
	 * Each row is {width, height}; checkSame reports matches by row index, so reordering rows
	 * changes the printed indices.
	 */
	private static final int[][] list={
		{720	,1280},
		{72	,128},
		{45	,64},
		{57	,64},
		{163,	1},
		{163,	29},
		{400,	1280},
		{480,	1280},
		{540,	960},
		{54	,96},
		{48	,54},
		{38	,54},
		{135,	1},
		{135,	24},
		{800,	1280},
		{80	,128},
		{768,	1024},
		{600,	1024},
		{60	,128},
		{64	,100},
		{480,	854},
		{48	,84},
		{48	,85},
		{480,	800},
		{48	,80},
		{320,	480},
		{32	,56},
		{27	,36},
		{32	,48},
		{102,	1},
		{102,	18},
		{240,	320},
		{22	,38},
		{20	,23},
		{16	,23},
		{24	,32},
		{76	,1},
		{76	,13},
		{240,	400},
		{1080,	1920},
		{108,	192},
		{81	,121},
		{304,	1},
		{304	,52},
		{1200,	1920},
		{120	,192},
		{84	,121},
		{108	,21},
		{96	,150},
		{1536	,2048},
		{118	,130},
		{94	,130},
		{128	,256},
		{324	,1},
		{324	,55},
		{1440	,2560},
		{144	,256},
		{144	,128},
		{90	,128},
		{326	,2},
		{326	,58},
		
	};
	
	public static void main(String[] args) {
		checkSame();
	}

	private static void checkSame() {
		int[] total=new int[list.length];
		// j is declared outside the inner loop. total[j] for every j below i is already filled,
		// because products are stored in row order.
		for (int i = 0,j; i < total.length; i++) {
			int[] wh=list[i];
			total[i]=wh[0]*wh[1];
			for (j = 0; j < i; j++) {
				// Each earlier equal row prints its own line, so a product shared by three rows
				// prints once at the second row and twice at the third. For example, {48,80} gives
				// 3840 and matches any earlier row whose product is 3840.
				if(total[i]==total[j]){
					System.out.printf(" %d:(%d*%d) same as %d:(%d*%d) = %d \n",i,wh[0],wh[1],j,list[j][0],list[j][1],total[i]);
				}
			}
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
			System.out.println("av:"+dis.available());
			
			byte[] bytes=new byte[1024*1024*8];
			int off=0;
			int rd=dis.read(bytes,off,bytes.length-off);
				
			// off grows by each read's count until read returns -1, ending as the total compressed
			// size.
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
			do{
				// Loops because one read may return fewer bytes than requested.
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
		System.out.println(compresser.getTotalIn()+","+compresser.getTotalOut());
		compresser.finish();
		
		byte[] output=new byte[1024*1024*8];
		// Only one deflate call, so the count is the whole compressed size only if it fits in the
		// 8 MiB buffer.
		int compressedDataLength = compresser.deflate(output);
		System.out.println("compressedDataLength:"+compressedDataLength);
	}

}
