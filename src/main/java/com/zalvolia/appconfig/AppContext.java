/*
 * Holds application-wide state and server access. The signed-in user is kept in memory and
 * mirrored in one private preference file under keys prefixed "user.". saveLoginInfo and
 * cleanLoginInfo both write that file and then call initLoginInfo, so the in-memory user is always
 * rebuilt from what was stored. Three boolean settings live in the same file. The remaining
 * methods wrap ApiClient calls one to one, turning arguments into named request parameters and
 * returning parsed beans or raw reply text. List methods differ in whether their page index starts
 * at 0 or at 1.
 */
package com.zalvolia.appconfig;

import java.io.IOException;
import java.util.List;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.ActionTestList;
import com.zalvolia.app.bean.FavoriteList;
import com.zalvolia.app.bean.MyTeams;
import com.zalvolia.app.bean.NewsList;
import com.zalvolia.app.bean.Order;
import com.zalvolia.app.bean.OrderList;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.bean.TeamList;
import com.zalvolia.app.bean.URLs;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.bean.UserInfoList;

/**
 * 全局应用程序类：保存登录信息和设置，提供网络状态及各数据接口
 */
public class AppContext extends Application {

	/**
	 * Page size sent with list requests; getFavoriteList uses it only when its own pageSize is not
	 * positive.
	 */
	public static final int PAGE_SIZE = 20;

	private static final String PREFS = "app_config";
	private static final String CONF_VOICE = "perf_voice";
	private static final String CONF_CHECKUP = "perf_checkup";
	private static final String CONF_LOAD_IMAGE = "perf_loadimage";

	/**
	 * Zero means signed out; it is only changed by initLoginInfo, which copies the stored user id.
	 */
	private int loginUid = 0;
	/**
	 * Replaced as a whole by initLoginInfo rather than updated, so a reference kept by a caller
	 * goes stale after a save or clean.
	 */
	private UserInfo loginInfo = new UserInfo();

