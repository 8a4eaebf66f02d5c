/*
 * Collects the server endpoint addresses as public static String constants, most made by appending
 * a relative path to BASEHOST and a few to UPLOADBASEHOST. Because HTTP and each base are
 * literals, every concatenation is a compile-time constant expression, which Java inlines into any
 * class that reads it, so editing a base means recompiling those callers too. The class has no
 * instance state, so being Serializable adds nothing beyond the type. Three private helpers cut an
 * object id or key out of a path and add a missing scheme, and they use only the splitter and
 * scheme constants.
 */
package com.zalvolia.app.bean;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;

/*引入sever地址*/
public class URLs implements Serializable {

	/**
	 * Used both as the scheme prefix of the base hosts and by formatURL, together with HTTPS, to
	 * decide whether a path already carries a scheme.
	 */
	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";
	public static final String TEST = "http://172.16.17.252:8081/xcvcp/";

	/**
	 * Ends with a slash, so each relative path appended below must not start with one; BASEHOST +
	 * "act/mark.do" gives exactly one separator between base and path.
	 */
	public static final String BASEHOST = 	 HTTP+"volunteer.example/xcvcp/";
	/**
	 * A second root used only by the endpoints that take an api?method= query, so further
	 * parameters on those must be joined with & rather than another ?.
	 */
	public static final String UPLOADBASEHOST =  HTTP+"volunteer.example/proj/";

	/**
	 * Written as a full literal rather than built from HTTP, so it does not follow changes to the
	 * HTTP constant.
	 */
	public static final String BASE_SERVER_PATH = "http://volunteer.example/vcp/";

	public static final String HOST = "";

	/**
	 * base server
	 */
	public static final String HOST_SERVER = "";

	/**
	 * Passed to String.split in parseObjId; "/" has no special regex meaning, so the split is on
	 * the literal character.
	 */
	private static final String URL_SPLITTER = "/";
	private static final String URL_UNDERLINE = "_";

	/**
	 * ****图片基地址****
	 *
	 */
	public final static String IMAGE_BASE_URL ="http://volunteer.example";



	public static final String USER_LOGIN = BASEHOST + "SystemWeb/loginFromMobile.do";
	/*
	 * 用户注册
	 */
	public static final String USER_REGISTER = BASEHOST+"register/registerActionPhone";
	
	/*
	 * 活动类型
	 */
	public static final String ACTION_TYPE = BASEHOST+"SystemWeb/getSystemDict.do";
	
	/*
	 * 积分类型
	 */
	public static final String INTEGER_TYPE = BASEHOST+"SystemWeb/getSelect.do";
	
	
	/*
	 * 用户信息
	 */
	public static final String MEMBER_INFO = BASEHOST+"memberInfo/read.do";
	
	/*
	 * 加载活动类型
	 */
	public static final String LOADING_ACTION_TYPE = BASEHOST+"activity/getRelevanceList.do?table=BASE_ACTIVITYTYPE&id=!=27" ;
	
	/*
	 * 加载活动所在城市
	 */
	public static final String LOADING_LOCATION_CITY = BASEHOST+"SystemWeb/getSelect.do?view=BASE_AREA_SZ&idfield=id&textfield=name";
	
	/*
	 * 添加活动 
	 */
	public static final String ADD_ACTION = BASEHOST +"act/addActByPhone.do";

	public static final String ACT_MARK = BASEHOST+"act/mark.do";
	
	/*
	 * 加载志愿者心愿
	 **/
	public final static String GET_TWEET_LIST =BASEHOST+"volunteer/wish/listforphone.do";
	
	
	/*
	 * 获取志愿者心愿详情
	 * 访问所需参数: id
	 * */
	public final static String TWEET_DETAIL = BASEHOST+"volunteer/wish/wishDetailforphone.do?id=";
	
