/*
 * Robolectric tests of the main client screen. They cover the list and its avatar popup, the tap
 * and long-press dialogs, search, and the grid menu with its points gates. They also cover backup
 * to external storage, the paid unlocks for backup, free mode and ad removal, and the back-key
 * exit. Most tests store two clients, start MainActivity with a chosen points balance, and read
 * results from toasts, dialogs, started intents, preferences and the static
 * MainActivity.pointTotal and isConnected. The helpers tap grid items and long-press rows by
 * index, then idle the main looper so posted handlers run before each check.
 */
package com.misano.crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misano.R;
import com.misano.chart.StatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		TestSupport.reset(0);
		// The unlock flags openbackup, openfree and clearad are kept in this preferences file too.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zhang", Context.MODE_PRIVATE);
	}

	/**
	 * The first client has a valid phone and email and the second has 无 in both, which the avatar
	 * tests depend on.
	 */
	private MainActivity startWithClients(int balance) {
		TestSupport.reset(balance);
		TestSupport.addClient("甲公司", "13800138000", "a@b.cn", "广东", "2026/12/01 10:00");
		TestSupport.addClient("乙公司", "无", "无", "北京", "2026/12/02 10:00");
		return TestSupport.startMain();
	}

	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.crmlist);
	}

	/**
	 * Grid indexes used below: 0 add, 1 search, 2 statistics, 3 backup, 4 recommended apps, 5 free
	 * mode.
	 */
	private static void menu(MainActivity main, int index) {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(index), index, index);
		TestSupport.idle();
	}

	/**
	 * Long-press items used below: 0 delete, 1 edit, 2 share, 3 web look-up.
	 */
	private static void longPressMenu(MainActivity main, int row, int item) {
		ListView list = list(main);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		TestSupport.idle();
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		TestSupport.idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the row and reads the details dialog that it opens. */
	private static String details(MainActivity main, int row) {
		// Clicks the shown row view, so the dialog must describe the client on screen even after a
		// search or a backup.
		list(main).performItemClick(TestSupport.row(main, row), row, row);
		return text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.show_info);
	}

	@Test
	public void pointsShownAfterResume() {
		MainActivity main = TestSupport.startMain();
		// After resume, the label shows 积分: followed by the balance.
		assertEquals("积分: 0", text(main.getWindow().getDecorView(), R.id.PointsTextView));
		// A failed points update replaces the balance with the error text and clears isConnected,
		// which the menu gates read.
		main.getUpdatePointsFailed("无法连接积分服务器");
		TestSupport.idle();
		assertEquals("无法连接积分服务器", text(main.getWindow().getDecorView(), R.id.PointsTextView));
		assertFalse(MainActivity.isConnected);
	}

	@Test
	public void listShowsClientsWithAvatar() {
		MainActivity main = startWithClients(0);
		assertEquals(2, list(main).getAdapter().getCount());
		View row = TestSupport.row(main, 0);
		assertEquals("甲公司", text(row, R.id.clientName));
		// The stored rows make each contact name 联系人 plus the client name.
		assertEquals("联系人甲公司", text(row, R.id.linkName));
		assertEquals("13800138000", text(row, R.id.telphone));
		assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
		// Six grid items while free mode is off. Enabling free mode drops one of them.
		assertEquals(6, ((GridView) main.findViewById(R.id.gridview)).getChildCount());
	}

	@Test
	public void tapRowShowsAllTwelveFields() {
		MainActivity main = startWithClients(0);
		String info = details(main, 1);
		String[] labels = {"客户名称：乙公司", "联系人：联系人乙公司", "联系电话：无", "邮箱地址：无", "联系地址：地址",
				"传真号：", "腾讯QQ：", "所在省份：北京", "客户状态：潜在客户", "客户级别：普通", "客户备注：备注",
				"录入时间：2026/12/02 10:00"};
		// Twelve label and value lines joined by newlines, with no trailing newline. Empty fax and
		// QQ values still keep their labels.
		assertEquals(String.join("\n", labels), info);
	}

	@Test
	public void avatarPopupCallsTextsAndMails() {
		MainActivity main = startWithClients(0);
		TestSupport.row(main, 0).findViewById(R.id.image).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();
		for (int id : new int[] {R.id.phone, R.id.message, R.id.email}) {
			assertEquals(View.VISIBLE, content.findViewById(id).getVisibility());
		}
		content.findViewById(R.id.phone).performClick();
		// A button tap closes the popup before its intent starts.
		assertFalse(popup.isShowing());
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Calls use ACTION_CALL with a tel: URI, texts use smsto:, and mail is a chooser around an
		// ACTION_SEND carrying EXTRA_EMAIL.
		assertEquals("tel:13800138000", call.getDataString());

		TestSupport.row(main, 0).findViewById(R.id.image).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.message).performClick();
		assertEquals("smsto:13800138000", shadowOf(main).getNextStartedActivity().getDataString());

		TestSupport.row(main, 0).findViewById(R.id.image).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.email).performClick();
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"a@b.cn"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		TestSupport.row(main, 1).findViewById(R.id.image).performClick();
		// With 无 as phone and email nothing matches, so only the toast shows and the adapter's
		// static popupWindow stays null.
		assertEquals("电话号码和邮件地址有误！", ShadowToast.getTextOfLatestToast());
		assertNull(testSimpleCursorAdapter.popupWindow);
	}

	@Test
	public void avatarPopupHidesTheButtonsOfAnInvalidValue() {
		// The phone pattern finds the number inside text that has a prefix, while text with no
		// address hides the email button. The second client has an email only, so both phone
		// buttons hide.
		TestSupport.addClient("丙公司", "电话020-12345678", "没有邮箱", "广东", "2026/12/01 10:00");
		TestSupport.addClient("丁公司", "", "d@e.com", "广东", "2026/12/01 10:00");
		MainActivity main = TestSupport.startMain();
		TestSupport.row(main, 0).findViewById(R.id.image).performClick();
		View content = testSimpleCursorAdapter.popupWindow.getContentView();
		assertEquals(View.GONE, content.findViewById(R.id.email).getVisibility());
		content.findViewById(R.id.message).performClick();
		assertEquals("smsto:020-12345678", shadowOf(main).getNextStartedActivity().getDataString());

		TestSupport.row(main, 1).findViewById(R.id.image).performClick();
		content = testSimpleCursorAdapter.popupWindow.getContentView();
		assertEquals(View.GONE, content.findViewById(R.id.phone).getVisibility());
		assertEquals(View.GONE, content.findViewById(R.id.message).getVisibility());
		assertEquals(View.VISIBLE, content.findViewById(R.id.email).getVisibility());
		// a second tap closes the open popup
		TestSupport.row(main, 1).findViewById(R.id.image).performClick();
		assertNull(testSimpleCursorAdapter.popupWindow);
	}

	@Test
	public void deleteAsksThenRemovesTheRow() {
		MainActivity main = startWithClients(0);
		longPressMenu(main, 0, 0);
		// Delete asks first, and only the positive button removes the row from both the list and
		// the provider.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list(main).getAdapter().getCount());
		Cursor left = main.getContentResolver().query(SystemConst.CONTENT_URI, null, null, null, null);
		assertEquals(1, left.getCount());
		left.moveToFirst();
		// The first row is the one removed.
		assertEquals("乙公司", left.getString(left.getColumnIndex("客户名称")));
	}

	@Test
	public void shareSendsTheTwelveFields() {
		MainActivity main = startWithClients(0);
		// Share on row 1 wraps a text/plain ACTION_SEND in a chooser. Its text is the same twelve
		// lines the details dialog shows.
		longPressMenu(main, 1, 2);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared.startsWith("客户名称：乙公司\n联系人：联系人乙公司\n"));
		assertTrue(shared.endsWith("所在省份：北京\n客户状态：潜在客户\n客户级别：普通\n客户备注：备注\n录入时间：2026/12/02 10:00"));
	}

	@Test
	public void webLookUpSearchesTheName() {
		MainActivity main = startWithClients(0);
		// Web look-up opens ACTION_VIEW on a search address with the raw client name appended.
		longPressMenu(main, 0, 3);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.baidu.com/s?wd=甲公司", view.getDataString());
	}

	private void search(MainActivity main, String name, String linkman, String phone) {
		// Opens the search dialog, fills the three terms and confirms.
		menu(main, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.search_clientname)).setText(name);
		((EditText) dialog.findViewById(R.id.search_linkman)).setText(linkman);
		((EditText) dialog.findViewById(R.id.search_phone)).setText(phone);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void searchMatchesAllThreeTerms() {
		MainActivity main = startWithClients(0);
		// Every non-empty term must match. 公司 fits both names, but only the first client's phone
		// contains 138.
		search(main, "公司", "", "138");
		assertEquals(1, list(main).getAdapter().getCount());
		assertEquals("甲公司", text(TestSupport.row(main, 0), R.id.clientName));
		// Empty terms bring back every client.
		search(main, "", "", "");
		assertEquals(2, list(main).getAdapter().getCount());
		search(main, "乙", "", "");
		// 乙 narrows the list to one row. The next search, whose terms no client meets together,
		// only shows a toast and leaves that row on screen.
		search(main, "甲", "乙", "");
		assertEquals("没有找到符合条件的客户", ShadowToast.getTextOfLatestToast());
		// the shown row, 乙, is the one that a tap and a long press act on
		assertTrue(details(main, 0).startsWith("客户名称：乙公司"));
		longPressMenu(main, 0, 0);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list(main).getAdapter().getCount());
		assertEquals("甲公司", text(TestSupport.row(main, 0), R.id.clientName));
	}

	@Test
	public void longPressByTouchOpensOnlyTheOperationsMenu() {
		MainActivity main = startWithClients(0);
		View row = TestSupport.row(main, 1);
		// The middle of row 1 in list coordinates.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list(main).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding DOWN for a second of looper time passes the long-press timeout. The latest
		// dialog must then be the operations menu, not the details dialog a tap opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list(main).dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		TestSupport.idle();
		assertEquals("请选择操作", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void pointsGatesRefuseAtZeroPoints() {
		MainActivity main = startWithClients(0);
		// isConnected is true after a normal start.
		assertTrue(MainActivity.isConnected);
		// At zero points, add, statistics and edit all refuse with the same toast and start
		// nothing.
		menu(main, 0);
		assertEquals("积分过少，请先赚取免费积分", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		menu(main, 2);
		assertEquals("积分过少，请先赚取免费积分", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		longPressMenu(main, 0, 1);
		assertEquals("积分过少，请先赚取免费积分", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// Backup, free mode and ad removal open a dialog instead, whose message starts with the
		// cost: 50, 200 and 400 points.
		menu(main, 3);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("备份数据需要50积分"));
		menu(main, 5);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("开启免积分需要200积分"));
		main.findViewById(R.id.clearADButton).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("移除广告需要400积分"));

		// with no answer from the points service the whole menu refuses
		main.getUpdatePointsFailed("无法连接积分服务器");
		ShadowToast.reset();
		// With isConnected false, even search, which costs nothing, refuses with the network
		// toast.
		menu(main, 1);
		assertEquals("获取积分失败，请检查网络在重试", ShadowToast.getTextOfLatestToast());
		longPressMenu(main, 0, 1);
		assertEquals("获取积分失败，请检查网络在重试", ShadowToast.getTextOfLatestToast());
	}

	private File backupFile() {
		// The fixed path on external storage that the backup writes.
		return new File(Environment.getExternalStorageDirectory(), "客户信息管理备份/backup(备份).txt");
	}

	private void card(String state, int availableBlocks) {
		ShadowEnvironment.setExternalStorageState(state);
		// Registers 100000 total blocks and the given free count, so free space is that count
		// times the block size.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, availableBlocks, availableBlocks);
	}

	@Test
	public void backupWritesEveryClientInGb2312() throws Exception {
		// Backup is already unlocked, so no points dialog appears.
		prefs.edit().putBoolean("openbackup", true).commit();
		MainActivity main = startWithClients(0);
		card(Environment.MEDIA_MOUNTED, 2000);
		menu(main, 3);
		assertEquals("数据备份在SD卡目录成功", ShadowToast.getTextOfLatestToast());
		// The file is GB2312 text holding every client's twelve lines, each ending in a newline.
		String saved = new String(Files.readAllBytes(backupFile().toPath()), "gb2312");
		assertTrue(saved.contains("客户名称：甲公司\n"));
		assertTrue(saved.endsWith("客户名称：乙公司\n联系人：联系人乙公司\n联系电话：无\n邮箱地址：无\n联系地址：地址\n传真号：\n"
				+ "腾讯QQ：\n所在省份：北京\n客户状态：潜在客户\n客户级别：普通\n客户备注：备注\n录入时间：2026/12/02 10:00\n"));
		// a second backup replaces the first
		menu(main, 3);
		// An equal length after the second run shows the file is overwritten, not appended to.
		assertEquals(saved.length(), new String(Files.readAllBytes(backupFile().toPath()), "gb2312").length());
		// after a backup, a tapped row still shows its own client
		assertTrue(details(main, 1).startsWith("客户名称：乙公司\n"));
	}

	@Test
	public void backupChecksTheCard() {
		prefs.edit().putBoolean("openbackup", true).commit();
		MainActivity main = startWithClients(0);
		card(Environment.MEDIA_REMOVED, 2000);
		menu(main, 3);
		assertEquals("备份之前，请检查SD卡是否插入", ShadowToast.getTextOfLatestToast());
		// 1,536 blocks of 4,096 bytes are 6 MB, 1,535 are 5 MB and not enough
		card(Environment.MEDIA_MOUNTED, 1535);
		menu(main, 3);
		// Too little space shows a toast and writes nothing. 1536 blocks are exactly enough, so
		// the limit is inclusive.
		assertEquals("存储卡空间不足", ShadowToast.getTextOfLatestToast());
		assertFalse(backupFile().exists());
		card(Environment.MEDIA_MOUNTED, 1536);
		menu(main, 3);
		assertTrue(backupFile().exists());
	}

	@Test
	public void backupUnlockSpendsFiftyPoints() {
		MainActivity main = startWithClients(60);
		card(Environment.MEDIA_MOUNTED, 2000);
		menu(main, 3);
		// The neutral button buys the unlock with 60 points, leaving 10, sets openbackup and runs
		// the backup at once.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(prefs.getBoolean("openbackup", false));
		assertEquals(10, MainActivity.pointTotal);
		assertTrue(backupFile().exists());
	}

	@Test
	public void recommendedAppsOpenTheServiceOffers() {
		menu(TestSupport.startMain(), 4);
		assertEquals("应用推荐在此不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void freeModeSpends200AndDropsItsMenuItem() {
		MainActivity main = startWithClients(200);
		menu(main, 5);
		// 200 points exactly pays for free mode and leaves 0. The grid then has five items, with
		// item 4 labeled 更多应用.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("开启成功", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("openfree", false));
		assertEquals(0, MainActivity.pointTotal);
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals("更多应用", text(grid.getAdapter().getView(4, null, grid), R.id.text_item));
		// free mode passes the gates with no points and no answer from the service
		main.getUpdatePointsFailed("无法连接积分服务器");
		menu(main, 0);
		// The add item starts its screen by action string rather than by component.
		assertEquals("com.misano.crm.AddClientActivity", shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void removeAdsSpends400AndHidesTheAds() {
		MainActivity main = startWithClients(400);
		View ads = main.findViewById(R.id.AdLinearLayout);
		assertEquals(View.VISIBLE, ads.getVisibility());
		main.findViewById(R.id.clearADButton).performClick();
		// 400 points exactly pays for ad removal and leaves 0. The button and banner hide at once.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(prefs.getBoolean("clearad", false));
		assertEquals(View.GONE, main.findViewById(R.id.clearADButton).getVisibility());
		assertEquals(View.GONE, ads.getVisibility());
		assertEquals(0, MainActivity.pointTotal);
		// the next start shows the exit button in its place and no banner
		MainActivity next = TestSupport.startMain();
		assertEquals(View.VISIBLE, next.findViewById(R.id.exit).getVisibility());
		assertEquals(0, ((android.view.ViewGroup) next.findViewById(R.id.AdLinearLayout)).getChildCount());
	}

	@Test
	public void exitCancelGoesHomeWithNotificationThatNextStartClears() {
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.home";
		home.activityInfo.name = "com.example.home.Launcher";
		// Registers a home launcher so the cancel path has a home activity to resolve.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		MainActivity main = TestSupport.startMain();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative button of the back-key dialog goes home, finishes main and posts
		// notification 0. The next start of main cancels that notification.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(new ComponentName("com.example.home", "com.example.home.Launcher"),
				shadowOf(main).getNextStartedActivity().getComponent());
		assertTrue(main.isFinishing());
		assertNotNull(shadowOf(notifications).getNotification(0));
		TestSupport.startMain();
		assertNull(shadowOf(notifications).getNotification(0));

		MainActivity again = TestSupport.startMain();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button only finishes the screen.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(again.isFinishing());
	}

	@Test
	public void statisticsMenuOpensStatScreen() {
		MainActivity main = startWithClients(3);
		// A positive balance passes the statistics gate that refuses at zero.
		menu(main, 2);
		assertEquals(StatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
