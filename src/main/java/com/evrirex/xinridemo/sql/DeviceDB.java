/*
 * Stores and reads device rows in the mydevice table, matched by mac together with the owner's
 * mobile_num and, for some calls, a give_mobile_num. Every method first opens the database through
 * Mysqlite if the shared static handle is still null, then reuses that one handle; none of them
 * closes it. Queries hand back live Cursors that the caller must close.
 */
package com.evrirex.xinridemo.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DeviceDB {
	/**
	 * Opened lazily by whichever method runs first, with that caller's Context; later calls ignore
	 * their own Context, and nothing here closes or clears it.
	 */
	static SQLiteDatabase db;
	/**
	 * 添加 设备
	 * @param context
	 * @param mac
	 * @param name
	 * @param code
	 * @param mobile_num
	 * @param give_mobile_num
	 * @throws Exception
	 */
	public static void addstuByOtherMobile(Context context, String mac, String name,String code,String mobile_num,String give_mobile_num) throws Exception {
		if (db==null) {
			Mysqlite mysqlite = new Mysqlite(context);
			db = mysqlite.getReadableDatabase();
		}
		// mydevice has no key, so adding the same mac and mobile_num twice stores two rows, and
		// the updates and deletes below then affect both.
		db.execSQL(
				"insert into mydevice(mac,name,code,mobile_num,give_mobile_num) values(?,?,?,?,?)",
				new Object[] { mac, name,code ,mobile_num,give_mobile_num});
	}
	
	/**
	 * 根据电话号码编辑备注名字
	 * @param context
	 * @param mac
	 * @param user_name
	 * @param mobile_num
	 * @param give_mobile_num
	 */
	public static void edituser_nameByGive(Context context, String mac, String user_name,String mobile_num,String give_mobile_num) {
		if (db==null) {
			Mysqlite mysqlite = new Mysqlite(context);
			db = mysqlite.getReadableDatabase();
		}
		// All three match columns must be equal; a row whose give_mobile_num is NULL never
		// satisfies '=' in SQL, so its name stays unchanged.
		db.execSQL("update mydevice set name=? where mac=? and mobile_num=? and give_mobile_num=?",
				new Object[] { user_name,mac,mobile_num,give_mobile_num});
	}
	
	/**
	 * @param context
	 * @param mac
	 * @param code
	 */
	public static void editeq_code(Context context, String mac, String code) {
		if (db==null) {
			Mysqlite mysqlite = new Mysqlite(context);
			db = mysqlite.getReadableDatabase();
		}
		// Matches on mac only, so the code changes on every row for that device across all phone
		// numbers.
		db.execSQL("update mydevice set code=? where mac=?",
				new Object[] { code,mac});
	}
	
	public static void delstu(Context context, String mac ,String mobile_num) {
		if (db==null) {
			Mysqlite mysqlite = new Mysqlite(context);
			db = mysqlite.getReadableDatabase();
		}
		db.execSQL("delete from mydevice where mac=? and mobile_num = ?",
				new Object[] { mac,mobile_num });
	}
	/**
	 * 查所有 设备
	 * @param context
	 * @param mobile_num
	 * @return
	 */
	public static Cursor queryStudentAllbyPhone(Context context,String mobile_num) {
		if (db==null) {
		Mysqlite mysqlite = new Mysqlite(context);
		db = mysqlite.getReadableDatabase();
		}	
		return db.rawQuery("SELECT * FROM mydevice where mobile_num=?", new String[]{mobile_num });
	}
	/**
	 * 根据mac和电话号码查询所有的设备
	 * @param context
	 * @param mac
	 * @param mobile_num
	 * @return
	 */
	public static Cursor queryStudentbyPhone(Context context, String mac,String mobile_num) {
		if (db==null) {
		Mysqlite mysqlite = new Mysqlite(context);
		db = mysqlite.getReadableDatabase();
		}
		return db.rawQuery("SELECT * FROM mydevice where mac=? and mobile_num=?", new String[] {mac,mobile_num });
	}
	/**
	 * 根据mac和电话号码查询所有的设备
	 * @param context
	 * @param mac
	 * @param mobile_num
	 * @param give_mobile_num
	 * @return
	 */
	public static Cursor queryStudentbyPhoneByGive(Context context, String mac,String mobile_num,String give_mobile_num) {
		if (db==null) {
		Mysqlite mysqlite = new Mysqlite(context);
		db = mysqlite.getReadableDatabase();
		}
		return db.rawQuery("SELECT * FROM mydevice where mac=? and mobile_num=? and give_mobile_num=?", new String[] {mac,mobile_num,give_mobile_num });
	}
	
	public static void DeletebyMobile(Context context,String mobile_num) {
		if (db==null) {
		Mysqlite mysqlite = new Mysqlite(context);
		db = mysqlite.getReadableDatabase();
		}
		// Removes every device of that phone number whatever its give_mobile_num, using delete()
		// rather than raw SQL.
		db.delete("mydevice", "mobile_num=?", new String[] { mobile_num });
	}
}
