/*
 * A popup that inflates the selection layout, attaches the caller's listener to the cancel button
 * only, and sizes itself to four fifths of the screen width. The inflated view is kept in a static
 * field, so a caller builds the window first and then fetches that view through initView to fill
 * the list and wire the confirm button.
 */
package com.zalvolia.app.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalvolia.xcvolunteermobile.R;

/**
 * 选择成员/团队的弹出窗口：列表 pop_list，按钮 pop_cencel/pop_sure
 * 调用者用 initView() 取内容视图来填列表、设确定按钮
 */
public class ShowPopupWindow extends PopupWindow {

	// 最近一次生成的内容视图
	private static View mMenuView;

	public ShowPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		mMenuView = LayoutInflater.from(context).inflate(R.layout.popwindow_layout, null);
		// 取消按钮：关闭窗口
		Button cancel = (Button) mMenuView.findViewById(R.id.pop_cencel);
		cancel.setOnClickListener(itemsOnClick);
		setContentView(mMenuView);
		// 宽度取屏幕的4/5(实际像素，调用者用它算偏移)
		setWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// 有背景时点窗口外可关闭
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * Returns null before any window has been built, and with several windows only the view of the
	 * last one built.
	 */
	public static View initView() {
		return mMenuView;
	}
}