	/*
	 * 发布志愿者心愿
	 * */
	public final static String SEND_TWEET =BASEHOST+"volunteer/wish/addActionforphone.do";
	
	
	/*
	 * 新闻数据
	 */
	public final static String GET_NEWS = BASEHOST+"cmsserviceforphone/newslistbyidforphone";

	/*
	 * 新闻详情
	 */
	public final static String GET_NEWS_DETAIL = BASEHOST+"cmsserviceforphone/newsdetailbyidforphone";

	/*
	 * 活动地点接口
	 */
	public final static String GET_ACTIVITYMAP = BASEHOST+"map/showacts";

	public final static String GET_SITES = BASEHOST+"activity/getSitesAjax.do";

	public final static String GET_MESSAGES_LIST = BASEHOST+"personal/selPushMsgForMobile";
	public final static String GET_MESSAGE_DETAIL=BASEHOST+"personal/selPushInfoForMobile";
	public final static String REMOVE_MESSAGE=BASEHOST+"personal/delPushInfo";
	/**
	 * Resolves to the same string as MEMBER_INFO, so these two names reach one endpoint.
	 */
	public final static String GET_USERINFO_BY_ID=BASEHOST+"memberInfo/read.do";
	/**
	 * A full literal instead of BASEHOST plus a path, so changing BASEHOST does not move it;
	 * GET_CURRENT_ACTIVE and SCANN_TWODIMENCODE_UPLOADACTIVEDATA are built the same way.
	 */
	public final static String GET_USERINFO_BY_ID_OLD="http://volunteer.example/xcvcp/personal/selUserInfo";
	public final static String GET_APP_VERSION=BASEHOST+"personal/getAppVersion";
	/*
	 * 发布志愿者招募函
	 */
	public final static String RECRUIT_USER_LIST = BASEHOST+"personals/queryPersonListByPhone";
	/*
	 * 加入团队接口
	 */
	public final static String JOIN_TEAM = BASEHOST+"orgspace/joinTeam";

	public final static String GET_TEAMLIST_BY_USERID = BASEHOST+"activity/return_loginorglist_forphone";

	public final static String GET_USERINFO_BY_RECODEID=BASEHOST+"membersaudit/getSauditforphone";

	public final static String REVIEW_USER_JOIN_TEAM = BASEHOST+"membersaudit/applysauditforphone";

	public final static String REVIEW_USER_JOIN_ACTION = BASEHOST+"actapply/updateApplyactforphone";

	public final static String GET_TEAM_BY_RECODEID=BASEHOST+"teammanageinfo/getInfomaforphone";

	public final static String REVIEW_TEAM = BASEHOST+"teammanageinfo/updateTeaminfomanagerforphone.do";

	public final static String GET_USERINFO_UNAUDIT_JOIN_ACTIVITY_BY_RECORDID = BASEHOST+"actapply/getActforphone";

	public final static String GET_UNAUDIT__ACTIVITY_FOR_JOIN_ACTIVITY = BASEHOST+"actapply/applyforphone";

	public final static String GET_UNAUDIT_TEAM_FOR_REGEDIT = BASEHOST+"teammanageinfo/getteamnoapplyforphone";

	public final static String GET_UNAUDIT_TEAM_FOR_JOIN_TEAM = BASEHOST+"membersaudit/getmembernoapplyforphone";

	public final static String GET_UNAUDIT_ACTIVITY_FOR_REALEASE_ACTIVITY = BASEHOST+"activity/gridlistforphone";
	
	/**
	 * Equal to GET_UNAUDIT_ACTIVITY_FOR_REALEASE_ACTIVITY, so both names send requests to one
	 * path.
	 */
	public final static String GET_REVIEW_ACTION = BASEHOST+"activity/gridlistforphone";

	public final static String REVIEW_ACTION = BASEHOST+"activity/applyforphone";

	public final static String UPLOAD_FILE = BASEHOST+"uploadPic";

	public final static String SAVE_ISSUE = BASEHOST+ "activity/saveissue.do";

	public final static String GET_PUSHMSG_SETINFO = BASEHOST+"personal/selPushSetPhone";

