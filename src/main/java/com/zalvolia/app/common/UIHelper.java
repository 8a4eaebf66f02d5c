/*
 * Central UI helper that starts the app's screens with the intent extras each one reads, shows
 * toasts and dialogs, and runs small background jobs. Network work, such as fetching the profile
 * or downloading an image, runs on a new Thread and hands its result to a Handler, so views and
 * activities are only touched on the Handler's thread. Login state comes from casting the
 * Application to AppContext, so the app's Application class must be AppContext. showImageDialog
 * reuses showLoadImage, and clearAppCache walks directories with a growing list instead of
 * recursion.
 */
package com.zalvolia.app.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Notice;
import com.zalvolia.app.bean.URLs;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.ui.OrderDetail;
import com.zalvolia.app.ui.action.ActionDetail;
import com.zalvolia.app.ui.adminaction.ScanActivity;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.ui.mine.MyCenter;
import com.zalvolia.app.ui.pointrank.PointPersonalDetail;
import com.zalvolia.app.ui.review.Review;
import com.zalvolia.app.ui.setadmin.CurrentActive;
import com.zalvolia.app.ui.team.TeamDetail;
import com.zalvolia.app.ui.team.TeamRecruitDetail;
import com.zalvolia.app.ui.user.UpdateUserInfo;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

/**
 * 应用程序UI工具包：界面跳转、提示、图片加载等
 */
public class UIHelper {

