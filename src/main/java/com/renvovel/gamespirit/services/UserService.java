/*
 * Accesses the local user table through UserDao: lookups by row order, mk or username, a count,
 * and updates made either through the dao or through parameterized update statements. Each
 * single-user getter returns the matching row with the lowest id, or null when nothing matches.
 */
package com.renvovel.gamespirit.services;

import android.content.Context;

import com.renvovel.gamespirit.dao.UserDao;
import com.renvovel.gamespirit.entity.User;

import java.util.List;

public class UserService {

	private UserDao dao;
	public UserService(Context context){
		this.dao = new UserDao(context);
	}
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escape(String value){
		return String.valueOf(value).replace("'", "''");
	}
	
	public List<User> getUserList(){
		String sql = "select * from user order by id asc";
		List<User> list = dao.getEntityBySql(sql);
		return list;
	}
	public User getUser(){
		// Ordering by id asc makes this the user with the lowest id when several rows exist.
		String sql = "select * from user order by id asc";
		List<User> list = dao.getEntityBySql(sql);
		if(list != null && list.size()>0){
			return list.get(0);
		}else{
			return null;
		}
	}
	/**
	 * 根据id查询用户
	 * @return 用户
	 */
	public User getUserById(String id){
		String sql = "select * from user where mk = '"+escape(id)+"' order by id asc";
		List<User> list = dao.getEntityBySql(sql);
		if(list != null && list.size()>0){
			return list.get(0);
		}else{
			return null;
		}
	}
	/**
	 * 查询用户
	 * @param mk
	 * @return
	 */
	public User getUserByMk(String mk){
		User entity = dao.find(mk);
		return entity;
	}
	/**
	 * 用户数量
	 * @return
	 */
	public  long getUserCount(){
		return dao.getCount();
	}
	/**
	 * 更新
	 * @param entity
	 * @return
	 */
	public boolean updateUser(User entity){
		boolean status = false;
		try {
			dao.upDate(entity);
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	public boolean saveUser(User entity){
		boolean status = false;
		try {
			dao.save(entity);
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	/** 根据用户名称来判断是否存在 */
	public User getUser(String userName){
		String sql = "select * from user where username='" +escape(userName)+"' order by id asc";
		List<User> list = dao.getEntityBySql(sql);
		if(list != null && list.size()>0){
			return list.get(0);
		}else{
			return null;
		}
	}
	/**
	 * 修改个人信息
	 * @param entity
	 * @return
	 */
	public boolean updateUserBySQL(User entity){
		// The array supplies nickname, sex, email, proname and cityname, then mk for the where
		// clause; its order must match the placeholders. Columns not listed, such as photo, keep
		// their values.
		String sql = "update user set nickname =?,sex = ?,email = ?,proname =?,cityname = ? where mk = ?";
		String[] array = {entity.getNickname(), entity.getSex(), entity.getEmail(),entity.getProname(),entity.getCityname(),entity.getMk()};
		dao.executeSql(sql, array);
		getUser();
		return true;
	}
	/**
	 * 更新路径
	 * @param entity
	 * @return
	 */
	public boolean savePicPath(User entity){
		// Changes only photo, leaving the fields set by updateUserBySQL unchanged.
		String sql = "update user set photo = ? where mk = ?";
		String[] array = {entity.getPhoto(), entity.getMk()};
		dao.executeSql(sql, array);
		return true;
	}
	
	/**
	 * 清空表
	 */
	public void deleteTableData(){
		dao.deleteTableData(dao.getTableName());
	}
}
