/*
 * Holds the constants for the app's local SQLite database: the file name, its schema version, and
 * one CREATE TABLE statement per table (user, block, banner, game, gameeval, search, popupgame,
 * communion, gift). Every table has an autoincrementing integer id as primary key and stores all
 * other columns as text, including times, counts and flags. All tables except search also have an
 * mk column. The table names here must match the TABLE_NAME constants of the DAO classes that use
 * them.
 */
package com.renvovel.gamespirit.core.utils;

/**
 * 配置数据库
 */
public class DatabaseConfig {

	// 数据库文件的名称和当前版本号
	public final static String dbName = "sdjc.db";
	/**
	 * Integer schema version for the sdjc.db file. None of the create statements below has an IF
	 * NOT EXISTS clause, so SQLite fails if one runs against a table that already exists; they are
	 * only for creating tables that are missing.
	 */
	public final static int dbVersion = 4;
	/**
	 * 用户表
	 */
	public final static String sqluser = "create table user"
			+ "(id integer primary key autoincrement,mk text,username text,usertype text,nickname text,password text,sex text,permissionid text,email text,mobile text,"
			+ "proname text,cityname text,registertime text,validatestatus text,logintime text,version text,photo text,localPhoto text)";
	
	/**
	 * 统一板块
	 */
	public final static String sqlblock = "create table block "
			+ "(id integer primary key autoincrement,mk text,hometype text,type text,blogdd text,imgurl text)";
	
	/**
	 * 轮播图表
	 */
	public final static String sqlbanner = "create table banner"
			+ "(id integer primary key autoincrement,mk text,title text,thumb text,type text,typetitle text,url text)";
	/**
	 * 游戏表
	 */
	public final static String sqlgame = "create table game"
			+ "(id integer primary key autoincrement,mk text,top text,title text,content text,category text,grade text,intro text,ifsubscribe text,subscribenum text,backgroundpic text,gameimages text,markpic text,publishtime text,updatetime text,"
			+ "version text,producer text,size text,recommend text)";
	/**
	 * 评测表
	 */
	public final static String sqlgameeval = "create table gameeval"
			+ "(id integer primary key autoincrement,mk text,top text,username text,content text,title text,thumb text,type text,description text,publishtime text,replycount text,testgrade text,"
			+ "recommend text,articletype text,author text,updatetime text,ifsubscribe text)";
	/**
	 * 热搜表
	 */
	public final static String sqlsearch = "create table search"
			+ "(id integer primary key autoincrement,content text,searchtime text)";
	/**
	 * 弹出层表
	 */
	public final static String sqlpopupgame = "create table popupgame"
			+ "(id integer primary key autoincrement,mk text,popupname text)";
	/**
	 * 信息表
	 */
	public final static String sqlcommunion = "create table communion"
			+ "(id integer primary key autoincrement,mk text,gamedd text,userpicture text,nickname text,top text,updatetime text,replycount text,title text,intro text,type text,imglist text)";
	/**
	 * 礼包表
	 */
	public final static String sqlgift = "create table gift "
			+ "(id integer primary key autoincrement,mk text,iconurl text,type text,title text,gametitle text,content text,totle text,sendcount text,updatetime text,status text,explain text,remark text,endtime text)";
}
