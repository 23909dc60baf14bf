/*
 * Guesses image dimensions from the byte size of 4-byte-per-pixel raw data, swaps the first and
 * third byte of each pixel, and names the file pattern of each of the 39 entries of a logo
 * container. LogoBinRaw calls it after inflating an entry and when checking replacement files.
 */
package cn.valrivik.util.mtk.logo.bin;

import java.nio.ByteBuffer;

public class RGABRawHelper {
	
	/**
	 * Global switch read by every guess: when true, the second number of each pair is returned as
	 * width.
	 */
	public static boolean isPortrait = false;
	
	/**
	 * 候选分辨率列表 {宽,高}
	 */
	private static final int[][] resolutionGuessList = {
			
			{ 720, 1280},{ 72,128},{45 ,64},{57 ,64},
			{ 163,1 },{163, 29},
			{ 400, 1280},{ 480, 1280},{ 540, 960},{ 54,96},{48 ,54},
			{38,54},{ 135,1 },{135,24},
			{ 800, 1280 },{ 80, 128},{ 768,1024},
			{600, 1024 },{ 60, 128},{ 64,100},{ 480,854},{ 48, 84},{ 48,85},
			{480, 800 },{ 48, 80},
			{ 320, 480},{ 32,56},
			{ 27,36},{ 32,48},{ 102,1},
			{ 102, 18},{ 240,320},{22,38},{ 20,23},
			{ 16,23},{ 24, 32},
			{76,1},{ 76, 13},{ 240,400},
			{ 1080, 1920},{ 108, 192},{ 81,121},{ 304,1},
			{ 304,52},{ 1200, 1920},{120,192}, {84,121 },{ 108,21} ,
			{ 96,150},{ 1536,2048 },{118,130},{ 94,130} ,
			{ 128,256},{ 324,1},{ 324,55},{ 1440, 2560},{ 144, 256},{ 144,128},
			{90,128},{326,2},{326,58},
	};
	

	public static int[] guessResolutionSize(final long size) {
		int[] wh = new int[2];
		
		guessResolutionSize(size,wh);
		
		return wh;
	}
	
	public static void guessResolutionSize(long size,int[] WH) {

		// Bytes become pixels at 4 per pixel, truncated: 3,686,400 bytes give 921,600 pixels,
		// which first match {720,1280}, so WH becomes 720 and 1280, or 1280 and 720 when
		// isPortrait is set.
		size = size/4;
		int IDX_W = 0;
		int IDX_H = 1;
		if(isPortrait){
			IDX_W = 1;IDX_H=0;
		} 
		// Several pairs share a pixel count, so list order decides and the first match wins; with
		// no match WH is left as it was.
		for(int[]  wh : resolutionGuessList){
			if(size == wh[IDX_W] * wh[IDX_H]){
				if(WH != null && WH.length >1) {
					WH[0] = wh[IDX_W];
					WH[1] = wh[IDX_H];
				}
				println("size " + size + " image maybe " + wh[IDX_W] + "*"+ wh[IDX_H]);
				break;
			}
		}
	}
 
	public static int[] guessResolutionAndCheckSize(long size){
		int[] wh = new int[2];
		
		guessResolutionSize(size, wh);
		
		// The fresh array stays zero when nothing matched, which triggers the warning; the zeros
		// are still returned.
		if(wh[0] < 1 || wh[1] < 1) {
			println(" size:"+size+" unknow resolution, may be it is not rgba data.");
		}
		
		return wh;
	}


	public static void bmpRBcolorFlip(final ByteBuffer dst) {
		// Uses the position as the byte count, as set by LogoBinRaw.getBmpPiexRaw.
		bmpRBcolorFlip(dst, dst.position());
	}

	public static void bmpRBcolorFlip(final ByteBuffer dst,final int len){
		bmpRBcolorFlip(dst.array(),len);
		println("flip b-g "+len + " src:"+dst);
	}

	public static void bmpRBcolorFlip(byte[] array, int len) {
		byte t = -1;
		int i=0;
		// Only whole 4-byte pixels within both len and the array are swapped: len 10 swaps the
		// pixels at 0 and 4 and leaves bytes 8 and 9.
		for(i=0;i<=array.length-4 && i<= len-4 ;i+=4){
			t = array[i] ;
			array[i] = array[i+2];
			array[i+2] = t;
		}
	}
	
	/**
	 * 检查是否有重复的宽和高
	 */
	private static void checkResolutionListRepeat(){
		int[] total = new int[resolutionGuessList.length];
		
 		int i = 0,j;
		
		for(int[]  wh : resolutionGuessList){
			total[i] =  wh[0] *  wh[1];
			for(j=0;j<i;j++){
				if(total[i] == total[j] ){
					println(String.format(" %d:(%d*%d) same as %d:(%d*%d) = %d \n", i,wh[0],wh[1],j,resolutionGuessList[j][0],resolutionGuessList[j][1],total[i]));
				}
			}
			i++;
		}

	}

	public static void swapWH(int[] wh) {
		int tmp = wh[0];
		wh[0] = wh[1];
		wh[1] = tmp;
	}

	private final static void println(Object o) {
		System.out.println(o + "");
	}

	/**
	 * Index i names entry i of the container; indexes 0 and 38 match IDX_LOGO_UBOOT and
	 * IDX_LOGO_KERNEL, and the 39 entries fill the 164-byte header LogoBinRaw reads first.
	 */
	public static final String[] LOGO_FILE_PAT ={
			
			"%s_uboot.raw",
			"%s_battery.raw",
			"%s_low_battery.raw",
			"%s_charger_ov.raw",
			"%s_num_0.raw",
			"%s_num_1.raw",
			"%s_num_2.raw",
			"%s_num_3.raw",
			"%s_num_4.raw",
			"%s_num_5.raw",
			"%s_num_6.raw",
			"%s_num_7.raw",
			"%s_num_8.raw",
			"%s_num_9.raw",
			"%s_num_percent.raw",
			"%s_bat_animation_01.raw",
			"%s_bat_animation_02.raw",
			"%s_bat_animation_03.raw",
			"%s_bat_animation_04.raw",
			"%s_bat_animation_05.raw",
			"%s_bat_animation_06.raw",
			"%s_bat_animation_07.raw",
			"%s_bat_animation_08.raw",
			"%s_bat_animation_09.raw",
			"%s_bat_animation_10.raw",
			"%s_bat_10_01.raw",
			"%s_bat_10_02.raw",
			"%s_bat_10_03.raw",
			"%s_bat_10_04.raw",
			"%s_bat_10_05.raw",
			"%s_bat_10_06.raw",
			"%s_bat_10_07.raw",
			"%s_bat_10_08.raw",
			"%s_bat_10_09.raw",
			"%s_bat_10_10.raw",
			"%s_bat_bg.raw",
			"%s_bat_img.raw",
			"%s_bat_100.raw",
			
			"%s_kernel.raw",
	};
}
