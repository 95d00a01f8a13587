/*
 * Drives the account screens end to end under Robolectric against the ApiServer from AppHarness,
 * checking both the UI and the server's stored users, codes and messages. Each test builds its
 * activities directly, picks up started intents with next or awaitNext, and builds the next
 * activity from the intent the previous one started. Server requests are waited on with
 * AppHarness.waitUntil, and countdowns move the main looper forward one second at a time. The
 * refuse helper checks form validation: each bad value must give its toast and no dialog is
 * allowed, which the helper reads as no request sent.
 */
package com.app.rrzclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rrzclient.activity.Activity_About;
import com.app.rrzclient.activity.Activity_Help;
import com.app.rrzclient.activity.Activity_Login;
import com.app.rrzclient.activity.Activity_Register;
import com.app.rrzclient.activity.Activity_Register_Lawyer;
import com.app.rrzclient.activity.Activity_Reset;
import com.app.rrzclient.activity.Activity_Setting;
import com.app.rrzclient.chat.AppContext;
import com.app.rrzclient.utils.PasswordUtils;
import com.app.rrzclient.utils.UserManager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** The start, login and logout, registration, lawyer registration, password reset, help, about and settings, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private ApiServer srv;
	/**
	 * awaitNext's lambda assigns this field, because a lambda can't assign a local variable.
	 */
	private Intent started;

	@Before
	public void setUp() {
		// Tests read and change srv's users, codes and messages directly to set up and check
		// state.
		srv = AppHarness.server();
	}

	@Test
	public void visitorStartShowsThreeTabsAndLoginOnlyRowOpensLogin() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// Starting main with no stored user ends with a visitor (type 4) stored, so the test waits
		// for that before looking up the server record.
		AppHarness.waitUntil(() -> "4".equals(UserManager.getInstance().getType()));
		assertEquals("4", srv.users.get(UserManager.getInstance().getId()).optString("type"));
		String[] tags = { "home", "order", "me" };
		int[] tabs = { R.id.tv_main_tab0, R.id.tv_main_tab1, R.id.tv_main_tab2 };
		// i runs 2, 1, 0, -1: the test clicks the me, order and home tabs, then at -1 recreates
		// the activity. After each step only fragment max(i, 0) may be visible, so the recreated
		// screen must keep home, the last tab clicked.
		for (int i = 2; i >= -1; i--) {
			if (i >= 0)
				click(main, tabs[i]);
			else // a rebuilt screen (a turn of the phone) shows only the saved tab
				main = c.recreate().get();
			idle();
			for (int j = 0; j < 3; j++) {
				Fragment f = main.getSupportFragmentManager().findFragmentByTag(tags[j]);
				// The tag is the assertion message, so a failure names the fragment.
				assertEquals(tags[j], Math.max(i, 0) == j, f != null && f.isVisible());
			}
		}
		click(main, R.id.tv_main_tab2);
		idle();
		ListView lv = (ListView) main.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(R.id.me_listview);
		// A visitor tapping this row must be sent to login.
		lv.performItemClick(null, 5, 0); // 我的收藏
		opens(Activity_Login.class, next(main));
	}

	@Test
	public void signedInUserAutoLogsInAndStaleTokenFallsBackToVisitor() throws Exception {
		String id = AppHarness.signIn("2", "13900000001", true).getId();
		// The nick changes only on the server, so seeing it locally proves that startup refreshed
		// the user from the server.
		srv.users.get(id).put("nick", "服务端昵称");
		Robolectric.buildActivity(MainActivity.class).setup();
		AppHarness.waitUntil(() -> "服务端昵称".equals(UserManager.getCurrentUser().getNick()));
		assertEquals(id, UserManager.getInstance().getId());

		// Replacing the server's token makes the stored one stale; the next start must drop the
		// user and come back as a visitor with another id.
		srv.users.get(id).put("token", "signed-in-elsewhere");
		Robolectric.buildActivity(MainActivity.class).setup();
		AppHarness.waitUntil(() -> "4".equals(UserManager.getInstance().getType()));
		assertFalse(id.equals(UserManager.getInstance().getId()));
	}

	@Test
	public void loginOpensMainAsThatUser() {
		String phone = "13900000002";
		srv.signUp("2", phone, PasswordUtils.encrypt("abc123"));
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		type(login, R.id.et_login_phone, phone, R.id.et_login_pwd, "abc123");
		click(login, R.id.tv_login_submit);
		// awaitNext is used because login waits for the server before starting main.
		opens(MainActivity.class, awaitNext(login));
		JSONObject u = srv.userByPhone(phone);
		assertEquals(u.optString("id"), UserManager.getInstance().getId());
		assertEquals(u.optString("token"), UserManager.getInstance().getToken());
		assertEquals(u.optString("im_usr"), UserManager.getCurrentUser().getIm_usr());
		assertTrue(login.isFinishing());
	}

	@Test
	public void logoutReturnsToVisitor() {
		String id = AppHarness.signIn("2", "13900000003", true).getId();
		Activity_Setting setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
		click(setting, R.id.tv_setting_logout);
		Intent i = next(setting);
		opens(Activity_Login.class, i);
		// The login intent must carry CLEAR_TASK so the signed-in screens are removed from the
		// task.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// After logout no user is stored, which reads as an empty id.
		assertEquals("", UserManager.getInstance().getId());
		Robolectric.buildActivity(MainActivity.class).setup();
		AppHarness.waitUntil(() -> "4".equals(UserManager.getInstance().getType()));
		assertFalse(id.equals(UserManager.getInstance().getId()));
	}

	@Test
	public void registerPersonalWithCodeCountdown() {
		Activity_Register reg = openRegister(R.id.tv_login_register, "2");
		String phone = "13900000010";
		fillRegister(reg, phone, "小张");
		click(reg, R.id.tv_register_code);
		AppHarness.waitUntil(() -> ShadowToast.showedToast("验证码已经发送到" + phone));
		TextView code = (TextView) reg.findViewById(R.id.tv_register_code);
		assertFalse(code.isClickable());
		// One tick shows 59 plus the waiting suffix, and 59 more restore the resend text and make
		// the button clickable again, so the countdown lasts 60 seconds.
		seconds(1);
		assertEquals("59" + str(R.string.info_sregetcode), code.getText().toString());
		seconds(59);
		assertEquals(str(R.string.info_regetcode), code.getText().toString());
		assertTrue(code.isClickable());

		// The code is the one the server actually issued for this phone.
		type(reg, R.id.et_register_code, srv.lastCode(phone));
		click(reg, R.id.tv_register_next);
		opens(MainActivity.class, awaitNext(reg));
		JSONObject u = srv.userByPhone(phone);
		assertEquals("2", u.optString("type"));
		assertEquals("小张", u.optString("nick"));
		// The server keeps the encrypted form of the password fillRegister typed.
		assertEquals(PasswordUtils.encrypt("abc123"), u.optString("_password"));
		assertEquals(u.optString("id"), UserManager.getInstance().getId());
	}

	@Test
	public void registerCompanyAsksForCompanyName() {
		// Category "3" turns the nick field into a company name field, which the server stores as
		// name.
		Activity_Register reg = openRegister(R.id.tv_login_register_company, "3");
		assertEquals("公司名称", ((EditText) reg.findViewById(R.id.et_register_nick)).getHint().toString());
		String phone = "13900000011";
		fillRegister(reg, phone, "");
		// An empty company name is refused at the code request, before anything is sent.
		refuse(reg, R.id.tv_register_code, 0, null, R.string.msg_null_company);
		type(reg, R.id.et_register_nick, "宁波市长城科技发展有限公司北京分公司海淀办事处");
		click(reg, R.id.tv_register_code);
		AppHarness.waitUntil(() -> ShadowToast.showedToast("验证码已经发送到" + phone));
		type(reg, R.id.et_register_code, srv.lastCode(phone));
		click(reg, R.id.tv_register_next);
		opens(MainActivity.class, awaitNext(reg));
		JSONObject u = srv.userByPhone(phone);
		assertEquals("3", u.optString("type"));
		assertEquals("宁波市长城科技发展有限公司北京分公司海淀办事处", u.optString("name"));
	}

	@Test
	public void registerLawyer() {
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		click(login, R.id.tv_login_register_lawyer);
		// The lawyer form is built from the intent login started.
		Activity_Register_Lawyer reg = Robolectric.buildActivity(Activity_Register_Lawyer.class, next(login)).setup().get();
		String phone = "13900000020";
		type(reg, R.id.et_register_phone, phone, R.id.et_register_realName, "王律师", R.id.et_register_number,
				"11101200910123456", R.id.et_register_pwd, "abc123", R.id.et_register_rePwd, "abc123");
		click(reg, R.id.tv_register_code);
		AppHarness.waitUntil(() -> ShadowToast.showedToast("验证码已经发送到" + phone));
		seconds(1);
		assertEquals("59" + str(R.string.info_sregetcode), ((TextView) reg.findViewById(R.id.tv_register_code)).getText().toString());
		type(reg, R.id.et_register_code, srv.lastCode(phone));
		click(reg, R.id.tv_register_next);
		opens(MainActivity.class, awaitNext(reg));
		JSONObject u = srv.userByPhone(phone);
		assertEquals("1", u.optString("type"));
		assertEquals("王律师", u.optString("name"));
		assertEquals("11101200910123456", u.optString("lawyer_num"));
		assertEquals(u.optString("id"), UserManager.getInstance().getId());
	}

	@Test
	public void forgotPasswordResetsAndNewPasswordLogsIn() {
		String phone = "13900000030";
		srv.signUp("2", phone, PasswordUtils.encrypt("abc123"));
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		click(login, R.id.tv_login_forget);
		// Forgot-password is a panel inside the login screen that replaces the login form, not a
		// separate activity.
		assertEquals(View.VISIBLE, login.findViewById(R.id.ll_login_forget).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.ll_login_form).getVisibility());
		type(login, R.id.et_forget_phone, phone);
		click(login, R.id.tv_forget_code);
		AppHarness.waitUntil(() -> ShadowToast.showedToast("验证码已经发送到" + phone));
		type(login, R.id.et_forget_code, srv.lastCode(phone));
		click(login, R.id.tv_forget_next);
		// Reset receives the phone and code; the wrong-code case below shows the server checks the
		// code only when the password is reset.
		Intent i = next(login);
		opens(Activity_Reset.class, i);

		Activity_Reset reset = Robolectric.buildActivity(Activity_Reset.class, i).setup().get();
		type(reset, R.id.et_reset_pwd, "xyz789", R.id.et_reset_rePwd, "xyz789");
		click(reset, R.id.tv_reset_next);
		Intent back = awaitNext(reset);
		opens(Activity_Login.class, back);
		assertEquals(PasswordUtils.encrypt("xyz789"), srv.userByPhone(phone).optString("_password"));

		// Login is rebuilt from the intent reset started, then signs in with the new password.
		Activity_Login again = Robolectric.buildActivity(Activity_Login.class, back).setup().get();
		type(again, R.id.et_login_phone, phone, R.id.et_login_pwd, "xyz789");
		click(again, R.id.tv_login_submit);
		opens(MainActivity.class, awaitNext(again));
		assertEquals(srv.userByPhone(phone).optString("token"), UserManager.getInstance().getToken());
	}

	@Test
	public void helpSendsQuestionAboutShowsVersionSpeakerSettingSticks() {
		String id = AppHarness.signIn("2", "13900000040", true).getId();
		Activity_Help help = Robolectric.buildActivity(Activity_Help.class).setup().get();
		click(help, R.id.tv_help_send);
		// An empty question gives a toast and no dialog.
		assertEquals("请输入您的问题", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		type(help, R.id.et_help_question, "怎样发布悬赏？");
		click(help, R.id.tv_help_send);
		AppHarness.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(help, R.id.et_help_question));
		// The newest server message must hold the question and the signed-in user's id.
		JSONObject m = srv.messages.get(srv.messages.size() - 1);
		assertEquals("怎样发布悬赏？", m.optString("content"));
		assertEquals(id, m.optString("user_id"));

		Activity_About about = Robolectric.buildActivity(Activity_About.class).setup().get();
		assertEquals(str(R.string.app_name), text(about, R.id.tv_about_name));
		assertEquals("版本 1.0", text(about, R.id.tv_about_version));

		Activity_Setting setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
		CheckBox speaker = (CheckBox) setting.findViewById(R.id.cb_setting_speaker);
		// The checkbox starts from the stored setting, and each click flips the model value, so
		// two clicks restore it.
		boolean before = AppContext.getInstance().getModel().getSettingMsgSpeaker();
		assertEquals(before, speaker.isChecked());
		speaker.performClick();
		assertEquals(!before, AppContext.getInstance().getModel().getSettingMsgSpeaker());
		speaker.performClick();
		assertEquals(before, AppContext.getInstance().getModel().getSettingMsgSpeaker());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		String phone = "13900000050";
		srv.signUp("2", phone, PasswordUtils.encrypt("abc123"));
		String token = srv.userByPhone(phone).optString("token");
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		// An empty phone gives the phone message; with a phone but no password, the password
		// message follows.
		refuse(login, R.id.tv_login_submit, R.id.et_login_phone, "", R.string.msg_null_phone,
				R.id.et_login_phone, phone, R.string.msg_null_password);
		type(login, R.id.et_login_pwd, "abc124");
		click(login, R.id.tv_login_submit);
		AppHarness.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After a wrong password no screen starts, the server token is unchanged and nothing is
		// stored locally.
		assertNull(next(login));
		assertEquals(token, srv.userByPhone(phone).optString("token"));
		assertEquals("", UserManager.getInstance().getId());
	}

	@Test
	public void registerFormRefusesEachFieldInOrderAndSendsNothing() {
		Activity_Register reg = openRegister(R.id.tv_login_register, "2");
		String phone = "13900000012";
		// Each step fixes the field refused just before and expects the next field's message, so
		// the form must check its fields in this order. A bad referrer phone is refused, and an
		// empty one lets the check move on.
		refuse(reg, R.id.tv_register_next,
				R.id.et_register_finder_phone, "123", R.string.msg_error_recommend_number,
				R.id.et_register_finder_phone, "", R.string.msg_null_phone,
				R.id.et_register_phone, "1390000001", R.string.msg_error_format,
				R.id.et_register_phone, phone, R.string.msg_null_password,
				R.id.et_register_pwd, "abc", R.string.msg_error_password,
				R.id.et_register_pwd, "abc123", R.string.msg_null_repass,
				R.id.et_register_rePwd, "abc124", R.string.msg_error_different,
				R.id.et_register_rePwd, "abc123", R.string.msg_null_nick,
				R.id.et_register_nick, "<小张>", R.string.msg_error_nick,
				R.id.et_register_nick, "小张", R.string.msg_null_code);
		type(reg, R.id.et_register_code, "123456");
		((CheckBox) reg.findViewById(R.id.cb_register_agree)).setChecked(false);
		// With every field valid, only the unchecked agreement is left to be refused.
		assertFalse(reg.findViewById(R.id.tv_register_next).isEnabled());
		refuse(reg, R.id.tv_register_next, 0, null, R.string.msg_info_argeement);
		// No code was requested and no user was created.
		assertNull(srv.lastCode(phone));
		assertNull(srv.userByPhone(phone));
	}

	@Test
	public void lawyerFormRefusesEachFieldInOrderAndSendsNothing() {
		Activity_Register_Lawyer reg = Robolectric.buildActivity(Activity_Register_Lawyer.class).setup().get();
		String phone = "13900000021";
		refuse(reg, R.id.tv_register_next,
				R.id.et_register_finder_phone, "123", R.string.msg_error_recommend_number,
				R.id.et_register_finder_phone, "", R.string.msg_null_phone,
				R.id.et_register_phone, "123", R.string.msg_error_phone,
				R.id.et_register_phone, phone, R.string.msg_null_realName,
				R.id.et_register_realName, "Wang", R.string.msg_error_realName,
				R.id.et_register_realName, "王律师", R.string.msg_null_number,
				R.id.et_register_number, "1234", R.string.msg_error_lawyerNumber,
				R.id.et_register_number, "11101200910123457", R.string.msg_null_password,
				R.id.et_register_pwd, "abc", R.string.msg_error_password,
				R.id.et_register_pwd, "abc123", R.string.msg_null_repass,
				R.id.et_register_rePwd, "abc124", R.string.msg_error_different,
				R.id.et_register_rePwd, "abc123", R.string.msg_null_code);
		type(reg, R.id.et_register_code, "123456");
		((CheckBox) reg.findViewById(R.id.cb_register_agree)).setChecked(false);
		refuse(reg, R.id.tv_register_next, 0, null, R.string.msg_info_argeement);
		assertNull(srv.lastCode(phone));
		assertNull(srv.userByPhone(phone));
	}

	@Test
	public void forgotAndResetFormsRefuseEmptyOrBadFields() {
		String phone = "13900000031";
		srv.signUp("2", phone, PasswordUtils.encrypt("abc123"));
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		click(login, R.id.tv_login_forget);
		// The code button with an empty phone is refused without a request.
		refuse(login, R.id.tv_forget_code, 0, null, R.string.msg_null_phone);
		refuse(login, R.id.tv_forget_next, 0, null, R.string.msg_null_phone,
				R.id.et_forget_phone, phone, R.string.msg_null_code);
		assertNull(next(login));
		assertNull(srv.lastCode(phone));

		// The reset intent is built by hand with a code the server never issued.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_Reset.class)
				.putExtra("phone", phone).putExtra("code", "123456");
		Activity_Reset reset = Robolectric.buildActivity(Activity_Reset.class, i).setup().get();
		refuse(reset, R.id.tv_reset_next, 0, null, R.string.msg_null_new_pwd,
				R.id.et_reset_pwd, "xy", R.string.msg_error_password,
				R.id.et_reset_pwd, "xyz789", R.string.msg_null_repass,
				R.id.et_reset_rePwd, "xyz788", R.string.msg_error_different);
		type(reset, R.id.et_reset_rePwd, "xyz789");
		click(reset, R.id.tv_reset_next);
		// The form passes its local checks, but the server rejects the code and the password stays
		// unchanged.
		AppHarness.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(reset));
		assertEquals(PasswordUtils.encrypt("abc123"), srv.userByPhone(phone).optString("_password"));
	}

	private Activity_Register openRegister(int link, String category) {
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		click(login, link);
		Intent i = next(login);
		assertEquals(category, i.getStringExtra("category"));
		return Robolectric.buildActivity(Activity_Register.class, i).setup().get();
	}

	private static void fillRegister(Activity a, String phone, String nick) {
		type(a, R.id.et_register_phone, phone, R.id.et_register_pwd, "abc123", R.id.et_register_rePwd, "abc123",
				R.id.et_register_nick, nick);
	}

	/** Steps (field id or 0, text, message id): type, click, expect the message; no request sent. */
	private static void refuse(Activity a, int button, Object... steps) {
		// Steps are read three at a time; a field id of 0 clicks without typing anything first.
		for (int i = 0; i < steps.length; i += 3) {
			if ((int) steps[i] != 0) {
				type(a, (int) steps[i], (String) steps[i + 1]);
			}
			// Toasts are cleared before each click, so the assertion sees only this click's
			// message.
			ShadowToast.reset();
			click(a, button);
			assertEquals("after " + steps[i + 1], str((int) steps[i + 2]), ShadowToast.getTextOfLatestToast());
		}
		// The dialog check runs once after all the steps, so a dialog from any of them fails it.
		assertNull("a request was sent", ShadowDialog.getLatestDialog());
	}

	/** Pairs of (field id, text). */
	private static void type(Activity a, Object... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			((EditText) a.findViewById((int) pairs[i])).setText((String) pairs[i + 1]);
		}
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One second at a time, as the countdown ticks. */
	private static void seconds(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	private static void opens(Class<?> c, Intent i) {
		// The class name of the intent's component is compared, so an intent without a component
		// throws here.
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	private static Intent next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each started screen is seen
		// once and null means nothing more was started.
		return shadowOf(a).getNextStartedActivity();
	}

	private Intent awaitNext(Activity a) {
		started = null;
		// The activity is polled until it starts something, and the intent found is kept in the
		// field so it can be returned.
		AppHarness.waitUntil(() -> (started = next(a)) != null);
		return started;
	}
}
