/*
 * Plain data holder with one getter and setter per field; Serializable, so it can be passed as an
 * intent extra.
 */
package com.renvovel.gamespirit.entity;

import java.io.Serializable;

/**
 * One row of the gift table; totle and sendcount are integer strings.
 */
public class Gift implements Serializable {
	/**
	 * Integer so it can be null; SimpleDao's query sets it to null for SQL NULL and leaves a null
	 * id out of inserts.
	 */
	private Integer id;
	/**
	 * SimpleDao's find, upDate and remove select rows by this value.
	 */
	private String mk;
	private String iconurl;
	private String type;
	private String title;
	private String gametitle;
	private String content;
	/**
	 * Text, so a value such as "50" must go through Integer.parseInt before it is compared with
	 * sendcount.
	 */
	private String totle;
	private String sendcount;
	private String updatetime;
	private String status;
	private String explain;
	private String remark;
	/**
	 * Kept as text, so ordering by it is string ordering, not by time.
	 */
	private String endtime;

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

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGametitle() {
		return gametitle;
	}

	public void setGametitle(String gametitle) {
		this.gametitle = gametitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTotle() {
		return totle;
	}

	public void setTotle(String totle) {
		this.totle = totle;
	}

	public String getSendcount() {
		return sendcount;
	}

	public void setSendcount(String sendcount) {
		this.sendcount = sendcount;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

}
