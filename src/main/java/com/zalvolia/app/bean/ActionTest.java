/*
 * A serializable data holder for one activity record: every field is a plain private value reached
 * only through a getter and setter, with no validation, conversion or derived state. Nearly
 * everything, including times, counts, flags and ids such as orgid, is kept as a String and passed
 * through exactly as received. Only id, activeid and personlimit are ints, so they read 0 until
 * set. The four overridden accessors for id and name read and write this class's own fields, so
 * calls made through an Entity reference reach these values.
 */
package com.zalvolia.app.bean;

import java.io.Serializable;

//活动列表类

public class ActionTest extends Entity implements Serializable {
	/**
	 * Backs the overridden getId and setId; as an int it reads 0 on a fresh instance, so an
	 * unassigned id and a real id of 0 look the same.
	 */
	private int id;
	/**
	 * Backs the overridden getName and setName, which is a separate field from activename; setting
	 * one never changes the other.
	 */
	private String name;
	private String activename;
	private String status;
	/**
	 * Kept as raw text with no parsing or format check, so comparing two dates here means
	 * comparing strings, not points in time.
	 */
	private String createdate;
	/**
	 * A second int id that sits beside id; nothing in this class ties the two together, and it
	 * also defaults to 0.
	 */
	private int activeid;
	/**
	 * Held as a String rather than a number, so no count arithmetic or comparison with personlimit
	 * is possible without parsing it first.
	 */
	private String joinnumbers;
	private String serviceobj;
	private String applyidea;
	private String area;
	private String attribute;
	private String innerprompt;
	private String activetype;
	private String coord;
	/**
	 * A flag kept as free text; the class accepts any value, including null, without checking it.
	 */
	private String isapp;
	private String orgnames;
	private String joinorgids;
	
	

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getActivename() {
		return activename;
	}

	public void setActivename(String activename) {
		this.activename = activename;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public int getActiveid() {
		return activeid;
	}

	public void setActiveid(int activeid) {
		this.activeid = activeid;
	}

	public String getJoinnumbers() {
		return joinnumbers;
	}

	public void setJoinnumbers(String joinnumbers) {
		this.joinnumbers = joinnumbers;
	}

	public String getServiceobj() {
		return serviceobj;
	}

	public void setServiceobj(String serviceobj) {
		this.serviceobj = serviceobj;
	}

	public String getApplyidea() {
		return applyidea;
	}

	public String getInnerprompt() {
		return innerprompt;
	}

	public void setInnerprompt(String innerprompt) {
		this.innerprompt = innerprompt;
	}

	public String getActivetype() {
		return activetype;
	}

	public void setActivetype(String activetype) {
		this.activetype = activetype;
	}

	public String getCoord() {
		return coord;
	}

	public void setCoord(String coord) {
		this.coord = coord;
	}

	
	public void setApplyidea(String applyidea) {
		this.applyidea = applyidea;
	}

	public String getIsapp() {
		return isapp;
	}

	public void setIsapp(String isapp) {
		this.isapp = isapp;
	}

	public String getOrgnames() {
		return orgnames;
	}

	public void setOrgnames(String orgnames) {
		this.orgnames = orgnames;
	}


	public String getJoinorgids() {
		return joinorgids;
	}

	public void setJoinorgids(String joinorgids) {
		this.joinorgids = joinorgids;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * These fields are declared after the methods, but Java places no order on members, so they
	 * are ordinary instance fields like those above.
	 */
	private String actendtime;
	private String actstarttime;
	private String address;
	private String condition;
	private String content;
	private String email;
	private String endtime;
	private String linkman;
	private String orgid;
	private String orgid2;
	private String orgname;
	private String phone;
	private String safeguard;
	private String starttime;
	private String week;
	/**
	 * Unlike most fields this is an int; setPersonlimit stores any value, negatives included, and
	 * an unset limit reads 0.
	 */
	private int personlimit;
	private String applytime;
	private String rn;
	private String type;

	public String getActendtime() {
		return actendtime;
	}

	public void setActendtime(String actendtime) {
		this.actendtime = actendtime;
	}

	public String getActstarttime() {
		return actstarttime;
	}

	public void setActstarttime(String actstarttime) {
		this.actstarttime = actstarttime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getOrgid2() {
		return orgid2;
	}

	public void setOrgid2(String orgid2) {
		this.orgid2 = orgid2;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSafeguard() {
		return safeguard;
	}

	public void setSafeguard(String safeguard) {
		this.safeguard = safeguard;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public int getPersonlimit() {
		return personlimit;
	}

	public void setPersonlimit(int personlimit) {
		this.personlimit = personlimit;
	}

	public String getApplytime() {
		return applytime;
	}

	public void setApplytime(String applytime) {
		this.applytime = applytime;
	}

	public String getRn() {
		return rn;
	}

	public void setRn(String rn) {
		this.rn = rn;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	/**
	 * Overrides the Entity accessor so the value comes from this class's own name field.
	 */
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Overrides the Entity accessor so the id returned is this class's own int field, 0 until
	 * setId is called.
	 */
	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}
}
