/*
 * A checked exception that records a kind of failure and, for HTTP errors, the status code. It is
 * built only through the static factories, and makeToast turns the kind into a short localized
 * message for the user.
 */
package com.zalvolia.appconfig;

import java.io.IOException;
import java.net.SocketException;

import android.content.Context;
import android.widget.Toast;

import com.zalvolia.xcvolunteermobile.R;

/**
 * 应用程序异常类：网络、服务器状态码、数据解析和运行异常
 */
public class AppException extends Exception {

	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_SOCKET = 0x02;
	public final static byte TYPE_HTTP_CODE = 0x03;
	public final static byte TYPE_JSON = 0x04;
	public final static byte TYPE_RUN = 0x05;

	private byte type;
	/**
	 * Status code for HTTP failures; 0 for every other kind.
	 */
	private int code;

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		String text;
		switch (type) {
		case TYPE_HTTP_CODE:
			text = ctx.getString(R.string.http_status_code_error, code);
			break;
		case TYPE_SOCKET:
			text = ctx.getString(R.string.socket_exception_error);
			break;
		case TYPE_NETWORK:
			text = ctx.getString(R.string.network_not_connected);
			break;
		case TYPE_JSON:
			text = ctx.getString(R.string.xml_parser_failed);
			break;
		// TYPE_RUN and any unknown kind share the generic message.
		default:
			text = ctx.getString(R.string.app_run_code_error);
			break;
		}
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException json(Exception e) {
		return new AppException(TYPE_JSON, 0, e);
	}

	public static AppException network(Exception e) {
		// SocketException is tested before IOException because it is a subclass of it; anything
		// that is neither becomes TYPE_RUN.
		if (e instanceof SocketException) {
			return new AppException(TYPE_SOCKET, 0, e);
		}
		if (e instanceof IOException) {
			return new AppException(TYPE_NETWORK, 0, e);
		}
		return new AppException(TYPE_RUN, 0, e);
	}
}
