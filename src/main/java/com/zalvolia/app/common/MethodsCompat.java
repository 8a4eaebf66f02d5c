/*
 * Gives callers one place to get the app's external cache directory through Context, which returns
 * null when external storage is not available.
 */
package com.zalvolia.app.common;

import java.io.File;

import android.content.Context;

/**
 * 按系统版本调用的方法
 */
public class MethodsCompat {

	/**
	 * 外部缓存目录(API 8起)，没有外部存储时为null
	 */
	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
