/*
 * Plain data holder with one getter and setter per field. Serializing a Discuss also serializes
 * replyList, so the list's class and each Reply must be serializable too, or writing it throws
 * NotSerializableException.
 */
package com.renvovel.gamespirit.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One comment floor (not stored); replyList holds the replies to it.
 */
public class Discuss implements Serializable {
	/**
	 * A String, unlike the Integer id of the table entities.
	 */
	private String id;
	private String username;
	private String inputtime;
	private String content;
	private String floorNum;
	private String pictureurl;
	private String imglst;
	/**
	 * May be null until set; the getter returns the stored list itself, not a copy.
	 */
	private List<Reply> replyList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getInputtime() {
		return inputtime;
	}

	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFloorNum() {
		return floorNum;
	}

	public void setFloorNum(String floorNum) {
		this.floorNum = floorNum;
	}

	public String getPictureurl() {
		return pictureurl;
	}

	public void setPictureurl(String pictureurl) {
		this.pictureurl = pictureurl;
	}

	public String getImglst() {
		return imglst;
	}

	public void setImglst(String imglst) {
		this.imglst = imglst;
	}

	public List<Reply> getReplyList() {
		return replyList;
	}

	public void setReplyList(List<Reply> replyList) {
		this.replyList = replyList;
	}

}
