// The stand-in for the app's real server, which cannot be had here: its in-memory data, loaded from seed.txt.
package com.zalvolia.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 内存中的数据：用户、团队、活动、申请记录、收藏、订单、新闻、招募、评分规则、版本。
 * 只有应用不会创建的数据及其所属团队来自种子文件。
 */
final class Model {

	/** 志愿者 */
	static final class User {
		int id;
		String account, password, realName, idcard, phone, email, address, sex, politics, headpic, created;
		double hours;
		boolean sysAdmin;// 种子中的管理员
	}

	/** 团队 */
	static final class Team {
		int id;
		String name, contact, phone, email, address, intro, created;
		int adminId;
		final Set<Integer> members = new LinkedHashSet<Integer>();
	}

	/** 入队申请，status 1待审核 2通过 3不通过 */
	static final class TeamJoin {
		int id, teamId, userId, reviewerId;
		String status = "1", opinion, time;
	}

	/** 活动 */
	static final class Activity {
		int id, personlimit, orgId, creatorId;
		String name, type, area, address, start, end, linkman, phone, content, created;
		String isapp = "1";// "0"报名需要审核
		boolean released;
		String issuetime, attribute, joinorgids;
		final Set<Integer> admins = new LinkedHashSet<Integer>();
		final Map<Integer, Integer> members = new LinkedHashMap<Integer, Integer>();// 成员 -> 所经团队
		final Map<Integer, String> marks = new LinkedHashMap<Integer, String>();// 成员 -> 评分
		final List<String[]> signins = new ArrayList<String[]>();// {成员编号, 日期}
	}

	/** 活动报名，status 0待审核 1通过 2不通过 */
	static final class ActJoin {
		int id, actId, userId, teamId, reviewerId;
		String status = "0", opinion, time;
	}

	/** 服务时长记录 */
	static final class Record {
		int id, actId, userId, recorderId;
		double hours;
		String time;
	}

	static final class News {
		int id, type;
		String time, source, title, body;
	}

	static final class Order {
		int id, userId;
		String orderid, goods, goodstype, goodstypelabel, amount, point, receiver, phone, address, ordertime, status,
				expresscompany, expressnumber;
	}

	static final class Recruit {
		int id, teamId;
		String title, start, end, recruitnum, condition, info;
	}

	static final class Favorite {
		int id, userId, type;
		String favid, title, url;
	}

	static final class Rule {
		int id;
		String name, val;
	}

	final List<User> users = new ArrayList<User>();
	final List<Team> teams = new ArrayList<Team>();
	final List<TeamJoin> teamJoins = new ArrayList<TeamJoin>();
	final List<Activity> activities = new ArrayList<Activity>();
	final List<ActJoin> actJoins = new ArrayList<ActJoin>();
	final List<Record> records = new ArrayList<Record>();
	final List<News> news = new ArrayList<News>();
	final List<Order> orders = new ArrayList<Order>();
	final List<Recruit> recruits = new ArrayList<Recruit>();
	final List<Favorite> favorites = new ArrayList<Favorite>();
	final List<Rule> rules = new ArrayList<Rule>();
	int versionCode;
	String versionName, versionUrl;

	/** 新记录的编号：每类记录各自从1编起(记录不会删除) */
	static int newId(List<?> list) {
		return list.size() + 1;
	}

	// ---------- 种子 ----------

