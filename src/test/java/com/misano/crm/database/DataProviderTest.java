/*
 * Checks the client content provider through the resolver. One test inserts two clients, selects
 * one with a LIKE filter, updates its phone, deletes the other and reads back the single remaining
 * row. The other test expects an insert without a client name to throw.
 */
package com.misano.crm.database;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.misano.crm.SystemConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

	@Test
	public void insertQueryUpdateDeleteThroughTheAuthority() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// On the empty table of a fresh test, 甲公司 gets _id 1 and 乙公司 gets _id 2.
		for (String name : new String[] {"甲公司", "乙公司"}) {
			ContentValues values = new ContentValues();
			values.put(SystemConst.TABLE_FIELD_CLIENTNAME, name);
			values.put(SystemConst.TABLE_FIELD_LINKMAN, "张三");
			resolver.insert(SystemConst.CONTENT_URI, values);
		}
		// The selection names the column literally, so it must match the value of
		// TABLE_FIELD_CLIENTNAME. The pattern "%乙%" matches only the second row.
		Cursor rows = resolver.query(SystemConst.CONTENT_URI, null, "客户名称 like ?", new String[] {"%乙%"}, null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		int id = rows.getInt(rows.getColumnIndex(SystemConst.TABLE_FIELD_ID));
		assertEquals(2, id);

		ContentValues change = new ContentValues();
		change.put(SystemConst.TABLE_FIELD_TELPHONE, "13800138000");
		// update returns the number of rows changed, and exactly one has _id 2.
		assertEquals(1, resolver.update(SystemConst.CONTENT_URI, change, "_id=?", new String[] {"" + id}));
		// Deletes 甲公司 (_id 1), so the final query should see only the updated 乙公司 row.
		assertEquals(1, resolver.delete(SystemConst.CONTENT_URI, "_id=?", new String[] {"1"}));

		rows = resolver.query(SystemConst.CONTENT_URI, null, null, null, null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("乙公司", rows.getString(rows.getColumnIndex("客户名称")));
		assertEquals("13800138000", rows.getString(rows.getColumnIndex("联系电话")));
	}

	/**
	 * The test passes only if insert throws android.database.SQLException and does not just
	 * return.
	 */
	@Test(expected = android.database.SQLException.class)
	public void clientNameIsRequired() {
		ContentValues values = new ContentValues();
		values.put(SystemConst.TABLE_FIELD_LINKMAN, "张三");
		RuntimeEnvironment.getApplication().getContentResolver().insert(SystemConst.CONTENT_URI, values);
	}
}
