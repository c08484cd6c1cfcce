/*
 * Shared names for the client store: control-type codes, database and table names, column names
 * and the content provider URI, which the activities use to query and update client rows.
 */
package com.misano.crm;

import android.net.Uri;

public interface SystemConst {
	
	 /** 控件类型 */
  	 public static final String CONTROL_TEXT = "1";
  	 
  	 public static final String CONTROL_COMBOX = "2";
  	 
  	 public static final String CONTROL_CALENDAR = "3";
 	   
  	 /** 数据库名 */
  	 public static final String DATABASE_NAME = "crmdb.db";
  	 
  	 /** table名 */
  	 public static final String TABLE_NAME = "client";
	   
  	 /**
  	  * Primary-key column; row lookups and updates build their WHERE clause from it.
  	  */
  	 public static final String TABLE_FIELD_ID = "_id";
  	 
  	 /** 数据库字段 */
  	 public static final String TABLE_FIELD_CLIENTNAME = "客户名称";
	   
  	 public static final String TABLE_FIELD_LINKMAN = "联系人";
  	   
  	 public static final String TABLE_FIELD_TELPHONE = "联系电话";
  	   
  	 public static final String TABLE_FIELD_EMAIL = "邮箱地址";
  	   
  	 public static final String TABLE_FIELD_ADDRESS = "联系地址";
  	   
  	 public static final String TABLE_FIELD_FAX = "传真号";
  	   
  	 public static final String TABLE_FIELD_QQ = "腾讯QQ";
  	   
  	 public static final String TABLE_FIELD_CITY = "所在省份";
  	   
  	 public static final String TABLE_FIELD_STATE = "客户状态";
  	   
  	 public static final String TABLE_FIELD_LEVEL = "客户级别";
  	   
  	 public static final String TABLE_FIELD_REMARK = "客户备注";
  	   
  	 public static final String TABLE_FIELD_CLOCK = "录入时间";
  	   
  	 /**
  	  * Twelve entries that line up by position with the twelve field constants after the id: seven
  	  * text, three combo for city, state and level, text for remark and calendar for the clock.
  	  */
  	 public static final String[] CONTROL_TYPE = new String[]{
  	   CONTROL_TEXT,
  	   CONTROL_TEXT,
  	   CONTROL_TEXT,
  	   CONTROL_TEXT,
  	   CONTROL_TEXT,
  	   CONTROL_TEXT,
  	   CONTROL_TEXT,
	   CONTROL_COMBOX,
	   CONTROL_COMBOX,
	   CONTROL_COMBOX,
  	   CONTROL_TEXT,
  	   CONTROL_CALENDAR};
  	   
  	 public static final String AUTHORITY = "com.misano.crm.database.DataProvider";
  	 
  	 public static final Uri CONTENT_URI = Uri.parse("content://" 
  			 + SystemConst.AUTHORITY + "/" + TABLE_NAME);
  	 
}
