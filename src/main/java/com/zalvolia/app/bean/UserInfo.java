/*
 * Holds one user's profile as sent by the server: id, user_id, type and gender are ints, and
 * everything else is a string. Only some fields have setters (id, name, username, type, head
 * picture, phone, email, address, team id), so the others can only be filled by reflection, such
 * as deserialization. UIHelper.showUserInfo copies email, phone and full address into the profile
 * edit screen, and the service record screen lists members by vname and submits their id.
 */
package com.zalvolia.app.bean;

import java.io.Serializable;

//用户信息

public class UserInfo implements Serializable {
	/**
	 * id and user_id are separate values; RecordActivitesActivity sends getId, not getUser_id, as
	 * the member id.
	 */
	private int id;
	private int user_id;
	private String name;
	private String username;
	/**
	 * vname is the label that the service record screen shows in its member spinner.
	 */
	private String vname;
	private String text;
	private int type;
	private int gender;
	private String headpic;
	private String phone;
	private String email;
	/**
	 * full_address is passed to the edit screen under the extra key address.
	 */
	private String full_address;
	private String areaname;
	private String createtime;
	private String actname;
	private String teamname;
	private String teamid;
	/**
	 * servertime and servetime are two independent fields with near-identical names; setting one
	 * never changes the other.
	 */
	private String servertime;
	private String servetime;
	private String rk;
	private String href;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getVname() {
		return vname;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGender() {
		return gender;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFull_address() {
		return full_address;
	}

	public void setFull_address(String full_address) {
		this.full_address = full_address;
	}

	public String getAreaname() {
		return areaname;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getActname() {
		return actname;
	}

	public String getTeamname() {
		return teamname;
	}

	public String getTeamid() {
		return teamid;
	}

	public void setTeamid(String teamid) {
		this.teamid = teamid;
	}

	public String getServertime() {
		return servertime;
	}

	public String getServetime() {
		return servetime;
	}

	public String getRk() {
		return rk;
	}

	public String getHref() {
		return href;
	}
}