	public final static String SET_PUSHMSG_MODE = BASEHOST+"personal/updatePushSetPhone";

	public final static String NEWS_PUSH =  BASEHOST+"basepush/pushnews";

	public final static String UPDATE_USER_HEAD_PIC =  BASEHOST+"personal/updatePic";

	public final static String USER_ATTENDANCE =  BASEHOST+"personal/sign.do";

	public final static String USER_IF_ATTENDANCE = BASEHOST+"personal/isSign.do";

	public final static String GET_USER_BY_ACTIONID = BASEHOST+"activity/query_createby_inf_forphone";

	public final static String COMMIT_SCORE_ORDER = BASEHOST+"starlevelforphone/giftOrder";

	public final static String MY_ORDER =  BASEHOST+"starlevelforphone/getOrdersList";

	public final static String GET_ORDER_BY_ID = BASEHOST+"starlevelforphone/getOrderDetail";

	public final static String VISIT_ACTION = BASEHOST+"activity/joinactivityforphone";

	public final static String GET_SCORE_DETAIL = BASEHOST+"starlevelforphone/shoppingdetail";

	public final static String GET_MINE_SCORE = BASEHOST+"personal/selUserPoint";

	public final static String GET_MINE_TEAM = BASEHOST+"personal/myTeamPhone";

	public final static String GET_MINE_ACTION = BASEHOST+"personal/myActivePhone";

	public final static String ADD_TEAM = BASEHOST+"teamMgr/add.do";

	public final static String UPDATE_TEAM_INFO = BASEHOST+"teamMgr/update.do";

	public final static String GET_ROLE_BY_USERID = BASEHOST+"personal/getRoleList";

	public final static String FAVORITE_INFO =BASEHOST+"personal/addPhoneCollect";

	public final static String GET_FAVORITE_LIST = BASEHOST+"personal/phoneCollectList";

	public final static String GET_REVIEW_DETAIL_FOR_JOIN_ACT_REVIEWED = BASEHOST+"activity/examineforphone";

	public final static String ACTIONS_LIST = BASEHOST+"activity/listforphone";

	public final static String GET_TEAM_MEMBER = BASEHOST+"activity/innerlist";

	public final static String GET_ACT_MEMBER = BASEHOST+"act/getActMemberList.do";

	/**
	 * Already carries its method parameter, so callers adding fields must append them with &.
	 */
	public final static String UPLOAD_ACTION_NOTE = UPLOADBASEHOST+"api?method=addRecord";
	
	public final static String ADD_RECORD = BASEHOST+"activityAttend/actAttendRecord";
	
	public final static String SET_ACT_ADMIN = BASEHOST+"act/addActAdminPhone.do";
	
	public final static String GET_TEAM_LIST = BASEHOST+"orgspace/teamForMobile";
	
	public final static String GET_TEAM_BY_TEAM_ID = BASEHOST+"orgspace/teamInfoForMobile";

	public final static String UPDATE_USERINFO = BASEHOST+"memberInfo/updateByPhone.do";

	public final static String GET_PLATFORM_LSIT = BASEHOST+"SystemWeb/getSystem.do";

	//招募信息列表接口
	public final static String TEAMRECRUIT = BASEHOST+"teamrecruit/recruitlistforphone";
	public final static String GET_ACTION_BY_USERID = BASEHOST+"act/getActIdsByUserId";
	//招募详情接口
	public final static String TEAMRECRUIT_DETAIL = BASEHOST+"teamrecruit/showdetailforphone";

	//个人积分规则详情接口
	public final static String GET_ACT_INTEGER_RULE = BASEHOST+"act/getActIntegralRuleDetail.do";

	public final static String ACTIONS_LIST_DETAIL = BASEHOST+"activity/showdetailforphone";

	public final static String GET_ADS_FOR_MOBILE_FLASH =  BASEHOST+"advert/advertListforphone.do";

