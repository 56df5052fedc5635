package com.renvovel.gamespirit.entity;

import java.io.Serializable;

/**
 * A group heading in the gift list (not stored).
 */
public class GroupTitle implements Serializable {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
