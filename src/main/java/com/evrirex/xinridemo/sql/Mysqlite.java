/*
 * Defines the xinri.db schema as a SQLiteOpenHelper: text-column tables for user profiles (myb),
 * devices (mydevice) and messages (message). Each DAO class here builds its own instance to get a
 * database.
 */
package com.evrirex.xinridemo.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Mysqlite extends SQLiteOpenHelper {

	// 就是创建数据库
	public Mysqlite(Context context) {
		// Version 4 drives upgrades: an install holding an older version runs onUpgrade on its
		// next open.
		super(context, "xinri.db", null, 4);
	}

	// 新建表
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE myb ( mobile_num  VARCHAR PRIMARY KEY," +
				"user_password  VARCHAR," +
				"nick_name  VARCHAR," +
				"email  VARCHAR," +
				"name  VARCHAR," +
				"sex  VARCHAR," +
				"age  VARCHAR," +
				"current_city  VARCHAR," +
				"person_img  VARCHAR," +
				"eq_code  VARCHAR," +
				"authorizeCode  VARCHAR," +
				"address VARCHAR)");
		db.execSQL("CREATE TABLE mydevice ( mac  VARCHAR ,name  VARCHAR,code " +
				" VARCHAR,mobile_num  VARCHAR,give_mobile_num VARCHAR)");
		
		db.execSQL("CREATE TABLE message ( msg_id  VARCHAR PRIMARY KEY," +
				"title  VARCHAR," +
				"content  VARCHAR," +
				"create_time  VARCHAR," +
				"state VARCHAR" +
				")");
	}

	// 版本变化时重建设备表
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
		// Only mydevice is dropped and rebuilt, so saved devices are lost while users and messages
		// survive the version change.
		if (newversion != oldversion) {
			db.execSQL("drop table mydevice");
			db.execSQL("CREATE TABLE mydevice ( mac  VARCHAR ,name  VARCHAR,code " +
					" VARCHAR,mobile_num  VARCHAR,give_mobile_num VARCHAR)");
		}
	}

}
