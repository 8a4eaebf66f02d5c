/*
 * Checks the server for a newer app version and offers to open its download link. A background
 * thread posts either the version Entity (what 1) or the AppException (what -1) to a Handler made
 * on the caller's thread. The handler compares the entity id with the installed versionCode and,
 * depending on isShowMsg, shows an update dialog, a toast or nothing. getUpdateManager hands out
 * one shared instance.
 */
package com.zalvolia.app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.bean.URLs;
import com.zalvolia.appconfig.AppException;

/**
 * 应用程序更新工具包
 */
public class UpdateManager {

	/**
	 * Created on the first call to getUpdateManager and then reused; the class keeps no other
	 * state.
	 */
	private static UpdateManager updateManager;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查App更新
	 * 服务器返回 {"id":版本号,"name":版本名,"val":下载地址}
	 * @param isShowMsg 是否提示"已经是最新版本"和网络错误
	 */
	public void checkAppUpdate(final Context context, final boolean isShowMsg) {
		// Bound to the calling thread's Looper, so checkAppUpdate must run on a Looper thread,
		// normally the UI thread, where the dialog and toasts appear.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					final Entity version = (Entity) msg.obj;
					int curVersionCode = 0;
					try {
						// If the package lookup fails, curVersionCode stays 0, and any server id
						// above 0 counts as newer.
						curVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
					// E.g. server id 12 against installed versionCode 10 shows the dialog; an
					// equal or lower id counts as up to date.
					if (version.getId() > curVersionCode) {
						// 有新版本：提示下载
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("发现新版本 " + version.getName());
						builder.setMessage("是否下载新版本？");
						builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// val is opened with ACTION_VIEW, so another app such as a browser
								// fetches the file; this class downloads nothing itself.
								context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getVal())));
							}
						});
						builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					} else if (isShowMsg) {
						ToastUtil.show(context, "已经是最新版本");
					}
				} else if (isShowMsg) {
					((AppException) msg.obj).makeToast(context);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The request goes out with ApiClient.params(); any AppException is passed to
					// the handler whole, so it can make its own toast.
					msg.obj = ApiClient.post(URLs.GET_APP_VERSION, ApiClient.params(), Entity.class);
					msg.what = 1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
