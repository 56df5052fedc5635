/*
 * Thin layer over BlockDao for the block table; every query takes the table name from the dao, and
 * the write methods catch exceptions and return false.
 */
package com.renvovel.gamespirit.services;

import android.content.Context;

import com.renvovel.gamespirit.core.utils.DatabaseConfig;
import com.renvovel.gamespirit.dao.BlockDao;
import com.renvovel.gamespirit.entity.Block;

import java.util.List;

public class BlockService {

	private BlockDao dao;
	public BlockService(Context context){
		this.dao = new BlockDao(context);
	}
	
	
	public List<Block> getBlockList(){
		String sql = "select * from " + dao.getTableName();
		List<Block> list = dao.getEntityBySql(sql);
		return list;
	}
	/**
	 * First row of the unordered select, or null when no rows exist.
	 */
	public Block getBlock(){
		String sql = "select * from " + dao.getTableName();
		List<Block> list = dao.getEntityBySql(sql);
		if(list != null && list.size()>0){
			return list.get(0);
		}else{
			return null;
		}
	}
	
	public  long getBlockCount(){
		return dao.getCount();
	}
	
	public boolean updateBlock(Block entity){
		boolean status = false;
		try {
			dao.upDate(entity);
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	public boolean saveBlock(Block entity){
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
	 * Removes rows but keeps the table, whereas deleteTable below also passes the dao
	 * DatabaseConfig.sqlblock along with the name.
	 */
	public void deleteTableData(){
		dao.deleteTableData(dao.getTableName());
	}
	/**
	 * 删除表，重跑建表的方法
	 */
	public void deleteTable(){
		dao.deleteTable(dao.getTableName(), DatabaseConfig.sqlblock);
	}

}
