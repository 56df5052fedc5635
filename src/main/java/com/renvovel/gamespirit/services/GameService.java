/*
 * Reads and maintains the game table through GameDao, with two flag columns driving the lists:
 * recommend = '1' marks recommended games and ifsubscribe = '1' marks followed ones. The First
 * variants add limit 10 without ordering, so which ten rows come back is up to the database.
 */
package com.renvovel.gamespirit.services;

import android.content.Context;

import com.renvovel.gamespirit.dao.GameDao;
import com.renvovel.gamespirit.entity.Game;

import java.util.List;

public class GameService {

	private GameDao dao;
	public GameService(Context context){
		this.dao = new GameDao(context);
	}
	/**
	 * 全部，取前10个
	 * @return
	 */
	public List<Game> getFirstGameList(){
		String sql = "select * from "+dao.getTableName()+"  limit 10";
		List<Game> list = dao.getEntityBySql(sql);
		return list;
	}
	/**
	 * 全部查询
	 * @return
	 */
	public List<Game> getGameList(){
		String sql = "select * from "+dao.getTableName();
		List<Game> list = dao.getEntityBySql(sql);
		return list;
	}
	/**
	 * 推荐游戏查询
	 * @return
	 */
	public List<Game> getFirstRecommandGameList(){
		String sql = "select * from "+dao.getTableName()+" where recommend = '1' limit 10";
		List<Game> list = dao.getEntityBySql(sql);
		return list;
	}
    /**
     * 推荐游戏查询
     * @return
     */
    public List<Game> getRecommandGameList(){
        // Unlimited counterpart of the recommended queries that stop at 10 rows.
        String sql = "select * from "+dao.getTableName()+" where recommend = '1' ";
        List<Game> list = dao.getEntityBySql(sql);
        return list;
    }
    /**
     * 推荐游戏查询
     * @return
     */
    public List<Game> getRecommandGameListFirst(){
        String sql = "select * from "+dao.getTableName()+" where recommend = '1' limit 10 ";
        List<Game> list = dao.getEntityBySql(sql);
        return list;
    }
	/**
	 * 已关注查询
	 * @return
	 */
	public List<Game> getAttentionList(){
		String sql = "select * from "+dao.getTableName()+" where ifsubscribe = '1'";
		List<Game> list = dao.getEntityBySql(sql);
		return list;
	}
    public List<Game> getAttentionListFirst(){
		String sql = "select * from "+dao.getTableName()+" where ifsubscribe = '1' limit 10";
		List<Game> list = dao.getEntityBySql(sql);
		return list;
	}
	public Game getGameByMk(String mk){
		Game entity = dao.find(mk);
		return entity;
	}
	/**
	 * 清空表
	 */
	public void deleteTableData(){
		dao.deleteTableData(dao.getTableName());
	}
	/**
	 * 更新游戏
	 * @param entity
	 * @return
	 */
	public boolean updateGame(Game entity){
		// Returns false only when dao.upDate throws; the exception is printed, not rethrown.
		boolean status = false;
		try {
			dao.upDate(entity);
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	/**
	 * 删除游戏
	 */
	public boolean deleGame(String gamedd){
		// The gamedd argument is matched against mk, with quotes doubled; null becomes the text
		// "null".
		String sql = "delete from "+dao.getTableName()+" where mk = '" + String.valueOf(gamedd).replace("'", "''") + "'";
		dao.executeDelData(sql);
		return true;
	}
	/**
	 * 删除游戏
	 */
	public boolean deleGameByType(String type){
		String sql = "";
	    // Type "1" removes recommended games and "3" removes followed ones. Any other value,
	    // including null or "2", removes games that are neither recommended nor followed. Only the
	    // literal "1" reaches the first branch, so concatenating type there needs no escaping.
	    if("1".equals(type)){
	    	sql = "delete from " + dao.getTableName() + " where recommend = '"+type +"'";
	    }else if("3".equals(type)){
	    	sql = "delete from " + dao.getTableName() + " where ifsubscribe = '1' ";
	    }else{
	    	sql = "delete from " + dao.getTableName() + " where recommend = 0 and ifsubscribe =0";
	    }
		dao.executeDelData(sql);
		return true;
	}
	 /** 删除相同数据 */
	public boolean delRepeat(){
		// Keeps the highest-id row for each repeated mk and removes its other copies; returns true
		// without checking the result.
		String sql = "delete from "+dao.getTableName()+" where mk in (select mk from "+dao.getTableName()+" group by mk having count(mk) > 1) and id not in (select max(id) from "+dao.getTableName()+" group by mk having count(mk )>1)";
		dao.executeDelData(sql);
		return true;
	}
	
	public boolean saveGame(Game entity){
		boolean status = false;
		try {
			dao.save(entity);
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
}
