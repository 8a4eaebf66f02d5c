/*
 * A ListView whose first row is a header the user drags down to trigger a refresh. The header
 * starts hidden by a top padding equal to minus its measured height. Touch moves made while the
 * list is at its top turn finger travel into header padding and step a state machine from DONE
 * through PULL_TO_REFRESH and RELEASE_TO_REFRESH to REFRESHING. Releasing in RELEASE_TO_REFRESH
 * calls the OnRefreshListener, and the caller must then call onRefreshComplete, since nothing else
 * moves the state out of REFRESHING.
 */
package com.zalvolia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolia.xcvolunteermobile.R;

/**
 * 下拉刷新控件
 * 头部是第0行(不可点击)；把头部拉出整个高度后松开即刷新
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	// 下拉状态
	private final static int DONE = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int RELEASE_TO_REFRESH = 2;
	private final static int REFRESHING = 3;

	// 手指移动距离与头部露出距离之比
	private final static int RATIO = 2;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	private int headContentHeight;
	/**
	 * This is set from onScroll; 0 means the header row is the first visible item, which is the
	 * only time a pull can start.
	 */
	private int firstItemIndex;
	private int scrollState = SCROLL_STATE_IDLE;
	/**
	 * The Y position where the current pull was anchored; it has meaning only while isRecorded is
	 * true.
	 */
	private int startY;
	// 本次触摸是否已记录下拉起点
	private boolean isRecorded;
	private int state = DONE;

	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list is passed as parent only so the header gets list layout params; addHeaderView
		// attaches it below.
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// This must run before the header is added, so the header starts hidden.
		measureHead();
		// 头部不可选，点它不会产生 item click
		addHeaderView(headView, null, false);
		// 调用者另设滚动监听时，会把事件转给 onScroll/onScrollStateChanged
		super.setOnScrollListener(this);

		// Rotates the arrow half a turn around its centre over 200 ms and keeps the end pose;
		// reverseAnimation turns it back.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
	}

	// 量出头部高度，用负的上边距把它藏起来
	private void measureHead() {
		// Padding is cleared first so the measurement gives the full content height rather than
		// the height left after an earlier negative padding.
		headView.setPadding(0, 0, 0, 0);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The anchor is recorded on touch-down only when the list is already at the top.
			// Otherwise ACTION_MOVE records it once the list reaches the top.
			if (firstItemIndex == 0 && !isRecorded) {
				isRecorded = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// 滑到顶部后才开始记录起点，惯性滑动中不记录
			if (!isRecorded && firstItemIndex == 0 && scrollState != SCROLL_STATE_FLING) {
				isRecorded = true;
				startY = tempY;
			}
			if (isRecorded && state != REFRESHING) {
				// For example, with headContentHeight 120 and the finger 300 px below startY, pull
				// is 150, which is enough to reach RELEASE_TO_REFRESH.
				int pull = (tempY - startY) / RATIO;
				if (state == DONE && pull > 0) {
					changeHeaderViewByState(PULL_TO_REFRESH);
				} else if (state == PULL_TO_REFRESH && pull >= headContentHeight) {
					changeHeaderViewByState(RELEASE_TO_REFRESH);
				} else if (state == RELEASE_TO_REFRESH && pull < headContentHeight) {
					changeHeaderViewByState(pull > 0 ? PULL_TO_REFRESH : DONE);
				} else if (state == PULL_TO_REFRESH && pull <= 0) {
					changeHeaderViewByState(DONE);
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// Padding rises from -headContentHeight as pull grows; with pull 150 and
					// height 120 it is 30, leaving a gap above the header. setSelection(0) keeps
					// the header in view while pulling.
					headView.setPadding(0, pull - headContentHeight, 0, 0);
					setSelection(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel in RELEASE_TO_REFRESH falls through to DONE, so only an actual lift of the
			// finger triggers a refresh.
			if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
				changeHeaderViewByState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
				changeHeaderViewByState(DONE);
			}
			// This flag is cleared on every lift or cancel, so the next gesture finds its own
			// anchor.
			isRecorded = false;
			break;
		}
		// The event always goes on to ListView, so normal scrolling and item clicks still work.
		return super.onTouchEvent(event);
	}

	// 按状态更新头部
	private void changeHeaderViewByState(int newState) {
		switch (newState) {
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			// 从"松开刷新"退回来时箭头转回去
			if (state == RELEASE_TO_REFRESH) {
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
			}
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			// Zero padding shows the header at its full height while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
		state = newState;
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成，头部显示最近更新时间
	 */
	public void onRefreshComplete(String lastUpdated) {
		lastUpdatedTextView.setText(lastUpdated);
		lastUpdatedTextView.setVisibility(View.VISIBLE);
		// 多了一行，头部变高，重新量
		measureHead();
		onRefreshComplete();
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onRefreshComplete() {
		changeHeaderViewByState(DONE);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
