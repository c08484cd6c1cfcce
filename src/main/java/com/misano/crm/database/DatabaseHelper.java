/*
 * Creates and versions the crmdb.db SQLite file, which holds one client table with an
 * autoincrement _id column and Chinese-named text columns.
 */
package com.misano.crm.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private final String sql = "create table client (_id integer primary key autoincrement,"
			+ "客户名称   " + "nvarchar(40)"
			+ " NOT NULL, "
			+ "联系人  "
			+ "nvarchar(20)" 
			+ "," + "联系电话   " 
			+ "nvarchar(40)" 
			+ ", "
			+ "邮箱地址   " 
			+ "nvarchar(40)"
			+ ", " 
			+ "联系地址   " 
			+ "nvarchar(40)"
			+ ",传真号    " 
			+ "nvarchar(40)" 
			+ ", " 
			+ "腾讯QQ  "
			+ "nvarchar(40)"
			+ ", " 
			+ "所在省份   "
			+ "nvarchar(20)"
			+ "," 
			+ "客户状态    " 
			+ "nvarchar(10)"
			+ ", " 
			+ "客户级别  " 
			+ "nvarchar(10)"
			+ ", " 
			+ "客户备注   "
			+ "nvarchar(500)" 
			+ "," 
			+ "录入时间   " 
			+ "varchar(50)" 
			+ ");";

	public DatabaseHelper(Context context)
	{
		// Version 7: opening a file stored under a lower version runs onUpgrade.
		super(context, "crmdb.db", null, 7);
	}

	public void onCreate(SQLiteDatabase db)
	{
		Log.v("CreateData", sql);
		db.execSQL(sql);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version change drops the table and recreates it empty, so every stored client row is
		// lost.
		db.execSQL("drop table if exists client");
		this.onCreate(db);
	}

}
