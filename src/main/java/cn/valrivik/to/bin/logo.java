/*
 * Command-line tool that replaces images in a logo container and writes the result to a new file.
 * Arguments starting with "-" are options; the rest are, in order, the source, the destination and
 * the image paths. Its LogoBin subclass compresses each replacement with the inherited deflater1
 * and falls back to the superclass compression when deflater1 returns a negative value.
 */
package cn.valrivik.to.bin;

import cn.valrivik.util.mtk.logo.bin.LogoBin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.zip.Deflater;

public class logo extends raw{

	public static void main(String[] args) {
		ArrayList<String> optList = new ArrayList<String>();
		ArrayList<String> fileList = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if(args[i]!=null&&args[i].startsWith("-")){
				optList.add(args[i]);
			}else{
				fileList.add(args[i]);
			}
		}
		// At least three paths are needed: source, destination and one image. Otherwise the usage
		// text is printed.
		if (args == null||fileList.size()<3) {
			System.out.println("功能：用指定位置的图片或者rgba文件替换指定logo.bin里面相应位置的资源");
			System.out.println("如果是图片，则处理成rgba，然后压缩，否则就当rgba资源压缩。");
			System.out.println(" 参数： [-o ] 原文件路径  要生成的文件路径(指定不存在路径则生成在同路径下，同路径不可写则生成在当前可执行文件路径下) "
					+ "图片1..n路径");
			return;
		}
		File src = new File(fileList.get(0));
		// The default name is the source name plus a suffix; index 1 points getSaveFile at the
		// destination argument.
		File dst = getSaveFile(src.getName() + ".replace.bin", fileList,1);
		System.out.println(src.getAbsolutePath() + " -> " + dst.getAbsolutePath());
		LogoBin lb = null;
		try {
			lb = new LogoBin(src){
				@Override
				public int doDeflater(RandomAccessFile toFile, File inFile, Deflater deflater)
						throws IOException {
					int ret = logo.deflater1(toFile, inFile, deflater);
		    		if(ret<0) return super.doDeflater(toFile, inFile, deflater);
		    		System.out.println("--doDeflater--"+"ret:"+ret);
					return ret;
				}
			};
			int num = lb.getNum();
			String[] fileArr = null;
			// with an option only the first and last images are replaced
			if(optList.size()>0&&fileList.size()<=4){
				// Sized to the slot count, and unfilled entries stay null. With 4 slots and paths
				// src dst a.bmp, the result is {a, null, null, a}; a fourth path would go to the
				// last slot instead.
				fileArr = new String[num];
				fileArr[0]=fileList.get(2);
				if(fileList.size()>=4) fileArr[num-1]=fileList.get(3);
				else fileArr[num-1]=fileList.get(2);
				System.out.println("1... "+fileArr[0]);
				System.out.println("2... "+fileArr[num-1]);
			}
			if(fileArr==null){
				// Otherwise the i-th image path goes to slot i, starting from slot 0.
				fileArr = new String[fileList.size()-2];
				for (int i = 0; i < fileArr.length; i++) {
					fileArr[i] = fileList.get(i+2);
					System.out.println("file arr "+fileArr[i]);
				}
			}
			// fileArr already starts at the first image, and 0 is passed here. raw.main passes its
			// whole argument list with 2 instead. The returned container is closed at once.
			lb.replaceZipRaw(dst,0,fileArr).close();
			System.out.println("---------------------------");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (lb != null) lb.close();
		}
	}
	
}
