/*
 * A subclass fixes T through its generic superclass, and the constructor collects T's instance
 * fields by name. Reads go through query, which builds one entity per cursor row; writes go
 * through values, which turns an entity's non-null column fields into text ContentValues using the
 * table's column list, read once per DAO. Raw statements run through executeSql. Methods that
 * touch the database take LOCK, and db() relies on its callers holding it.
 */
package com.renvovel.gamespirit.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic table access for the DAOs. Rows map to entity fields by column name: id as Integer,
 * every other column as String. Rows are keyed by the server id in the mk column, so find and
 * upDate match mk. All DAOs share one DatabaseHelper; every access holds its lock, because UI and
 * worker threads query at the same time.
 */
public class SimpleDao<T, PK extends Serializable> implements EntityDao<T, PK> {

	/**
	 * One lock for every DAO instance, since they all share the static helper and its database.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Static, so all DAOs reuse one helper; it is replaced only when a DAO is built with a
	 * different application context.
	 */
	private static DatabaseHelper helper;
	private static Context helperContext;

	private final String tableName;
	private final Class<T> entityClass;
	/**
	 * Filled once in the constructor; a column is read or written only when a field of the same
	 * name is here.
	 */
	private final Map<String, Field> fields = new HashMap<String, Field>();
	/** The table's columns, read on the first save or update. */
	private String[] columns;

	@SuppressWarnings("unchecked")
	public SimpleDao(String tableName, Context context) {
		this.tableName = tableName;
		// Walks up from the runtime class to the first parameterized superclass and takes its
		// first type argument as T, so the DAO has to be a subclass naming a concrete class, such
		// as extends SimpleDao<Game, String>.
		Type type = getClass().getGenericSuperclass();
		while (!(type instanceof ParameterizedType)) {
			type = ((Class<?>) type).getGenericSuperclass();
		}
		entityClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
		// Only fields declared on T itself count, not inherited ones; setAccessible lets the
		// private fields be read and written.
		for (Field f : entityClass.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				fields.put(f.getName(), f);
			}
		}
		// The application context lives as long as the app, so the shared helper holds on to no
		// single screen.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		synchronized (LOCK) {
			if (helper == null || helperContext != app) {
				helper = new DatabaseHelper(app);
				helperContext = app;
			}
		}
	}

	/**
	 * Takes no lock itself; every caller here already holds LOCK.
	 */
	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * Columns with no matching field are skipped, Integer fields get null for SQL NULL, String
	 * fields take the text, and fields of other types keep their defaults. Reflection errors
	 * become RuntimeException, and the cursor is closed in every case.
	 */
	private List<T> query(String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		synchronized (LOCK) {
			Cursor cursor = db().rawQuery(sql, args);
			try {
				String[] cursorColumns = cursor.getColumnNames();
				while (cursor.moveToNext()) {
					// Needs an accessible no-argument constructor on T.
					T entity = entityClass.newInstance();
					for (int i = 0; i < cursorColumns.length; i++) {
						Field f = fields.get(cursorColumns[i]);
						if (f == null) {
							continue;
						}
						if (f.getType() == Integer.class) {
							f.set(entity, cursor.isNull(i) ? null : Integer.valueOf(cursor.getInt(i)));
						} else if (f.getType() == String.class) {
							f.set(entity, cursor.getString(i));
						}
					}
					list.add(entity);
				}
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} finally {
				cursor.close();
			}
		}
		return list;
	}

	/** The entity's non-null fields that are columns of the table, id left out. */
	private ContentValues values(T entity) throws Exception {
		if (columns == null) {
			// A zero-row query returns the column names without fetching data; the list is kept
			// for the life of this DAO.
			Cursor cursor = db().rawQuery("select * from " + tableName + " limit 0", null);
			try {
				columns = cursor.getColumnNames();
			} finally {
				cursor.close();
			}
		}
		ContentValues values = new ContentValues();
		for (String column : columns) {
			Field f = fields.get(column);
			// id is always left out here, and save adds it back only when set. Every value is
			// stored as text: an Integer 5 becomes "5".
			Object value = f == null || "id".equals(column) ? null : f.get(entity);
			if (value != null) {
				values.put(column, value.toString());
			}
		}
		return values;
	}

	public List<T> getEntityBySql(String sql) {
		return query(sql, null);
	}

	public void save(T entity) throws Exception {
		synchronized (LOCK) {
			ContentValues values = values(entity);
			Field id = fields.get("id");
			if (id != null && id.get(entity) != null) {
				values.put("id", id.get(entity).toString());
			}
			// With empty values the "id" column is inserted as NULL so a row can still be written;
			// a failed insert throws SQLException instead of returning -1.
			db().insertOrThrow(tableName, "id", values);
		}
	}

	public void upDate(T entity) throws Exception {
		Field mk = fields.get("mk");
		// Checked before locking; every row whose mk equals this value is updated.
		if (mk == null || mk.get(entity) == null) {
			throw new IllegalArgumentException("upDate needs mk");
		}
		synchronized (LOCK) {
			ContentValues values = values(entity);
			// SQLiteDatabase rejects an update with no values, so the call is skipped.
			if (values.size() > 0) {
				db().update(tableName, values, "mk = ?", new String[] { mk.get(entity).toString() });
			}
		}
	}

	public void executeSql(String sql, Object[] args) {
		synchronized (LOCK) {
			if (args == null) {
				db().execSQL(sql);
			} else {
				db().execSQL(sql, args);
			}
		}
	}

	public void executeDelData(String sql) {
		executeSql(sql, null);
	}

	public void executeBySql(String sql) {
		executeSql(sql, null);
	}

	/**
	 * Works on the named table, which need not be this DAO's table.
	 */
	public void deleteTableData(String table) {
		executeSql("delete from " + table, null);
	}

	/** Drops the table and runs the given create statement. */
	public void deleteTable(String table, String createSql) {
		// Drop and create run under one hold of LOCK, so no other DAO call sees the table missing
		// in between.
		synchronized (LOCK) {
			db().execSQL("drop table if exists " + table);
			db().execSQL(createSql);
		}
	}

	public void remove(PK... pks) {
		for (PK pk : pks) {
			// One delete per key, matching mk; a key with no row deletes nothing.
			executeSql("delete from " + tableName + " where mk = ?", new Object[] { pk.toString() });
		}
	}

	public T find() {
		// With no order by, which row comes back is up to SQLite; an empty table gives null.
		List<T> list = query("select * from " + tableName + " limit 1", null);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The row whose mk equals pk, or null. */
	public T find(PK pk) {
		if (pk == null) {
			return null;
		}
		List<T> list = query("select * from " + tableName + " where mk = ? limit 1", new String[] { pk.toString() });
		return list.isEmpty() ? null : list.get(0);
	}

	public Long getCount() {
		synchronized (LOCK) {
			// count(*) always yields one row; the 0 fallback covers only a cursor with none.
			Cursor cursor = db().rawQuery("select count(*) from " + tableName, null);
			try {
				return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
			} finally {
				cursor.close();
			}
		}
	}

	public List<T> getScroolData(Integer firstIndex, Integer maxIndex) {
		// SQLite takes limit before offset, so maxIndex is bound first: getScroolData(20, 10)
		// skips 20 rows and returns up to 10.
		return query("select * from " + tableName + " limit ? offset ?",
				new String[] { String.valueOf(maxIndex), String.valueOf(firstIndex) });
	}
}