	/** 从类路径的 /seed.txt 读入种子，找不到时读工作目录下的 stubs/seed.txt */
	static Model load() {
		Model m = new Model();
		try {
			InputStream in = Model.class.getResourceAsStream("/seed.txt");
			if (in == null) {
				in = new FileInputStream(new File("stubs", "seed.txt"));
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				for (String line; (line = r.readLine()) != null;) {
					line = line.trim();
					if (line.length() > 0 && !line.startsWith("#")) {
						m.seed(line.split("\\|", -1));
					}
				}
			} finally {
				r.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("种子文件读取失败", e);
		}
		return m;
	}

	private static String f(String[] a, int i) {
		return i < a.length && a[i].trim().length() > 0 ? a[i].trim() : null;
	}

	private void seed(String[] a) {
		String kind = a[0].trim();
		if (kind.equals("admin")) {
			User u = new User();
			u.id = newId(users);
			u.account = f(a, 1);
			u.password = f(a, 2);
			u.realName = f(a, 3);
			u.idcard = f(a, 4);
			u.sex = f(a, 5);
			u.politics = f(a, 6);
			u.phone = f(a, 7);
			u.email = f(a, 8);
			u.address = f(a, 9);
			u.created = f(a, 10);
			u.headpic = "";
			u.sysAdmin = true;
			users.add(u);
		} else if (kind.equals("team")) {
			Team t = new Team();
			t.id = newId(teams);
			t.name = f(a, 1);
			t.adminId = userByAccount(f(a, 2)).id;
			t.members.add(t.adminId);
			t.contact = f(a, 3);
			t.phone = f(a, 4);
			t.email = f(a, 5);
			t.address = f(a, 6);
			t.intro = f(a, 7);
			t.created = f(a, 8);
			teams.add(t);
		} else if (kind.equals("recruit")) {
			Recruit r = new Recruit();
			r.id = newId(recruits);
			r.teamId = teamByName(f(a, 1)).id;
			r.title = f(a, 2);
			r.start = f(a, 3);
			r.end = f(a, 4);
			r.recruitnum = f(a, 5);
			r.condition = f(a, 6);
			r.info = f(a, 7);
			recruits.add(r);
		} else if (kind.equals("activity")) {// 已发布、所有团队可参加、由主办团队管理员创建
			Activity x = new Activity();
			x.id = newId(activities);
			x.name = f(a, 1);
			Team org = teamByName(f(a, 2));
			x.orgId = org.id;
			x.creatorId = org.adminId;
			x.type = f(a, 3);
			x.area = f(a, 4);
			x.address = f(a, 5);
			x.start = f(a, 6);
			x.end = f(a, 7);
			x.personlimit = Integer.parseInt(f(a, 8));
			x.linkman = f(a, 9);
			x.phone = f(a, 10);
			x.content = f(a, 11);
			x.isapp = f(a, 12);
			x.released = true;
			x.attribute = "2";
			activities.add(x);
		} else if (kind.equals("news")) {
			News n = new News();
			n.id = newId(news);
			n.type = Integer.parseInt(f(a, 1));
			n.time = f(a, 2);
			n.source = f(a, 3);
			n.title = f(a, 4);
			n.body = f(a, 5);
			news.add(n);
		} else if (kind.equals("order")) {
			Order o = new Order();
			o.id = newId(orders);
			o.userId = userByAccount(f(a, 1)).id;
			o.orderid = f(a, 2);
			o.goods = f(a, 3);
			o.goodstype = f(a, 4);
			o.goodstypelabel = f(a, 5);
			o.amount = f(a, 6);
			o.point = f(a, 7);
			o.receiver = f(a, 8);
			o.phone = f(a, 9);
			o.address = f(a, 10);
			o.ordertime = f(a, 11);
			o.status = f(a, 12);
			o.expresscompany = f(a, 13);
			o.expressnumber = f(a, 14);
			orders.add(o);
		} else if (kind.equals("rule")) {
			Rule r = new Rule();
			r.id = newId(rules);
			r.name = f(a, 1);
			r.val = f(a, 2);
			rules.add(r);
		} else if (kind.equals("version")) {
			versionCode = Integer.parseInt(f(a, 1));
			versionName = f(a, 2);
			versionUrl = f(a, 3);
		} else {
			throw new IllegalStateException("种子中未知的记录类型: " + kind);
		}
	}

	// ---------- 查找 ----------

	static int toInt(String s) {
		try {
			return s == null ? 0 : (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	User user(String id) {
		return user(toInt(id));
	}

	User user(int id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	User userByAccount(String account) {
		for (User u : users) {
			if (u.account.equals(account)) {
				return u;
			}
		}
		return null;
	}

	Team team(String id) {
		return team(toInt(id));
	}

	Team team(int id) {
		for (Team t : teams) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	Team teamByName(String name) {
		for (Team t : teams) {
			if (t.name.equals(name)) {
				return t;
			}
		}
		return null;
	}

	Activity activity(String id) {
		int n = toInt(id);
		for (Activity a : activities) {
			if (a.id == n) {
				return a;
			}
		}
		return null;
	}

	TeamJoin teamJoin(String id) {
		int n = toInt(id);
		for (TeamJoin j : teamJoins) {
			if (j.id == n) {
				return j;
			}
		}
		return null;
	}

	ActJoin actJoin(String id) {
		int n = toInt(id);
		for (ActJoin j : actJoins) {
			if (j.id == n) {
				return j;
			}
		}
		return null;
	}

	News newsItem(String id) {
		int n = toInt(id);
		for (News x : news) {
			if (x.id == n) {
				return x;
			}
		}
		return null;
	}

	Recruit recruit(String id) {
		int n = toInt(id);
		for (Recruit r : recruits) {
			if (r.id == n) {
				return r;
			}
		}
		return null;
	}

	/** 按订单号查找，也接受订单的编号 */
	Order order(String id) {
		if (id == null) {
			return null;
		}
		for (Order o : orders) {
			if (id.trim().equals(o.orderid) || String.valueOf(o.id).equals(id.trim())) {
				return o;
			}
		}
		return null;
	}

	/** 用户所在的团队 */
	List<Team> teamsOf(int userId) {
		List<Team> list = new ArrayList<Team>();
		for (Team t : teams) {
			if (t.members.contains(userId)) {
				list.add(t);
			}
		}
		return list;
	}

	/** 用户管理的团队 */
	List<Team> teamsAdministeredBy(int userId) {
		List<Team> list = new ArrayList<Team>();
		for (Team t : teams) {
			if (t.adminId == userId) {
				list.add(t);
			}
		}
		return list;
	}

	/** 活动的管理者：创建人、主办团队的管理员、设定的活动管理员 */
	boolean administers(int userId, Activity a) {
		Team org = team(a.orgId);
		return a.creatorId == userId || a.admins.contains(userId) || (org != null && org.adminId == userId);
	}

	List<Activity> activitiesAdministeredBy(int userId) {
		List<Activity> list = new ArrayList<Activity>();
		for (Activity a : activities) {
			if (administers(userId, a)) {
				list.add(a);
			}
		}
		return list;
	}

	/** 用户参加的活动 */
	List<Activity> activitiesJoinedBy(int userId) {
		List<Activity> list = new ArrayList<Activity>();
		for (Activity a : activities) {
			if (a.members.containsKey(userId)) {
				list.add(a);
			}
		}
		return list;
	}

	// ---------- 排名 ----------

	/** 按服务时长从多到少，时长相同按编号 */
	List<User> usersByHours() {
		List<User> list = new ArrayList<User>(users);
		Collections.sort(list, new Comparator<User>() {
			public int compare(User x, User y) {
				int c = Double.compare(y.hours, x.hours);
				return c != 0 ? c : x.id - y.id;
			}
		});
		return list;
	}

	int rankOf(User u) {
		return usersByHours().indexOf(u) + 1;
	}

	/** 团队成员服务时长之和 */
	double teamHours(Team t) {
		double sum = 0;
		for (int id : t.members) {
			User u = user(id);
			if (u != null) {
				sum += u.hours;
			}
		}
		return sum;
	}

	List<Team> teamsByHours() {
		List<Team> list = new ArrayList<Team>(teams);
		Collections.sort(list, new Comparator<Team>() {
			public int compare(Team x, Team y) {
				int c = Double.compare(teamHours(y), teamHours(x));
				return c != 0 ? c : x.id - y.id;
			}
		});
		return list;
	}

	int rankOf(Team t) {
		return teamsByHours().indexOf(t) + 1;
	}

	// ---------- 时间 ----------

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** 解析 yyyy-MM-dd[ HH:mm[:ss]]，不能解析时为null */
	static Date parseTime(String s) {
		if (s == null) {
			return null;
		}
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String p : patterns) {
			SimpleDateFormat f = new SimpleDateFormat(p);
			f.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = f.parse(s.trim(), pos);
			if (d != null && pos.getIndex() == s.trim().length()) {
				return d;
			}
		}
		return null;
	}

	/** 时长写成文本：整数不带小数 */
	static String hoursText(double h) {
		return BigDecimal.valueOf(h).stripTrailingZeros().toPlainString();
	}
}
