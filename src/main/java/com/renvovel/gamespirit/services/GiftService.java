/*
 * Lists, fetches, saves and clears gifts in the table named by GiftDao, with status-based filters
 * for the list views.
 */
package com.renvovel.gamespirit.services;

import android.content.Context;

import com.renvovel.gamespirit.dao.GiftDao;
import com.renvovel.gamespirit.entity.Gift;

import java.util.List;

public class GiftService {

	private GiftDao dao;
	public GiftService(Context context){
		this.dao = new GiftDao(context);
	}
	
	public List<Gift> getGiftList(){
		String sql = "select * from "+dao.getTableName();
		List<Gift> list = dao.getEntityBySql(sql);
		return list;
	}
	public Gift getGift(String mk){
		Gift entity = dao.find(mk);
		return entity;
	}
	public boolean updateGift(Gift entity){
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
	 * 获取某一状态列表
	 * @return
	 */
	public List<Gift> getGiftListByStatus(String status){
		// Quotes in status are doubled before splicing, so a value like it's cannot end the
		// literal early.
		String sql = "select * from "+dao.getTableName()+" where status = '"+String.valueOf(status).replace("'", "''")+"' ";
		List<Gift> list = dao.getEntityBySql(sql);
		return list;
	}
	
	/**
	 * 获取status非1的列表
	 * @return
	 */
	public List<Gift> getGiftListByStatus(){
		// Excludes status 1; under SQL NOT IN rules, rows whose status is NULL are left out as
		// well.
		String sql = "select * from "+dao.getTableName()+" where status not in (1)";
		List<Gift> list = dao.getEntityBySql(sql);
		return list;
	}
	
	public boolean saveGift(Gift entity){
        boolean status = false;
        try {
            dao.save(entity);
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }
	
	public void deleteTableData(){
		dao.deleteTableData(dao.getTableName());
	}
	public void deleteTable(){
		// Removes all rows through executeBySql, while deleteTableData above goes through the
		// dao's deleteTableData; both take the name from getTableName.
		String sql = "delete from " + dao.getTableName();
		dao.executeBySql(sql);
	}
	
	
}
