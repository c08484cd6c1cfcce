/*
 * Helpers shared by the Robolectric tests: reset clears static state left by earlier tests
 * (MainActivity's flags and instance, the adapter's popup, the ad stub's balance and the queue of
 * started intents), addClient writes client rows through the content resolver, and startMain,
 * startNext and row build screens and reach into them. startNext follows an Intent that an earlier
 * screen queued, and row reads the list that startMain built.
 */
package com.misano.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.waps.AppConnect;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests: a fresh start, client rows, and the main screen. */
public class TestSupport {

	/**
	 * The static flags and the queue of started activities outlive one test in Robolectric's class
	 * loader, so each test starts clean.
	 */
	public static void reset(int balance) {
		// Drops intents queued by an earlier test, so startNext only sees intents started in this
		// test.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The balance argument sets the points the ad stub reports and lets the app spend in this
		// test.
		AppConnect.setBalanceForTest(balance);
		MainActivity.pointTotal = 0;
		MainActivity.isConnected = false;
		MainActivity.preference_open = false;
		MainActivity.preference_clear_ad = false;
		MainActivity.instance = null;
		testSimpleCursorAdapter.popupWindow = null;
	}

	/**
	 * Only name, phone, email, city and clock vary; every other column gets a fixed value. For
	 * example, addClient("甲", ...) stores the contact "联系人甲", the state "潜在客户" and the level "普通".
	 */
	public static void addClient(String name, String phone, String email, String city, String clock) {
		ContentValues cv = new ContentValues();
		cv.put(SystemConst.TABLE_FIELD_CLIENTNAME, name);
		cv.put(SystemConst.TABLE_FIELD_LINKMAN, "联系人" + name);
		cv.put(SystemConst.TABLE_FIELD_TELPHONE, phone);
		cv.put(SystemConst.TABLE_FIELD_EMAIL, email);
		cv.put(SystemConst.TABLE_FIELD_ADDRESS, "地址");
		cv.put(SystemConst.TABLE_FIELD_FAX, "");
		cv.put(SystemConst.TABLE_FIELD_QQ, "");
		cv.put(SystemConst.TABLE_FIELD_CITY, city);
		cv.put(SystemConst.TABLE_FIELD_STATE, "潜在客户");
		cv.put(SystemConst.TABLE_FIELD_LEVEL, "普通");
		cv.put(SystemConst.TABLE_FIELD_REMARK, "备注");
		cv.put(SystemConst.TABLE_FIELD_CLOCK, clock);
		// Goes through the resolver and CONTENT_URI, so the row passes the same provider the app
		// uses.
		RuntimeEnvironment.getApplication().getContentResolver().insert(SystemConst.CONTENT_URI, cv);
	}

	/**
	 * The id must name an EditText in the screen's current layout, or the cast or the call fails.
	 */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static MainActivity startMain() {
		// setup() takes the activity through create, start and resume before get() returns it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	public static void idle() {
		// Runs the tasks posted to the paused main looper, so posted work is done before the test
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen that the activity's last startActivity asked for, with that Intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
		// Each call removes one intent from the queue, so two calls give two different intents.
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	public static View row(MainActivity main, int position) {
		ListView list = (ListView) main.findViewById(com.misano.R.id.crmlist);
		// getChildAt counts only laid-out children, so a position past the visible rows gives
		// null.
		return list.getChildAt(position);
	}
}
