/*
 * Compresses any file with zlib deflate at level 9 and supplies the console and output-path
 * helpers that raw and rawzip inherit. main streams the source through a DeflaterOutputStream into
 * the file chosen by getSaveFile.
 */
package cn.valrivik.to.rgba;

import cn.valrivik.util.mtk.logo.bin.FileByteBufHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class zip {
	/**
	 * For debugging only: while this is true, every main here ignores its arguments and uses a fixed path.
	 */
	public static final boolean DBG = false;

	public static void main(String[] args) {
		if (DBG) {
			args = new String[] { 
					"F:\\mtk\\out_obj_logo\\logo\\cmcc_lte_hd720\\cmcc_lte_hd720_uboot.raw",
			};
		}
		if (args == null || args.length < 1) {
			println("功能：压缩任意文件");
			println(" 参数： 任意文件路径  [生成的文件路径(未指定则生成在同路径下，同路径不可写则生成在当前可执行文件路径下)]");
			return;
		}
		File src = new File(args[0]);
		File dst = getSaveFile(src.getName() + ".libz", args, 1);
		println(src.getAbsolutePath() + " -> " + dst.getAbsolutePath());
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(src);
			Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION/*9*/);
			fos = new FileOutputStream(dst);
			DeflaterOutputStream dos = new DeflaterOutputStream(fos, deflater);
			int total = FileByteBufHelper.copyAllTo(fis, dos);
			println("total copy:"+total);
			// finish is required because only fos and fis are closed afterwards; without it, the
			// buffered compressed tail and the zlib trailer would never reach the file.
			dos.finish();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileByteBufHelper.closeSafe(fos);
			FileByteBufHelper.closeSafe(fis);
		}
	}

	public static void println(Object o) {
		System.out.println(String.valueOf(o));
	}
	/**
	 * The argument at index argNum, if present, is the requested output path; with args {in.png,
	 * out.bin} and argNum 1, out.bin is tried.
	 */
	protected static File getSaveFile(String fName, String[] args, int argNum) {
		String svPath = null;
		if (args.length > argNum) {
			svPath = args[argNum];
		}
		return getSaveFile(fName, svPath);
	}
	protected static File getSaveFile(String fName, List<String> list, int argNum) {
		String svPath = null;
		if (list.size() > argNum) {
			svPath = list.get(argNum);
		}
		return getSaveFile(fName, svPath);
	}
	/**
	 * With no path given, the result is fName resolved against the working directory. A given path
	 * is used only if canWrite is true, which is false for a file that does not exist yet, so that
	 * case also falls back to fName.
	 */
	protected static File getSaveFile(String fName, String svPath) {
		File sFile = new File(fName);
		if (svPath == null) {
			return sFile;
		}
		File dst = new File(svPath);
		if (dst.canWrite()) {
			return dst;
		}
		return sFile;
	}
}
