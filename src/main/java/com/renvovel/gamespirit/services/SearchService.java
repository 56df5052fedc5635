/*
 * Reads every row of the search table through SearchDao, oldest publishtime first.
 */
package com.renvovel.gamespirit.services;

import android.content.Context;

import com.renvovel.gamespirit.dao.SearchDao;
import com.renvovel.gamespirit.entity.Search;

import java.util.List;

public class SearchService {

	private SearchDao dao;
	public SearchService(Context context){
		this.dao = new SearchDao(context);
	}
	
	public List<Search> getSearchList(){
		String sql = "select * from search order by publishtime asc";
		List<Search> list = dao.getEntityBySql(sql);
		return list;
	}
}
