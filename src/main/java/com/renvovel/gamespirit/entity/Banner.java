/*
 * Plain data holder with one getter and setter per field; Serializable, so it can travel as an
 * intent extra.
 */
package com.renvovel.gamespirit.entity;

import java.io.Serializable;

/**
 * One row of the banner table. type: "1" eval article, "2" community post, "3" URL.
 */
public class Banner implements Serializable {
	/**
	 * Integer so it can be null; SimpleDao adds id to an insert only when it is set.
	 */
	private Integer id;
	/**
	 * SimpleDao's find, upDate and remove match rows on this column.
	 */
	private String mk;
	private String title;
	private String thumb;
	private String type;
	private String typetitle;
	/**
	 * Stored as text like every field but id.
	 */
	private String url;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypetitle() {
		return typetitle;
	}

	public void setTypetitle(String typetitle) {
		this.typetitle = typetitle;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
