/*
 * Stores and looks up users and permission entries in a local SQLite database through a NewMsgSQL
 * helper. Each method opens a connection, runs one insert, query or delete, and closes what it
 * opened before returning, so no cursor is carried between calls and no call order is needed. User
 * rows hold an id and a name. Permission rows hold a title, a resource name and an operation name,
 * and the permission lookups match on resource name plus operation name.
 */
package cn.com.rentera.lsdqt.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户和权限表
 *
 */
public class MsgSQLControler {

	/**
	 * Shared by every method except getCount; the insert methods close it after each write, and
	 * the next getWritableDatabase or getReadableDatabase call opens it again.
	 */
	private NewMsgSQL helper;
	/**
	 * Kept only so getCount can build a helper of its own.
	 */
	private Context context;

	/**
	 * 构造方法
	 * 
	 */
	public MsgSQLControler(Context context) {
		this.context = context;
		helper = new NewMsgSQL(context);
	}

	/**
	 * 单条插入数据 新消息表
	 */
	public long insertMsg(String id, String name, String tablename) {
		// 取得数据库操作实例
		SQLiteDatabase sdbw = helper.getWritableDatabase();
		// create a new map of values, where column names are the keys
		ContentValues contentValues = new ContentValues();
		// These column names come from the UserInfo schema, so tablename must name a table that
		// has UserId and UserName columns.
		contentValues.put(NewMsgSQL.REWORDID, id);
		contentValues.put(NewMsgSQL.REWORDNAME, name);
		// 执行插入,格式：Table表名,String   nullColumnHack, contentValues
		// nullColumnHack参数主要用于当values参数为null或者元素个数为0时，SQLiteDatabase有可能存在插入错误，所以此时我们有必要插入一个空行，此时只有NULL值传入系统，但这可以让SQLiteDatabase知道插入行的所有列都没值
		long count = sdbw.insert(tablename, null, contentValues);
		sdbw.close();
		helper.close();
		// SQLiteDatabase.insert gives the new row id, or -1 if the insert failed.
		return count;
	}

	/**
	 * 单条插入数据 权限表
	 */
	public long insertPermisson(String title, String name, String opname) {
		// 取得数据库操作实例
		SQLiteDatabase sdbw = helper.getWritableDatabase();
		// create a new map of values, where column names are the keys
		ContentValues contentValues = new ContentValues();
		contentValues.put(NewMsgSQL.RESTITLE, title);
		contentValues.put(NewMsgSQL.RESNAME, name);
		contentValues.put(NewMsgSQL.OPNAME, opname);
		// 执行插入,格式：Table表名,String   nullColumnHack, contentValues
		// nullColumnHack参数主要用于当values参数为null或者元素个数为0时，SQLiteDatabase有可能存在插入错误，所以此时我们有必要插入一个空行，此时只有NULL值传入系统，但这可以让SQLiteDatabase知道插入行的所有列都没值
		long count = sdbw.insert(NewMsgSQL.DICTIONARY_TABLE1_NAME, null, contentValues);
		sdbw.close();
		helper.close();
		return count;
	}

	/**
	 * 查询用户表中是否存在该用户
	 */
	public boolean SelecUser(String id, String name) {
		// 取得一个数据库的读连接
		SQLiteDatabase db = helper.getReadableDatabase();
		/**
		 * SQLiteDatabase.query方法:
		 * query(表名,列名,where语句(列=?),Selection直接的值)
		 */

		Cursor cursor = db.query(NewMsgSQL.DICTIONARY_TABLE_NAME, null, NewMsgSQL.REWORDID + "=? AND " + NewMsgSQL.REWORDNAME + "=? ", new String[] { id + "", name + "" }, null, null, null);
		// Adding an empty string turns a null argument into the text "null", so a null argument
		// never matches a NULL column.
		Boolean isexist = false;
		int count = cursor.getCount();
		// Any number of matching rows above zero, duplicates included, gives true.
		if (count > 0) {
			isexist = true;
		}
		cursor.close();
		db.close();
		return isexist;
	}

