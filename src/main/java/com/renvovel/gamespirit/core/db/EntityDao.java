/*
 * Generic data access contract for entity type T keyed by a Serializable PK, covering saving,
 * updating, removal by keys, raw SQL, single lookup, counting and paged queries.
 */
package com.renvovel.gamespirit.core.db;

import java.io.Serializable;
import java.util.List;

public interface EntityDao<T,PK extends Serializable> {
	 //保存实体
	 void save(T entity) throws Exception;
	 //更新实体
	 void upDate(T entity) throws Exception;
	 //执行自定义SQL
	 void executeSql(String sql,Object[] args);
	 //删除实体
	 void remove(PK... pks);
	 //根据SQL查询实体
	 List<T> getEntityBySql(String sql);
	 public T find();
	 //查询单个
	 public T find(PK pk);
	 //查询当前表数据量
	 public Long getCount();
	 //根据分页查询数据
	 public List<T> getScroolData(Integer firstIndex, Integer maxIndex);
}
