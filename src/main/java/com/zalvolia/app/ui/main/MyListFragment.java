/*
 * Builds the personal-centre tab. It inflates the mine layout, then, once the host activity
 * exists, finds its rows by id on the activity. It shows either the signed-in header or the
 * signed-out header from AppContext's login uid, and shows or hides the review, scan and sign-in
 * rows by login type. Row clicks pass through one onClick switch, which checks network and login
 * before handing off to UIHelper or starting an activity. The login text starts Login with request
 * code 100, and onActivityResult repeats the header and row setup when that code returns; logout
 * resets the same views by hand.
 */
package com.zalvolia.app.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.action.AddAction;
import com.zalvolia.app.ui.addrecord.RecordActivitesActivity;
import com.zalvolia.app.ui.adminaction.AdminActionActivity;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.setadmin.CurrentActive;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.xcvolunteermobile.R;

public class MyListFragment extends Fragment implements View.OnClickListener{

	/**
	 * Row containers found in onActivityCreated; they must be assigned before any listener,
	 * onClick or onActivityResult touches them.
	 */
	private LinearLayout myTeam, myAction, myScore, myQrode, myOut, myReview,
	myScan, myAdd, myAdmin, mySetAdmin, myAddAction, myAdminSign;

	private AppContext appContext;
	private ImageView imgUserFace;
	private ImageView imgEditer;
	private TextView txtLogin, txtuserName;
	private RelativeLayout loginLayout, logoutLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_mine_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = (AppContext) getActivity().getApplication();
		// Called before the login uid or login info is read below, so the header and rows reflect
		// the stored session.
		appContext.initLoginInfo();
		// Views are found through the activity, not the fragment view; this works because
		// onActivityCreated runs after onCreateView has attached the layout.
		txtuserName = (TextView) getActivity().findViewById(
				R.id.txt_user_info_username);
		imgUserFace = (ImageView) getActivity().findViewById(
				R.id.user_info_userface);
		loginLayout = (RelativeLayout) getActivity().findViewById(
				R.id.login_layout);
		logoutLayout = (RelativeLayout) getActivity().findViewById(
				R.id.logout_layout);
		myOut = (LinearLayout) getActivity().findViewById(R.id.user_info_out);
		txtLogin = (TextView) getActivity().findViewById(R.id.txt_user_login);
		imgEditer = (ImageView) getActivity().findViewById(
				R.id.user_info_detail_editer);
		myTeam = (LinearLayout) getActivity().findViewById(R.id.user_my_team);
		myAction = (LinearLayout) getActivity().findViewById(
				R.id.user_my_action);
		myScore = (LinearLayout) getActivity().findViewById(R.id.mine_score);
		myQrode = (LinearLayout) getActivity().findViewById(R.id.mine_qrcode);
		myScan = (LinearLayout) getActivity().findViewById(R.id.mine_scan);
		myReview = (LinearLayout) getActivity().findViewById(R.id.mine_review);
		myAdd = (LinearLayout) getActivity().findViewById(R.id.mine_add);
		myAdmin = (LinearLayout) getActivity().findViewById(R.id.mine_admin);
		mySetAdmin = (LinearLayout) getActivity().findViewById(
				R.id.mine_setadmin);
		myAddAction = (LinearLayout) getActivity().findViewById(
				R.id.mine_add_action);
		myAdminSign=(LinearLayout) getActivity().findViewById(R.id.mine_admin_sign);
		// A uid of 0 counts as signed out here and in every check below; in that case the header
		// keeps its layout default.
		if (appContext.getLoginUid() != 0) {
			loginLayout.setVisibility(View.VISIBLE);
			txtuserName.setText("你好," + appContext.getLoginInfo().getName());
			Log.i("dfd", appContext.getLoginInfo().getHeadpic());
			UIHelper.showLoadImage(imgUserFace, appContext.getLoginInfo()
					.getHeadpic(), "加载用户头像异常");
			myOut.setVisibility(View.VISIBLE);
			logoutLayout.setVisibility(View.GONE);
		}
		// This runs whether or not a user is signed in. Types 1 and 2 both show review, scan and
		// sign-in, and any other value hides them, so type 2 shows all three while type 0 hides
		// all three.
		switch (appContext.getLoginInfo().getType()) {
		case 1:
			// Looks up the same id as the earlier assignment, so the field still points at the
			// same row.
			myReview = (LinearLayout) getActivity().findViewById(
					R.id.mine_review);
			myReview.setVisibility(View.VISIBLE);
			myScan.setVisibility(View.VISIBLE);
			myAdminSign.setVisibility(View.VISIBLE);
			break;
		case 2:
			myReview = (LinearLayout) getActivity().findViewById(
					R.id.mine_review);
			myReview.setVisibility(View.VISIBLE);
			myScan.setVisibility(View.VISIBLE);
			myAdminSign.setVisibility(View.VISIBLE);
			break;
		default:
			myReview = (LinearLayout) getActivity().findViewById(
					R.id.mine_review);
			myReview.setVisibility(View.GONE);
			myScan.setVisibility(View.GONE);
			myAdminSign.setVisibility(View.GONE);
			break;
		}
		// 我的活动
		myTeam.setOnClickListener(this);
		myAction.setOnClickListener(this);
		// 我的收藏、我的订单
		getActivity().findViewById(R.id.user_info_favorites).setOnClickListener(this);
		getActivity().findViewById(R.id.mine_order).setOnClickListener(this);
		// 我的积分
		myScore.setOnClickListener(this);
		myQrode.setOnClickListener(this);
		// 我的评论
		myReview.setOnClickListener(this);
		// 我的扫码
		myScan.setOnClickListener(this);
		// 注销
		myOut.setOnClickListener(this);
		myAdd.setOnClickListener(this);
		// 更改管理员
		myAdmin.setOnClickListener(this);
		mySetAdmin.setOnClickListener(this);
		// 添加活动
		myAddAction.setOnClickListener(this);
		// 活动签到
		myAdminSign.setOnClickListener(this);
		// 用户信息设置
		imgEditer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appContext.getLoginUid() == 0) {
					UIHelper.showLoginDialog(v.getContext());
				} else {
					UIHelper.showUserInfo(getActivity());
				}
			}
		});
		// 用户登陆
		txtLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Login.class);
				// Request code 100 is the value onActivityResult matches to refresh the header
				// after login returns.
				startActivityForResult(intent, 100);
			}

		});

	}

	@Override
	public void onClick(View v) {
		// Team, action, QR code, favourites and orders check the network before login, so an
		// offline user gets the network toast even when signed out. Score checks only login. Review, scan and
		// sign-in have no check here because their visibility is set by login type.
		switch (v.getId()) {
		case R.id.user_my_team:
			if (!appContext.isNetworkConnected()) {
				UIHelper.ToastMessage(v.getContext(), R.string.network_not_connected);
			} else if (appContext.getLoginUid() == 0) {
				UIHelper.showLoginDialog(v.getContext());
			} else {
				// Team and action open the same UIHelper screen and differ only by the code
				// passed: 1001 here, 1002 below.
				UIHelper.showVisitedAction(getActivity(), 1001);
			}
			break;
		case R.id.user_my_action:
			if (!appContext.isNetworkConnected()) {
				UIHelper.ToastMessage(v.getContext(), R.string.network_not_connected);
			} else if (appContext.getLoginUid() == 0) {
				UIHelper.showLoginDialog(v.getContext());
			} else {
				UIHelper.showVisitedAction(getActivity(), 1002);
			}
			break;
		case R.id.user_info_favorites:
		case R.id.mine_order:
			if (!appContext.isNetworkConnected()) {
				UIHelper.ToastMessage(v.getContext(), R.string.network_not_connected);
			} else if (appContext.getLoginUid() == 0) {
				UIHelper.showLoginDialog(v.getContext());
			} else {
				// 1005 收藏；MyCenter把其他编号都当作订单，这里用1003
				UIHelper.showVisitedAction(getActivity(), v.getId() == R.id.mine_order ? 1003 : 1005);
			}
			break;
		case R.id.mine_score:
			if (appContext.getLoginUid() == 0) {
				UIHelper.showLoginDialog(v.getContext());
			} else {
				UIHelper.showMyScore(getActivity());
			}
			break;
		case R.id.mine_qrcode:
			if (!appContext.isNetworkConnected()) {
				UIHelper.ToastMessage(v.getContext(), R.string.network_not_connected);
			} else if (appContext.getLoginUid() == 0) {
				UIHelper.showLoginDialog(v.getContext());
			} else {
				// This takes the view's context, while the other entries pass the activity.
				UIHelper.showMyQRCode(v.getContext());
			}
			break;
		case R.id.mine_review:
			// Review, scan, sign-in and the admin and add entries below open their screens at
			// once; their reachability depends only on the visibility set from login type.
			UIHelper.showReview(getActivity(), 0);
			break;
		case R.id.mine_scan:
			UIHelper.showCurrentActive(getActivity());
			break;
		case R.id.mine_admin_sign:
			// Opens the same activity as mine_setadmin, and the "adminSign" extra with value
			// "sign" is what sets this entry apart from that one.
			Intent intent=new Intent(getActivity(),CurrentActive.class);
			intent.putExtra("adminSign", "sign");
			startActivity(intent);
			break;
		case R.id.mine_add:
			startActivity(new Intent(getActivity(), RecordActivitesActivity.class));
			break;
		case R.id.mine_add_action:
			startActivity(new Intent(getActivity(), AddAction.class));
			break;
		case R.id.mine_setadmin:
			startActivity(new Intent(getActivity(), CurrentActive.class));
			break;
		case R.id.mine_admin:
			startActivity(new Intent(getActivity(), AdminActionActivity.class));
			break;
		case R.id.user_info_out:
			// After UIHelper.loginOrLogout, the views are reset directly rather than by re-reading
			// AppContext, so the header and type-based rows go back to the signed-out look at
			// once.
			UIHelper.loginOrLogout(getActivity());
			loginLayout.setVisibility(View.GONE);
			logoutLayout.setVisibility(View.VISIBLE);
			myOut.setVisibility(View.GONE);
			// 按登录类型显示的入口随注销隐藏
			myReview.setVisibility(View.GONE);
			myScan.setVisibility(View.GONE);
			myAdminSign.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The block runs when either code equals 100. For example, returning from Login with
		// requestCode 100 re-applies the header and rows even when resultCode reports a cancel.
		if(resultCode==100||requestCode==100){
			if (appContext.getLoginUid() != 0) {
				loginLayout.setVisibility(View.VISIBLE);
				txtuserName.setText("你好,"+appContext.getLoginInfo().getName());
				Log.i("dfd", appContext.getLoginInfo().getHeadpic());
				UIHelper.showLoadImage(imgUserFace, appContext.getLoginInfo().getHeadpic(),"加载用户头像异常");
				myOut.setVisibility(View.VISIBLE);
				logoutLayout.setVisibility(View.GONE);
			}
			// As in onActivityCreated, the type switch runs even when the uid is still 0, so rows
			// can change while the header does not.
			switch (appContext.getLoginInfo().getType()) {
			case 1:
				myReview.setVisibility(View.VISIBLE);
				myScan.setVisibility(View.VISIBLE);
				myAdminSign.setVisibility(View.VISIBLE);
				break;
			case 2:
				myReview.setVisibility(View.VISIBLE);
				myScan.setVisibility(View.VISIBLE);
				myAdminSign.setVisibility(View.VISIBLE);
				break;

			default:
				myReview.setVisibility(View.GONE);
				myScan.setVisibility(View.GONE);
				myAdminSign.setVisibility(View.GONE);
				break;
			}
		}
	}

}
