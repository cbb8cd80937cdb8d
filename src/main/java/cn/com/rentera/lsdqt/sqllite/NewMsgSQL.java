/*
 * Defines the database file name, the schema version, and the table and column names, and creates
 * the UserInfo and PermissionInfo tables when SQLiteOpenHelper first opens the database. The
 * column constants are public so insert and query code can build statements from them.
 */
package cn.com.rentera.lsdqt.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NewMsgSQL extends SQLiteOpenHelper {
	/**
	 * 常量--以便在整个实例中使用
	 */
	// 数据库名
	private static final String DICTIONARY_DATABASES_NAME = "NewMsgInfo.db";

	// 表一名
	public static final String DICTIONARY_TABLE_NAME = "UserInfo";
	/**
	 * UserInfo columns; each table also gets an autoincrement integer id that no constant names.
	 */
	public static final String REWORDID = "UserId";
	public static final String REWORDNAME = "UserName";
	// 表二名称
	public static final String DICTIONARY_TABLE1_NAME = "PermissionInfo";
	public static final String RESTITLE = "res_title";
	public static final String RESNAME = "res_name";
	public static final String OPNAME = "op_name";
	// 数据库创建表UserInfo语句
	private static final String DICTIONARY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS UserInfo (id integer primary key autoincrement , "+ " " + REWORDID + " TEXT ,"+REWORDNAME+" TEXT);";
	// 数据库创建创建表PermissionInfo语句
	private static final String DICTIONARY_TABLE1_CREATE = "CREATE TABLE IF NOT EXISTS PermissionInfo (id integer primary key autoincrement , "+ " "  + RESTITLE + " TEXT ,"+RESNAME+" TEXT ,"+OPNAME+" TEXT);";

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public NewMsgSQL(Context context) {
		// SQLiteOpenHelper compares version 1 with the stored version to choose between onCreate
		// and onUpgrade.
		super(context, DICTIONARY_DATABASES_NAME, null, 1);
		System.out.println("--------数据库创建成功--------");
	}

	/**
	 * onCreate()方法里关键在于创建数据库中的表结构，同样也是执行SQL语句
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteDatabase db(SQLiteDatabase类实例) 调用execSQL方法创建表--(形参为SQL语句，创建表语句)
		db.execSQL(DICTIONARY_TABLE_CREATE);
		db.execSQL(DICTIONARY_TABLE1_CREATE);
		System.out.println("--------数据表创建成功--------");
	}

	/**
	 * 每次切换版本的时候调用这个方法
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both statements use IF NOT EXISTS, so an upgrade keeps existing tables and rows and only
		// creates a table that is missing.
		onCreate(db);//重新创建
	}

}
