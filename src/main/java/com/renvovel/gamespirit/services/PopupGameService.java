/*
 * Stores popup-game records through PopupGameDao: it lists the popupgame table, finds one record
 * by mk, saves new rows and renames an existing one.
 */
package com.renvovel.gamespirit.services;

import android.content.Context;

import com.renvovel.gamespirit.dao.PopupGameDao;
import com.renvovel.gamespirit.entity.PopupGame;

import java.util.List;

public class PopupGameService {

	private PopupGameDao dao;
	public PopupGameService(Context context){
		this.dao = new PopupGameDao(context);
	}
	
	public List<PopupGame> getPopupList(){
		String sql = "select * from popupgame ";
		List<PopupGame> list = dao.getEntityBySql(sql);
		return list;
	}
	
	/**
	 * 根据ID查询弹出游戏
	 * @param mk
	 * @return
	 */
	public PopupGame getPopupGameByMk(String mk){
		PopupGame entity = dao.find(mk);
		return entity;
	}
	/**
	 * 保存弹出游戏
	 * @param entity
	 * @return
	 */
	public boolean savePopupGame(PopupGame entity){
		boolean status = false;
		try {
			dao.save(entity);
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	/**
	 * 更新游戏名称
	 * @param entity
	 * @return
	 */
	public boolean updatePopupGame(PopupGame entity){
		// Values are bound to the ? placeholders, so no quote escaping is needed. Only popupname
		// changes, rows are matched on mk, and true is returned whether or not any row matched.
		String sql = "update popupgame set popupname = ? where mk = ?";
		String[] array = {entity.getPopupname(), entity.getMk()};
		dao.executeSql(sql, array);
		return true;
	}

}
