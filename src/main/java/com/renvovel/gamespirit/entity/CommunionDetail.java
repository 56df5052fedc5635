/*
 * Plain data holder with one getter and setter per field; every field is a String. Serializable,
 * so it can be passed as an intent extra.
 */
package com.renvovel.gamespirit.entity;

import java.io.Serializable;

/**
 * A community post with its counts, as the post detail shows it (not stored).
 */
public class CommunionDetail implements Serializable {
	/**
	 * A String here, unlike the Integer id of the table entities; SimpleDao fills only Integer
	 * fields from an INTEGER column when it reads one.
	 */
	private String id;
	private String title;
	private String author_id;
	private String author;
	private String pictureurl;
	private String updatetime;
	private String content;
	/**
	 * Counts are held as text: a value such as "12" has to be parsed before it is compared or
	 * added to.
	 */
	private String replycount;
	private String praisecount;
	private String recommend;
	private String game_id;
	/**
	 * Kept as text, as are ifpraise, top and recommend below.
	 */
	private String favorite;
	private String ifpraise;
	private String top;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPictureurl() {
		return pictureurl;
	}

	public void setPictureurl(String pictureurl) {
		this.pictureurl = pictureurl;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplycount() {
		return replycount;
	}

	public void setReplycount(String replycount) {
		this.replycount = replycount;
	}

	public String getPraisecount() {
		return praisecount;
	}

	public void setPraisecount(String praisecount) {
		this.praisecount = praisecount;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getGame_id() {
		return game_id;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public String getIfpraise() {
		return ifpraise;
	}

	public void setIfpraise(String ifpraise) {
		this.ifpraise = ifpraise;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
