// The stand-in for the app's real server, which cannot be had here: the endpoints the app calls, on the in-memory model.
package com.zalvolia.stub;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.zalvolia.stub.Model.ActJoin;
import com.zalvolia.stub.Model.Activity;
import com.zalvolia.stub.Model.Favorite;
import com.zalvolia.stub.Model.News;
import com.zalvolia.stub.Model.Order;
import com.zalvolia.stub.Model.Record;
import com.zalvolia.stub.Model.Recruit;
import com.zalvolia.stub.Model.Rule;
import com.zalvolia.stub.Model.Team;
import com.zalvolia.stub.Model.TeamJoin;
import com.zalvolia.stub.Model.User;

/**
 * 各接口：按请求路径(去掉 /xcvcp/)处理参数，读写模型，返回应答
 */
final class Endpoints {

	/** 应答：内容类型、状态码、正文，登录时带会话编号 */
	static final class Reply {
		final int code;
		final String contentType;
		final String body;
		String session;

		Reply(int code, String contentType, String body) {
			this.code = code;
			this.contentType = contentType;
			this.body = body;
		}
	}

	private static final String JSON = "application/json; charset=UTF-8";
	private static final String HTML = "text/html; charset=UTF-8";
	private static final String HOST = "http://volunteer.example/xcvcp/";
	private static final int PAGE_SIZE = 20;

	private final Model model;
	private Map<String, String> params;

	Endpoints(Model model) {
		this.model = model;
	}

	/** 处理一个请求；未知路径返回null */
	Reply handle(String path, Map<String, String> params) {
		this.params = params;
		Object r;
		switch (path) {
		case "SystemWeb/loginFromMobile.do": return login();
		case "register/registerActionPhone": r = register(); break;
		case "activity/listforphone": r = actionList(); break;
		case "activity/showdetailforphone": r = actionDetail(); break;
		case "activity/joinactivityforphone": r = visitAction(); break;
		case "activity/return_loginorglist_forphone": r = teamListByUser(); break;
		case "act/getActIntegralRuleDetail.do": r = integerRules(); break;
		case "act/mark.do": r = actMark(); break;
		case "act/getActMemberList.do": r = actMembers(); break;
		case "activity/innerlist": r = teamMembers(); break;
		case "orgspace/teamForMobile": r = teamList(); break;
		case "activity/saveissue.do": r = saveIssue(); break;
		case "act/addActAdminPhone.do": r = setActAdmin(); break;
		case "act/getActIdsByUserId": r = actionsByUser(); break;
		case "activityAttend/actList.do": r = currentActive(); break;
		case "activityAttend/actAttend.do": r = signIn(); break;
		case "act/addActByPhone.do": r = addAction(); break;
		case "activityAttend/actAttendRecord": r = addRecord(); break;
		case "teamMgr/add.do": r = addTeam(); break;
		case "teamMgr/update.do": r = updateTeam(); break;
		case "memberInfo/updateByPhone.do": r = updateUser(); break;
		case "memberInfo/read.do": r = userById(); break;
		case "personal/selUserInfo": r = userByIdOld(); break;
		case "cmsserviceforphone/newslistbyidforphone": r = newsList(); break;
		case "cmsserviceforphone/newsdetailbyidforphone": return newsDetail();
		case "starlevelforphone/shoppingdetail": return scoreDetail();
		case "personal/userPage": return userPage();
		case "orgspace/teamPage": return teamPage();
		case "phoneApi/topPersonal.do": r = topPerson(); break;
		case "phoneApi/topTeam": r = topTeam(); break;
		case "phoneApi/personalTimeRank.do": r = personRank(); break;
		case "phoneApi/teamTimeRank.do": r = teamRank(); break;
		case "orgspace/teamInfoForMobile": r = teamById(); break;
		case "orgspace/joinTeam": r = joinTeam(); break;
		case "teamrecruit/recruitlistforphone": r = recruitList(); break;
		case "teamrecruit/showdetailforphone": r = recruitDetail(); break;
		case "register/mobileRecommend": r = matchTeam(); break;
		case "personals/queryPersonListByPhone": r = recruitUsers(); break;
		case "personal/addPhoneCollect": r = addFavorite(); break;
		case "personal/phoneCollectList": r = favoriteList(); break;
		case "starlevelforphone/getOrdersList": r = myOrders(); break;
		case "starlevelforphone/getOrderDetail": r = orderById(); break;
		case "personal/myTeamPhone": r = mineTeams(); break;
		case "personal/myActivePhone": r = mineActions(); break;
		case "membersaudit/getmembernoapplyforphone": r = unauditTeamJoins(); break;
		case "actapply/applyforphone": r = unauditActJoins(); break;
		case "membersaudit/getSauditforphone": r = teamJoinApplicant(); break;
		case "actapply/getActforphone": r = actJoinApplicant(); break;
		case "membersaudit/applysauditforphone": r = reviewTeamJoin(); break;
		case "actapply/updateApplyactforphone": r = reviewActJoin(); break;
		case "activity/gridlistforphone": r = reviewActionList(); break;
		case "personal/getAppVersion": r = appVersion(); break;
		default: return null;
		}
		return new Reply(200, JSON, Json.write(r));
	}

