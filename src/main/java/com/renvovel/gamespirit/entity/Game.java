/*
 * Plain data holder with one getter and setter per field; Serializable, which lets
 * GameDataActivity receive it through getSerializableExtra.
 */
package com.renvovel.gamespirit.entity;

import java.io.Serializable;

/**
 * One row of the game table. category and gameimages are comma lists.
 */
public class Game implements Serializable {
	/**
	 * Integer so it can be null; SimpleDao's query sets it to null for SQL NULL and leaves a null
	 * id out of inserts.
	 */
	private Integer id;
	/**
	 * SimpleDao's find, upDate and remove select rows by this value.
	 */
	private String mk;
	private String top;
	/**
	 * GameDataActivity shows it as the screen heading and falls back to a fixed caption when it is
	 * empty.
	 */
	private String title;
	private String content;
	/**
	 * One string; a reader has to split it on commas to get the parts.
	 */
	private String category;
	private String grade;
	private String intro;
	private String ifsubscribe;
	/**
	 * A number kept as text, like grade and size.
	 */
	private String subscribenum;
	private String backgroundpic;
	/**
	 * One string holding several entries; split on commas, "a,b" gives two entries.
	 */
	private String gameimages;
	private String markpic;
	private String publishtime;
	private String updatetime;
	private String version;
	private String producer;
	private String size;
	/**
	 * Every field but id is a String, which is all SimpleDao's query fills besides Integer.
	 */
	private String recommend;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIfsubscribe() {
		return ifsubscribe;
	}

	public void setIfsubscribe(String ifsubscribe) {
		this.ifsubscribe = ifsubscribe;
	}

	public String getSubscribenum() {
		return subscribenum;
	}

	public void setSubscribenum(String subscribenum) {
		this.subscribenum = subscribenum;
	}

	public String getBackgroundpic() {
		return backgroundpic;
	}

	public void setBackgroundpic(String backgroundpic) {
		this.backgroundpic = backgroundpic;
	}

	public String getGameimages() {
		return gameimages;
	}

	public void setGameimages(String gameimages) {
		this.gameimages = gameimages;
	}

	public String getMarkpic() {
		return markpic;
	}

	public void setMarkpic(String markpic) {
		this.markpic = markpic;
	}

	public String getPublishtime() {
		return publishtime;
	}

	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getProducer() {
		return producer;
	}

	public void setProducer(String producer) {
		this.producer = producer;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

}
