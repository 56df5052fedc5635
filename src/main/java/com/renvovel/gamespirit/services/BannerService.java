/*
 * Wraps BannerDao with read, save, update and cleanup calls on the banner table. All SQL runs
 * through the dao, and save and update report failure as false instead of throwing.
 */
package com.renvovel.gamespirit.services;

import android.content.Context;

import com.renvovel.gamespirit.dao.BannerDao;
import com.renvovel.gamespirit.entity.Banner;

import java.util.List;

public class BannerService {

	private BannerDao dao;
	public BannerService(Context context){
		this.dao = new BannerDao(context);
	}
	
	
	public List<Banner> getBannerList(){
		String sql = "select * from banner";
		List<Banner> list = dao.getEntityBySql(sql);
		return list;
	}
	/**
	 * Returns the first row the unordered select yields, or null when the table is empty or the
	 * dao returns null.
	 */
	public Banner getBanner(){
		String sql = "select * from banner ";
		List<Banner> list = dao.getEntityBySql(sql);
		if(list != null && list.size()>0){
			return list.get(0);
		}else{
			return null;
		}
	}
	/**
	 * 查询banner
	 * @param mk
	 * @return
	 */
	public Banner getBannerByMk(String mk){
		Banner entity = dao.find(mk);
		return entity;
	}
	/**
	 * 更新banner
	 * @param entity
	 * @return
	 */
	public boolean updateBanner(Banner entity){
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
	 * 保存banner
	 * @param entity
	 * @return
	 */
	public boolean saveBanner(Banner entity){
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
	 * 删除相同数据
	 */
	public boolean delRepeat(){
		// Within each mk that occurs more than once, deletes every row except the one with the
		// largest id; for example, mk A with ids 3, 5 and 8 loses 3 and 5, while mks that occur
		// once are untouched. Returns true without checking the result.
		String sql = "delete from "+dao.getTableName()+" where mk in (select mk from "+dao.getTableName()+" group by mk having count(mk) > 1) and id not in (select max(id) from "+dao.getTableName()+" group by mk having count(mk )>1)";
		dao.executeDelData(sql);
		return true;
	}
	
	public void deleteTable(){
		dao.deleteTableData("banner");
	}
}
