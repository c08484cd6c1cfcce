/*
 * Robolectric tests of adding and editing a client. The tests reach the add and edit screens
 * through MainActivity's grid and long-press dialog, fill fields and pick a date through
 * CanlendarDialog. They then check the toast, the row read back from the content provider, and the
 * points balance. Other tests cover the required-field check on the add screen and the contact
 * field's length filter, which counts a Chinese character as two units.
 */
package com.misano.crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.misano.R;
import com.misano.calendarDialog.CanlendarDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ClientEditTest {

	@Before
	public void setUp() {
		TestSupport.reset(0);
	}

	private static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	private static Cursor clients() {
		// Reads every client row through the URI the app writes to and moves to the first row, so
		// callers can read columns at once. getCount still works on an empty table, which
		// addNeedsNameAndContact relies on.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(SystemConst.CONTENT_URI, null, null, null, null);
		c.moveToFirst();
		return c;
	}

	/** The action Intent that MainActivity sends resolves, through the manifest, to the screen. */
	private static <T extends Activity> T startFromMain(MainActivity main, Class<T> screen) {
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), main.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		// Starts the screen with the very intent main sent, so anything the intent carries reaches
		// it.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Taps the clock field, picks the date in the calendar screen and hands its result back. */
	private static void pickDate(EditTextOnTouchListener screen, int year, int month, int day) {
		// A lone ACTION_UP with no prior DOWN is enough to fire the field's touch listener.
		screen.findViewById(R.id.edit_clock).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		CanlendarDialog calendar = Robolectric.buildActivity(CanlendarDialog.class, request).setup().get();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, and the positive button then fires onDateSet in the
		// calendar screen.
		picker.updateDate(year, month, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs the queued dismiss work, so the calendar screen has finished and its result can be
		// read back.
		TestSupport.idle();
		assertTrue(calendar.isFinishing());
		// Hands the calendar's result code and intent to the screen as the framework would, which
		// rewrites the clock field.
		shadowOf(screen).receiveResult(request, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
	}

	@Test
	public void addClientInsertsSpendsOnePointAndReopensMain() {
		// A balance of 5 makes the single point spent by the add visible at the end.
		TestSupport.reset(5);
		MainActivity main = TestSupport.startMain();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AddClientActivity add = startFromMain(main, AddClientActivity.class);
		// The clock field starts filled with the current date and time in the year/month/day
		// hour:minute form.
		assertTrue(Pattern.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d", text(add, R.id.edit_clock)));
		// Month 2 is March, so the field becomes 2025/03/09 followed by the time.
		pickDate(add, 2025, 2, 9);
		assertTrue(text(add, R.id.edit_clock).startsWith("2025/03/09 "));
		TestSupport.type(add, R.id.edit_clientname, "甲公司");
		TestSupport.type(add, R.id.edit_linkman, "张三");
		TestSupport.type(add, R.id.edit_phone, "13800138000");
		((Spinner) add.findViewById(R.id.spinner_city)).setSelection(18);
		add.findViewById(R.id.okBt).performClick();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		Cursor row = clients();
		assertEquals("甲公司", row.getString(row.getColumnIndex("客户名称")));
		assertEquals("广东", row.getString(row.getColumnIndex("所在省份")));
		// The untouched state spinner stores its first value.
		assertEquals("潜在客户", row.getString(row.getColumnIndex("客户状态")));
		assertTrue(row.getString(row.getColumnIndex("录入时间")).startsWith("2025/03/09 "));
		// Saving finishes both the add screen and the old main screen, then starts a new
		// MainActivity.
		assertTrue(main.isFinishing());
		assertTrue(add.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		TestSupport.startMain();
		// 5 minus one point for the add leaves 4.
		assertEquals(4, MainActivity.pointTotal);
	}

	@Test
	public void addNeedsNameAndContact() {
		AddClientActivity add = Robolectric.buildActivity(AddClientActivity.class).setup().get();
		TestSupport.type(add, R.id.edit_clientname, "甲公司");
		add.findViewById(R.id.okBt).performClick();
		// Two toasts appear: the reason first, then the failure message. The reason is therefore
		// checked with showedToast and the failure with the latest toast.
		assertTrue(ShadowToast.showedToast("客户名称和联系人不能为空"));
		assertEquals("添加失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, clients().getCount());
		assertFalse(add.isFinishing());
		// The back button finishes the screen without saving.
		add.findViewById(R.id.comeBack).performClick();
		assertTrue(add.isFinishing());
	}

	@Test
	public void lengthFilterCountsChineseTwice() {
		AddClientActivity add = Robolectric.buildActivity(AddClientActivity.class).setup().get();
		EditText linkman = (EditText) add.findViewById(R.id.edit_linkman);
		// Ten Chinese characters fill the 20-unit limit, so one more letter is refused with a
		// toast. With nineteen letters, one Chinese character at two units is refused, while one
		// more letter still fits.
		linkman.setText("张三李四王五赵六钱七");
		assertEquals("张三李四王五赵六钱七", linkman.getText().toString());
		linkman.append("a");
		assertEquals("超出文本输入长度限制了", ShadowToast.getTextOfLatestToast());
		assertEquals("张三李四王五赵六钱七", linkman.getText().toString());
		linkman.setText("abcdefghijklmnopqrs");
		linkman.append("张");
		assertEquals("abcdefghijklmnopqrs", linkman.getText().toString());
		linkman.append("t");
		assertEquals("abcdefghijklmnopqrst", linkman.getText().toString());
	}

	@Test
	public void editLoadsTheRowAndUpdatesIt() {
		// The row is added before reset(5), and the loaded fields below show it is still there
		// afterwards.
		TestSupport.addClient("甲公司", "13800138000", "a@b.cn", "广东", "2026/12/01 10:00");
		TestSupport.reset(5);
		MainActivity main = TestSupport.startMain();
		ListView list = (ListView) main.findViewById(R.id.crmlist);
		// Long-presses the first row and picks item 1 of the operations dialog, which opens the
		// edit screen.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ModClientActivity mod = startFromMain(main, ModClientActivity.class);
		assertEquals("甲公司", text(mod, R.id.edit_clientname));
		assertEquals("2026/12/01 10:00", text(mod, R.id.edit_clock));
		// Spinners are preselected from the stored row's values.
		assertEquals("广东", ((Spinner) mod.findViewById(R.id.spinner_city)).getSelectedItem());
		assertEquals("普通", ((Spinner) mod.findViewById(R.id.spinner_level)).getSelectedItem());
		TestSupport.type(mod, R.id.edit_phone, "020-12345678");
		((Spinner) mod.findViewById(R.id.spinner_state)).setSelection(2);
		mod.findViewById(R.id.okBt).performClick();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		Cursor row = clients();
		// Still one row, so the edit updates in place rather than inserting.
		assertEquals(1, row.getCount());
		assertEquals("020-12345678", row.getString(row.getColumnIndex("联系电话")));
		assertEquals("签约客户", row.getString(row.getColumnIndex("客户状态")));
		assertEquals("广东", row.getString(row.getColumnIndex("所在省份")));
		TestSupport.startMain();
		// The edit also spends one point, taking the balance from 5 to 4.
		assertEquals(4, MainActivity.pointTotal);

		// Clearing the contact on the same screen makes the next save fail.
		TestSupport.type(mod, R.id.edit_linkman, "");
		mod.findViewById(R.id.okBt).performClick();
		assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
	}
}
