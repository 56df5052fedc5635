/*
 * Plain data holder with one getter and setter per field; Serializable, so GameDataActivity can
 * receive a map of them as an intent extra.
 */
package com.renvovel.gamespirit.entity;

import java.io.Serializable;

/**
 * One row of the gameeval table; also carries search hits, data categories, favourites and replies.
 */
public class GameEval implements Serializable {
	/**
	 * Integer so it can be null; SimpleDao's query sets it to null for SQL NULL and leaves a null
	 * id out of inserts.
	 */
	private Integer id;
	/**
	 * GameDataActivity fills only this field, from datatype_id, when the first category is missing
	 * from the map, leaving every other field null.
	 */
	private String mk;
	private String top;
	private String username;
	private String content;
	/**
	 * GameDataActivity uses it as the category's tab label; a null title shows no text.
	 */
	private String title;
	private String thumb;
	private String type;
	private String description;
	private String publishtime;
	/**
	 * A count kept as text, like testgrade; it must be parsed before any arithmetic.
	 */
	private String replycount;
	private String testgrade;
	private String recommend;
	private String articletype;
	private String author;
	private String updatetime;
	/**
	 * Every field but id is a String, which is all SimpleDao's query fills besides Integer.
	 */
	private String ifsubscribe;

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

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPublishtime() {
		return publishtime;
	}

	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}

	public String getReplycount() {
		return replycount;
	}

	public void setReplycount(String replycount) {
		this.replycount = replycount;
	}

	public String getTestgrade() {
		return testgrade;
	}

	public void setTestgrade(String testgrade) {
		this.testgrade = testgrade;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getArticletype() {
		return articletype;
	}

	public void setArticletype(String articletype) {
		this.articletype = articletype;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getIfsubscribe() {
		return ifsubscribe;
	}

	public void setIfsubscribe(String ifsubscribe) {
		this.ifsubscribe = ifsubscribe;
	}

}