	public static final String GET_CURRENT_ACTIVE = "http://volunteer.example/xcvcp/activityAttend/actList.do";
	/**
	 * 扫描二维码上传活动签到信息
	 */
	public static final String SCANN_TWODIMENCODE_UPLOADACTIVEDATA = "http://volunteer.example/xcvcp/activityAttend/actAttend.do";

	public static final String GET_UNREVIEW_TEAM_DETAIL=BASEHOST+"teammanageinfo/getTeamforphone";

	public static final String COMMIT_ONLINE_PROJECT = BASEHOST+"activity/saveapply.do";

	public static final String GET_PERSON_POINT_RANK =BASEHOST+"phoneApi/personalTimeRank.do";

	public static final String GET_TEAM_POINT_RANK =BASEHOST+"phoneApi/teamTimeRank.do";

	public static final String GET_TOP_TEAM =BASEHOST+"phoneApi/topTeam";

	public static final String GET_TOP_PERSON =BASEHOST+"phoneApi/topPersonal.do";

	public static final String QUERY_USER_POINT =BASEHOST+"phoneApi/queryUser.do";

	public static final String QUERY_TEAM_POINT =BASEHOST+"phoneApi/queryTeam.do";

	//查找匹配的团队列表
    public static final String GET_MATCH_TEAM = BASEHOST+"register/mobileRecommend";

	//获取活动方案项目中,查询计划相关接口
	public static final String QUERY_PROJECT_LIST= UPLOADBASEHOST+"api?method=getPlanList";
	//获取活动方案项目中,查询该环保方案活动记录接口
	public static final String QUERY_ACTION_LIST= UPLOADBASEHOST+"api?method=getRecordList";

	/**
	 * Built on BASEHOST under common/, a different path from UPLOAD_FILE, so the two upload names
	 * are not interchangeable.
	 */
	public static final String UPLOAD_PLAN_FILE=BASEHOST+"common/upload.do";

	public static final String QUERY_USERLIST=BASEHOST+"common/queryUserList.do";

	// 取 url_type 之后到下一个 "/" 之前的部分
	private static final String parseObjId(String path, String url_type) {
		// Skips past the first occurrence of url_type; e.g. path "a/user/42/x" with url_type
		// "user/" gives p = 2 + 5 = 7 and str "42/x". If url_type is absent, indexOf returns -1
		// and the cut starts at url_type.length() - 1, and a p past the end makes substring throw
		// StringIndexOutOfBoundsException.
		int p = path.indexOf(url_type) + url_type.length();
		String str = path.substring(p);
		String objId;
		if (str.contains(URL_SPLITTER)) {
			// Keeps only the piece before the next slash, so "42/x" yields "42".
			objId = str.split(URL_SPLITTER)[0];
		} else {
			// With no further slash the whole remainder is the id, so "a/user/42" yields "42".
			objId = str;
		}
		return objId;
	}

	// 解码后取 url_type 之后到 "?" 之前的部分
	private static final String parseObjKey(String path, String url_type) {
		// Decodes first, so percent-escapes such as %2F become real characters before url_type is
		// searched for; the one-argument decode uses the platform default charset and also turns +
		// into a space.
		String s = URLDecoder.decode(path);
		// Same offset rule as parseObjId: an absent url_type shifts the start to url_type.length()
		// - 1 rather than failing.
		int p = s.indexOf(url_type) + url_type.length();
		String str = s.substring(p);
		String objKey;
		if (str.contains("?")) {
			// The ? is escaped because split takes a regex in which a bare ? is a quantifier and
			// would throw PatternSyntaxException; e.g. "img.png?w=1" yields "img.png".
			objKey = str.split("\\?")[0];
		} else {
			objKey = str;
		}
		return objKey;
	}

	// 没有协议头时补上 http://
	private static final String formatURL(String path) {
		return !path.startsWith(HTTP) && !path.startsWith(HTTPS) ? HTTP + URLEncoder.encode(path) : path;
	}

}
