/*
 * Helpers for disk usage: getDirSize adds up file lengths under a directory by recursing into
 * subdirectories, and formatFileSize turns a byte count into text with two decimals in 1024-based
 * units.
 */
package com.zalvolia.app.common;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件操作工具包
 */
public class FileUtils {

	/**
	 * 获取目录大小(递归)，目录不存在时为0
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists())
			return 0;
		// A plain file returns its own length, so the method also accepts a single file.
		if (!dir.isDirectory())
			return dir.length();
		long size = 0;
		File[] files = dir.listFiles();
		// listFiles returns null on an I/O error or when access is denied, and such a directory
		// counts as zero bytes.
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getDirSize(f) : f.length();
			}
		}
		return size;
	}

	/**
	 * 转换文件大小，如 1572864 得 "1.50MB"
	 */
	public static String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (fileS < 1024)
			return fileS + "B";
		if (fileS < 1048576)
			return df.format((double) fileS / 1024) + "KB";
		// There is no unit above GB, so 2^40 bytes prints as 1024.00GB; a negative size takes the
		// first branch and prints as, e.g., -5B.
		if (fileS < 1073741824)
			return df.format((double) fileS / 1048576) + "MB";
		return df.format((double) fileS / 1073741824) + "GB";
	}
}
