/*
 * Serializable row object for the block table defined in DatabaseConfig, with one private field
 * per column and a plain getter and setter for each.
 */
package com.renvovel.gamespirit.entity;

import java.io.Serializable;

public class Block implements Serializable {
	/**
	 * Boxed Integer, so it can stay null for a block that has not been stored yet.
	 */
	private Integer id;
	private String mk;
	private String hometype;
	private String type;
	private String blogdd;
	private String imgurl;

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

	public String getHometype() {
		return hometype;
	}

	public void setHometype(String hometype) {
		this.hometype = hometype;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBlogdd() {
		return blogdd;
	}

	public void setBlogdd(String blogdd) {
		this.blogdd = blogdd;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

}
