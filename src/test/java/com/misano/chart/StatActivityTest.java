/*
 * Robolectric tests of the statistics screen. Each check fills the two date fields and the two
 * spinners and taps confirm. It then expects either a chart intent to ChartActivity or a toast
 * naming why none was sent. Four clients stored in setUp, spread over three provinces from late
 * November to mid-December, fix every expected count. One test drives the calendar request for
 * both date fields and checks how the returned dates are formatted.
 */
package com.misano.chart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.misano.R;
import com.misano.calendarDialog.CanlendarDialog;
import com.misano.crm.MainActivity;
import com.misano.crm.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.chart.ChartActivity;

@RunWith(RobolectricTestRunner.class)
public class StatActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset(0);
		TestSupport.addClient("甲公司", "", "", "广东", "2026/12/01 09:00");
		TestSupport.addClient("乙公司", "", "", "北京", "2026/12/15 23:59");
		TestSupport.addClient("丙公司", "", "", "广东", "2026/12/15 08:00");
		TestSupport.addClient("丁公司", "", "", "上海", "2026/11/30 23:59");
	}

	private StatActivity stat(String start, String end, int option, int style) {
		// Builds a fresh screen through the full lifecycle on every call. Option selects the
		// statistic: 0 province, 1 state, 2 level. Style 0 gives a bar chart and style 1 a pie
		// chart, as the assertions below show.
		StatActivity stat = Robolectric.buildActivity(StatActivity.class).setup().get();
		((EditText) stat.findViewById(R.id.startTime)).setText(start);
		((EditText) stat.findViewById(R.id.endTime)).setText(end);
		((Spinner) stat.findViewById(R.id.statOption)).setSelection(option);
		((Spinner) stat.findViewById(R.id.showStyle)).setSelection(style);
		stat.findViewById(R.id.statok).performClick();
		return stat;
	}

	private static Intent chart(Activity from) {
		// Fails unless the next started intent targets ChartActivity. It then really starts
		// ChartActivity with that intent, so a chart that cannot be built also fails the test.
		Intent chart = shadowOf(from).getNextStartedActivity();
		assertEquals(ChartActivity.class.getName(), chart.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(ChartActivity.class, chart).setup().get().getWindow().getDecorView());
		return chart;
	}

	@Test
	public void provincesAsBarAndPieSpendOnePointEach() {
		TestSupport.reset(5);
		TestSupport.startMain();
		// 12/01 to 12/15 holds three of the four records: one in 北京 and two in 广东. The 11/30
		// record falls outside the range.
		StatActivity bar = stat("2026/12/01", "2026/12/15", 0, 0);
		Intent barChart = chart(bar);
		assertEquals("bar", barChart.getStringExtra("type"));
		assertEquals("所在省份", barChart.getStringExtra("label"));
		assertArrayEquals(new String[] {"北京", "广东"}, barChart.getStringArrayExtra("titles"));
		assertArrayEquals(new double[] {1, 2}, barChart.getDoubleArrayExtra("values"), 0);
		// A query that produces a chart closes the statistics screen.
		assertTrue(bar.isFinishing());

		Intent pieChart = chart(stat("2026/12/01", "2026/12/15", 0, 1));
		assertEquals("pie", pieChart.getStringExtra("type"));
		assertArrayEquals(new String[] {"北京", "广东"}, pieChart.getStringArrayExtra("titles"));
		assertArrayEquals(new double[] {1, 2}, pieChart.getDoubleArrayExtra("values"), 0);

		// Starting main again refreshes MainActivity.pointTotal. The balance of 5 loses one point
		// per chart, leaving 3.
		TestSupport.startMain();
		assertEquals(3, MainActivity.pointTotal);
	}

	@Test
	public void stateAndLevelCountEveryClientInRange() {
		// The range covers all four records. The single title with value 4 shows that every stored
		// client shares one state and one level.
		Intent state = chart(stat("2026/11/01", "2026/12/31", 1, 0));
		assertArrayEquals(new String[] {"潜在客户"}, state.getStringArrayExtra("titles"));
		assertArrayEquals(new double[] {4}, state.getDoubleArrayExtra("values"), 0);
		Intent level = chart(stat("2026/11/01", "2026/12/31", 2, 1));
		assertArrayEquals(new String[] {"普通"}, level.getStringArrayExtra("titles"));
		assertArrayEquals(new double[] {4}, level.getDoubleArrayExtra("values"), 0);
	}

	@Test
	public void dateChecks() {
		// Each rejected input keeps the screen open, starts nothing and leaves a toast naming the
		// reason. The reasons are an empty date, a start after the end, text not in the
		// year/month/day form, and a range with no records.
		StatActivity empty = stat("", "2026/12/15", 0, 0);
		assertEquals("起始或者截止时间不容许为空", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());
		StatActivity reversed = stat("2026/12/16", "2026/12/15", 0, 0);
		assertEquals("起始时间不能在截止时间以后", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reversed).getNextStartedActivity());
		StatActivity typed = stat("12月1日", "2026/12/15", 0, 0);
		assertEquals("起始或者截止时间格式有误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(typed).getNextStartedActivity());
		StatActivity none = stat("2026/10/01", "2026/10/31", 0, 1);
		assertEquals("未找到相关统计数据", ShadowToast.getTextOfLatestToast());
		assertFalse(none.isFinishing());
		assertNull(shadowOf(none).getNextStartedActivity());
		// one day is a range, and a record late on the end day is inside it
		Intent oneDay = chart(stat("2026/12/15", "2026/12/15", 0, 0));
		assertArrayEquals(new String[] {"北京", "广东"}, oneDay.getStringArrayExtra("titles"));
		// Starting at 12/02 drops the 12/01 record, leaving one 北京 and one 广东 record, so both
		// values are 1.
		Intent fromDay = chart(stat("2026/12/02", "2026/12/31", 0, 0));
		assertArrayEquals(new double[] {1, 1}, fromDay.getDoubleArrayExtra("values"), 0);
	}

	@Test
	public void bothDatesComeFromTheCalendar() {
		StatActivity stat = Robolectric.buildActivity(StatActivity.class).setup().get();
		int[] fields = {R.id.startTime, R.id.endTime};
		for (int code = 0; code < 2; code++) {
			// A bare ACTION_UP is enough to make a date field request CanlendarDialog for a
			// result. The request code is 0 for the start field and 1 for the end field.
			stat.findViewById(fields[code]).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(stat).getNextStartedActivityForResult();
			assertEquals(code, request.requestCode);
			assertEquals(CanlendarDialog.class.getName(), request.intent.getComponent().getClassName());
			// Months come back zero-based like Calendar.MONTH, so 2 and 3 are written as 03 and
			// 04, with the day zero-padded to 09.
			shadowOf(stat).receiveResult(request.intent, Activity.RESULT_OK,
					new Intent().putExtra("year", 2026).putExtra("month", 2 + code).putExtra("day", 9));
		}
		assertEquals("2026/03/09", ((EditText) stat.findViewById(R.id.startTime)).getText().toString());
		assertEquals("2026/04/09", ((EditText) stat.findViewById(R.id.endTime)).getText().toString());
	}
}
