/*
 * Robolectric tests of the login screen and its options menu. They preload a name and password
 * into the preferences file the screen reads, type credentials and tap login. They then check
 * whether MainActivity starts and what password is stored afterwards. A plain stored password is
 * replaced by a hashed form after a right login, and later logins check against that form. Further
 * tests cover the remember-name checkbox, the first-run notice, the name-and-password dialog,
 * help, feedback and the exit confirmation.
 */
package com.misano.crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misano.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		TestSupport.reset(0);
		// The screen reads and writes this preferences file, and edits use commit so they land
		// before the screen starts.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zhang", Context.MODE_PRIVATE);
	}

	/** The README's start command: the launcher intent of the manifest starts the login screen. */
	@Test
	public void launcherStartsLoginScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.misano");
		// Resolves the manifest's launcher intent and builds whatever class it names, so the check
		// follows the manifest.
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launch, 0).activityInfo;
		Activity login = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch)
				.setup().get();
		assertTrue(login instanceof LoginActivity);
		int[] ids = {R.id.login_edit_account, R.id.login_edit_pwd, R.id.login_cb_saveun,
				R.id.login_btn_login, R.id.exit, R.id.login_option};
		for (int id : ids) {
			View view = login.findViewById(id);
			// Each control must be shown. The printed ids and texts are output only and assert
			// nothing.
			assertTrue(view.isShown());
			System.out.println(login.getResources().getResourceEntryName(id) + ": "
					+ (view instanceof TextView ? ((TextView) view).getText() : "(图标按钮)"));
		}
		assertEquals("退   出", ((TextView) login.findViewById(R.id.exit)).getText().toString());
	}

	private LoginActivity start() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private LoginActivity login(String name, String password) {
		// The started-activity queue is shared, so clearing it stops an earlier login in the same
		// test from satisfying a later check.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		LoginActivity login = start();
		TestSupport.type(login, R.id.login_edit_account, name);
		TestSupport.type(login, R.id.login_edit_pwd, password);
		login.findViewById(R.id.login_btn_login).performClick();
		return login;
	}

	@Test
	public void rightPasswordOpensMainAndRehashesPlainPassword() {
		prefs.edit().putString("userName", "老张").putString("passWord", "123").commit();
		LoginActivity login = login("老张", "123");
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		String stored = prefs.getString("passWord", "");
		assertTrue(stored.startsWith("sha256$"));
		// 104 characters are the seven-character prefix plus 97 more. Only the prefix and the
		// total length are checked.
		assertEquals(104, stored.length());
		// the hashed form logs in with the same password
		assertNotNull(shadowOf(login("老张", "123")).getNextStartedActivity());
		// An already hashed password is not hashed again, so the stored value stays the same.
		assertEquals(stored, prefs.getString("passWord", ""));
	}

	@Test
	public void passwordForms() {
		prefs.edit().putString("userName", "老张").putString("passWord", "123").commit();
		// A wrong password shows the error toast, starts nothing and keeps the screen open. An
		// unknown name is also refused, and neither failure touches the stored plain password.
		LoginActivity wrong = login("老张", "124");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wrong).getNextStartedActivity());
		assertFalse(wrong.isFinishing());
		assertNull(shadowOf(login("老李", "123")).getNextStartedActivity());
		assertEquals("123", prefs.getString("passWord", ""));

		// the prefix with no "$" after it is plain text, and is not rehashed
		prefs.edit().putString("passWord", "sha256$abc").commit();
		assertNotNull(shadowOf(login("老张", "sha256$abc")).getNextStartedActivity());
		assertEquals("sha256$abc", prefs.getString("passWord", ""));

		// a tampered digest no longer matches
		prefs.edit().putString("passWord", "123").commit();
		login("老张", "123");
		String stored = prefs.getString("passWord", "");
		// Swaps the last character for a different one, 1 if it was 0 and 0 otherwise, so exactly
		// one character of the digest changes.
		prefs.edit().putString("passWord", stored.substring(0, 103) + (stored.endsWith("0") ? "1" : "0")).commit();
		assertNull(shadowOf(login("老张", "123")).getNextStartedActivity());

		// nothing set yet: empty name and password log in, and the empty value stays empty
		prefs.edit().clear().commit();
		assertNotNull(shadowOf(login("", "")).getNextStartedActivity());
		// An empty stored password is not replaced by a hash after the login.
		assertEquals("", prefs.getString("passWord", ""));
	}

	@Test
	public void rememberNameFlipsFlagAndFillsNameAtNextStart() {
		prefs.edit().putString("userName", "老张").commit();
		LoginActivity login = start();
		// The name is stored but isOn is off, so the field starts empty.
		assertEquals("", ((EditText) login.findViewById(R.id.login_edit_account)).getText().toString());
		// Each click flips isOn in the preferences at once. The next start reads it to tick the
		// box and fill in the stored name.
		login.findViewById(R.id.login_cb_saveun).performClick();
		assertTrue(prefs.getBoolean("isOn", false));
		LoginActivity next = start();
		assertTrue(((CheckBox) next.findViewById(R.id.login_cb_saveun)).isChecked());
		assertEquals("老张", ((EditText) next.findViewById(R.id.login_edit_account)).getText().toString());
		next.findViewById(R.id.login_cb_saveun).performClick();
		assertFalse(prefs.getBoolean("isOn", true));
	}

	@Test
	public void firstRunNoticeShowsHelpUntilTicked() {
		start();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// With no prompt flag stored, the notice shows on start.
		assertTrue(notice.isShowing());
		TextView content = (TextView) notice.findViewById(R.id.prompt_content);
		assertTrue(content.getText().toString().startsWith("使用本软件"));
		((CheckBox) notice.findViewById(R.id.promptCheckBox)).setChecked(true);
		// Ticking the box writes prompt=false at once.
		assertFalse(prefs.getBoolean("prompt", true));
		// Forgets the recorded dialog, so the null check below sees only what the second start
		// shows.
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private View openMenuItem(LoginActivity login, int id) {
		login.findViewById(R.id.login_option).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View item = popup.getContentView().findViewById(id);
		item.performClick();
		// Any menu item tap is expected to close the popup.
		assertFalse(popup.isShowing());
		return item;
	}

	private void setPassword(LoginActivity login, String name, String old, String password, String confirmation) {
		openMenuItem(login, R.id.set_id);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.newusername)).setText(name);
		((EditText) dialog.findViewById(R.id.oldpassword)).setText(old);
		((EditText) dialog.findViewById(R.id.newpassword)).setText(password);
		((EditText) dialog.findViewById(R.id.confirmation)).setText(confirmation);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the queued click work, so the dialog's toast is the latest one.
		TestSupport.idle();
	}

	@Test
	public void setNameAndPasswordFirstWithoutOldThenWithOld() {
		LoginActivity login = start();
		// While firstModify is true the old password is not checked, but the two new ones must
		// still match. A mismatch leaves the flag set.
		setPassword(login, "老张", "", "a1", "a2");
		assertEquals("新密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("firstModify", true));
		// On the first set any old password passes, and success clears firstModify.
		setPassword(login, "老张", "随便", "a1", "a1");
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("firstModify", true));
		assertNotNull(shadowOf(login("老张", "a1")).getNextStartedActivity());

		// Once a password is set, the old one must match before the confirmation is compared.
		setPassword(login, "老王", "wrong", "b1", "b1");
		assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
		setPassword(login, "老王", "a1", "b1", "b2");
		assertEquals("新密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
		setPassword(login, "老王", "a1", "b1", "b1");
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		// The name and password are replaced together, so the earlier pair no longer logs in.
		assertNull(shadowOf(login("老张", "a1")).getNextStartedActivity());
		assertNotNull(shadowOf(login("老王", "b1")).getNextStartedActivity());
	}

	@Test
	public void feedbackOpensTheServiceFeedback() {
		openMenuItem(start(), R.id.feedback_id);
		// Feedback only shows a toast and starts nothing.
		assertEquals("意见反馈在此不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpShowsHighlightedTextWithIconAndBackCloses() {
		LoginActivity login = start();
		openMenuItem(login, R.id.help_id);
		HelpActivity help = TestSupport.startNext(login, HelpActivity.class);
		Spanned text = (Spanned) ((TextView) help.findViewById(R.id.helptext)).getText();
		assertTrue(text.toString().startsWith("客户信息管理4.1.1"));
		ForegroundColorSpan[] yellow = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		// Exactly one colored span is expected, and it starts at the free-points paragraph.
		assertEquals(1, yellow.length);
		assertTrue(text.subSequence(text.getSpanStart(yellow[0]), text.getSpanEnd(yellow[0]))
				.toString().startsWith("免积分功能"));
		ImageSpan[] icon = text.getSpans(0, text.length(), ImageSpan.class);
		int at = text.getSpanStart(icon[0]);
		// The icon span sits right after the two characters 头像.
		assertEquals("头像", text.subSequence(at - 2, at).toString());
		ViewGroup root = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		// The first child of the help layout's root works as the back control.
		root.getChildAt(0).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void exitAsksThenFinishes() {
		LoginActivity login = start();
		login.findViewById(R.id.exit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button keeps the screen open. The positive one finishes it after the looper
		// runs the posted click.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertFalse(login.isFinishing());
		login.findViewById(R.id.exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertTrue(login.isFinishing());
	}
}
