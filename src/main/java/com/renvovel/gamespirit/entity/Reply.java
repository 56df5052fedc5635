/*
 * Serializable holder for one reply. It keeps the reply's id, username, originalauthor, inputtime
 * and content, all as Strings, with a plain getter and setter for each; nothing is parsed or
 * checked.
 */
package com.renvovel.gamespirit.entity;

import java.io.Serializable;

/**
 * One reply to a comment floor (not stored).
 */
public class Reply implements Serializable {
	private String id;
	private String username;
	private String originalauthor;
	/**
	 * A String like the others, so this class applies no time format; the code that fills it
	 * decides the format.
	 */
	private String inputtime;
	private String content;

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

	public String getOriginalauthor() {
		return originalauthor;
	}

	public void setOriginalauthor(String originalauthor) {
		this.originalauthor = originalauthor;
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

}
