/*
 * Plain data holder with one getter and setter per field; Serializable, so it can be passed as an
 * intent extra.
 */
package com.renvovel.gamespirit.entity;

import java.io.Serializable;

/**
 * One row of the communion table (a community post in a list).
 */
public class Communion implements Serializable {
	/**
	 * Integer so it can be null; SimpleDao's query sets it to null for SQL NULL and leaves a null
	 * id out of inserts.
	 */
	private Integer id;
	/**
	 * SimpleDao's find, upDate and remove select rows by this value.
	 */
	private String mk;
	private String gamedd;
	private String userpicture;
	private String nickname;
	/**
	 * Every field from here on is a String, so counts such as replycount are text and must be
	 * parsed before any arithmetic.
	 */
	private String top;
	private String updatetime;
	private String replycount;
	private String title;
	private String intro;
	private String type;
	/**
	 * Kept as one string.
	 */
	private String imglist;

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

	public String getGamedd() {
		return gamedd;
	}

	public void setGamedd(String gamedd) {
		this.gamedd = gamedd;
	}

	public String getUserpicture() {
		return userpicture;
	}

	public void setUserpicture(String userpicture) {
		this.userpicture = userpicture;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getReplycount() {
		return replycount;
	}

	public void setReplycount(String replycount) {
		this.replycount = replycount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImglist() {
		return imglist;
	}

	public void setImglist(String imglist) {
		this.imglist = imglist;
	}

}
