package com.zalvolia.app.common;

import android.content.Context;
import android.widget.Toast;

/**
 * 简单的提示工具
 */
public class ToastUtil {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
