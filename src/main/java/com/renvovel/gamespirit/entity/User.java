/*
 * Serializable holder for one user-table row. It keeps the local Integer id, the server id in mk,
 * and the account, profile, contact, location, time, status, version and photo fields. Each field
 * has a plain getter and setter, and nothing is computed, parsed or checked here.
 * CommunityFragment uses the presence of a stored User as the sign that someone is logged in.
 */
package com.renvovel.gamespirit.entity;

import java.io.Serializable;

/**
 * One row of the user table; mk is the server user id.
 */
public class User implements Serializable {
	/**
	 * Integer rather than int, so a User built in memory has a null id until one is set.
	 */
	private Integer id;
	private String mk;
	private String username;
	/**
	 * Type, permission, status, time and version values are all Strings, so no range or format is
	 * enforced by this class; readers and writers must agree on the encoding.
	 */
	private String usertype;
	private String nickname;
	private String password;
	private String sex;
	private String permissionid;
	private String email;
	private String mobile;
	private String proname;
	private String cityname;
	private String registertime;
	private String validatestatus;
	private String logintime;
	private String version;
	private String photo;
	/**
	 * Kept apart from photo, so two different image references can be held for the same user; the
	 * getters return whichever String was set, and null if none was.
	 */
	private String localPhoto;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getMk() {
		return mk;
	}

	public void setMk(String mk) {
		this.mk = mk;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPermissionid() {
		return permissionid;
	}

	public void setPermissionid(String permissionid) {
		this.permissionid = permissionid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProname() {
		return proname;
	}

	public void setProname(String proname) {
		this.proname = proname;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getRegistertime() {
		return registertime;
	}

	public void setRegistertime(String registertime) {
		this.registertime = registertime;
	}

	public String getValidatestatus() {
		return validatestatus;
	}

	public void setValidatestatus(String validatestatus) {
		this.validatestatus = validatestatus;
	}

	public String getLogintime() {
		return logintime;
	}

	public void setLogintime(String logintime) {
		this.logintime = logintime;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getLocalPhoto() {
		return localPhoto;
	}

	public void setLocalPhoto(String localPhoto) {
		this.localPhoto = localPhoto;
	}

}
