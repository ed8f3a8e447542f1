/*
 * Keeps app messages in the message table, keyed by msg_id, with a state column used to filter
 * them. Each write opens a fresh Mysqlite helper, runs one statement and closes the database; the
 * two queries leave it open because the returned Cursor still reads from it, so the caller must
 * close the Cursor.
 */
package com.evrirex.xinridemo.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MessageDB {

	public static void addstu(Context context, String msg_id , String title ,String content ,String create_time,String state ) throws Exception {
		Mysqlite mysqlite = new Mysqlite(context);
		SQLiteDatabase db = mysqlite.getReadableDatabase();
		// msg_id is the primary key, so inserting an existing id makes execSQL throw, and the
		// throws clause passes that to the caller.
		db.execSQL(
				"insert into message(msg_id,title,content,create_time,state) values(?,?,?,?,?)",
				new Object[] { msg_id ,title ,content ,create_time,state });
		db.close();
	}

	public static void edituser_state(Context context, String user_state , String msg_id  ) {
		Mysqlite mysqlite = new Mysqlite(context);
		SQLiteDatabase db = mysqlite.getReadableDatabase();
		db.execSQL("update message set state=? where msg_id=?",
				new Object[] { user_state,msg_id });
		db.close();
	}
	public static void delstu(Context context, String msg_id ) {
		Mysqlite mysqlite = new Mysqlite(context);
		SQLiteDatabase db = mysqlite.getReadableDatabase();
		db.execSQL("delete from message where msg_id=?",
				new Object[] { msg_id });
		db.close();
	}
	public static Cursor queryStudentAll(Context context) {
		Mysqlite mysqlite = new Mysqlite(context);
		SQLiteDatabase db = mysqlite.getReadableDatabase();
		
		return db.rawQuery("SELECT * FROM message", null);
	}
	public static Cursor queryStudent(Context context, String user_state) {
		Mysqlite mysqlite = new Mysqlite(context);
		SQLiteDatabase db = mysqlite.getReadableDatabase();
		return db.rawQuery("SELECT * FROM message where state=?", new String[] {user_state });
	}
}
