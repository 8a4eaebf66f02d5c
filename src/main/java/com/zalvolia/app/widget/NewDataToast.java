/*
 * Shows a short toast near the top of the screen with a custom layout and, when asked, a
 * notification sound. makeText builds the view and the position; show displays the toast and
 * starts the sound if a player was created.
 */
package com.zalvolia.app.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolia.xcvolunteermobile.R;

/**
 * 新数据提示：顶部的Toast，可带提示音
 */
public class NewDataToast extends Toast {

	private MediaPlayer mPlayer;

	private NewDataToast(Context context, boolean isSound) {
		super(context);
		if (isSound) {
			// 创建失败(无法播放)时为null，只显示不响
			mPlayer = MediaPlayer.create(context, R.raw.newdatatoast);
			if (mPlayer != null) {
				// The player is released once its sound ends, so each toast owns one player used
				// for a single playback.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
			}
		}
	}

	@Override
	public void show() {
		super.show();
		if (mPlayer != null) {
			mPlayer.start();
		}
	}

	/**
	 * 生成提示
	 * @param isSound 是否播放提示音
	 */
	public static NewDataToast makeText(Context context, CharSequence text, boolean isSound) {
		NewDataToast result = new NewDataToast(context, isSound);
		View v = LayoutInflater.from(context).inflate(R.layout.new_data_toast, null);
		TextView tv = (TextView) v.findViewById(R.id.new_data_toast_message);
		tv.setText(text);
		result.setView(v);
		result.setDuration(Toast.LENGTH_SHORT);
		result.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
				(int) (context.getResources().getDisplayMetrics().density * 60));
		return result;
	}
}