	/**
	 * 取得表中所有的信息
	 */
	public ArrayList<HashMap<String, Object>> findAll(String reword_id, String reword_name, String tablename) {
		// Each row becomes a map keyed by the caller's two key names. For example, findAll("id",
		// "name", "UserInfo") over one row with UserId "7" and UserName "Li" returns [{id=7,
		// name=Li}]; an empty table returns an empty list.
		ArrayList<HashMap<String, Object>> persons = new ArrayList<HashMap<String, Object>>();
		// 取得一个数据库的读连接
		SQLiteDatabase db = helper.getReadableDatabase();
		// query方法的第一个参数是表名
		Cursor cursor = db.query(tablename, null, null, null, null, null, null);
		if (cursor != null) {
			// 遍历查询出来的结果
			while (cursor.moveToNext()) {
				HashMap<String, Object> person = new HashMap<String, Object>();
				// 获取用户信息
				String id = cursor.getString(cursor.getColumnIndex(NewMsgSQL.REWORDID));
				String name = cursor.getString(cursor.getColumnIndex(NewMsgSQL.REWORDNAME));
				person.put(reword_id, id);
				person.put(reword_name, name);
				persons.add(person);
			}
			cursor.close();
			db.close();
		}
		return persons;
	}

	/**
	 * 取得表中的记录数
	 */
	public int getCount(String tabename) {
		// Builds a fresh helper instead of using the shared field, and closes it after counting.
		NewMsgSQL nmsql = new NewMsgSQL(context);
		// 取得一个数据库的读连接
		SQLiteDatabase sdbr = nmsql.getReadableDatabase();
		// query方法的第一个参数是表名
		Cursor cursor = sdbr.query(tabename, null, null, null, null, null, null);
		// Stays -1 only when the query yields no cursor.
		int count = -1;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
			sdbr.close();
			nmsql.close();
		}

		return count;
	}

	/**
	 * 根据资源名和操作名查询权限表中的操作名
	 */
	public String findPermissionOpnameByTitle(String name, String opname) {
		String found = null;
		// 取得一个数据库的读连接
		SQLiteDatabase db = helper.getReadableDatabase();
		// query方法的第一个参数是表名
		Cursor cursor = db.query(NewMsgSQL.DICTIONARY_TABLE1_NAME, null, NewMsgSQL.RESNAME + "=? AND " + NewMsgSQL.OPNAME + "=? ", new String[] { String.valueOf(name), String.valueOf(opname) }, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			// This is the same column that was matched against opname, so the result is either the
			// opname text or null when no row matches; only the first matching row is read.
			found = cursor.getString(cursor.getColumnIndex(NewMsgSQL.OPNAME));
		}
		cursor.close();
		db.close();
		return found;
	}

	/**
	 * 通过输入的权限名和操作名，判断该用户是否具备操作该项权限的权限
	 */
	public boolean Selecremission(String name, String password) {
		// 取得一个数据库的读连接
		SQLiteDatabase db = helper.getReadableDatabase();
		/**
		 * SQLiteDatabase.query方法:
		 * query(表名,列名,where语句(列=?),Selection直接的值)
		 */

		Cursor cursor = db.query(NewMsgSQL.DICTIONARY_TABLE1_NAME, null, NewMsgSQL.RESNAME + "=? AND " + NewMsgSQL.OPNAME + "=? ", new String[] { String.valueOf(name), String.valueOf(password) }, null, null, null);
		// The second argument is compared with op_name, so true means at least one permission row
		// pairs this resource name with this operation name; String.valueOf turns a null argument
		// into the text "null".
		Boolean isexist = false;
		int count = cursor.getCount();
		if (count > 0) {
			isexist = true;
		}
		cursor.close();
		db.close();
		return isexist;
	}

	/**
	 * 清空表中的数据
	 */
	public void deleteTabel(String tablename) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Removes every row but keeps the table; the name is joined into the SQL text because a
		// table name can't be bound as a ? argument.
		db.execSQL("DELETE FROM  " + tablename);
		System.out.println("--------数据删除--------");
	}

}
