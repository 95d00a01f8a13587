/*
 * Robolectric tests for the account side of the app: the Me tab, the profile screen and its edits,
 * changing phone and email, the verification forms, chat and the wallet. Each test signs a user in
 * through AppHarness, builds screens with start, and drives them by typing text, clicking and
 * picking from sheets and address dialogs. It then checks both the server's stored user, read
 * through user(), and the locally saved user in UserManager. Uploads go to the folder named by the
 * ossDir system property, which setUp points at a fresh temporary folder, and which two tests swap
 * for a plain file to make uploads fail.
 */
package com.app.rrzclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rrzclient.activity.*;
import com.app.rrzclient.base.BaseApplication;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.pay.activity.Activity_Pay;
import com.app.rrzclient.pay.activity.Activity_Paypwd;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.PasswordUtils;
import com.app.rrzclient.utils.UserManager;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	/**
	 * A new folder for each test; it holds the upload storage and the voice file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The harness server, taken again before every test.
	 */
	private ApiServer s;

	@Before
	public void setUp() {
		s = AppHarness.server();
		// ossDir points at the temporary folder, under which profileShowsDetailsAndUploadsAvatar
		// finds the uploaded avatar.
		System.setProperty("ossDir", tmp.getRoot().getPath());
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup runs the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next started intent off the shadow and fails with an exception if none was
	 * started.
	 */
	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static void idle() {
		// A condition that already holds; callers use this wherever a click's effects must settle
		// before the next step.
		AppHarness.waitUntil(() -> true);
	}

	private static void click(Activity a, int id) {
		// Every click through this helper is followed by idle.
		a.findViewById(id).performClick();
		idle();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Clicks item i of the latest ActionSheetDialog. */
	private static void sheet(int i) {
		// Unlike click, this does not idle; callers that need the effects wait afterwards.
		View cancel = ShadowDialog.getLatestDialog().findViewById(R.id.sheet_cancel);
		ViewGroup items = (ViewGroup) ((ViewGroup) ((ViewGroup) cancel.getParent()).getChildAt(0)).getChildAt(0);
		items.getChildAt(i).performClick();
	}

	/** Opens the photo picker by clicking the view, takes a camera picture and hands it back. */
	private static void photo(Activity a, View v) {
		// The click opens the picker sheet, and item 0 starts the camera, whose intent is answered
		// with an 8 by 8 bitmap in the data extra.
		v.performClick();
		sheet(0);
		Intent camera = shadowOf(a).getNextStartedActivity();
		Intent result = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// receiveResult hands the picture back to the activity as the camera's result.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, result);
	}

	/** Picks province p, city c, district d (0 is 不限) in the latest address picker. */
	private static void address(Activity a, int viewId, int... picks) {
		click(a, viewId);
		// Each pick clicks one item in whichever alert dialog is latest, so a single pick chooses
		// only the province.
		for (int p : picks) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(p);
		}
	}

	private JSONObject user(String id) {
		// The server's live object: a put here changes what the server answers next.
		return s.users.get(id);
	}

	private static View row(ListView lv, int pos) {
		// Builds a fresh row view with no view to reuse; clicks on it reach its listeners, not the
		// view on screen.
		return lv.getAdapter().getView(pos, null, lv);
	}

	private static void refuse(Activity a, int submit, int msgId) {
		// Clicks submit and expects msgId as the latest toast; refused forms are expected to send
		// nothing.
		click(a, submit);
		toast(msgId);
	}

	/** Fills the personal verification form, all but the photo. */
	private static void fillPersonal(Activity p) {
		// Leaves the photo out so that callers can take it, or skip it to test the photo check.
		type(p, R.id.et_register_realName, "王小明");
		click(p, R.id.tv_register_sex);
		sheet(0);
		click(p, R.id.tv_register_nation);
		sheet(0);
		type(p, R.id.et_register_id, "110101199001011234");
		// Picks 1, 1, 2 give the district that verificationFormsRefuseBadInputInOrder later
		// expects on the server.
		address(p, R.id.tv_register_address, 1, 1, 2);
		type(p, R.id.et_register_detail, "长安街1号");
		type(p, R.id.et_register_email, "wang@example.com");
	}

	private static void toast(int msgId) {
		assertEquals(str(msgId), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void meTabShowsUserAndBadgeAndRoutesRows() {
		// The type "1" user is signed in first; the type "2" user then publishes a debt appointed
		// to it.
		UserBean me = AppHarness.signIn("1", "13900020001", true);
		String other = AppHarness.signIn("2", "13900020002", true).getId();
		s.publishDebt(other, "1", new JSONObject(java.util.Map.of("appoint_lawyer", me.getId())));
		// Saving the first user again makes it the current user after the second sign-in.
		UserManager.saveUser(me);
		MainActivity main = start(MainActivity.class);
		// The appointment count must reach the application before the Me tab is opened, or the dot
		// on row 6 would be hidden.
		AppHarness.waitUntil(() -> ((BaseApplication) main.getApplication()).getAppoint_count() > 0);
		click(main, R.id.tv_main_tab2);
		ListView lv = main.findViewById(R.id.me_listview);
		View head = row(lv, 0);
		assertEquals("13900020001", text(head, R.id.mine_head_user));
		assertEquals("认证用户", text(head, R.id.mine_head_level));
		assertEquals("已认证", text(row(lv, 2), R.id.mine_listview_item_txtContent));
		assertEquals(View.VISIBLE, row(lv, 6).findViewById(R.id.small_red).getVisibility());

		// Row 2, the verification row, opens the overview screen with from 2 for a verified user.
		lv.performItemClick(null, 2, 0);
		Intent att = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_Attestation.class.getName(), att.getComponent().getClassName());
		assertEquals(2, att.getIntExtra("from", -1));
		lv.performItemClick(null, 6, 0);
		assertEquals(Activity_Me_PublishOrder.class.getName(), next(main));
		lv.performItemClick(null, 3, 0);
		assertEquals(Activity_Pay.class.getName(), next(main));
		head.performClick();
		assertEquals(MeInfoActivity.class.getName(), next(main));
	}

	@Test
	public void authStatusTextsAndTheirRoutes() throws Exception {
		// Signed in unverified, so row 2 first reads 未认证.
		String id = AppHarness.signIn("2", "13900020003", false).getId();
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		click(main, R.id.tv_main_tab2);
		ListView lv = main.findViewById(R.id.me_listview);
		assertEquals("未认证", text(row(lv, 2), R.id.mine_listview_item_txtContent));
		// Each case is the auth code, the row text it is expected to show, and the screen a click
		// on the row is expected to open.
		String[][] cases = {{"1", "审核中", Activity_Attestation.class.getName()},
				{"3", "认证失败", Activity_Attestation_Personal.class.getName()}};
		for (String[] c : cases) {
			user(id).put("auth", c[0]);
			// The code is changed both on the server and locally, and the tab is left and reopened
			// so that row 2 is rendered again.
			UserManager.saveAuth(c[0]);
			click(main, R.id.tv_main_tab0);
			click(main, R.id.tv_main_tab2);
			assertEquals(c[1], text(row(lv, 2), R.id.mine_listview_item_txtContent));
			lv.performItemClick(null, 2, 0);
			assertEquals(c[2], next(main));
		}
		// back from a form that saved the returned, verified user: the row and the header follow it
		UserManager.saveUser(CommonUtils.parseObject(user(id).put("auth", "2").put("level", "2"), UserBean.class));
		// Pausing and resuming stands in for the return from the form; the row and the header
		// follow the saved user.
		mc.pause().resume();
		assertEquals("已认证", text(row(lv, 2), R.id.mine_listview_item_txtContent));
		assertEquals("认证用户", text(row(lv, 0), R.id.mine_head_level));
	}

	@Test
	public void profileShowsDetailsAndUploadsAvatar() throws Exception {
		String id = AppHarness.signIn("2", "13900020004", true).getId();
		ActivityController<MeInfoActivity> mc = Robolectric.buildActivity(MeInfoActivity.class).setup();
		MeInfoActivity a = mc.get();
		ListView lv = a.findViewById(R.id.me_listview);
		// Row 4 shows the phone once the profile has been fetched.
		AppHarness.waitUntil(() -> "13900020004".equals(text(row(lv, 4), R.id.mine_listview_item_txtContent)));
		assertEquals("未绑定", text(row(lv, 5), R.id.mine_listview_item_txtContent));
		// a pick that ends with no picture (sheet, then camera cancelled) leaves the refetch on return
		for (int cancel = 0; cancel < 2; cancel++) {
			row(lv, 0).performClick();
			if (cancel == 0)
				ShadowDialog.getLatestDialog().findViewById(R.id.sheet_cancel).performClick();
			else {
				sheet(0);
				shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
			}
			idle();
			// A different address per pass, so the wait cannot pass on the previous value.
			String mail = "w" + cancel + "@example.com";
			user(id).put("email", mail);
			mc.pause().resume();
			AppHarness.waitUntil(() -> mail.equals(text(row(lv, 5), R.id.mine_listview_item_txtContent)));
		}

		photo(a, row(a.findViewById(R.id.me_listview), 0));
		AppHarness.waitUntil(() -> !user(id).optString("face_uri").isEmpty());
		String face = user(id).optString("face_uri");
		// The key is what follows the 13-character marker in the returned uri, and the stored file
		// under the bucket folder must be non-empty.
		String key = face.substring(face.indexOf(".oss.example/") + 13);
		assertTrue(new File(tmp.getRoot(), "example-bucket/" + key).length() > 0);
		AppHarness.waitUntil(() -> str(R.string.msg_info_modify_hean_success).equals(ShadowToast.getTextOfLatestToast()));
		// The local user is expected to carry the same uri as the server.
		assertEquals(face, UserManager.getCurrentUser().getFace_uri());

		lv.performItemClick(null, 1, 0);
		assertEquals(Activity_ModifyNick.class.getName(), next(a));
		lv.performItemClick(null, 2, 0);
		assertEquals(Activity_Personal_Made.class.getName(), next(a));
	}

	@Test
	public void avatarUploadFailureIsReported() throws Exception {
		String id = AppHarness.signIn("2", "13900020005", true).getId();
		// ossDir now names a plain file, so nothing can be stored beneath it and the upload is
		// expected to fail.
		System.setProperty("ossDir", tmp.newFile("notadir").getPath());
		MeInfoActivity a = start(MeInfoActivity.class);
		photo(a, row(a.findViewById(R.id.me_listview), 0));
		AppHarness.waitUntil(() -> str(R.string.msg_error_modify_head).equals(ShadowToast.getTextOfLatestToast()));
		// The failed upload leaves face_uri as "", unchanged.
		assertEquals("", user(id).optString("face_uri"));
	}

	@Test
	public void profileEditsNickPasswordAndAttention() {
		String id = AppHarness.signIn("2", "13900020006", true).getId();
		Activity_ModifyNick nick = start(Activity_ModifyNick.class);
		type(nick, R.id.et_modifynick_nick, "小王");
		click(nick, R.id.tv_modifynick_save);
		AppHarness.waitUntil(nick::isFinishing);
		assertEquals("小王", user(id).optString("nick"));
		assertEquals("小王", UserManager.getCurrentUser().getNick());

		Activity_ModifyPwd pwd = start(Activity_ModifyPwd.class);
		type(pwd, R.id.et_modifypwd_old, "abc123");
		type(pwd, R.id.et_modifypwd_new, "abc456");
		type(pwd, R.id.et_modifypwd_renew, "abc456");
		click(pwd, R.id.tv_modifypwd_save);
		AppHarness.waitUntil(pwd::isFinishing);
		// The server keeps the new password only in its encrypted form, which the test computes
		// with PasswordUtils.encrypt.
		assertEquals(PasswordUtils.encrypt("abc456"), user(id).optString("_password"));

		Activity_Personal_Made made = start(Activity_Personal_Made.class);
		idle();
		// Picks 3, 1, 2 give the area string asserted below.
		address(made, R.id.tv_made_area_add, 3, 1, 2);
		((CheckBox) made.findViewById(R.id.cb_made_type2)).setChecked(true);
		click(made, R.id.tv_made_save);
		AppHarness.waitUntil(made::isFinishing);
		assertEquals("广东省-广州市-天河区", user(id).optString("attention_area"));
		// Checking cb_made_type2 alone is stored as debt type "2".
		assertEquals("2", user(id).optString("attention_debt_type"));
	}

	@Test
	public void profileChangesPhoneInTwoStepsAndBindsEmail() {
		String id = AppHarness.signIn("2", "13900020007", true).getId();
		Activity_ChangePhone step1 = start(Activity_ChangePhone.class);
		type(step1, R.id.et_meinfo_changephone, "13900020008");
		click(step1, R.id.btn_changephone_next);
		// The first step passes the new number on through this intent to the second step.
		Intent next = shadowOf(step1).getNextStartedActivity();
		Activity_ChangePhone_GetCode step2 = start(Activity_ChangePhone_GetCode.class, next);
		click(step2, R.id.tv_changephone_code);
		// The code sent to the new number is read from the server and typed into the form.
		AppHarness.waitUntil(() -> s.lastCode("13900020008") != null);
		type(step2, R.id.et_changephone_code, s.lastCode("13900020008"));
		click(step2, R.id.btn_changephone_save);
		AppHarness.waitUntil(step2::isFinishing);
		assertEquals("13900020008", user(id).optString("phone"));
		// After the change, the login screen is started.
		assertEquals(Activity_Login.class.getName(), next(step2));

		// A new user is signed in, because the previous one now holds the new phone.
		AppHarness.signIn("2", "13900020009", true);
		String id2 = UserManager.getCurrentUser().getId();
		Activity_ChangeEmail mail = start(Activity_ChangeEmail.class);
		type(mail, R.id.et_meinfo_changeemail, "wang@example.com");
		click(mail, R.id.tv_changeemail_code);
		AppHarness.waitUntil(() -> s.lastCode("wang@example.com") != null);
		type(mail, R.id.et_changeemail_code, s.lastCode("wang@example.com"));
		click(mail, R.id.btn_changeemail_save);
		AppHarness.waitUntil(mail::isFinishing);
		assertEquals("wang@example.com", user(id2).optString("email"));
	}

	@Test
	public void accountFormsRefuseBadInputAndSendNothing() {
		String id = AppHarness.signIn("2", "13900020010", true).getId();
		// The whole stored user as text, compared at the end to show no refused form reached the
		// server.
		String before = user(id).toString();
		Activity_ModifyNick nick = start(Activity_ModifyNick.class);
		refuse(nick, R.id.tv_modifynick_save, R.string.msg_null_nick);
		type(nick, R.id.et_modifynick_nick, "a<b>");
		// "a<b>" is expected to be refused as a nickname with msg_error_nick.
		refuse(nick, R.id.tv_modifynick_save, R.string.msg_error_nick);

		Activity_ChangePhone phone = start(Activity_ChangePhone.class);
		refuse(phone, R.id.btn_changephone_next, R.string.msg_null_phone);
		type(phone, R.id.et_meinfo_changephone, "1390002");
		// Seven digits are refused as a phone number, and no second step is started.
		refuse(phone, R.id.btn_changephone_next, R.string.msg_error_format);
		assertNull(shadowOf(phone).getNextStartedActivity());

		Activity_ChangeEmail mail = start(Activity_ChangeEmail.class);
		type(mail, R.id.et_meinfo_changeemail, "wang@");
		refuse(mail, R.id.tv_changeemail_code, R.string.msg_error_email);
		type(mail, R.id.et_meinfo_changeemail, "wang@example.com");
		type(mail, R.id.et_changeemail_code, "123");
		// A code of three characters is refused for its length.
		refuse(mail, R.id.btn_changeemail_save, R.string.msg_error_vericod_length);

		Activity_ModifyPwd pwd = start(Activity_ModifyPwd.class);
		type(pwd, R.id.et_modifypwd_old, "abc123");
		type(pwd, R.id.et_modifypwd_new, "ab");
		refuse(pwd, R.id.tv_modifypwd_save, R.string.msg_error_password);
		type(pwd, R.id.et_modifypwd_new, "abc456");
		type(pwd, R.id.et_modifypwd_renew, "abc457");
		refuse(pwd, R.id.tv_modifypwd_save, R.string.msg_error_different);

		Activity_Paypwd pay = start(Activity_Paypwd.class);
		type(pay, R.id.et_paypwd_pwd, "123456");
		// Only the first pay-password field is filled, so the form refuses the missing repeat.
		refuse(pay, R.id.tv_paypwd_save, R.string.msg_null_repass);
		// Lets any request a form might have sent land before the comparison.
		idle();
		assertEquals(before, user(id).toString());
	}

	@Test
	public void verificationFormsUploadPhotoAndSubmit() {
		String person = AppHarness.signIn("2", "13900020011", false).getId();
		Activity_Attestation_Personal p = start(Activity_Attestation_Personal.class);
		idle();
		fillPersonal(p);
		photo(p, p.findViewById(R.id.iv_register_realPhoto));
		click(p, R.id.tv_register_next);
		// The harness approves the submission, setting auth to "2".
		AppHarness.waitUntil(() -> "2".equals(user(person).optString("auth")));
		assertEquals("西城区", user(person).optString("lawyer_firm_district"));
		// The identity photo's stored uri carries the upload marker.
		assertTrue(user(person).optString("_identify_front_uri").contains(".oss.example/"));
		AppHarness.waitUntil(p::isFinishing);

		Activity_Attestation view = start(Activity_Attestation.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_Attestation.class).putExtra("from", 1));
		AppHarness.waitUntil(() -> text(view, R.id.tv_attestation_name).endsWith("王小明"));
		// The overview screen, opened with from 1, shows the submitted name and nation with
		// full-width spaces in its labels.
		assertEquals("民　　族:　汉族", text(view, R.id.tv_attestation_nation));

		String company = AppHarness.signIn("3", "13900020012", false).getId();
		Activity_Attestation_Company c = start(Activity_Attestation_Company.class);
		idle();
		type(c, R.id.et_realNameC_name, "某某公司");
		type(c, R.id.et_realNameC_code, "91110000");
		type(c, R.id.et_realNameC_legal, "李四");
		type(c, R.id.et_realNameC_id, "110101199001011234");
		// Picks 2, 1, 1 choose the company's region.
		address(c, R.id.tv_realNameC_address, 2, 1, 1);
		type(c, R.id.et_realNameC_address, "某路2号");
		type(c, R.id.et_realNameC_email, "li@example.com");
		photo(c, c.findViewById(R.id.iv_realNameC_realPhoto));
		click(c, R.id.tv_realNameC_next);
		AppHarness.waitUntil(() -> "2".equals(user(company).optString("auth")));
		assertEquals("李四", user(company).optString("corporation_real_name"));
		AppHarness.waitUntil(c::isFinishing);

		String lawyer = AppHarness.signIn("1", "13900020013", false).getId();
		Activity_Attestation_Lawyer l = start(Activity_Attestation_Lawyer.class);
		idle();
		type(l, R.id.et_register_realName, "赵律师");
		click(l, R.id.tv_register_sex);
		sheet(1);
		click(l, R.id.tv_register_nation);
		sheet(0);
		type(l, R.id.et_register_id, "110101199001011234");
		type(l, R.id.et_register_number, "11101200010000001");
		type(l, R.id.et_register_company, "某某律师事务所");
		type(l, R.id.et_register_leader, "钱主任");
		// Picks 4, 1, 2 give the district asserted below.
		address(l, R.id.tv_register_address, 4, 1, 2);
		type(l, R.id.et_register_detial, "某街3号");
		type(l, R.id.et_register_email, "zhao@example.com");
		photo(l, l.findViewById(R.id.iv_register_realPhoto));
		click(l, R.id.tv_register_next);
		AppHarness.waitUntil(() -> "2".equals(user(lawyer).optString("auth")));
		assertEquals("11101200010000001", user(lawyer).optString("lawyer_num"));
		assertEquals("西湖区", user(lawyer).optString("lawyer_firm_district"));
	}

	@Test
	public void verificationFormsRefuseBadInputInOrder() throws Exception {
		String id = AppHarness.signIn("2", "13900020014", false).getId();
		Activity_Attestation_Personal p = start(Activity_Attestation_Personal.class);
		idle();
		// The checks run in the form's order; each refuse expects only the message for the first
		// field still wrong.
		refuse(p, R.id.tv_register_next, R.string.msg_null_realName);
		type(p, R.id.et_register_realName, "wang");
		refuse(p, R.id.tv_register_next, R.string.msg_error_realName);
		type(p, R.id.et_register_realName, "王小明");
		refuse(p, R.id.tv_register_next, R.string.msg_null_sex);
		click(p, R.id.tv_register_sex);
		sheet(0);
		click(p, R.id.tv_register_nation);
		sheet(0);
		type(p, R.id.et_register_id, "12345");
		refuse(p, R.id.tv_register_next, R.string.msg_error_identify);
		type(p, R.id.et_register_id, "110101199001011234");
		refuse(p, R.id.tv_register_next, R.string.msg_null_city); // a new user's profile has no region
		// Picking only item 0 still leaves the city missing.
		address(p, R.id.tv_register_address, 0);
		refuse(p, R.id.tv_register_next, R.string.msg_null_city);
		// A full region moves the failure on to the detailed address.
		address(p, R.id.tv_register_address, 1, 1, 1);
		refuse(p, R.id.tv_register_next, R.string.msg_null_address);
		type(p, R.id.et_register_detail, "长安街1号");
		type(p, R.id.et_register_email, "wang@");
		refuse(p, R.id.tv_register_next, R.string.msg_error_email);
		type(p, R.id.et_register_email, "wang@example.com");
		refuse(p, R.id.tv_register_next, R.string.msg_null_photo_register);

		for (String k : new String[] {"province", "city", "district"})
			user(id).put("lawyer_firm_" + k + "_code", ""); // a profile with no region at all
		Activity_Attestation_Company c = start(Activity_Attestation_Company.class);
		AppHarness.waitUntil(() -> "不限-不限-不限".equals(String.valueOf(((TextView) c.findViewById(R.id.tv_realNameC_address)).getHint())));
		refuse(c, R.id.tv_realNameC_next, R.string.msg_null_company);
		type(c, R.id.et_realNameC_name, "某某公司");
		refuse(c, R.id.tv_realNameC_next, R.string.msg_null_companyCode);
		type(c, R.id.et_realNameC_code, "91110000");
		type(c, R.id.et_realNameC_legal, "1");
		refuse(c, R.id.tv_realNameC_next, R.string.msg_error_legal);
		type(c, R.id.et_realNameC_legal, "李四");
		type(c, R.id.et_realNameC_id, "110101199001011234");
		refuse(c, R.id.tv_realNameC_next, R.string.msg_null_city);

		Activity_Attestation_Lawyer l = start(Activity_Attestation_Lawyer.class);
		AppHarness.waitUntil(() -> "不限-不限-不限".equals(String.valueOf(((TextView) l.findViewById(R.id.tv_register_address)).getHint())));
		type(l, R.id.et_register_realName, "赵律师");
		click(l, R.id.tv_register_sex);
		sheet(0);
		click(l, R.id.tv_register_nation);
		sheet(0);
		type(l, R.id.et_register_id, "110101199001011234");
		type(l, R.id.et_register_number, "123");
		refuse(l, R.id.tv_register_next, R.string.msg_error_number);
		type(l, R.id.et_register_number, "11101200010000001");
		refuse(l, R.id.tv_register_next, R.string.msg_null_lawyer_company);
		type(l, R.id.et_register_company, "某某律师事务所");
		type(l, R.id.et_register_leader, "钱主任");
		refuse(l, R.id.tv_register_next, R.string.msg_null_city);
		idle();
		// auth remains "4", since none of the refused submits reached the server.
		assertEquals("4", user(id).optString("auth"));

		// a company profile the server sends with no region and no organization code
		user(id).remove("lawyer_firm_province");
		user(id).remove("corporation_organization_num");
		Activity_Attestation view = start(Activity_Attestation.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_Attestation.class).putExtra("from", 0));
		AppHarness.waitUntil(() -> text(view, R.id.tv_attestation_lawyer_area).startsWith("地　　址:　 "));
		assertEquals("组织机构代码:　", text(view, R.id.tv_attestation_gender));
	}

	// a picture taken while its screen was recreated (rotation, low memory) reaches the new screen
	@Test
	public void photoTakenWhileTheScreenWasRecreatedIsUsed() {
		String id = AppHarness.signIn("2", "13900020016", false).getId();
		for (Class<? extends Activity> k : Arrays.asList(Activity_Attestation_Personal.class,
				Activity_Attestation_Company.class, Activity_Attestation_Lawyer.class, MeInfoActivity.class)) {
			ActivityController<? extends Activity> ac = Robolectric.buildActivity(k).setup();
			idle();
			Activity a = ac.get();
			// The company form has its own photo view; the lawyer and personal forms share one id,
			// and the profile uses its first row.
			int photo = k == Activity_Attestation_Company.class ? R.id.iv_realNameC_realPhoto : R.id.iv_register_realPhoto;
			(a instanceof MeInfoActivity ? row(a.findViewById(R.id.me_listview), 0) : a.findViewById(photo)).performClick();
			sheet(0);
			Intent camera = shadowOf(a).getNextStartedActivity();
			// The screen is recreated after the camera starts, so the result goes to the new
			// instance.
			Activity b = ac.recreate().get();
			shadowOf(b).receiveResult(camera, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
			if (!(b instanceof MeInfoActivity))
				assertEquals(8, ((BitmapDrawable) b.findViewById(photo).getBackground()).getBitmap().getWidth());
		}
		// The profile's picture is uploaded after the recreation as well.
		AppHarness.waitUntil(() -> !user(id).optString("face_uri").isEmpty());
	}

	@Test
	public void verificationUploadFailureIsReportedAndFailedAuthShowsReason() throws Exception {
		String id = AppHarness.signIn("2", "13900020015", false).getId();
		// A refused verification with a reason, which the form is expected to show on opening.
		user(id).put("auth", "3").put("failure_reason", "照片不清晰");
		// Uploads fail because ossDir names a plain file.
		System.setProperty("ossDir", tmp.newFile("notadir").getPath());
		Activity_Attestation_Personal p = start(Activity_Attestation_Personal.class);
		AppHarness.waitUntil(() -> "照片不清晰".equals(text(p, R.id.tv_register_failed)));
		assertEquals(View.VISIBLE, p.findViewById(R.id.tv_register_failed).getVisibility());
		fillPersonal(p);
		photo(p, p.findViewById(R.id.iv_register_realPhoto));
		click(p, R.id.tv_register_next);
		AppHarness.waitUntil(() -> str(R.string.msg_error_upload_failed).equals(ShadowToast.getTextOfLatestToast()));
		// The failed upload leaves auth at "3".
		assertEquals("3", user(id).optString("auth"));
	}

	@Test
	public void chatSendsTextAndPlaysReceivedVoice() throws Exception {
		// The peer signs in first; the second sign-in makes the other user current.
		UserBean peer = AppHarness.signIn("1", "13900020016", true);
		UserBean me = AppHarness.signIn("2", "13900020017", true);
		Activity_Chat chat = start(Activity_Chat.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_Chat.class).putExtra("userId", peer.getId()));
		// The title shows the peer's phone once its profile loads.
		AppHarness.waitUntil(() -> "13900020016".equals(text(chat, R.id.tv_titlebar_title)));
		type(chat, R.id.et_chat_input, "你好");
		click(chat, R.id.tv_chat_send);
		ListView lv = chat.findViewById(R.id.lv_chat);
		// Sending adds exactly one row.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("你好", text(row(lv, 0), R.id.tv_chat_text));

		File voice = tmp.newFile("v.amr");
		java.nio.file.Files.write(voice.toPath(), new byte[] {1, 2, 3});
		// The three-byte file is registered with the media player shadow as 1000 ms of audio, so
		// it can be played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A received voice message from the peer's chat user to this user's.
		EMMessage msg = new EMMessage(EMMessage.Direct.RECEIVE, peer.getIm_usr(), me.getIm_usr(), new VoiceMessageBody(voice.getPath()));
		EMChatManager.getInstance().receiveMessage(msg);
		AppHarness.waitUntil(() -> lv.getAdapter().getCount() == 2);
		row(lv, 1).findViewById(R.id.ll_chat_voice).performClick();
		// Clicking the voice row plays this message and marks it as listened.
		assertEquals(msg.getMsgId(), chat.playMsgId);
		assertTrue(msg.isListened());
	}

	@Test
	public void walletShowsBalanceAndSetsPayPassword() {
		String id = AppHarness.signIn("2", "13900020018", true).getId();
		s.deposit(id, "150");
		Activity_Pay pay = start(Activity_Pay.class);
		// A deposit of 150 is shown with two decimals, "150.00".
		AppHarness.waitUntil(() -> "150.00".equals(text(pay, R.id.tv_pay_balance)));
		// With no pay password set, the row offers to set one.
		assertEquals("设置支付密码", text(pay, R.id.tv_pay_password));
		click(pay, R.id.tv_pay_password);
		Intent next = shadowOf(pay).getNextStartedActivity();
		Activity_Paypwd set = start(Activity_Paypwd.class, next);
		type(set, R.id.et_paypwd_pwd, "123456");
		type(set, R.id.et_paypwd_repwd, "123456");
		click(set, R.id.tv_paypwd_save);
		AppHarness.waitUntil(set::isFinishing);
		// pay_status "2" on the server and locally marks the pay password as set.
		assertEquals("2", user(id).optString("pay_status"));
		assertEquals("2", UserManager.getCurrentUser().getPay_status());
		// The pay password is stored only encrypted.
		assertEquals(PasswordUtils.encrypt("123456"), user(id).optString("_pay_password"));
	}
}
