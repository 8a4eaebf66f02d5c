/*
 * Shows a short toast by delegating to UIHelper.ToastMessage, so both entry points behave the
 * same.
 */
package com.zalvolia.app.common;

import android.content.Context;

/**
 * 简单的提示工具
 */
public class ToastUtil {

	public static void show(Context context, String msg) {
		UIHelper.ToastMessage(context, msg);
	}
}
