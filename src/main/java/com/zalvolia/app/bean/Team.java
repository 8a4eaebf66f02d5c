/*
 * Holds one team record from the server, with every field kept as a string, ids, counts and times
 * included, so callers parse values themselves. The class has no setters and no constructor, so
 * its fields are only filled by reflection, such as Java deserialization or a JSON mapper matching
 * field names. Renaming a field therefore changes which incoming value it receives.
 */
package com.zalvolia.app.bean;

import java.io.Serializable;

//团队

public class Team implements Serializable {
	/**
	 * id and teamid are two independent string fields; one does not mirror the other.
	 */
	private String id;
	private String teamid;
	private String name;
	private String teamtitle;
	private String admin;
	private String adminname;
	private String contrant_name;
	private String phone;
	private String email;
	private String address;
	private String areaname;
	/**
	 * All times here are unparsed strings in whatever format the server sends.
	 */
	private String createtime;
	private String info;
	private String condition;
	private String starttime;
	private String endtime;
	/**
	 * recruitnum is text, so it must be parsed before any arithmetic.
	 */
	private String recruitnum;
	private String teampic;
	private String href;
	private String rk;
	private String servetime;

	public String getId() {
		return id;
	}

	public String getTeamid() {
		return teamid;
	}

	public String getName() {
		return name;
	}

	public String getTeamtitle() {
		return teamtitle;
	}

	public String getAdmin() {
		return admin;
	}

	public String getAdminname() {
		return adminname;
	}

	public String getContrant_name() {
		return contrant_name;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getAddress() {
		return address;
	}

	public String getAreaname() {
		return areaname;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getInfo() {
		return info;
	}

	public String getCondition() {
		return condition;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getRecruitnum() {
		return recruitnum;
	}

	public String getTeampic() {
		return teampic;
	}

	public String getHref() {
		return href;
	}

	public String getRk() {
		return rk;
	}

	public String getServetime() {
		return servetime;
	}
}