	/**
	 * Settings and login fields share this one private file, which is looked up on every call.
	 */
	private SharedPreferences prefs() {
		return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 检测网络是否可用 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Null when there is no active network; a connection still being set up already counts as
		// connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/** 判断当前版本是否兼容目标版本的方法 */
	public static boolean isMethodsCompat(int VersionCode) {
		// For example SDK_INT 19 against VersionCode 11 gives true, and against 21 gives false.
		return Build.VERSION.SDK_INT >= VersionCode;
	}

	public boolean isAppSound() {
		// All three settings read as true until they have been written once.
		return prefs().getBoolean(CONF_VOICE, true);
	}

	public void setConfigVoice(boolean b) {
		// commit writes synchronously, so the next read already sees the new value.
		prefs().edit().putBoolean(CONF_VOICE, b).commit();
	}

	public boolean isCheckUp() {
		return prefs().getBoolean(CONF_CHECKUP, true);
	}

	public void setConfigCheckUp(boolean b) {
		prefs().edit().putBoolean(CONF_CHECKUP, b).commit();
	}

	public boolean isLoadImage() {
		return prefs().getBoolean(CONF_LOAD_IMAGE, true);
	}

	public void setConfigLoadimage(boolean b) {
		prefs().edit().putBoolean(CONF_LOAD_IMAGE, b).commit();
	}

	public boolean isLogin() {
		return loginUid != 0;
	}

	public int getLoginUid() {
		return loginUid;
	}

	/** 登录用户信息；未登录时为编号0的空用户 */
	public UserInfo getLoginInfo() {
		return loginInfo;
	}

	/** 当前用户所在团队的编号，"0"表示未加入团队 */
	public String getUserTeamId() {
		String teamid = loginInfo.getTeamid();
		// Null and empty both become "0", the same value initLoginInfo uses when the key is
		// missing; a value such as "12" passes through.
		return teamid == null || teamid.length() == 0 ? "0" : teamid;
	}

	/** 从设置中读出登录信息 */
	public void initLoginInfo() {
		// With no stored user every default applies: id 0 makes isLogin false and the team id
		// reads as "0".
		SharedPreferences p = prefs();
		UserInfo user = new UserInfo();
		user.setId(p.getInt("user.id", 0));
		user.setName(p.getString("user.name", ""));
		user.setUsername(p.getString("user.username", ""));
		user.setType(p.getInt("user.type", 0));
		user.setHeadpic(p.getString("user.headpic", ""));
		user.setPhone(p.getString("user.phone", ""));
		user.setEmail(p.getString("user.email", ""));
		user.setFull_address(p.getString("user.full_address", ""));
		user.setTeamid(p.getString("user.teamid", "0"));
		loginInfo = user;
		loginUid = user.getId();
	}

	/** 保存登录信息 */
	public void saveLoginInfo(UserInfo user) {
		// Null strings are stored as empty and a null team id as "0", so the values read back
		// match the defaults initLoginInfo uses for missing keys.
		prefs().edit().putInt("user.id", user.getId()).putString("user.name", nonNull(user.getName()))
				.putString("user.username", nonNull(user.getUsername())).putInt("user.type", user.getType())
				.putString("user.headpic", nonNull(user.getHeadpic())).putString("user.phone", nonNull(user.getPhone()))
				.putString("user.email", nonNull(user.getEmail()))
				.putString("user.full_address", nonNull(user.getFull_address()))
				.putString("user.teamid", user.getTeamid() == null ? "0" : user.getTeamid()).commit();
		// Rebuilding from storage instead of keeping the argument means the in-memory user never
		// holds the nulls that were just replaced.
		initLoginInfo();
	}

	/** 清除登录信息 */
	public void cleanLoginInfo() {
		SharedPreferences.Editor e = prefs().edit();
		// Only keys with the "user." prefix are removed, so the perf_ settings survive a sign-out.
		for (String key : prefs().getAll().keySet()) {
			if (key.startsWith("user.")) {
				e.remove(key);
			}
		}
		e.commit();
		// With the keys gone, initLoginInfo falls back to an id 0 user, which signs the app out.
		initLoginInfo();
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/** 登录验证；账号或密码错误时返回编号0的用户 */
	public UserInfo loginVerify(String account, String pwd) throws AppException {
		// The result is not stored here; a caller that accepts it passes it to saveLoginInfo.
		return ApiClient.post(URLs.USER_LOGIN, ApiClient.params("account", account, "pwd", pwd), UserInfo.class);
	}

	/** 注册，返回应答原文 */
	public String register(String account, String pwd, String idcardno, String truename, String email, String tel,
			String address, String sex, String politicsStatus) throws AppException {
		// The reply is returned unparsed; deciding whether registration succeeded is left to the
		// caller.
		return ApiClient.http_post(URLs.USER_REGISTER, ApiClient.params("account", account, "pwd", pwd, "idcardno",
				idcardno, "truename", truename, "email", email, "tel", tel, "address", address, "sex", sex,
				"politicsStatus", politicsStatus));
	}

	/** 活动列表，pageIndex从0开始 */
	public ActionTestList getActionTestList(int catalog, int pageIndex, boolean isRefresh, int actionType,
			int location, int time, String keyword) throws AppException {
		return ApiClient.post(URLs.ACTIONS_LIST, ApiClient.params("catalog", catalog, "pageIndex", pageIndex,
				"pageSize", PAGE_SIZE, "activetype", actionType, "area", location, "time", time, "keyword", keyword),
				ActionTestList.class);
	}

	/** 待审核的活动 */
	public ActionTestList getReviewList(int catalog, int pageIndex, boolean isRefresh, int actionType, int location,
			int time) throws AppException {
		// The reviewer is taken from loginUid rather than from a parameter, so a user must be
		// signed in; besides it only paging is sent.
		return ApiClient.post(URLs.GET_REVIEW_ACTION, ApiClient.params("catalog", catalog, "pageIndex", pageIndex,
				"pageSize", PAGE_SIZE, "userid", loginUid), ActionTestList.class);
	}

	/** 活动详情；未找到时编号为0 */
	public ActionTest getActionById(int id, boolean isRefresh) throws AppException {
		return ApiClient.post(URLs.ACTIONS_LIST_DETAIL, ApiClient.params("id", id), ActionTest.class);
	}

	/** 以团队身份参加活动，返回应答原文 */
	public String visitAction(int actId, int uid, String teamId, int isapp, String joinorgids) throws AppException {
		// Returns the raw reply too; teamId and joinorgids are sent exactly as given.
		return ApiClient.http_post(URLs.VISIT_ACTION, ApiClient.params("actid", actId, "userid", uid, "teamid",
				teamId, "isapp", isapp, "joinorgids", joinorgids));
	}

	/** 用户加入的团队 */
	public List<MyTeams> getMyTeamList(int uid) throws IOException, AppException {
		// Returns a parsed list directly rather than a list bean, and can also fail with
		// IOException.
		return ApiClient.postList(URLs.GET_TEAMLIST_BY_USERID, ApiClient.params("userid", uid), MyTeams.class);
	}

	/** 我的团队 */
	public TeamList getTeamByUserId(String uid) throws AppException {
		return ApiClient.post(URLs.GET_MINE_TEAM, ApiClient.params("userid", uid), TeamList.class);
	}

	/** 我参加的活动 */
	public ActionTestList getMyActonByUserId(String uid) throws AppException {
		return ApiClient.post(URLs.GET_MINE_ACTION, ApiClient.params("userid", uid), ActionTestList.class);
	}

	/** 我的订单 */
	public OrderList getOrderList(int catalog, int pageIndex, int uid, boolean isRefresh) throws AppException {
		return ApiClient.post(URLs.MY_ORDER, ApiClient.params("userid", uid, "pageIndex", pageIndex, "pageSize",
				PAGE_SIZE), OrderList.class);
	}

	/** 我的收藏 */
	public FavoriteList getFavoriteList(int catalog, int uid, int pageIndex, int pageSize, boolean isRefresh)
			throws AppException {
		// For example pageSize 0 sends 20 and pageSize 10 sends 10.
		return ApiClient.post(URLs.GET_FAVORITE_LIST, ApiClient.params("userid", uid, "pageIndex", pageIndex,
				"pageSize", pageSize > 0 ? pageSize : PAGE_SIZE), FavoriteList.class);
	}

	/** 订单详情，table为商品所在的表 */
	public Order getOrderById(String orderId, String table, boolean isRefresh) throws AppException {
		return ApiClient.post(URLs.GET_ORDER_BY_ID, ApiClient.params("id", orderId, "table", table), Order.class);
	}

	/** 志愿者列表，pageIndex从0开始 */
	public UserInfoList getUserList(int pageIndex, int catalog, boolean isRefresh, String keyword)
			throws AppException {
		return ApiClient.post(URLs.RECRUIT_USER_LIST, ApiClient.params("pageIndex", pageIndex, "pageSize",
				PAGE_SIZE, "keyword", keyword), UserInfoList.class);
	}

	/** 团队列表，pageIndex从1开始(小于1按1) */
	public TeamList getTeamList(int catalog, int pageIndex, boolean isRefresh, int status, String keyword)
			throws AppException {
		// Callers count pages from 1 but the request counts from 0: pageIndex 1 sends 0, 3 sends
		// 2, and 0 or any negative value is clamped to 0.
		return ApiClient.getTeamList(this, catalog, Math.max(pageIndex, 1) - 1, PAGE_SIZE, status, keyword);
	}

	/** 与用户服务意向匹配的团队，pageIndex从1开始 */
	public TeamList getTeamListForUserMatch(int catalog, int pageIndex, boolean isRefresh, int userId,
			String strService) throws AppException {
		return ApiClient.post(URLs.GET_MATCH_TEAM, ApiClient.params("pageIndex", Math.max(pageIndex, 1) - 1,
				"pageSize", PAGE_SIZE, "userid", userId, "service", strService), TeamList.class);
	}

	/** 团队招募列表，pageIndex从1开始 */
	public TeamList getTeamRecruitList(int catalog, int pageIndex, boolean isRefresh, int status, String keyword)
			throws AppException {
		return ApiClient.post(URLs.TEAMRECRUIT, ApiClient.params("pageIndex", Math.max(pageIndex, 1) - 1,
				"pageSize", PAGE_SIZE, "keyword", keyword), TeamList.class);
	}

	/** 团队详情；不存在时返回null */
	public Team getTeamById(String teamId, boolean isRefresh) throws AppException {
		Team team = ApiClient.post(URLs.GET_TEAM_BY_TEAM_ID, ApiClient.params("id", teamId), Team.class);
		// A bean whose id is null is taken to mean no such team, so callers must check the result
		// for null.
		return team.getId() == null ? null : team;
	}

	/** 招募详情 */
	public Team getTeamRecruitDetail(String recruitId, boolean isRefresh) throws AppException {
		return ApiClient.post(URLs.TEAMRECRUIT_DETAIL, ApiClient.params("id", recruitId), Team.class);
	}

	/** 申请加入团队，返回应答原文 */
	public String JoinTeam(String teamId, String userId) throws AppException {
		return ApiClient.http_post(URLs.JOIN_TEAM, ApiClient.params("teamid", teamId, "userid", userId));
	}

	/** 收藏，type 0活动 1团队 2个人 3新闻，返回应答原文 */
	public String addFavorite(int uid, String title, String objId, String url, int type) throws AppException {
		return ApiClient.http_post(URLs.FAVORITE_INFO, ApiClient.params("userid", uid, "title", title, "favid",
				objId, "url", url, "type", type));
	}

	/** 待审核的入队申请 */
	public UserInfoList getUnauditJoinTeamList(int reviewerUid) throws AppException {
		return ApiClient.post(URLs.GET_UNAUDIT_TEAM_FOR_JOIN_TEAM, ApiClient.params("userid", reviewerUid),
				UserInfoList.class);
	}

	/** 待审核的活动报名 */
	public UserInfoList getUnauditJoinActionList(int reviewerUid) throws AppException {
		return ApiClient.post(URLs.GET_UNAUDIT__ACTIVITY_FOR_JOIN_ACTIVITY, ApiClient.params("userid", reviewerUid),
				UserInfoList.class);
	}

	/** 入队申请的申请人 */
	public UserInfo getUserByRecodeID(int recordId, boolean isRefresh) throws AppException {
		return ApiClient.post(URLs.GET_USERINFO_BY_RECODEID, ApiClient.params("id", recordId), UserInfo.class);
	}

	/** 活动报名的申请人 */
	public UserInfo getUnAudit_JoinAct_ByRecodeID(int recordId, boolean isRefresh) throws AppException {
		return ApiClient.post(URLs.GET_USERINFO_UNAUDIT_JOIN_ACTIVITY_BY_RECORDID, ApiClient.params("id", recordId),
				UserInfo.class);
	}

	/** 审核入队申请，status 2通过 3不通过，返回应答原文 */
	public String reviewJoinTeam(String reviewerUid, String recordId, String opinion, String status)
			throws AppException {
		// Takes the reviewer first while reviewJoinAction takes it last, and the two use different
		// status numbers for the same outcomes.
		return ApiClient.http_post(URLs.REVIEW_USER_JOIN_TEAM, ApiClient.params("reviewer", reviewerUid, "id",
				recordId, "opinion", opinion, "status", status));
	}

	/** 审核活动报名，status 1通过 2不通过，返回应答原文 */
	public String reviewJoinAction(String recordId, String opinion, String status, String reviewerUid)
			throws AppException {
		return ApiClient.http_post(URLs.REVIEW_USER_JOIN_ACTION, ApiClient.params("id", recordId, "opinion",
				opinion, "status", status, "reviewer", reviewerUid));
	}

	/** 新闻列表，begin、end为从1开始的序号 */
	public NewsList getNewsList(int begin, int end, boolean isRefresh, int newsType) throws AppException {
		// begin and end go through unchanged, together with this context.
		return ApiClient.getNewsList(this, newsType, begin, end);
	}

	/** 个人服务时长排名；出错时返回空列表 */
	public UserInfoList getPersonPointRankList(int begin, int end, boolean isRefresh) {
		try {
			return ApiClient.post(URLs.GET_PERSON_POINT_RANK, ApiClient.params("begin", begin, "end", end),
					UserInfoList.class);
		} catch (AppException e) {
			// Any request or parse failure is swallowed here, so callers see an empty ranking with
			// no message instead of an exception.
			return new UserInfoList();
		}
	}

	/** 团队服务时长排名；出错时返回空列表 */
	public TeamList getTeamPointRankList(int begin, int end, boolean isRefresh) {
		try {
			return ApiClient.post(URLs.GET_TEAM_POINT_RANK, ApiClient.params("begin", begin, "end", end),
					TeamList.class);
		} catch (AppException e) {
			// As with the person ranking, failures turn into an empty team list.
			return new TeamList();
		}
	}
}