	/**
	 * 弹出Toast消息
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Overload for a string resource id; Toast resolves the id against the context's resources.
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 点击返回监听事件
	 */
	public static View.OnClickListener finish(final Activity activity) {
		// The returned listener keeps a reference to the activity for as long as the view holds
		// the listener.
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * 显示登录页面
	 */
	public static void showLoginDialog(Context context) {
		Intent intent = new Intent(context, Login.class);
		// 非Activity的Context须在新任务中启动
		if (!(context instanceof Activity)) {
			// Without this flag, starting an activity from an Application or Service context
			// throws AndroidRuntimeException.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 注销登录
	 */
	public static void loginOrLogout(Activity activity) {
		// Clears AppContext's saved login and then ApiClient's cookies; no screen is started, so
		// the caller decides what to show next.
		AppContext ac = (AppContext) activity.getApplication();
		ac.cleanLoginInfo();
		ApiClient.cleanCookie();
	}

	/**
	 * 返回首页
	 */
	public static void showHome(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		// CLEAR_TOP closes every activity above an existing MainActivity in the back stack;
		// without SINGLE_TOP, that MainActivity instance is also recreated.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * 活动详情
	 */
	public static void showActionDetail(Context context, int id, String typeCode) {
		Intent intent = new Intent(context, ActionDetail.class);
		// id goes in as an int extra and typeCode as a string, so the receiver must read each with
		// the matching getter or it gets the default.
		intent.putExtra("id", id);
		intent.putExtra("typeCode", typeCode);
		context.startActivity(intent);
	}

	/**
	 * 待审核活动的详情(审核模式)
	 */
	public static void showReviewActionDetail(Context context, int id) {
		Intent intent = new Intent(context, ActionDetail.class);
		intent.putExtra("id", id);
		// Opens the same ActionDetail screen as showActionDetail, but passes a type extra set to
		// A4 instead of a typeCode extra.
		intent.putExtra("type", "A4");
		context.startActivity(intent);
	}

	/**
	 * 团队详情
	 */
	public static void showTeamDetail(Context context, String id, String typeCode, String isMatchTeam) {
		// Here the id is a String, unlike the int ids used for activities and users, so
		// getIntExtra on the receiving side would return only the default.
		Intent intent = new Intent(context, TeamDetail.class);
		intent.putExtra("id", id);
		intent.putExtra("typeCode", typeCode);
		intent.putExtra("isMatchTeam", isMatchTeam);
		context.startActivity(intent);
	}

	/**
	 * 团队招募详情
	 */
	public static void showTeamRecruitDetail(Context context, String id, String teamId) {
		Intent intent = new Intent(context, TeamRecruitDetail.class);
		intent.putExtra("id", id);
		intent.putExtra("teamId", teamId);
		context.startActivity(intent);
	}

	/**
	 * 用户详情
	 */
	public static void showUserInfoDetail(Context context, int id, String type) {
		Intent intent = new Intent(context, UserInfoDetail.class);
		// id is stored as an int extra and type as a string.
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * 订单详情
	 */
	public static void showOrderDetail(Context context, String orderId, String goodsType, String goodsTypeName,
			String productName) {
		Intent intent = new Intent(context, OrderDetail.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("goodsType", goodsType);
		intent.putExtra("goodsTypeName", goodsTypeName);
		intent.putExtra("productName", productName);
		context.startActivity(intent);
	}

	/**
	 * 新闻详情：用浏览器打开服务器上的新闻页
	 */
	public static void showNewsDetail(Context context, int id, String title, String source) {
		// The URL is GET_NEWS_DETAIL followed by ?id=, e.g. id 42 gives GET_NEWS_DETAIL?id=42;
		// startActivity throws ActivityNotFoundException if no app can view it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLs.GET_NEWS_DETAIL + "?id=" + id));
		context.startActivity(intent);
	}

	/**
	 * 商品详情：用浏览器打开服务器上的商品页
	 */
	public static void showCommodyityDetail(Context context, String id, String name) {
		// The string id is appended without encoding, so it must already be URL-safe text.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLs.GET_SCORE_DETAIL + "?id=" + id));
		context.startActivity(intent);
	}

	/**
	 * 我的团队(1001)、我的活动(1002)、我的收藏(1005)、我的订单
	 */
	public static void showVisitedAction(Activity activity, int typeCode) {
		Intent intent = new Intent(activity, MyCenter.class);
		intent.putExtra("typeCode", typeCode);
		activity.startActivity(intent);
	}

	/**
	 * 审核列表
	 */
	public static void showReview(Activity activity, int catalog) {
		activity.startActivity(new Intent(activity, Review.class));
	}

	/**
	 * 可签到的当前活动
	 */
	public static void showCurrentActive(Activity activity) {
		Intent intent = new Intent(activity, CurrentActive.class);
		intent.putExtra("adminSign", "sign");
		activity.startActivity(intent);
	}

	/**
	 * 我的积分：当前用户的服务时长详情
	 */
	public static void showMyScore(Activity activity) {
		AppContext ac = (AppContext) activity.getApplication();
		Intent intent = new Intent(activity, PointPersonalDetail.class);
		// The logged-in uid at call time is sent as id; AddAction treats a uid of 0 as not logged
		// in.
		intent.putExtra("id", ac.getLoginUid());
		activity.startActivity(intent);
	}

	/**
	 * 修改当前用户的资料：先取服务器上的最新资料(取不到时用登录信息)，上次修改的结果也就显示出来
	 */
	public static void showUserInfo(final Activity activity) {
		final AppContext ac = (AppContext) activity.getApplication();
		// The no-argument Handler binds to the calling thread's Looper and throws if there is
		// none, so call this from the UI thread, where handleMessage then starts the activity.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// msg.obj comes from getUserDetail or, if that fails, from getLoginInfo; three of
				// its fields are copied into string extras.
				UserInfo user = (UserInfo) msg.obj;
				Intent intent = new Intent(activity, UpdateUserInfo.class);
				intent.putExtra("email", user.getEmail());
				intent.putExtra("phone", user.getPhone());
				intent.putExtra("address", user.getFull_address());
				activity.startActivity(intent);
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// If the fetch fails, the locally stored login info is used instead, so the
					// edit screen still opens offline, possibly with older values.
					msg.obj = ApiClient.getUserDetail(ac, ac.getLoginUid());
				} catch (AppException e) {
					msg.obj = ac.getLoginInfo();
				}
				// The message is sent on both paths, because msg.obj always holds one of the two
				// results.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 扫描志愿者二维码签到
	 */
	public static void showScan(Context context, String actId) {
		Intent intent = new Intent(context, ScanActivity.class);
		intent.putExtra("actId", actId);
		// Same rule as showLoginDialog: a non-Activity context needs FLAG_ACTIVITY_NEW_TASK for
		// startActivity to work.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 加载网络图片：后台线程下载，UI线程显示，失败时提示errMsg
	 */
	public static void showLoadImage(final ImageView imgFace, String url, final String errMsg) {
		final Context context = imgFace.getContext();
		AppContext ac = (AppContext) context.getApplicationContext();
		// Returns without any toast when image loading is off in settings or the URL is null or
		// empty, so imgFace keeps whatever it showed before.
		if (!ac.isLoadImage() || url == null || url.length() == 0) {
			return;
		}
		// 相对地址加上图片服务器地址
		if (!url.startsWith("http")) {
			// E.g. upload/a.jpg becomes IMAGE_BASE_URL plus /upload/a.jpg, while /upload/a.jpg
			// gets no second slash; anything starting with http, https included, is left
			// unchanged.
			url = URLs.IMAGE_BASE_URL + (url.startsWith("/") ? "" : "/") + url;
		}
		// A final copy is needed because url was reassigned, and the anonymous thread can only
		// capture final locals.
		final String imgURL = url;
		// Bound to the main Looper explicitly, so it can be created on any thread and always
		// updates the view on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// what 1 carries the decoded bitmap; any other value means failure and shows
				// errMsg.
				if (msg.what == 1) {
					imgFace.setImageBitmap((Bitmap) msg.obj);
				} else {
					ToastMessage(context, errMsg);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(imgURL).openConnection();
					// 10 s to connect and 20 s to read; a timeout is a SocketTimeoutException, an
					// IOException, and is reported as failure.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					InputStream in = conn.getInputStream();
					// decodeStream returns null for data that is not a decodable image, and that
					// case is treated as failure below.
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						msg.what = 1;
						msg.obj = bitmap;
					} else {
						msg.what = -1;
					}
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = -1;
				} finally {
					// Disconnecting in finally releases the connection on every path, including
					// after a failed decode.
					if (conn != null) {
						conn.disconnect();
					}
				}
				// Sent after the try/finally, so the handler gets exactly one message for either
				// outcome.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 对话框中显示大图，点击图片关闭
	 */
	public static void showImageDialog(Context context, String url) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.image_dialog);
		ImageView image = (ImageView) dialog.findViewById(R.id.imagedialog_image);
		// Tapping the image closes the dialog, which is why dialog is final and captured by the
		// listener.
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The dialog is shown before the download finishes; the bitmap appears only when the
		// handler sets it, or an error toast appears instead.
		showLoadImage(image, url, "加载图片异常");
		dialog.show();
	}

	/**
	 * 我的二维码：当前用户编号的二维码
	 */
	public static void showMyQRCode(Context context) {
		AppContext ac = (AppContext) context.getApplicationContext();
		BitMatrix matrix;
		try {
			// Encodes the logged-in uid as decimal text, e.g. uid 57 becomes "57", into a matrix
			// of at least 300 by 300; the size is read back from the matrix below.
			matrix = new QRCodeWriter().encode(String.valueOf(ac.getLoginUid()), BarcodeFormat.QR_CODE, 300, 300);
		} catch (WriterException e) {
			e.printStackTrace();
			ToastMessage(context, "生成二维码失败");
			return;
		}
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Row-major pixel array: module (x, y) goes to index y * width + x, so in a 300-wide
		// matrix (2, 1) is index 302.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		// ARGB_8888 uses 4 bytes per pixel, about 360000 bytes for 300 by 300.
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.myqrcode);
		((ImageView) dialog.findViewById(R.id.imgqrcode)).setImageBitmap(bitmap);
		dialog.show();
	}

	/**
	 * 设置是否加载图片
	 */
	public static void changeSettingIsLoadImage(Activity activity, boolean b) {
		// Only stores the setting through AppContext; no view is refreshed here.
		AppContext ac = (AppContext) activity.getApplication();
		ac.setConfigLoadimage(b);
	}

	/**
	 * 清除缓存：删除缓存目录、文件目录及外部缓存目录中的内容
	 */
	public static void clearAppCache(Activity activity) {
		// Only the contents are removed; the cache, files and external cache directories
		// themselves stay in place.
		List<File> dirs = new ArrayList<File>();
		dirs.add(activity.getCacheDir());
		dirs.add(activity.getFilesDir());
		// getExternalCacheDir returns null without mounted external storage, so that directory is
		// added only when it exists.
		if (activity.getExternalCacheDir() != null) {
			dirs.add(activity.getExternalCacheDir());
		}
		// 先删文件，子目录最后由深到浅删除
		List<File> subDirs = new ArrayList<File>();
		// dirs.size() is read again on each pass because subdirectories are appended during the
		// loop, which gives a breadth-first walk without recursion.
		for (int i = 0; i < dirs.size(); i++) {
			File[] files = dirs.get(i).listFiles();
			if (files == null) {
				continue;
			}
			for (File f : files) {
				if (f.isDirectory()) {
					// Each subdirectory is both queued for scanning and recorded for deletion
					// after its files are gone.
					dirs.add(f);
					subDirs.add(f);
				} else {
					f.delete();
				}
			}
		}
		// A child is always found after its parent, so reverse order deletes deeper folders first;
		// File.delete fails on a non-empty directory. E.g. a, then a/b, gives the delete order
		// a/b, then a.
		for (int i = subDirs.size() - 1; i >= 0; i--) {
			subDirs.get(i).delete();
		}
		ToastMessage(activity, "缓存清除成功");
	}

	/**
	 * 发送通知广播
	 */
	public static void sendBroadCast(Context context, Notice notice) {
		// The action string must match the receiver's intent filter; Notice is stored through a
		// putExtra overload, so it is Serializable or Parcelable.
		Intent intent = new Intent("com.zalvolia.app.action.APP_NOTICE");
		intent.putExtra("notice", notice);
		context.sendBroadcast(intent);
	}
}
