package com.renvovel.gamespirit.entity;

import java.io.Serializable;

/**
 * One row of the popupgame table (a game name for the community filter).
 */
public class PopupGame implements Serializable {
	private Integer id;
	private String mk;
	private String popupname;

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

	public String getPopupname() {
		return popupname;
	}

	public void setPopupname(String popupname) {
		this.popupname = popupname;
	}

}
