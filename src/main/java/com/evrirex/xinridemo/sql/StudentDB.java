/*
 * Stores user accounts in the myb table, one row per mobile_num, which is its primary key. Writes
 * open a fresh Mysqlite helper, run their SQL and close the database afterwards; lookups return an
 * open Cursor instead, which the caller has to close. The two-argument queryStudent matches a row
 * only when phone number and password both equal the given values, and queryStudentm searches by
 * name and image substrings.
 */
package com.evrirex.xinridemo.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class StudentDB {

	public static void addstu(Context context, String mobile_num, 
			String user_password , String nick_name ,String email,
			String name ,String sex,String age,String current_city,
			String person_img,String eq_code,String authorizeCode,
			String address) throws Exception {
		Mysqlite mysqlite = new Mysqlite(context);
		SQLiteDatabase db = mysqlite.getReadableDatabase();
		// A second insert with an existing mobile_num breaks the primary key and execSQL throws,
		// leaving the original row unchanged.
		db.execSQL(
				"insert into myb(mobile_num,user_password,nick_name,email,name,sex,age,current_city,person_img,eq_code,authorizeCode,address) " +
				"values(?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { mobile_num ,user_password ,nick_name,email,name
						,sex,age,current_city,
						person_img,eq_code,authorizeCode,
						address});
		db.close();
	}

	public static void edituser_password(Context context, String mobile_num, String password) {
		Mysqlite mysqlite = new Mysqlite(context);
		SQLiteDatabase db = mysqlite.getReadableDatabase();
		// An update for a mobile_num that has no row changes nothing and raises no error.
		db.execSQL("update myb set user_password=? where mobile_num=?",
				new Object[] { password,mobile_num });
		db.close();
	}
	/**
	 * @param context
	 * @param mobile_num
	 * @param eq_code
	 */
	public static void editeq_code(Context context, String mobile_num, String eq_code) {
		Mysqlite mysqlite = new Mysqlite(context);
		SQLiteDatabase db = mysqlite.getReadableDatabase();
		db.execSQL("update myb set eq_code=? where mobile_num=?",
				new Object[] { eq_code,mobile_num });
		db.close();
	}
	
	public static void edituser(Context context, String mobile_num, 
			String nick_name ,String email,
			String name ,String sex,String age,String current_city
			) {
		Mysqlite mysqlite = new Mysqlite(context);
		SQLiteDatabase db = mysqlite.getReadableDatabase();
		// Each field is its own UPDATE outside any transaction, so if one fails the earlier fields
		// are already written and the later ones are not; a null argument writes NULL into its
		// column.
		db.execSQL("update myb set nick_name=? where mobile_num=?",
				new Object[] { nick_name,mobile_num });
		db.execSQL("update myb set email=? where mobile_num=?",
				new Object[] { email,mobile_num });
		db.execSQL("update myb set name=? where mobile_num=?",
				new Object[] { name,mobile_num });
		db.execSQL("update myb set sex=? where mobile_num=?",
				new Object[] { sex,mobile_num });
		db.execSQL("update myb set age=? where mobile_num=?",
				new Object[] { age,mobile_num });
		db.execSQL("update myb set current_city=? where mobile_num=?",
				new Object[] { current_city,mobile_num });
		db.close();
	}
	/**
	 * @param context
	 * @param mobile_num
	 * @param authorizeCode
	 */
	public static void editauthorizeCode(Context context, String mobile_num, String authorizeCode) {
		Mysqlite mysqlite = new Mysqlite(context);
		SQLiteDatabase db = mysqlite.getReadableDatabase();
		db.execSQL("update myb set authorizeCode=? where mobile_num=?",
				new Object[] { authorizeCode,mobile_num });
		db.close();
	}
	public static void delstu(Context context, String mobile_num) {
		Mysqlite mysqlite = new Mysqlite(context);
		SQLiteDatabase db = mysqlite.getReadableDatabase();
		db.execSQL("delete from myb where mobile_num=?",
				new Object[] { mobile_num });
		db.close();
	}

	public static Cursor queryStudentAll(Context context) {
		Mysqlite mysqlite = new Mysqlite(context);
		SQLiteDatabase db = mysqlite.getReadableDatabase();
		
		// Null selection args are accepted here because the SQL has no placeholders.
		return db.rawQuery("SELECT * FROM myb", null);
	}
	public static Cursor queryStudent(Context context, String mobile_num, String user_password) {
		Mysqlite mysqlite = new Mysqlite(context);
		SQLiteDatabase db = mysqlite.getReadableDatabase();
		// An empty Cursor means no row has exactly this phone and password pair.
		return db.rawQuery("SELECT * FROM myb where mobile_num=? and user_password = ?", new String[] {mobile_num,user_password });
	}
	
	public static Cursor queryStudent(Context context, String mobile_num) {
		Mysqlite mysqlite = new Mysqlite(context);
		SQLiteDatabase db = mysqlite.getReadableDatabase();
		return db.rawQuery("SELECT * FROM myb where mobile_num=? ", new String[] {mobile_num });
	}
	/**
	 * 模糊查询
	 * @param context
	 * @param name
	 * @param touxname
	 * @return
	 */
	public static Cursor queryStudentm(Context context, String name, String touxname) {
		Mysqlite mysqlite = new Mysqlite(context);
		SQLiteDatabase db = mysqlite.getReadableDatabase();
		// Each term is wrapped in % so it matches anywhere in the column: name "li" and touxname
		// "a" become "%li%" and "%a%". A null term turns into the text "%null%" through
		// concatenation, % or _ in the input act as wildcards, and an empty term gives "%%",
		// matching any non-null value.
		return db.rawQuery("SELECT * FROM myb where name like ? and  person_img like ?", new String[] { "%" + name + "%","%" + touxname + "%"});
	}
}