	// ---------- 参数与应答的小工具 ----------

	private String s(String name) {
		return params.get(name);
	}

	private boolean empty(String name) {
		String v = params.get(name);
		return v == null || v.trim().length() == 0;
	}

	private int i(String name, int def) {
		String v = params.get(name);
		if (v == null || v.trim().length() == 0) {
			return def;
		}
		try {
			return (int) Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 原文应答：第一个字段是出错标志，第二个是消息 */
	private static Map<String, Object> raw(boolean error, String message) {
		return Json.obj("isError", String.valueOf(error), "message", message);
	}

	private static Map<String, Object> entity(int id, String message) {
		return Json.obj("id", id, "message", message);
	}

	private static Map<String, Object> listReply(String key, List<?> rows) {
		return Json.obj("pageSize", rows.size(), key, rows);
	}

	/** 从0开始的第pageIndex页 */
	private <T> List<T> page(List<T> all) {
		int size = i("pageSize", PAGE_SIZE);
		if (size <= 0) {
			size = PAGE_SIZE;
		}
		int from = Math.max(i("pageIndex", 0), 0) * size;
		return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
	}

	/** 从1开始、含两端的 begin..end */
	private <T> List<T> window(List<T> all) {
		int begin = Math.max(i("begin", 1), 1);
		int end = i("end", begin + PAGE_SIZE - 1);
		int from = Math.min(begin - 1, all.size());
		return all.subList(from, Math.max(from, Math.min(end, all.size())));
	}

	private static boolean contains(String text, String word) {
		return text != null && text.contains(word);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	// ---------- 行的写法 ----------

	private String realName(int userId) {
		User u = model.user(userId);
		return u == null ? null : u.realName;
	}

	private String teamName(int teamId) {
		Team t = model.team(teamId);
		return t == null ? null : t.name;
	}

	/** 逗号连接的名称 */
	private static String join(List<String> names) {
		StringBuilder sb = new StringBuilder();
		for (String n : names) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(n);
		}
		return sb.toString();
	}

	private String actNames(int userId) {
		List<String> names = new ArrayList<String>();
		for (Activity a : model.activitiesJoinedBy(userId)) {
			names.add(a.name);
		}
		return join(names);
	}

	private String teamNames(int userId) {
		List<String> names = new ArrayList<String>();
		for (Team t : model.teamsOf(userId)) {
			names.add(t.name);
		}
		return join(names);
	}

	/** 用户详情：UserInfoDetail 显示的各项 */
	private Map<String, Object> userDetail(User u) {
		return Json.obj("id", u.id, "user_id", u.id, "headpic", orEmpty(u.headpic), "gender",
				"1".equals(u.sex) ? 1 : 0, "username", u.account, "name", u.realName, "areaname", orEmpty(u.address),
				"createtime", u.created, "actname", actNames(u.id), "teamname", teamNames(u.id), "phone", u.phone,
				"email", u.email, "full_address", u.address, "servertime", Model.hoursText(u.hours), "rk",
				String.valueOf(model.rankOf(u)));
	}

	private Map<String, Object> userRank(User u, int rank) {
		return Json.obj("id", u.id, "name", u.realName, "username", u.account, "rk", String.valueOf(rank),
				"areaname", orEmpty(u.address), "servertime", Model.hoursText(u.hours));
	}

	private Map<String, Object> teamRow(Team t) {
		User admin = model.user(t.adminId);
		return Json.obj("id", String.valueOf(t.id), "teamid", String.valueOf(t.id), "name", t.name, "admin",
				String.valueOf(t.adminId), "adminname", admin == null ? null : admin.realName, "contrant_name",
				t.contact, "phone", t.phone, "email", t.email, "address", t.address, "areaname", t.address,
				"createtime", t.created, "info", t.intro, "rk", String.valueOf(model.rankOf(t)), "servetime",
				Model.hoursText(model.teamHours(t)));
	}

	private Map<String, Object> recruitRow(Recruit r) {
		return Json.obj("id", String.valueOf(r.id), "teamid", String.valueOf(r.teamId), "teamtitle", r.title, "name",
				teamName(r.teamId), "starttime", r.start, "endtime", r.end, "recruitnum", r.recruitnum);
	}

	/** 活动状态：待发布、未开始、进行中、已结束 */
	private static String status(Activity a) {
		if (!a.released) {
			return "待发布";
		}
		Date start = Model.parseTime(a.start);
		Date end = Model.parseTime(a.end);
		Date now = new Date();
		if (start != null && now.before(start)) {
			return "未开始";
		}
		if (end != null && now.after(endOfDay(a.end, end))) {
			return "已结束";
		}
		return start == null && end == null ? "" : "进行中";
	}

	/** 只写日期的结束时间算到当天结束 */
	private static Date endOfDay(String text, Date d) {
		if (text.trim().length() > 10) {
			return d;
		}
		return new Date(d.getTime() + 24L * 3600 * 1000 - 1);
	}

	/** 时间中的时分；只写日期时为null */
	private static String clock(String text) {
		Date d = Model.parseTime(text);
		if (d == null || text.trim().length() <= 10) {
			return null;
		}
		return new SimpleDateFormat("HH:mm").format(d);
	}

	/** 活动日期跨过的星期几(1星期一 … 7星期日)，逗号分隔 */
	private static String week(Activity a) {
		Date start = Model.parseTime(a.start);
		Date end = Model.parseTime(a.end);
		if (start == null || end == null || end.before(start)) {
			return null;
		}
		Set<Integer> days = new TreeSet<Integer>();
		Calendar c = Calendar.getInstance();
		c.setTime(start);
		Calendar last = Calendar.getInstance();
		last.setTime(end);
		while (days.size() < 7 && !c.after(last)) {
			int d = c.get(Calendar.DAY_OF_WEEK);// 1星期日 … 7星期六
			days.add(d == Calendar.SUNDAY ? 7 : d - 1);
			c.add(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
		}
		StringBuilder sb = new StringBuilder();
		for (int d : days) {
			sb.append(sb.length() > 0 ? "," : "").append(d);
		}
		return sb.toString();
	}

	private Map<String, Object> actionRow(Activity a) {
		return Json.obj("id", a.id, "activeid", a.id, "name", a.name, "activename", a.name, "status", status(a),
				"createdate", a.created, "starttime", a.start, "endtime", a.end, "actstarttime", clock(a.start),
				"actendtime", clock(a.end), "area", a.area, "address", a.address, "activetype", a.type, "type", a.type,
				"joinnumbers", String.valueOf(a.members.size()), "personlimit", a.personlimit, "orgid",
				String.valueOf(a.orgId), "orgname", teamName(a.orgId), "isapp", a.isapp);
	}

	/** 可参加的团队：内部(0)只有主办团队，友好(1)加上选定的团队；所有(2)不限，由调用者判断 */
	private List<Integer> allowedTeams(Activity a) {
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(a.orgId);
		if ("1".equals(a.attribute) && a.joinorgids != null) {
			for (String id : a.joinorgids.split(",")) {
				Team t = model.team(id);
				if (t != null && !ids.contains(t.id)) {
					ids.add(t.id);
				}
			}
		}
		return ids;
	}

	private String orgNames(Activity a) {
		if (a.attribute == null) {
			return null;
		}
		if ("2".equals(a.attribute)) {
			return "所有团队";
		}
		List<String> names = new ArrayList<String>();
		for (int id : allowedTeams(a)) {
			names.add(teamName(id));
		}
		return join(names);
	}

	private List<Map<String, Object>> actionRows(List<Activity> list) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Activity a : list) {
			rows.add(actionRow(a));
		}
		return rows;
	}

	private List<Map<String, Object>> teamRows(List<Team> list) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Team t : list) {
			rows.add(teamRow(t));
		}
		return rows;
	}

	private List<Map<String, Object>> recruitRows(List<Recruit> list) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Recruit r : list) {
			rows.add(recruitRow(r));
		}
		return rows;
	}

	private static <T> List<T> reversed(List<T> list) {
		List<T> r = new ArrayList<T>(list);
		Collections.reverse(r);
		return r;
	}

	// ---------- 用户 ----------

	private Reply login() {
		User u = model.userByAccount(s("account"));
		if (u == null || !u.password.equals(s("pwd"))) {
			return new Reply(200, JSON, Json.write(Json.obj("id", 0)));
		}
		List<Team> admin = model.teamsAdministeredBy(u.id);
		List<Team> member = model.teamsOf(u.id);
		int type = !admin.isEmpty() ? 1 : !model.activitiesAdministeredBy(u.id).isEmpty() ? 2 : 0;
		String teamid = !admin.isEmpty() ? String.valueOf(admin.get(0).id)
				: !member.isEmpty() ? String.valueOf(member.get(0).id) : "0";
		Reply r = new Reply(200, JSON, Json.write(Json.obj("id", u.id, "name", u.realName, "username", u.account,
				"type", type, "headpic", orEmpty(u.headpic), "phone", u.phone, "email", u.email, "full_address",
				u.address, "teamid", teamid)));
		r.session = Long.toHexString(new SecureRandom().nextLong())
				+ Long.toHexString(System.nanoTime());
		return r;
	}

	private Object register() {
		if (empty("account") || empty("pwd")) {
			return raw(true, "账号和密码不能为空");
		}
		if (model.userByAccount(s("account")) != null) {
			return raw(true, "该账号已被注册");
		}
		User u = new User();
		u.id = Model.newId(model.users);
		u.account = s("account");
		u.password = s("pwd");
		u.idcard = s("idcardno");
		u.realName = s("truename");
		u.email = s("email");
		u.phone = s("tel");
		u.address = s("address");
		u.sex = s("sex");
		u.politics = s("politicsStatus");
		u.headpic = "";
		u.created = Model.now();
		model.users.add(u);
		return raw(false, "注册成功");
	}

	private Object userById() {
		User u = model.user(s("id"));
		if (u == null) {
			return Json.obj("id", 0);
		}
		return Json.obj("id", u.id, "username", u.account, "name", u.realName, "headpic", orEmpty(u.headpic),
				"full_address", u.address, "phone", u.phone, "email", u.email);
	}

	private Object userByIdOld() {
		User u = model.user(s("id"));
		if (u == null) {
			return Json.obj("id", 0);
		}
		return userDetail(u);
	}

	private Object updateUser() {
		User u = model.user(s("id"));
		if (u == null) {
			return entity(0, "用户不存在");
		}
		if (s("phone") != null) {
			u.phone = s("phone");
		}
		if (s("email") != null) {
			u.email = s("email");
		}
		if (s("full_address") != null) {
			u.address = s("full_address");
		}
		return entity(u.id, "修改成功!");
	}

	private Object recruitUsers() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (User u : page(model.users)) {
			rows.add(Json.obj("id", u.id, "user_id", u.id, "name", u.realName, "username", u.account, "areaname",
					orEmpty(u.address), "servertime", Model.hoursText(u.hours)));
		}
		return listReply("userslist", rows);
	}

	// ---------- 团队 ----------

	private Object addTeam() {
		User creator = model.user(s("createby"));
		if (empty("name")) {
			return entity(0, "团队名称不能为空");
		}
		if (creator == null) {
			return entity(0, "创建人不存在");
		}
		if (model.teamByName(s("name").trim()) != null) {
			return entity(0, "该团队名称已被注册");
		}
		Team t = new Team();
		t.id = Model.newId(model.teams);
		t.name = s("name").trim();
		t.adminId = creator.id;
		t.members.add(creator.id);
		t.phone = s("phone");
		t.email = s("email");
		t.contact = s("contrant_name");
		t.address = s("address");
		t.intro = s("info");
		t.created = Model.now();
		model.teams.add(t);
		return Json.obj("id", t.id, "name", t.name, "message", "注册团队成功!");
	}

	private Object updateTeam() {
		Team t = model.team(s("id"));
		if (t == null) {
			return entity(0, "团队不存在");
		}
		if (s("contrant_name") != null) {
			t.contact = s("contrant_name");
		}
		if (s("email") != null) {
			t.email = s("email");
		}
		if (s("phone") != null) {
			t.phone = s("phone");
		}
		if (s("address") != null) {
			t.address = s("address");
		}
		return entity(t.id, "修改成功!");
	}

	private Object teamList() {
		return listReply("teamlist", teamRows(page(reversed(model.teams))));// 新注册的在前
	}

	private Object teamById() {
		Team t = model.team(s("id"));
		return t == null ? Json.obj() : teamRow(t);
	}

	private Object teamListByUser() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Team t : model.teamsOf(Model.toInt(s("userid")))) {
			rows.add(Json.obj("id", String.valueOf(t.id), "name", t.name));
		}
		return rows;
	}

	private Object mineTeams() {
		List<Team> mine = model.teamsOf(Model.toInt(s("userid")));
		return listReply("teamlist", teamRows(mine.subList(0, Math.min(PAGE_SIZE, mine.size()))));
	}

	private Object teamMembers() {
		Team t = model.team(s("orgid"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (t != null) {
			for (int id : t.members) {
				String name = realName(id);
				rows.add(Json.obj("id", id, "text", name, "vname", name, "name", name));
			}
		}
		return rows;
	}

	private Object joinTeam() {
		Team t = model.team(s("teamid"));
		User u = model.user(s("userid"));
		if (t == null) {
			return raw(true, "团队不存在");
		}
		if (u == null) {
			return raw(true, "用户不存在");
		}
		if (t.members.contains(u.id)) {
			return raw(true, "已是该团队成员");
		}
		for (TeamJoin j : model.teamJoins) {
			if (j.teamId == t.id && j.userId == u.id && "1".equals(j.status)) {
				return raw(true, "入队申请正在审核中");
			}
		}
		TeamJoin j = new TeamJoin();
		j.id = Model.newId(model.teamJoins);
		j.teamId = t.id;
		j.userId = u.id;
		j.time = Model.now();
		model.teamJoins.add(j);
		return raw(false, "申请已提交，等待审核");
	}

	private Object unauditTeamJoins() {
		int reviewer = Model.toInt(s("userid"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (TeamJoin j : model.teamJoins) {
			Team t = model.team(j.teamId);
			User u = model.user(j.userId);
			if ("1".equals(j.status) && t != null && t.adminId == reviewer && u != null) {
				rows.add(Json.obj("id", j.id, "user_id", u.id, "name", u.realName, "username", u.account,
						"teamname", t.name));
			}
		}
		return listReply("userslist", rows);
	}

	private Object teamJoinApplicant() {
		TeamJoin j = model.teamJoin(s("id"));
		User u = j == null ? null : model.user(j.userId);
		if (u == null) {
			return Json.obj("id", 0);
		}
		Map<String, Object> info = userDetail(u);
		info.put("teamname", teamName(j.teamId));// 申请加入的团队
		return info;
	}

	private Object reviewTeamJoin() {
		TeamJoin j = model.teamJoin(s("id"));
		if (j == null) {
			return raw(true, "申请记录不存在");
		}
		Team t = model.team(j.teamId);
		int reviewer = Model.toInt(s("reviewer"));
		if (t == null || t.adminId != reviewer) {
			return raw(true, "只有团队管理员才能审核");
		}
		if (!"1".equals(j.status)) {
			return raw(true, "该申请已审核过");
		}
		String st = s("status");
		if (!"2".equals(st) && !"3".equals(st)) {
			return raw(true, "请选择审核结果");
		}
		j.status = st;
		j.opinion = s("opinion");
		j.reviewerId = reviewer;
		if ("2".equals(st)) {
			t.members.add(j.userId);
		}
		return raw(false, "审核完成");
	}

	private Object topTeam() {
		List<Team> list = model.teamsByHours();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int k = 0; k < list.size() && k < 10; k++) {
			Team t = list.get(k);
			rows.add(Json.obj("id", String.valueOf(t.id), "name", t.name, "rk", String.valueOf(k + 1), "servetime",
					Model.hoursText(model.teamHours(t)), "href", HOST + "orgspace/teamPage?id=" + t.id));
		}
		return rows;
	}

	private Object teamRank() {
		List<Team> all = model.teamsByHours();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Team t : window(all)) {
			rows.add(Json.obj("id", String.valueOf(t.id), "teamid", String.valueOf(t.id), "name", t.name, "rk",
					String.valueOf(all.indexOf(t) + 1), "servetime", Model.hoursText(model.teamHours(t))));
		}
		return listReply("teamlist", rows);
	}

	// ---------- 招募 ----------

	private Object recruitList() {
		return listReply("teamlist", recruitRows(page(reversed(model.recruits))));
	}

	private Object recruitDetail() {
		Recruit r = model.recruit(s("id"));
		if (r == null) {
			return Json.obj();
		}
		Map<String, Object> row = recruitRow(r);
		row.put("condition", r.condition);
		row.put("info", r.info);
		return row;
	}

	/** 招募内容或团队简介含有服务意向中任一词语的招募 */
	private Object matchTeam() {
		List<String> words = new ArrayList<String>();
		if (!empty("service")) {
			for (String w : s("service").split("[,，、;；\\s]+")) {
				if (w.length() > 0) {
					words.add(w);
				}
			}
		}
		List<Recruit> found = new ArrayList<Recruit>();
		for (Recruit r : reversed(model.recruits)) {
			Team t = model.team(r.teamId);
			boolean hit = words.isEmpty();
			for (String w : words) {
				hit |= contains(r.title, w) || contains(r.condition, w) || contains(r.info, w)
						|| (t != null && contains(t.intro, w));
			}
			if (hit) {
				found.add(r);
			}
		}
		return listReply("teamlist", recruitRows(page(found)));
	}

	// ---------- 活动 ----------

	private Object addAction() {
		if (empty("name")) {
			return entity(0, "活动名称不能为空");
		}
		if (empty("orgid")) {
			return entity(0, "请选择主办团队");
		}
		Team t = model.team(s("orgid"));
		if (t == null) {
			return entity(0, "主办团队不存在");
		}
		User u = model.user(s("userid"));
		if (u == null) {
			return entity(0, "用户不存在");
		}
		Activity a = new Activity();
		a.id = Model.newId(model.activities);
		a.name = s("name").trim();
		a.type = s("activetype");
		a.area = s("area");
		a.address = s("address");
		a.start = s("starttime");
		a.end = s("endtime");
		a.linkman = s("linkman");
		a.phone = s("phone");
		a.content = s("content");
		a.personlimit = i("personlimit", 0);
		a.orgId = t.id;
		a.creatorId = u.id;
		a.admins.add(u.id);
		a.created = Model.now();
		model.activities.add(a);
		return Json.obj("id", a.id, "name", a.name, "message", "添加成功");
	}

	private Object saveIssue() {
		Activity a = model.activity(s("actid"));
		if (a == null) {
			return entity(0, "活动不存在");
		}
		User u = model.user(s("userid"));
		if (u == null || !(model.administers(u.id, a) || u.sysAdmin)) {
			return entity(0, "只有活动管理员才能发布活动");
		}
		if (a.released) {
			return entity(a.id, "活动已发布过");
		}
		a.released = true;
		a.issuetime = empty("issuetime") ? Model.today() : s("issuetime");
		if (!empty("isapp")) {
			a.isapp = s("isapp").trim();
		}
		a.attribute = empty("attribute") ? "2" : s("attribute").trim();
		a.joinorgids = s("joinorgids");
		if (!empty("innerusers")) {
			for (String id : s("innerusers").split(",")) {
				User inner = model.user(id);
				if (inner != null && !a.members.containsKey(inner.id)) {
					a.members.put(inner.id, a.orgId);
				}
			}
		}
		return entity(a.id, "活动发布成功");
	}

	private Object actionList() {
		List<Activity> found = new ArrayList<Activity>();
		for (Activity a : reversed(model.activities)) {
			if (a.released) {
				found.add(a);
			}
		}
		return listReply("actionslist", actionRows(page(found)));
	}

	private Object actionDetail() {
		Activity a = model.activity(s("id"));
		if (a == null) {
			return Json.obj("id", 0);
		}
		Team org = model.team(a.orgId);
		Map<String, Object> row = actionRow(a);
		row.putAll(Json.obj("linkman", a.linkman, "phone", a.phone, "email", org == null ? null : org.email,
				"content", a.content, "week", week(a), "attribute", a.attribute, "joinorgids",
				a.joinorgids == null ? "" : a.joinorgids, "orgnames", orgNames(a), "applytime", a.issuetime));
		return row;
	}

	private Object visitAction() {
		Activity a = model.activity(s("actid"));
		User u = model.user(s("userid"));
		Team t = model.team(s("teamid"));
		if (a == null || !a.released) {
			return raw(true, "活动不存在或尚未发布");
		}
		if (u == null) {
			return raw(true, "用户不存在");
		}
		if (t == null || !t.members.contains(u.id)) {
			return raw(true, "您不是该团队的成员");
		}
		if (a.members.containsKey(u.id)) {
			return raw(true, "您已参加此活动");
		}
		for (ActJoin j : model.actJoins) {
			if (j.actId == a.id && j.userId == u.id && "0".equals(j.status)) {
				return raw(true, "您的报名正在审核中");
			}
		}
		if (!"2".equals(a.attribute) && !allowedTeams(a).contains(t.id)) {
			return raw(true, "该团队不在此活动可参与的团队之列");
		}
		if (a.members.size() >= a.personlimit) {
			return raw(true, "此活动人数已满");
		}
		if ("0".equals(a.isapp)) {
			ActJoin j = new ActJoin();
			j.id = Model.newId(model.actJoins);
			j.actId = a.id;
			j.userId = u.id;
			j.teamId = t.id;
			j.time = Model.now();
			model.actJoins.add(j);
			return raw(false, "报名成功，等待审核");
		}
		a.members.put(u.id, t.id);
		return raw(false, "报名成功");
	}

	private Object actMembers() {
		Activity a = model.activity(s("actid"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (a != null) {
			for (Map.Entry<Integer, Integer> e : a.members.entrySet()) {
				String name = realName(e.getKey());
				rows.add(Json.obj("id", e.getKey(), "vname", name, "text", name, "name", name, "teamname",
						teamName(e.getValue())));
			}
		}
		return rows;
	}

	private Object setActAdmin() {
		Activity a = model.activity(s("actid"));
		if (a == null) {
			return entity(0, "活动不存在");
		}
		List<User> chosen = new ArrayList<User>();
		for (String id : orEmpty(s("userids")).split(",")) {
			User u = model.user(id);
			if (u != null) {
				chosen.add(u);
			}
		}
		if (chosen.isEmpty()) {
			return entity(0, "请选择管理员");
		}
		for (User u : chosen) {
			a.admins.add(u.id);
		}
		return entity(a.id, "添加成功!");
	}

	private Object actionsByUser() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Activity a : model.activitiesAdministeredBy(Model.toInt(s("userid")))) {
			rows.add(Json.obj("act_id", a.id, "act_name", a.name));
		}
		return rows;
	}

	private Object currentActive() {
		int uid = Model.toInt(s("userid"));
		List<Activity> found = new ArrayList<Activity>();
		for (Activity a : reversed(model.activities)) {
			if ("进行中".equals(status(a)) && (a.members.containsKey(uid) || model.administers(uid, a))) {
				found.add(a);
			}
		}
		return listReply("actionslist", actionRows(found));
	}

	private Object mineActions() {
		List<Activity> mine = reversed(model.activitiesJoinedBy(Model.toInt(s("userid"))));
		return listReply("actionslist", actionRows(mine.subList(0, Math.min(PAGE_SIZE, mine.size()))));
	}

	private Object reviewActionList() {
		User u = model.user(s("userid"));
		List<Activity> found = new ArrayList<Activity>();
		for (Activity a : reversed(model.activities)) {
			Team org = model.team(a.orgId);
			if (!a.released && u != null && (u.sysAdmin || (org != null && org.adminId == u.id))) {
				found.add(a);
			}
		}
		return listReply("actionslist", actionRows(page(found)));
	}

	private Object signIn() {
		Activity a = model.activity(s("actid"));
		User u = model.user(s("userid"));
		if (a == null) {
			return raw(true, "活动不存在");
		}
		if (!"进行中".equals(status(a))) {
			return raw(true, "活动不在进行中，不能签到");
		}
		if (u == null) {
			return raw(true, "用户不存在");
		}
		if (!a.members.containsKey(u.id)) {
			return raw(true, "该志愿者未参加此活动");
		}
		String today = Model.today();
		for (String[] s : a.signins) {
			if (s[0].equals(String.valueOf(u.id)) && s[1].equals(today)) {
				return raw(true, "今天已经签到过了");
			}
		}
		a.signins.add(new String[] { String.valueOf(u.id), today });
		return raw(false, "签到成功");
	}

	private Object integerRules() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Rule r : model.rules) {
			rows.add(Json.obj("id", r.id, "name", r.name, "val", r.val));
		}
		return rows;
	}

	private Object actMark() {
		Activity a = model.activity(s("actid"));
		int uid = Model.toInt(s("userid"));
		if (a == null) {
			return entity(0, "活动不存在");
		}
		if (!a.members.containsKey(uid)) {
			return entity(0, "只有活动成员才能评价");
		}
		if (empty("integral")) {
			return entity(0, "请选择评分");
		}
		Rule rule = null;
		for (Rule r : model.rules) {
			if (r.val.equals(s("integral").trim())) {
				rule = r;
			}
		}
		if (rule == null) {
			return entity(0, "评分不在规则之内");
		}
		if (a.marks.containsKey(uid)) {
			return entity(0, "您已评价过此活动");
		}
		a.marks.put(uid, rule.val);
		return entity(a.id, "评价成功!");
	}

	private Object addRecord() {
		Activity a = model.activity(s("actid"));
		User u = model.user(s("userid"));
		int recorder = Model.toInt(s("recorder"));
		if (a == null) {
			return entity(0, "活动不存在");
		}
		if (u == null || !a.members.containsKey(u.id)) {
			return entity(0, "该志愿者未参加此活动");
		}
		if (!model.administers(recorder, a)) {
			return entity(0, "只有活动管理员才能添加服务记录");
		}
		double hours;
		try {
			hours = Double.parseDouble(orEmpty(s("hours")).trim());
		} catch (NumberFormatException e) {
			hours = 0;
		}
		if (hours <= 0) {
			return entity(0, "服务时长应为正数");
		}
		Record r = new Record();
		r.id = Model.newId(model.records);
		r.actId = a.id;
		r.userId = u.id;
		r.recorderId = recorder;
		r.hours = hours;
		r.time = Model.now();
		model.records.add(r);
		u.hours += hours;
		return entity(r.id, "添加成功");
	}

	private Object unauditActJoins() {
		int reviewer = Model.toInt(s("userid"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (ActJoin j : model.actJoins) {
			Activity a = model.activity(String.valueOf(j.actId));
			User u = model.user(j.userId);
			if ("0".equals(j.status) && a != null && model.administers(reviewer, a) && u != null) {
				rows.add(Json.obj("id", j.id, "user_id", u.id, "name", u.realName, "username", u.account,
						"actname", a.name, "teamname", teamName(j.teamId)));
			}
		}
		return listReply("userslist", rows);
	}

	private Object actJoinApplicant() {
		ActJoin j = model.actJoin(s("id"));
		User u = j == null ? null : model.user(j.userId);
		if (u == null) {
			return Json.obj("id", 0);
		}
		Activity a = model.activity(String.valueOf(j.actId));
		Map<String, Object> info = userDetail(u);
		info.put("actname", a == null ? "" : a.name);// 报名的活动
		info.put("teamname", orEmpty(teamName(j.teamId)));// 报名所经的团队
		return info;
	}

	private Object reviewActJoin() {
		ActJoin j = model.actJoin(s("id"));
		if (j == null) {
			return raw(true, "报名记录不存在");
		}
		Activity a = model.activity(String.valueOf(j.actId));
		int reviewer = Model.toInt(s("reviewer"));
		if (a == null || !model.administers(reviewer, a)) {
			return raw(true, "只有活动管理员才能审核");
		}
		if (!"0".equals(j.status)) {
			return raw(true, "该报名已审核过");
		}
		String st = s("status");
		if (!"1".equals(st) && !"2".equals(st)) {
			return raw(true, "请选择审核结果");
		}
		if ("1".equals(st)) {
			if (a.members.size() >= a.personlimit) {
				return raw(true, "此活动人数已满");
			}
			a.members.put(j.userId, j.teamId);
		}
		j.status = st;
		j.opinion = s("opinion");
		j.reviewerId = reviewer;
		return raw(false, "审核完成");
	}

	// ---------- 排名 ----------

	private Object topPerson() {
		List<User> list = model.usersByHours();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int k = 0; k < list.size() && k < 10; k++) {
			Map<String, Object> row = userRank(list.get(k), k + 1);
			row.put("href", HOST + "personal/userPage?id=" + list.get(k).id);
			rows.add(row);
		}
		return rows;
	}

	private Object personRank() {
		List<User> all = model.usersByHours();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (User u : window(all)) {
			rows.add(userRank(u, all.indexOf(u) + 1));
		}
		return listReply("userslist", rows);
	}

	// ---------- 新闻 ----------

	/** 同类新闻，新的在前 */
	private List<News> newsOfType(int type) {
		List<News> list = new ArrayList<News>();
		for (News n : model.news) {
			if (n.type == type) {
				list.add(n);
			}
		}
		Collections.sort(list, new Comparator<News>() {
			public int compare(News x, News y) {
				int c = y.time.compareTo(x.time);
				return c != 0 ? c : y.id - x.id;
			}
		});
		return list;
	}

	private Object newsList() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (News n : window(newsOfType(i("type", 0)))) {
			rows.add(Json.obj("id", n.id, "title", n.title, "source", n.source));
		}
		return listReply("newslist", rows);
	}

	private static String html(String s) {
		return orEmpty(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	private static Reply htmlPage(int code, String title, String body) {
		return new Reply(code, HTML, "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + html(title)
				+ "</title></head><body>\n" + body + "\n</body></html>\n");
	}

	private Reply newsDetail() {
		News n = model.newsItem(s("id"));
		if (n == null) {
			return htmlPage(404, "新闻不存在", "<p>新闻不存在</p>");
		}
		return htmlPage(200, n.title, "<h1>" + html(n.title) + "</h1>\n<p>" + html(n.source) + " " + html(n.time)
				+ "</p>\n<p>" + html(n.body) + "</p>");
	}

	/** 优秀志愿者的页面 */
	private Reply userPage() {
		User u = model.user(s("id"));
		if (u == null) {
			return htmlPage(404, "志愿者不存在", "<p>志愿者不存在</p>");
		}
		return htmlPage(200, u.realName, "<h1>" + html(u.realName) + "</h1>\n<p>服务时长 " + html(Model.hoursText(u.hours))
				+ "</p>\n<p>排名 " + model.rankOf(u) + "</p>\n<p>所在团队 " + html(teamNames(u.id)) + "</p>\n<p>参加活动 "
				+ html(actNames(u.id)) + "</p>");
	}

	/** 优秀团队的页面 */
	private Reply teamPage() {
		Team t = model.team(s("id"));
		if (t == null) {
			return htmlPage(404, "团队不存在", "<p>团队不存在</p>");
		}
		return htmlPage(200, t.name, "<h1>" + html(t.name) + "</h1>\n<p>服务时长 " + html(Model.hoursText(model.teamHours(t)))
				+ "</p>\n<p>排名 " + model.rankOf(t) + "</p>\n<p>联系人 " + html(t.contact) + " " + html(t.phone)
				+ "</p>\n<p>地址 " + html(t.address) + "</p>\n<p>" + html(t.intro) + "</p>");
	}

	private Reply scoreDetail() {
		Order o = model.order(s("id"));
		if (o == null) {
			return htmlPage(404, "商品不存在", "<p>商品不存在</p>");
		}
		return htmlPage(200, o.goods, "<h1>" + html(o.goods) + "</h1>\n<p>" + html(o.goodstypelabel) + "</p>\n<p>所需积分 "
				+ html(o.point) + "</p>");
	}

	// ---------- 收藏、订单、版本 ----------

	private Object addFavorite() {
		User u = model.user(s("userid"));
		if (u == null) {
			return raw(true, "用户不存在");
		}
		if (empty("favid")) {
			return raw(true, "收藏对象不存在");
		}
		int type = i("type", 0);
		for (Favorite f : model.favorites) {
			if (f.userId == u.id && f.type == type && f.favid.equals(s("favid").trim())) {
				return raw(true, "已经收藏过了");
			}
		}
		Favorite f = new Favorite();
		f.id = Model.newId(model.favorites);
		f.userId = u.id;
		f.type = type;
		f.favid = s("favid").trim();
		f.title = s("title");
		f.url = s("url");
		model.favorites.add(f);
		return raw(false, "收藏成功!");
	}

	private Object favoriteList() {
		int uid = Model.toInt(s("userid"));
		List<Favorite> mine = new ArrayList<Favorite>();
		for (Favorite f : reversed(model.favorites)) {
			if (f.userId == uid) {
				mine.add(f);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Favorite f : page(mine)) {
			rows.add(Json.obj("id", f.id, "favid", f.favid, "type", f.type, "title", f.title));
		}
		return listReply("favoritelist", rows);
	}

	private Map<String, Object> orderRow(Order o) {
		return Json.obj("id", o.id, "orderid", o.orderid, "name", o.goods, "giftname", o.goods, "goodstype",
				o.goodstype, "goodstypelabel", o.goodstypelabel, "amount", o.amount, "point", o.point, "receiver",
				o.receiver, "phone", o.phone, "address", o.address, "ordertime", o.ordertime, "status", o.status,
				"expresscompany", o.expresscompany, "expressnumber", o.expressnumber);
	}

	private Object myOrders() {
		int uid = Model.toInt(s("userid"));
		List<Order> mine = new ArrayList<Order>();
		for (Order o : model.orders) {
			if (o.userId == uid) {
				mine.add(o);
			}
		}
		Collections.sort(mine, new Comparator<Order>() {
			public int compare(Order x, Order y) {
				return y.ordertime.compareTo(x.ordertime);
			}
		});
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Order o : page(mine)) {
			rows.add(orderRow(o));
		}
		return listReply("orderslist", rows);
	}

	/** 商品表：1、3为奖品表，2为免费表 */
	private static String goodsTable(Order o) {
		return "2".equals(o.goodstype) ? "goods_free" : "goods_prize";
	}

	private Object orderById() {
		Order o = model.order(s("id"));
		if (o == null || (!empty("table") && !s("table").trim().equals(goodsTable(o)))) {
			return Json.obj("id", 0);
		}
		return orderRow(o);
	}

	private Object appVersion() {
		return Json.obj("id", model.versionCode, "name", model.versionName, "val", model.versionUrl);
	}
}
