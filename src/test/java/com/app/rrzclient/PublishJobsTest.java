/*
 * Robolectric tests drive the three debt-publishing screens (entrust, reward, transfer) the way a
 * user does: they click views, answer the screens' sheets and dialogs, and feed results back from
 * the sub-screens. They then check what the server obtained from AppHarness has stored. Helpers
 * sign a user in (optionally with a pay password and a wallet balance), build and fill the entrust
 * form, and check that uploaded photo keys resolve to files under the temporary folder. Further
 * tests cover the reward and bond arithmetic, field validation order, draft restore and clear, the
 * signed request envelope, and retrying failed image uploads. Several tests change static state
 * (AppConstants.loadedCount, ApiUrls, System.out, ShadowBitmapFactory), and only the envelope and
 * upload tests restore what they change.
 */
package com.app.rrzclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.rrzclient.activity.*;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.bean.DebtorBean;
import com.app.rrzclient.bean.ImageItem;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.callback.HttpCallback;
import com.app.rrzclient.net.OssImageUploader;
import com.app.rrzclient.pay.activity.Activity_Paypwd;
import com.app.rrzclient.utils.AccountRedirect;
import com.app.rrzclient.utils.AppConstants;
import com.app.rrzclient.utils.CacheUtils;
import com.app.rrzclient.utils.PasswordUtils;
import com.app.rrzclient.utils.UserManager;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {
	/**
	 * Each test gets a fresh folder; it holds the generated images and also serves as the storage
	 * root that assertStored reads back.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ApiServer s;
	/**
	 * Id of the lawyer account chosen on the entrust form; it is signed up lazily by entrustForm
	 * and reused for later forms in the same test.
	 */
	private String lawyerId;

	@Before
	public void setUp() {
		s = AppHarness.server();
		// Points the upload storage folder at the temporary root, so objects written by uploads
		// land where assertStored looks for them; the multi-image test switches this property per
		// upload.
		System.setProperty("ossDir", tmp.getRoot().getPath());
	}

	/** A verified person; with a pay password "123456" set and money in the wallet when asked. */
	private UserBean user(String phone, boolean payPwd, String money) throws Exception {
		UserBean u = AppHarness.signIn("2", phone, true);
		if (payPwd) {
			// The encrypted pay password and pay_status are written to the server record, and the
			// same status goes into the locally saved user, so client and server agree that a
			// password exists.
			s.users.get(u.getId()).put("_pay_password", PasswordUtils.encrypt("123456")).put("pay_status", "2");
			u.setPay_status("2");
			UserManager.saveUser(u);
		}
		if (money != null) {
			s.deposit(u.getId(), money);
		}
		return u;
	}

	private static <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String next(Activity a) {
		// Consumes the next started intent, so each call looks at the following launch; calling it
		// twice reads two different launches.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** The screen asked for a result from that screen; that screen answers with data. */
	private static void result(Activity a, Class<?> screen, Intent data) {
		Intent request = shadowOf(a).getNextStartedActivity();
		// Fails if the screen launched something other than the expected sub-screen, before any
		// result is delivered.
		assertEquals(screen.getName(), request.getComponent().getClassName());
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
	}

	/** Picks an item of the ActionSheetDialog on top. */
	private static void sheet(int item) {
		// The sheet's item list is found relative to its cancel button: the cancel view's parent
		// holds a scroll view as child 0, whose child 0 holds the items in order.
		View cancel = ShadowDialog.getLatestDialog().findViewById(R.id.sheet_cancel);
		ViewGroup scroll = (ViewGroup) ((ViewGroup) cancel.getParent()).getChildAt(0);
		((ViewGroup) scroll.getChildAt(0)).getChildAt(item).performClick();
	}

	/** Types the password (when given) into the ActionAlertDialog on top and confirms. */
	private static void confirm(String password) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (password != null) {
			((TextView) d.findViewById(R.id.alert_password)).setText(password);
		}
		d.findViewById(R.id.alert_positive).performClick();
	}

	private static String toast() {
		// String.valueOf turns a missing toast into "null", so comparisons with expected texts
		// fail instead of throwing.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static Intent debtor() {
		DebtorBean b = new DebtorBean();
		b.setDebter_name("张三");
		b.setDebter_number("110101198001010011");
		b.setTelephone("13900049999");
		b.setDebter_address_code_1("110000#110100#110105");
		b.setDebter_address_brief_1("北京市#北京市#朝阳区");
		b.setDebter_address_detail_1("建国路1号");
		return new Intent().putExtra("bean", b);
	}

	private File image(String name) throws Exception {
		File f = tmp.newFile(name + ".png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** The entrust form filled in through its views and the screens it calls. */
	private Activity_Entrust_Publish entrustForm(String bond, File... photos) throws Exception {
		if (lawyerId == null) {
			// Only the id from the sign-up reply is kept; it is what the lawyer search result
			// hands back as appoint_lawyer.
			lawyerId = s.signUp("1", "13900040099", PasswordUtils.encrypt("abc123")).optString("id");
		}
		Activity_Entrust_Publish a = start(Activity_Entrust_Publish.class);
		// Each block below mirrors one form section; the order follows the screen's own flow, and
		// each result call must directly follow the click that launched that sub-screen.
		click(a, R.id.tv_entrust_add);
		result(a, Activity_Debtor.class, debtor());
		click(a, R.id.tv_entrust_category);
		// Item 1 of the category sheet is the one the draft test later expects to read "买卖合同" and
		// to post as debt_category "2".
		sheet(1);
		type(a, R.id.et_entrust_debtTotal, "10000");
		type(a, R.id.et_entrust_principal, "8000");
		type(a, R.id.et_entrust_derivative, "1000");
		click(a, R.id.tv_entrust_creatTime);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 0 is January and the form is expected to
		// send "2020-01-15".
		date.updateDate(2020, 0, 15);
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		type(a, R.id.et_entrust_court, "北京市朝阳区人民法院");
		type(a, R.id.et_entrust_courtCode, "(2020)京0105民初1号");
		type(a, R.id.et_entrust_detail, "借款到期未还");
		type(a, R.id.et_entrust_reward, "5");
		type(a, R.id.et_entrust_bond, bond);
		click(a, R.id.tv_entrust_cashDate);
		// Item 0 of the cash-date sheet is the choice the draft test expects to be posted as
		// fulfil_term "5".
		sheet(0);
		click(a, R.id.tv_entrust_lawyer);
		result(a, Activity_Lawyer_Search.class, new Intent().putExtra("appoint_lawyer", lawyerId).putExtra("lawyer", "李律师"));
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		for (File f : photos) {
			ImageItem item = new ImageItem();
			item.setImagePath(f.getPath());
			items.add(item);
		}
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gv_entrust_photo);
		// Clicking grid position 0 while no pictures are present hits the add cell, which opens a
		// sheet whose item 1 leads to the photo picker.
		grid.performItemClick(null, 0, 0);
		sheet(1);
		result(a, Activity_SelectPhoto.class, new Intent().putExtra("tempBitmap", items));
		return a;
	}

	/** Each photo key of the debt names an object the OSS stand-in stored. */
	private void assertStored(JSONObject debt, int count) throws Exception {
		JSONArray keys = debt.getJSONArray("photo_uri");
		assertEquals(count, keys.length());
		for (int i = 0; i < count; i++) {
			String url = keys.getString(i);
			// Each key is a URL; the part after ".example/" (9 characters) is the object path,
			// which must name a non-empty file under example-bucket in the temporary root.
			assertTrue(url, new File(tmp.getRoot(), "example-bucket/" + url.substring(url.indexOf(".example/") + 9)).length() > 0);
		}
	}

	@Test
	public void publishIntroOpensTheFormOfItsTypeAndSendsVisitorsToLogin() throws Exception {
		user("13900040001", false, null);
		MainActivity m = start(MainActivity.class);
		// The home tabs exist only after the login reply, so the lookup is polled before any
		// click.
		AppHarness.waitUntil(() -> m.findViewById(R.id.tv_home_zhui) != null); // the tabs load after the login reply
		int[] buttons = {R.id.tv_home_zhui, R.id.tv_home_shang, R.id.tv_home_zhuan};
		Class<?>[] forms = {Activity_Entrust_Publish.class, Activity_Reward_Publish.class, Activity_Debt_Publish.class};
		String[] titles = {"追", "赏", "转"};
		Intent intro = null;
		// Each home button opens the same intro screen; the title, the indexType in the loaded
		// page (1, 2, 3) and the form that the left button opens must match the button's position.
		for (int i = 0; i < 3; i++) {
			click(m, buttons[i]);
			intro = shadowOf(m).getNextStartedActivity();
			Activity_Publish_Demo d = Robolectric.buildActivity(Activity_Publish_Demo.class, intro).setup().get();
			assertEquals(titles[i], text(d, R.id.tv_titlebar_title));
			String url = shadowOf((WebView) d.findViewById(R.id.wv_debt_detial)).getLastLoadedUrl();
			assertTrue(url, url.startsWith(ApiUrls.publicPublishedHomeUrl) && url.endsWith("indexType=" + (i + 1)));
			click(d, R.id.btn_webview_left);
			assertEquals(forms[i].getName(), next(d));
		}
		// With the user cleared, the last intro intent is replayed, and its left button must now
		// lead to login instead of a form.
		UserManager.getInstance().clear();
		Activity_Publish_Demo d = Robolectric.buildActivity(Activity_Publish_Demo.class, intro).setup().get();
		click(d, R.id.btn_webview_left);
		assertEquals(Activity_Login.class.getName(), next(d));
	}

	// filled form left and reopened (the draft comes back), then published with the pay password
	@Test
	public void entrustDraftComesBackAndPublishesWithUploadedPhotosAndPayPassword() throws Exception {
		UserBean u = user("13900040002", true, "1000");
		AppConstants.loadedCount = 5; // the grid's refresh count, left above the picture count by an earlier form
		Activity_Entrust_Publish a = entrustForm("100", image("a"), image("b"));
		// Leaving through the title bar keeps the filled form as a draft; the second instance must
		// restore every section from it.
		click(a, R.id.tv_titlebar_left);
		assertTrue(a.isFinishing());
		Activity_Entrust_Publish b = start(Activity_Entrust_Publish.class);
		assertEquals("张三", text(b, R.id.tv_debt_debtName));
		assertEquals("北京市朝阳区建国路1号", text(b, R.id.tv_debt_address_11));
		assertEquals("买卖合同", text(b, R.id.tv_entrust_category));
		assertEquals("李律师", text(b, R.id.tv_entrust_lawyer));
		// The reward view shows total × ratio percent: 10000 × 5% = 500.00.
		assertEquals("500.00", text(b, R.id.tv_entrust_reward));
		AdapterView<?> grid = b.findViewById(R.id.gv_entrust_photo);
		// Two pictures plus the trailing add cell give three grid cells.
		assertEquals(3, grid.getAdapter().getCount());
		// the add cell carries its word, a picture cell (here the add cell recycled) does not
		View cell = grid.getAdapter().getView(2, null, grid);
		TextView add = cell.findViewById(R.id.item_grid_add);
		assertEquals("添加图片", add.getText().toString());
		assertEquals(View.VISIBLE, add.getVisibility());
		// Handing the add cell's view back for position 0 recycles it as a picture cell, which
		// must hide the add text it carried.
		grid.getAdapter().getView(0, cell, grid);
		assertEquals(View.GONE, add.getVisibility());
		click(b, R.id.tv_entrust_submit);
		// The bond of 100 requires the pay password, so the confirm dialog takes "123456" before
		// posting.
		confirm("123456");
		AppHarness.waitUntil(b::isFinishing);
		JSONObject d = s.debtsOf(u.getId()).get(0);
		assertEquals("1", d.optString("debt_type"));
		assertEquals("张三", d.optString("debter_name"));
		assertEquals("110000#110100#110105", d.optString("debter_address_code_1"));
		assertEquals("2", d.optString("debt_category"));
		assertEquals("10000", d.optString("debt_price"));
		assertEquals("8000", d.optString("debt_principal"));
		assertEquals("1000", d.optString("debt_derivative"));
		assertEquals("2020-01-15", d.optString("debt_time"));
		assertEquals("北京市朝阳区人民法院", d.optString("judgment_court"));
		assertEquals("借款到期未还", d.optString("claim"));
		assertEquals("(2020)京0105民初1号", d.optString("judgment_number"));
		assertEquals(lawyerId, d.optString("appoint_lawyer"));
		assertEquals("5", d.optString("debt_commission_ratio"));
		assertEquals("5", d.optString("fulfil_term"));
		assertEquals("100", d.optString("debt_bond"));
		assertStored(d, 2);
		// The 100 bond is taken from the 1000 deposit, leaving 900.
		assertEquals("900", s.users.get(u.getId()).optString("_balance"));
		// A successful publish removes the saved draft.
		assertNull(CacheUtils.getCase());
		assertEquals(5, AppConstants.loadedCount); // each form's refresh loop stopped at once
	}

	// 清空
	@Test
	public void entrustClearEmptiesTheFormAndTheDraft() throws Exception {
		user("13900040003", false, null);
		Activity_Entrust_Publish a = entrustForm("0", image("a"));
		// the reward follows the total too, and the bond is checked against the new reward
		type(a, R.id.et_entrust_debtTotal, "20000");
		type(a, R.id.et_entrust_bond, "800");
		assertEquals("1000.00", text(a, R.id.tv_entrust_reward));
		assertEquals("800", text(a, R.id.et_entrust_bond));
		// The title bar's right button asks for confirmation before clearing; confirm with no
		// password only presses the positive button.
		click(a, R.id.tv_titlebar_right);
		confirm(null);
		assertEquals(View.GONE, a.findViewById(R.id.ll_debtor_1).getVisibility());
		assertEquals("", text(a, R.id.et_entrust_debtTotal));
		assertEquals("", text(a, R.id.tv_entrust_lawyer));
		assertEquals(1, ((AdapterView<?>) a.findViewById(R.id.gv_entrust_photo)).getAdapter().getCount());
		// A fresh instance must also come up empty, which shows that the draft was cleared as well
		// as the views.
		Activity_Entrust_Publish b = start(Activity_Entrust_Publish.class);
		assertEquals(View.GONE, b.findViewById(R.id.ll_debtor_1).getVisibility());
		assertEquals("", text(b, R.id.et_entrust_debtTotal));
	}

	@Test
	public void entrustValidatesEachFieldInOrderAndSendsNothing() throws Exception {
		UserBean u = user("13900040004", false, null);
		Activity_Entrust_Publish a = start(Activity_Entrust_Publish.class);
		String[] expected = {"请添加债务人", "请选择债权种类", "请输入其他债权种类", "其他债权种类格式不正确", "请输入债权总额",
				"债权总额不能小于本金与孳息之和", "请选择判决日期", "判决日期必须早于今天", "具体内容格式不正确", "请输入委托佣金比例",
				"请选择兑现期限", "请先阅读并同意相关协议", "请至少添加一张图片"};
		// Each step fixes the error the previous submit reported, then submits again; the expected
		// toast is the next check in the form's order, so a reordered check breaks the step that
		// follows it.
		for (int step = 0; step < expected.length; step++) {
			switch (step) {
			case 1: click(a, R.id.tv_entrust_add); result(a, Activity_Debtor.class, debtor()); break;
			// Item 6 of the category sheet is the one that requires the free-text other category,
			// checked in steps 2 and 3.
			case 2: click(a, R.id.tv_entrust_category); sheet(6); break;
			case 3: type(a, R.id.et_entrust_otherCat, "<票据>"); break;
			case 4: type(a, R.id.et_entrust_otherCat, "票据"); break;
			// 80 + 30.01 = 110.01 exceeds the total of 100; step 6 raises the total to exactly
			// 110.01, which then passes.
			case 5: type(a, R.id.et_entrust_debtTotal, "100"); type(a, R.id.et_entrust_principal, "80");
				type(a, R.id.et_entrust_derivative, "30.01"); break;
			case 6: type(a, R.id.et_entrust_debtTotal, "110.01"); break;
			// A judgment date in the future is rejected; step 8 replaces it with a past date.
			case 7: type(a, R.id.tv_entrust_creatTime, "2999-01-01"); break;
			case 8: type(a, R.id.tv_entrust_creatTime, "2020-01-15"); type(a, R.id.et_entrust_detail, "<b>"); break;
			// An empty detail text is accepted, because the next reported error concerns the
			// commission ratio.
			case 9: type(a, R.id.et_entrust_detail, ""); break;
			case 10: type(a, R.id.et_entrust_reward, "5"); break;
			// The cash date is chosen and the agreement box unchecked in one step, so the
			// agreement check is reached next.
			case 11: click(a, R.id.tv_entrust_cashDate); sheet(3); ((CheckBox) a.findViewById(R.id.cb_entrust_agree)).setChecked(false); break;
			case 12: ((CheckBox) a.findViewById(R.id.cb_entrust_agree)).setChecked(true); break;
			}
			click(a, R.id.tv_entrust_submit);
			assertEquals("step " + step, expected[step], toast());
		}
		// No submit in the loop may reach the server, however many checks passed.
		assertTrue(s.debtsOf(u.getId()).isEmpty());
	}

	@Test
	public void entrustComputesRewardAndBondRatio() throws Exception {
		user("13900040005", false, null);
		Activity_Entrust_Publish a = start(Activity_Entrust_Publish.class);
		type(a, R.id.et_entrust_debtTotal, "12345");
		type(a, R.id.et_entrust_reward, "7");
		// 12345 × 7% = 864.15.
		assertEquals("864.15", text(a, R.id.tv_entrust_reward));
		type(a, R.id.et_entrust_bond, "100");
		// The bond view shows the bond as a percent of the reward: 100 / 864.15 ≈ 11.57%.
		assertEquals("11.57", text(a, R.id.tv_entrust_bond));
		type(a, R.id.et_entrust_bond, "900");
		// A bond of 900 exceeds the 864.15 reward, so both the bond input and its percent are
		// cleared.
		assertEquals("", text(a, R.id.et_entrust_bond));
		assertEquals("", text(a, R.id.tv_entrust_bond));
		type(a, R.id.et_entrust_reward, "");
		assertEquals("", text(a, R.id.tv_entrust_reward));
	}

	/** No pay password → sent to set one; a wrong one → the server's message, nothing published; no bond → no password asked. */
	@Test
	public void entrustSubmitBranchesOnPayStatusAndReply() throws Exception {
		UserBean u = user("13900040006", false, "1000");
		Activity_Entrust_Publish a = entrustForm("100", image("a"));
		click(a, R.id.tv_entrust_submit);
		// Without a pay password the confirm dialog needs no input, and confirming leads to the
		// pay-password screen instead of posting.
		confirm(null);
		assertEquals(Activity_Paypwd.class.getName(), next(a));
		// The password is then set on both sides, as user() does, so the next submit asks for it.
		s.users.get(u.getId()).put("_pay_password", PasswordUtils.encrypt("123456")).put("pay_status", "2");
		u.setPay_status("2");
		UserManager.saveUser(u);
		click(a, R.id.tv_entrust_submit);
		confirm("654321");
		// The wrong password is rejected by the server, whose message is shown while the form
		// stays open.
		AppHarness.waitUntil(() -> "支付密码错误".equals(toast()));
		assertFalse(a.isFinishing());
		assertTrue(s.debtsOf(u.getId()).isEmpty());
		// With a zero bond no password dialog appears, the debt posts directly and the balance
		// stays at 1000.
		type(a, R.id.et_entrust_bond, "0");
		click(a, R.id.tv_entrust_submit);
		AppHarness.waitUntil(a::isFinishing);
		assertStored(s.debtsOf(u.getId()).get(0), 1);
		assertEquals("1000", s.users.get(u.getId()).optString("_balance"));
	}

	private void fillReward(Activity a) {
		click(a, R.id.tv_publish_debtor);
		result(a, Activity_Debtor.class, debtor());
		type(a, R.id.et_publish_price, "20000");
		click(a, R.id.tv_publish_area);
		// The area picker opens three lists one after another; each click picks from the newest
		// dialog, and the picks are expected to yield province 北京市 and district 朝阳区.
		for (int item : new int[] {1, 1, 3}) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		}
		type(a, R.id.et_publish_claim, "货款未付");
	}

	@Test
	public void rewardPublishPostsTypeTwoDebtAndLinksTheRewardRules() throws Exception {
		UserBean u = user("13900040007", false, null);
		Activity_Reward_Publish a = start(Activity_Reward_Publish.class);
		click(a, R.id.tv_publish_agree);
		// The agreement link opens the rules page with indexType 4.
		assertEquals(4, shadowOf(a).getNextStartedActivity().getIntExtra("indexType", -1));
		fillReward(a);
		type(a, R.id.et_publish_ratio, "20");
		click(a, R.id.tv_publish_submit);
		AppHarness.waitUntil(a::isFinishing);
		JSONObject d = s.debtsOf(u.getId()).get(0);
		assertEquals("2", d.optString("debt_type"));
		assertEquals("张三", d.optString("debter_name"));
		assertEquals("20000", d.optString("debt_price"));
		assertEquals("北京市", d.optString("debt_province"));
		assertEquals("朝阳区", d.optString("debt_destrict"));
		assertEquals("20", d.optString("debt_commission_ratio"));
	}

	@Test
	public void transferPublishPostsTypeThreeDebtWithItsPrice() throws Exception {
		UserBean u = user("13900040008", false, null);
		Activity_Debt_Publish a = start(Activity_Debt_Publish.class);
		fillReward(a);
		type(a, R.id.et_publish_transfer_price, "15000");
		click(a, R.id.tv_publish_submit);
		AppHarness.waitUntil(a::isFinishing);
		JSONObject d = s.debtsOf(u.getId()).get(0);
		assertEquals("3", d.optString("debt_type"));
		assertEquals("15000", d.optString("transfer_price"));
		assertEquals("货款未付", d.optString("claim"));
	}

	// the envelope a screen sends; a server failure and a tampered digest are refused and the screen says so
	@Test
	public void requestEnvelopeIsSignedAndAServerFailureOrATamperedDigestIsRefused() throws Exception {
		UserBean u = user("13900040009", false, null);
		List<JSONObject> seen = new ArrayList<JSONObject>();
		// Binding to port 0 lets the system choose a free port, which is then read back into the
		// publish URL.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			try {
				JSONObject env = new JSONObject(body);
				seen.add(env);
				// Request 1 is answered with status 500, request 2 has "0" appended to its digest
				// before it goes to the server, and request 3 and later go through unchanged.
				if (seen.size() == 2) {
					body = env.put("digest", env.optString("digest") + "0").toString();
				}
			} catch (org.json.JSONException e) {
				throw new IllegalStateException(e);
			}
			// Replies after the first come from the server's own handler, so the digest check and
			// the publish happen there.
			byte[] out = (seen.size() == 1 ? "{}" : s.handle("custom_debt_transfer_publish", body)).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(seen.size() == 1 ? 500 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		proxy.start();
		String url = ApiUrls.customDebtTransferPublishUrl;
		// The URL field is static and shared by all tests, so it is redirected here and put back
		// in finally.
		ApiUrls.customDebtTransferPublishUrl = "http://127.0.0.1:" + proxy.getAddress().getPort() + "/api:custom_debt_transfer_publish";
		try {
			Activity_Debt_Publish a = start(Activity_Debt_Publish.class);
			fillReward(a);
			type(a, R.id.et_publish_transfer_price, "15000");
			click(a, R.id.tv_publish_submit);
			AppHarness.waitUntil(() -> "服务器异常，请稍后重试".equals(toast()));
			click(a, R.id.tv_publish_submit);
			AppHarness.waitUntil(() -> "签名校验失败".equals(toast()));
			assertFalse(a.isFinishing());
			assertTrue(s.debtsOf(u.getId()).isEmpty());
			click(a, R.id.tv_publish_submit);
			AppHarness.waitUntil(a::isFinishing);
			// Index 2 is the third, untouched envelope, the one that published the debt.
			JSONObject env = seen.get(2);
			assertEquals(AccountRedirect.getModel(), env.getString("model"));
			assertEquals(AccountRedirect.getSerial(), env.getString("serial"));
			assertEquals(u.getToken(), env.getString("token"));
			assertEquals(u.getId(), env.getString("user"));
			assertEquals(AccountRedirect.getVersion(), env.getString("version"));
			assertEquals("3", env.getString("type"));
			// The business fields travel as a JSON string inside the envelope and are parsed again
			// to check them.
			assertEquals("15000", new JSONObject(env.getString("business")).getString("transfer_price"));
			assertEquals(1, s.debtsOf(u.getId()).size());
		} finally {
			ApiUrls.customDebtTransferPublishUrl = url;
			proxy.stop(0);
		}
	}

	// a draft picture whose file was removed is not sent empty: the form asks to submit again
	@Test
	public void unreadablePictureStopsTheSubmit() throws Exception {
		UserBean u = user("13900040011", false, null);
		File gone = image("gone");
		Activity_Entrust_Publish a = entrustForm("0", image("kept"), gone);
		assertTrue(gone.delete());
		// With invalid image data refused, decoding the deleted file yields no picture, and the
		// submit must stop before posting.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: a missing file gives no picture
		click(a, R.id.tv_entrust_submit);
		AppHarness.waitUntil(() -> "图片上传失败，请重新提交".equals(toast()));
		assertTrue(s.debtsOf(u.getId()).isEmpty());
	}

	// multi-image upload. Uploads run one after another, each first asking the server for its OSS
	// token; the storage folder is broken for the uploads whose token call number is in `fail`.
	@Test
	public void anyFailedImageStopsTheSubmitAndRetriesUploadOnlyTheFailedOnes() throws Exception {
		UserBean u = user("13900040010", false, null);
		Activity_Entrust_Publish a = entrustForm("0", image("a"), image("b"), image("c"));
		String good = tmp.getRoot().getPath(), bad = tmp.newFile("not-a-folder").getPath();
		List<Integer> fail = Arrays.asList(1, 2, 4);
		// A one-element array lets the anonymous stream below count token calls.
		int[] calls = {0};
		PrintStream out = System.out;
		// Each printed line naming system_oss_token marks a token call; the storage folder is
		// switched at that moment, so it holds for the upload that follows that call.
		System.setOut(new PrintStream(out, true) {
			@Override
			public void println(String line) {
				if (line.contains("system_oss_token")) {
					// A plain file used as the storage folder makes writes under it fail.
					System.setProperty("ossDir", fail.contains(++calls[0]) ? bad : good);
				}
				super.println(line);
			}
		});
		try {
			// Round 1 uploads three images on calls 1–3, and 1 and 2 fail; round 2 retries those
			// two on calls 4–5, and 4 fails; so each round ends with the upload-failed toast.
			for (int round = 0; round < 2; round++) {
				// The toast is reset so that the wait below sees this round's toast and not the
				// previous one.
				ShadowToast.reset();
				click(a, R.id.tv_entrust_submit);
				AppHarness.waitUntil(() -> "图片上传失败，请重新提交".equals(toast()));
				assertFalse(a.isFinishing());
				assertTrue(s.debtsOf(u.getId()).isEmpty());
			}
			// The third submit retries only the remaining image on call 6, which succeeds and
			// publishes.
			click(a, R.id.tv_entrust_submit);
			AppHarness.waitUntil(a::isFinishing);
		} finally {
			System.setOut(out);
		}
		// Six token calls in all (3 + 2 + 1) prove that images already uploaded were not uploaded
		// again.
		assertEquals(6, calls[0]);
		JSONArray keys = s.debtsOf(u.getId()).get(0).getJSONArray("photo_uri");
		// The three keys must differ, so no image was stored twice or kept under a failed slot.
		assertEquals(3, new HashSet<Object>(Arrays.asList(keys.get(0), keys.get(1), keys.get(2))).size());
		assertStored(s.debtsOf(u.getId()).get(0), 3);
	}

	// an uploader given a second batch reports it too
	@Test
	public void uploaderReportsEachBatchItIsGiven() throws Exception {
		user("13900040012", false, null);
		List<String[]> reported = new CopyOnWriteArrayList<String[]>();
		OssImageUploader up = new OssImageUploader(RuntimeEnvironment.getApplication(), new HttpCallback() {
			public void onUploadSuccess(String[] urls) {
				reported.add(urls);
			}

			public void onUploadFailure(String[] urls) {
			}
		});
		up.uploadFiles(Arrays.asList(image("a"), image("b")));
		// Each batch must produce its own success report; the second holds just the one URL it was
		// given.
		AppHarness.waitUntil(() -> reported.size() == 1);
		up.uploadFiles(Arrays.asList(image("c")));
		AppHarness.waitUntil(() -> reported.size() == 2);
		assertEquals(1, reported.get(1).length);
	}
}
