/*
 * Service over GameEvalDao for game evaluation rows: it lists and fetches rows, saves or updates
 * them through the dao, and trims or clears the table, using gameevaldd for deletion and
 * deduplication.
 */
package com.renvovel.gamespirit.services;

import android.content.Context;

import com.renvovel.gamespirit.dao.GameEvalDao;
import com.renvovel.gamespirit.entity.GameEval;

import java.util.List;

public class GameEvalService {

	private GameEvalDao dao;
	public GameEvalService(Context context){
		this.dao = new GameEvalDao(context);
	}
	
	
	public List<GameEval> getGameEvalList(){
		String sql = "select * from gameeval ";
		List<GameEval> list = dao.getEntityBySql(sql);
		return list;
	}
	
	public GameEval getGameEval(){
		String sql = "select * from gameeval ";
		List<GameEval> list = dao.getEntityBySql(sql);
		if(list != null && list.size()>0){
			return list.get(0);
		}else{
			return null;
		}
	}
	public GameEval getGameEvalByMk(String mk){
		GameEval entity = dao.find(mk);
		return entity;
	}
	public boolean updateGameEval(GameEval entity){
		boolean status = false;
		try {
			dao.upDate(entity);
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	public boolean saveGameEval(GameEval entity){
		boolean status = false;
		try {
			dao.save(entity);
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	public void deleteByid(String id){
		// Quotes in id are doubled before splicing; a null id becomes the text "null".
		String sql = "delete from "+dao.getTableName()+" where gameevaldd = '"+String.valueOf(id).replace("'", "''")+"'";
		dao.executeDelData(sql);
	}
	
	public boolean deleteDataTypeOne(){
		// The subquery has no order by, so the ten rows kept are whichever the database returns
		// first; every other row is deleted.
		String sql = "delete from "+dao.getTableName()+" where  id not in (select id from "+dao.getTableName()+" limit 10)";
		dao.executeDelData(sql);
		return true;
	}
	/**
	 * 删除相同数据
	 */
	public boolean delRepeat(){
		// Among rows sharing a gameevaldd, only the one with the highest id remains; for example,
		// ids 2 and 7 with the same gameevaldd leave only 7.
		String sql = "delete from "+dao.getTableName()+" where gameevaldd in (select gameevaldd from "+dao.getTableName()+" group by gameevaldd having count(gameevaldd) > 1) and id not in (select max(id) from "+dao.getTableName()+" group by gameevaldd having count(gameevaldd )>1)";
		dao.executeDelData(sql);
		return true;
	}
	/**
	 * 清空表数据
	 */
	public void deleteTable(){
		dao.deleteTableData(dao.getTableName());
	}
}
