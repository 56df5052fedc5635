/*
 * Serializable holder for one search-table row: an Integer id, the searched content and a
 * searchtime String in whatever format the caller stores.
 */
package com.renvovel.gamespirit.entity;

import java.io.Serializable;

/**
 * One row of the search table.
 */
public class Search implements Serializable {
	private Integer id;
	private String content;
	private String searchtime;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSearchtime() {
		return searchtime;
	}

	public void setSearchtime(String searchtime) {
		this.searchtime = searchtime;
	}

}
