/*
 * Queries and prunes the local communion table, whose type column separates post kinds: types 1
 * and 2 form the talk list, type 3 the photo list and type 4 the find-friend list. Each list
 * method can narrow by gamedd and sorts pinned rows first (top desc), then newest updatetime.
 * String arguments are spliced into SQL only after escape doubles their single quotes, and the
 * delete methods return true without inspecting the dao's outcome.
 */
package com.renvovel.gamespirit.services;

import android.content.Context;

import com.renvovel.gamespirit.dao.CommunionDao;
import com.renvovel.gamespirit.entity.Communion;
import com.renvovel.gamespirit.util.StringTools;

import java.util.List;

public class CommunionService {

	private CommunionDao dao;
	public CommunionService(Context context){
		this.dao = new CommunionDao(context);
	}
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escape(String value){
		return String.valueOf(value).replace("'", "''");
	}
	public List<Communion> getCommunionList(){
		String sql = "select * from communion " ;
		List<Communion> list = dao.getEntityBySql(sql);
		return list;
	}
	/**
	 * 游戏圈查询
	 * @return
	 */
	public List<Communion> getCommunionTalkList(String id){
		String sql = "";
		// An empty or null id lists talk posts for all games; otherwise the sorted inner query is
		// filtered on gamedd in the outer select.
		if(StringTools.isEmpty(id)){
			sql = "select * from communion where type = '1' or type = '2' order by top desc, updatetime desc";
		}else{
			sql = "select * from (select * from communion where type = '1' or type = '2'  order by top desc, updatetime desc ) where gamedd = '"+escape(id)+"'";
		}
		List<Communion> list = dao.getEntityBySql(sql);
		return list;
	}
	/**
	 * 寻找好友查询
	 * @return
	 */
	public List<Communion> getCommunionFindFriendList(String id){
		String sql = "";
		if(StringTools.isEmpty(id)){
			sql = "select * from communion where type = '4' order by top desc, updatetime desc";
		}else{
			sql = "select * from communion where type = '4' and gamedd = '"+escape(id)+"' order by top desc, updatetime desc";
		}
		List<Communion> list = dao.getEntityBySql(sql);
		return list;
		
	}
	/**
	 * 圈图片查询
	 * @return
	 */
	public List<Communion> getCommunionPhotoList(String id){
		String sql = "";
		if(StringTools.isEmpty(id)){
			sql = "select * from communion where type = '3' order by top desc, updatetime desc";
		}else{
			sql = "select * from communion where type = '3' and gamedd = '" + escape(id) +"' order by top desc , updatetime desc";
		}
		List<Communion> list = dao.getEntityBySql(sql);
		return list;
	}
	/**
	 * 圈子ID查询
	 * @return
	 */
	public Communion getCommunionById(String id){
		String sql = "select * from communion where mk = '"+escape(id)+"' " ;
		List<Communion> list = dao.getEntityBySql(sql);
		if(list != null && list.size()>0){
			return list.get(0);
		}else{
			return null;
		}
	}

	/**
	 * 圈子查询
	 * @param mk
	 * @return
	 */
	public Communion getCommunionByMk(String mk){
		Communion entity = dao.find(mk);
		return entity;
	}
	/**
	 * 添加圈子
	 * @param entity
	 * @return
	 */
	public boolean saveCommunion(Communion entity){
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
	 * 删除圈子
	 * @return
	 */
	public boolean delCommunion(String type){
		String sql = "";
		// An empty or null type clears the whole table; any other value deletes only rows of that
		// type.
		if(StringTools.isEmpty(type)){
			sql = "delete from communion";
		}else{
			sql = "delete from communion where type = '"+escape(type)+"' ";
		}
		dao.executeDelData(sql);
		return true;
	}
	/**
	 * 删除游戏圈
	 * @return
	 */
	public boolean delCommunionTalk(){
		String sql = "delete from communion where type = '1' or type = '2' ";
		dao.executeDelData(sql);
		return true;
	}
	/**
	 * 删除圈子
	 * @return
	 */
	public boolean delCommunionById(String id){
		String sql = "delete from "+dao.getTableName()+" where mk = '"+escape(id)+"'";
		dao.executeDelData(sql);
		return true;
	}
	
	/**
	 * 删除某些值
	 */
	public boolean delCommunionByListid(List<String> list){
		// Each id costs a lookup and, only when a row with that mk exists, a delete; ids with no
		// row are skipped, and an empty list deletes nothing.
		for(int i = 0; i<list.size(); i++){
			Communion entity = getCommunionById(list.get(i));
			if(entity != null){
				delCommunionById(list.get(i));
			}
		}
		return true;
	}
	
	/**
	 * 更新圈子
	 * @param entity
	 * @return
	 */
	public boolean updateCommunion(Communion entity){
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
	 * 删除相同数据
	 */
	public boolean delRepeat(){
		// For every mk present more than once, all rows except the one with the highest id are
		// deleted.
		String sql = "delete from "+dao.getTableName()+" where mk in (select mk from "+dao.getTableName()+" group by mk having count(mk) > 1) and id not in (select max(id) from "+dao.getTableName()+" group by mk having count(mk )>1)";
		dao.executeDelData(sql);
		return true;
	}
	
	public boolean deleteDataTypeOne(){
		// Keeps the ten type-1 rows ranked highest by top, then updatetime, and deletes the rest
		// of that type; for example, 15 type-1 rows lose the 5 lowest-ranked, and rows of other
		// types are not touched. The three methods below do the same for types 2, 3 and 4.
		String sql = "delete from "+dao.getTableName()+" where type = '1' and id not in (select id from "+dao.getTableName()+"" +
				" where  type = '1' order by top desc, updatetime desc limit 10);";
		dao.executeDelData(sql);
		return true;
	}
	public boolean deleteDataTypeTwo(){
		String sql = "delete from "+dao.getTableName()+" where type = '2' and id not in (select id from "+dao.getTableName()+"" +
				" where  type = '2' order by top desc, updatetime desc limit 10);";
		dao.executeDelData(sql);
		return true;
	}
	public boolean deleteDataTypeThree(){
		String sql = "delete from "+dao.getTableName()+" where type = '3' and id not in (select id from "+dao.getTableName()+"" +
				" where  type = '3' order by top desc, updatetime desc limit 10);";
		dao.executeDelData(sql);
		return true;
	}
	public boolean deleteDataTypeFour(){
		String sql = "delete from "+dao.getTableName()+" where type = '4' and id not in (select id from "+dao.getTableName()+"" +
				" where  type = '4' order by top desc, updatetime desc limit 10);";
		dao.executeDelData(sql);
		return true;
	}
}
