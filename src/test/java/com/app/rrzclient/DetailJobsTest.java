/*
 * Robolectric tests that drive the debt detail page's JavaScript actions, the favourites and order
 * lists, a lawyer's bid form and the bids list against the in-process ApiServer that AppHarness
 * starts. Each test signs users in through AppHarness, and the user signed in last is the one the
 * screens act as. Debts are published straight on the server, and the tests keep its live JSON
 * records, so they can wait on changes the server makes and can edit records the server will read.
 * Actions reach the page through the WebView's "app" interface, dialogs are answered by confirm,
 * and replies are awaited by running the main looper until a condition holds.
 */
package com.app.rrzclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rrzclient.activity.Activity_Favourite;
import com.app.rrzclient.activity.Activity_Lawyer_OrderEnsure;
import com.app.rrzclient.activity.Activity_Lawyer_RecordList;
import com.app.rrzclient.activity.Activity_Me_PublishOrder;
import com.app.rrzclient.activity.Activity_Me_PublishOrder_Finished;
import com.app.rrzclient.activity.Activity_Me_ReceiveOrder;
import com.app.rrzclient.activity.CustomWebViewActivity;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.bean.HomeListViewInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.net.JsBridge;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.PasswordUtils;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.view.PullDownView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** The detail page and its JS actions, favourites, my orders, a lawyer's bid and the bids list. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {
	/**
	 * Counter for unique phone numbers. It is static because JUnit makes a new instance for each
	 * test while the server, and the users it holds, stay for the whole sandbox; the first call
	 * gives "13900030001".
	 */
	private static int phones;
	/**
	 * The shared server; assertions read its users, debts, bids, favourites and reports directly.
	 */
	private ApiServer s;

	/**
	 * Fetching the server first starts it once and sets the apiBase and webBase properties before
	 * any activity is built.
	 */
	@Before
	public void setUp() {
		s = AppHarness.server();
	}

	// the title button adds and removes the favourite, and flips with each reply
	@Test
	public void detailTogglesFavourite() throws Exception {
		// The publisher is signed in first and the viewer v second, so the page acts as v;
		// fromType 1 shows the favourite button, while fromType 0 leaves it empty.
		JSONObject d = debt(user("2", true), "2");
		UserBean v = user("2", true);
		Activity a = detail(d, 1);
		TextView right = a.findViewById(R.id.tv_titlebar_right);
		assertEquals("收藏", right.getText().toString());
		right.performClick();
		AppHarness.waitUntil(() -> "取消收藏".equals(right.getText().toString()));
		assertTrue(s.favourites.contains(v.getId() + "#" + id(d)));
		right.performClick();
		AppHarness.waitUntil(() -> "收藏".equals(right.getText().toString()));
		assertFalse(s.favourites.contains(v.getId() + "#" + id(d)));
		TextView plain = detail(d, 0).findViewById(R.id.tv_titlebar_right);
		assertEquals("", plain.getText().toString());
	}

	// each action that opens a screen opens it with the extras of its branch
	@Test
	public void detailActionsOpenScreens() throws Exception {
		// A type-2 publisher posts an entrust (type 1) debt, then a verified lawyer becomes the
		// viewer. Each case row holds the action, its JS values, the expected screen's simple
		// class name, and the expected extras as "key=value" pairs joined by ";".
		JSONObject d = debt(user("2", true), "1");
		user("1", true);
		Activity a = detail(d, 0);
		String id = id(d);
		String[][] cases = {
				{"debt_contact", "{}", "Activity_Help", ""},
				{"image", "{index:1,imageData:['a.png','b.png']}", "Activity_H5ShowBigPic", "pos=1;picurls=[a.png, b.png]"},
				{"visit_protocol", "{}", "Activity_Agreement", "indexType=3"},
				{"contact_publisher", "{publisherId:'77'}", "Activity_Chat", "userId=77"},
				{"reward_debt_provide", "{}", "Activity_Provide_reward_clue", "debt_id=" + id},
				{"entrust_debt_enter_lawyers", "{commissionRatio:'25',bondAmount:'500'}", "Activity_Lawyer_RecordList",
						"debt_id=" + id + ";commissionRatio=25;bondAmount=500"},
				{"evaluation_info", "{debtRecordId:'9'}", "Activity_Evaluation", "debt_id=" + id + ";record_id=9"},
				{"reward_debt_visit_record_process", "{}", "Activity_DebtRecord_List", "debt_id=" + id},
				{"transfer_debt_order", "{realName:'张三',phone:'139'}", "Activity_MyIntent", "debt_id=" + id + ";realName=张三;phone=139"},
				{"transfer_debt_recommend_lawyer", "{}", "Activity_LawyerList", ""},
				{"transfer_debt_buy_interest", "{}", "Activity_IntentList", "debt_id=" + id},
				{"transfer_debt_visit_buy_interest", "{realName:'李四',phone:'138',buyInterest:'想买'}", "Activity_Intent",
						"contact=李四;telephone=138;content=想买"},
				{"entrust_debt_order", "{}", "Activity_Lawyer_OrderEnsure", "debt_id=" + id},
				{"reward_debt_visit_record", "{}", "Activity_DebtRecord_List_Zhui", "debt_id=" + id},
				{"entrust_debt_application_remittance", "{}", "Activity_Payment_List", "debt_id=" + id},
				{"entrust_debt_records", "{commissionRatio:'25',bondAmount:'500',reason:'理由',recordId:'8'}", "Activity_Debt_Records",
						"commissionRatio=25;bondAmount=500;reason=理由;recordId=8"},
				{"reward_debt_unbond", "{unBond:[{id:'5',nick:'n'}]}", "Activity_Reward_debt_unbond", ""}};
		// Every case goes through the same page, because js() takes each started intent, so every
		// check sees only the screen its own action opened.
		for (String[] c : cases) {
			Intent i = js(a, c[0], c[1]);
			// The "." prefix makes the match a whole simple class name, not just a tail of one.
			assertTrue(c[0], i.getComponent().getClassName().endsWith("." + c[2]));
			// Each pair is split at its first '=', and the extra is compared as String.valueOf, so
			// pos matches an int 1 or a string "1", and picurls must be a list whose toString
			// gives "[a.png, b.png]".
			for (String kv : c[3].isEmpty() ? new String[0] : c[3].split(";"))
				assertEquals(c[0], kv.substring(kv.indexOf('=') + 1), String.valueOf(i.getExtras().get(kv.substring(0, kv.indexOf('=')))));
			// The unbond case has no plain extras; its "list" extra carries UserBeans parsed from
			// the unBond array, so the first one has id "5".
			if (c[0].equals("reward_debt_unbond"))
				assertEquals("5", ((List<UserBean>) i.getSerializableExtra("list")).get(0).getId());
		}
		// setTitle starts no screen, so js returns null here and the call cannot sit in the loop
		// above, which reads getComponent.
		js(a, "setTitle", "{title:'委托详情'}");
		assertEquals("委托详情", ((TextView) a.findViewById(R.id.tv_titlebar_title)).getText().toString());
	}

	// actions that need a verified user send an unverified one to the matching verification form
	@Test
	public void detailSendsUnverifiedUserToVerification() throws Exception {
		// A reward (type 2) debt is viewed by an unverified person (type 2), which leads to the
		// personal verification form.
		JSONObject d = debt(user("2", true), "2");
		user("2", false);
		Intent i = js(detail(d, 1), "reward_debt_provide", "{}");
		assertTrue(i.getComponent().getClassName().endsWith(".Activity_Attestation_Personal"));
		assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());
	}

	// the dialogs of an entrust debt's life cycle post, and each success reloads the page
	@Test
	public void detailDialogsPostEntrustLifeCycle() throws Exception {
		// The lawyer is signed in first; payer re-saves p last, so p is the acting user. The
		// reload count is read before any action so that each success can be counted.
		UserBean lawyer = user("1", true), p = payer(user("2", true));
		JSONObject d = debt(p, "1");
		Activity a = detail(d, 0);
		int reloads = reloads(a);
		// A ratio of "0" is refused on the spot with the 1–100 message, and no request is made.
		js(a, "entrust_debt_add_commission", "{commissionAcountRatio:'20'}");
		confirm("0", null);
		assertEquals(str(R.string.msg_info_int_1_100), ShadowToast.getTextOfLatestToast());
		js(a, "entrust_debt_add_commission", "{commissionAcountRatio:'20'}");
		confirm("35", null);
		// d is the server's live record, so this waits for the server to store the new ratio; the
		// reload count then has to rise by exactly one.
		AppHarness.waitUntil(() -> "35".equals(d.optString("debt_commission_ratio")));
		AppHarness.waitUntil(() -> reloads(a) == reloads + 1);
		js(a, "entrust_debt_add_deposit_commission", "{bondAcount:'0'}");
		confirm("300", "123456");
		AppHarness.waitUntil(() -> "300".equals(d.optString("debt_bond")));
		// The payer's wallet started at 10000, so paying a 300 bond leaves 10000 − 300 = 9700.
		assertEquals("9700", s.users.get(p.getId()).optString("_balance"));
		js(a, "report_debt", "{}");
		confirm("信息不实", null);
		AppHarness.waitUntil(() -> s.reports.size() > 0 && "信息不实".equals(s.reports.get(s.reports.size() - 1).optString("report_content")));
		// The bid and the publisher's order confirmation go straight to the server, signed as
		// those users, so the app's signed-in user stays p.
		bidAs(lawyer, d, "20", "100");
		as(p, "confirm_order_entrust_debt", "{debt_id:'" + id(d) + "',debt_record_id:'" + s.bids.get(s.bids.size() - 1).optString("record_id") + "'}");
		js(a, "entrust_debt_pay_commission", "{commissionAcount:'300'}");
		// This dialog only asks for the pay password. Afterwards the lawyer's balance becomes 300
		// and the debt's bond drops to 0.
		confirm(null, "123456");
		AppHarness.waitUntil(() -> "300".equals(s.users.get(lawyer.getId()).optString("_balance")));
		assertEquals("0", d.optString("debt_bond"));
		// Makes the lawyer the signed-in user, so the final confirmation is sent as the lawyer.
		UserManager.saveUser(lawyer);
		js(a, "entrust_debt_comfirm_commission", "{}");
		confirm(null, null);
		AppHarness.waitUntil(() -> "3".equals(d.optString("debt_status")));
	}

	// cancel / close / bond actions of every debt type reach their endpoint
	@Test
	public void detailCancelCloseAndBondActions() throws Exception {
		// A company payer publishes a fresh debt for every case, so an earlier case's status never
		// affects a later one.
		UserBean p = payer(user("3", true));
		// "y" in the dialog column means a password dialog must be confirmed; reward_debt_deposit
		// posts with no dialog.
		String[][] cases = { // action, debt type, values, dialog, debt key, expected
				{"entrust_debt_cancle", "1", "{}", "y", "debt_status", "4"},
				{"reward_debt_cancle", "2", "{}", "y", "debt_status", "4"},
				{"transfer_debt_end", "3", "{}", "y", "debt_status", "3"},
				{"reward_debt_end", "2", "{}", "y", "debt_status", "3"},
				{"reward_debt_deposit", "2", "{}", "", "deposit_flg", "1"},
				{"reward_debt_pay", "2", "{bondAmount:'50'}", "y", "debt_bond", "50"}};
		for (String[] c : cases) {
			JSONObject d = debt(p, c[1]);
			js(detail(d, 0), c[0], c[2]);
			if (!c[3].isEmpty())
				confirm(null, "123456");
			// Waits until the server has set the given key of that debt's live record to the
			// expected value.
			AppHarness.waitUntil(() -> c[5].equals(d.optString(c[4])));
		}
	}

	// with no pay password the three paying actions lead to Activity_Paypwd and send nothing
	@Test
	public void detailPayActionsWithoutPayPasswordOpenPaypwd() throws Exception {
		// This user is verified but gets no pay password, unlike payer().
		UserBean p = user("2", true);
		JSONObject d = debt(p, "1");
		Activity a = detail(d, 0);
		for (String action : new String[] {"entrust_debt_pay_commission", "entrust_debt_add_deposit_commission", "reward_debt_pay"}) {
			// One values object holds every key the three actions read, so the same string serves
			// all of them.
			js(a, action, "{bondAmount:'50',bondAcount:'0',commissionAcount:'0'}");
			confirm(null, null);
			assertTrue(action, shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith(".Activity_Paypwd"));
		}
	}

	// blank dialog input is refused on the spot; a refused reply toasts and neither reloads nor finishes
	@Test
	public void detailRejectsBlankInputAndServerRefusals() throws Exception {
		// The publisher is one user and the signed-in payer another, so the server refuses cancel
		// and confirm with "只有发单人可以操作".
		JSONObject d = debt(user("2", true), "1");
		payer(user("2", true));
		Activity a = detail(d, 0);
		// Baselines taken before any action: nothing below may add a report or a reload.
		int reports = s.reports.size(), reloads = reloads(a);
		js(a, "report_debt", "{}");
		// Each blank field gets its own message, checked before anything is sent.
		confirm("", null);
		assertEquals(str(R.string.msg_null_false_information), ShadowToast.getTextOfLatestToast());
		js(a, "entrust_debt_add_deposit_commission", "{bondAcount:'0'}");
		confirm("", "123456");
		assertEquals(str(R.string.msg_null_depoist_commision), ShadowToast.getTextOfLatestToast());
		js(a, "entrust_debt_add_deposit_commission", "{bondAcount:'0'}");
		confirm("100", "");
		assertEquals(str(R.string.msg_null_pay_passwrod), ShadowToast.getTextOfLatestToast());
		js(a, "entrust_debt_cancle", "{}");
		confirm(null, null);
		AppHarness.waitUntil(() -> "只有发单人可以操作".equals(ShadowToast.getTextOfLatestToast()));
		js(a, "confirm_entrust_lawyer", "{debtRecordId:'1'}");
		confirm(null, null);
		// Both refusals show the same text, so the count is checked too: three local messages plus
		// two refusals make at least five toasts.
		AppHarness.waitUntil(() -> "只有发单人可以操作".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() >= 5);
		assertEquals("1", d.optString("debt_status"));
		assertEquals(reports, s.reports.size());
		assertEquals(reloads, reloads(a));
		assertFalse(a.isFinishing());
	}

	// my favourites list what the server keeps and open the detail with fromType 2
	@Test
	public void favouritesListAndOpenDetail() throws Exception {
		// Of the two debts, only the type-3 one is made a favourite of v, so the list must show
		// exactly one row.
		UserBean p = user("2", true);
		JSONObject d = debt(p, "3");
		debt(p, "2");
		UserBean v = user("2", true);
		// The key has the same "userId#debtId" form the favourite button writes.
		s.favourites.add(v.getId() + "#" + id(d));
		Activity a = start(Activity_Favourite.class, null);
		ListView lv = a.findViewById(R.id.lv_list);
		AppHarness.waitUntil(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(2, i.getIntExtra("fromType", 0));
		assertEquals(id(d), order(i));
		assertTrue(i.getStringExtra("url").contains("debtId=" + id(d) + "&userId=" + v.getId()));
		// Opening the detail with the list's intent shows the cancel label, because the favourite
		// already exists.
		TextView right = start(CustomWebViewActivity.class, i).findViewById(R.id.tv_titlebar_right);
		assertEquals("取消收藏", right.getText().toString());
	}

	// my published open orders, one tab per debt type, each opening its detail
	@Test
	public void publishedOrdersByTab() throws Exception {
		UserBean p = user("2", true);
		JSONObject e = debt(p, "1"), r = debt(p, "2"), t = debt(p, "3");
		// The fourth debt is marked finished on the live record, so the open-orders tab must leave
		// it out.
		debt(p, "1").put("finish_flg", "1");
		// the second tab is picked while the first tab's rows are on their way: each tab keeps its own
		final Activity a;
		// The screen starts and the second tab is clicked while the test holds the server object's
		// monitor; the wait below still expects only r, so the first tab's rows arriving late must
		// not overwrite it.
		synchronized (s) {
			a = start(Activity_Me_PublishOrder.class, null);
			a.findViewById(R.id.btn_order_shang).performClick();
		}
		// PullDownView wraps its list with a header, so counts and items are read through rows().
		ListView lv = ((PullDownView) a.findViewById(R.id.order_listView)).getListView();
		AppHarness.waitUntil(() -> rows(lv).getCount() == 1 && id(r).equals(first(lv)));
		a.findViewById(R.id.btn_order_zhui).performClick();
		AppHarness.waitUntil(() -> rows(lv).getCount() == 1 && id(e).equals(first(lv)));
		a.findViewById(R.id.btn_order_zhuan).performClick();
		AppHarness.waitUntil(() -> rows(lv).getCount() == 1 && id(t).equals(first(lv)));
		// Position 1 is the first data row, one past the header.
		lv.performItemClick(null, 1, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(id(t), order(i));
		assertEquals(0, i.getIntExtra("fromType", 0));
		assertTrue(i.getStringExtra("url").startsWith(ApiUrls.publishedDebtDetailUrl + "debtId=" + id(t)));
	}

	// orders I took (open) and my finished orders (taken / published), each opening its detail
	@Test
	public void receivedAndFinishedOrders() throws Exception {
		// A company publishes two entrust debts and a lawyer bids on both; only the one left
		// unfinished belongs in the taken-open list.
		UserBean p = user("3", true);
		JSONObject open = debt(p, "1"), done = debt(p, "1");
		UserBean lawyer = user("1", true);
		bidAs(lawyer, open, "20", "1");
		bidAs(lawyer, done, "20", "1");
		done.put("finish_flg", "1");
		// The lawyer's own finished reward debt is the only row the published tab should show.
		JSONObject mine = debt(lawyer, "2").put("finish_flg", "1");
		Activity a = start(Activity_Me_ReceiveOrder.class, null);
		ListView lv = a.findViewById(R.id.lv_list);
		// This list has no header, so position 0 is the first row.
		AppHarness.waitUntil(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		assertEquals(id(open), order(shadowOf(a).getNextStartedActivity()));
		// the other tab is picked while the first tab's rows are on their way: each tab keeps its own
		final Activity f;
		// The tab is switched while the first tab's reply is held back, as in
		// publishedOrdersByTab.
		synchronized (s) {
			f = start(Activity_Me_PublishOrder_Finished.class, null);
			f.findViewById(R.id.btn_order_publish).performClick();
		}
		ListView fl = ((PullDownView) f.findViewById(R.id.order_listView)).getListView();
		AppHarness.waitUntil(() -> rows(fl).getCount() == 1 && id(mine).equals(first(fl)));
		fl.performItemClick(null, 1, 0);
		assertEquals(id(mine), order(shadowOf(f).getNextStartedActivity()));
		f.findViewById(R.id.btn_order_receive).performClick();
		AppHarness.waitUntil(() -> rows(fl).getCount() == 1 && id(done).equals(first(fl)));
		fl.performItemClick(null, 1, 0);
		assertEquals(id(done), order(shadowOf(f).getNextStartedActivity()));
		// with no finished order in either tab, one placeholder shows
		user("2", true);
		Activity none = start(Activity_Me_PublishOrder_Finished.class, null);
		ListView nl = ((PullDownView) none.findViewById(R.id.order_listView)).getListView();
		AppHarness.waitUntil(() -> nl.getEmptyView() != null);
		none.findViewById(R.id.btn_order_publish).performClick();
		// Waits until the latest dialog closes, meaning the second tab's reply has been handled.
		AppHarness.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The list's parent must hold the list plus one placeholder; a second empty view would
		// make the count 3.
		assertEquals(2, ((ViewGroup) nl.getParent()).getChildCount());
	}

	// a verified lawyer takes an entrust order from its detail page; the CheckBox gates the button
	@Test
	public void lawyerTakesOrder() throws Exception {
		JSONObject d = debt(user("2", true), "1");
		UserBean lawyer = user("1", true);
		// The detail hands over only the debt id, and the bid form is started with that same
		// intent.
		Intent i = js(detail(d, 1), "entrust_debt_order", "{}");
		assertEquals(id(d), i.getStringExtra("debt_id"));
		Activity o = start(Activity_Lawyer_OrderEnsure.class, i);
		CheckBox cb = o.findViewById(R.id.cb_lawyer_order_deposit_protocol);
		cb.setChecked(false);
		assertFalse(o.findViewById(R.id.btn_lawyer_order).isEnabled());
		cb.setChecked(true);
		assertTrue(o.findViewById(R.id.btn_lawyer_order).isEnabled());
		bid(o, "30", "500", "经验丰富");
		AppHarness.waitUntil(o::isFinishing);
		JSONObject b = s.bids.get(s.bids.size() - 1);
		// Joins the stored bid's five fields into one string so a single assertion checks them
		// all, e.g. debt id + user id + "30" + "500" + "经验丰富".
		assertEquals(id(d) + lawyer.getId() + "30500经验丰富", b.optString("debt_id") + b.optString("user_id")
				+ b.optString("lawyer_commission_ratio") + b.optString("lawyer_bond_ratio") + b.optString("lawyer_reason"));
	}

	// a lawyer's bid is checked for ratio, then bond, then reason; each bad field its own message and nothing sent; a refusal keeps the form
	@Test
	public void orderEnsureValidationOrder() throws Exception {
		JSONObject d = debt(user("2", true), "1");
		UserBean lawyer = user("1", true);
		// The form is started with only a debt_id extra, without going through the detail page.
		Activity o = start(Activity_Lawyer_OrderEnsure.class, new Intent().putExtra("debt_id", id(d)));
		// Each row gives ratio, bond, reason and the message expected. The first failing field
		// decides: an empty ratio wins over a bad bond "x", "0" and "101" fall outside the range,
		// and "1.234" fails the bond format.
		Object[][] cases = {{"", "x", "<", R.string.msg_null_order_commision}, {"0", "", "", R.string.msg_error_order_commision},
				{"101", "500", "r", R.string.msg_error_order_commision}, {"30", "", "<", R.string.msg_null_depoist_debt_commision},
				{"30", "1.234", "", R.string.msg_error_tuoguan_regex}, {"30", "500", "", R.string.msg_null_order_deposit},
				{"30", "500", "<b>", R.string.msg_error_order_deposit}};
		int bids = s.bids.size();
		for (Object[] c : cases) {
			bid(o, (String) c[0], (String) c[1], (String) c[2]);
			assertEquals(str((Integer) c[3]), ShadowToast.getTextOfLatestToast());
		}
		// Runs any work already posted to the main looper before checking that no bid reached the
		// server.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(bids, s.bids.size());
		// The lawyer's earlier bid goes straight to the server, so the form's valid bid is refused
		// and the form stays open.
		bidAs(lawyer, d, "20", "1");
		bid(o, "30", "500", "r");
		AppHarness.waitUntil(() -> "您已抢过此单".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(o.isFinishing());
	}

	// the bids on my debt; deal checks ratio then bond, then opens the confirm page; contact opens the chat
	@Test
	public void lawyerBidsDealAndContact() throws Exception {
		// Three lawyers bid and the publisher signs in last. Against the offer of 25% and 500,
		// lawyer 0 asks for 35%, lawyer 1 asks for an 800 bond, and only lawyer 2 (20%, 100) fits.
		UserBean[] l = {user("1", true), user("1", true), user("1", true)};
		UserBean p = user("2", true);
		JSONObject d = debt(p, "1");
		String[][] terms = {{"35", "100"}, {"20", "800"}, {"20", "100"}};
		for (int k = 0; k < 3; k++)
			bidAs(l[k], d, terms[k][0], terms[k][1]);
		// The last bid is lawyer 2's, which is the one the deal should confirm.
		String rid = s.bids.get(s.bids.size() - 1).optString("record_id");
		Intent i = js(detail(d, 0), "entrust_debt_enter_lawyers", "{commissionRatio:'25',bondAmount:'500'}");
		Activity r = start(Activity_Lawyer_RecordList.class, i);
		ListView lv = ((PullDownView) r.findViewById(R.id.lv_lawyer_list)).getListView();
		AppHarness.waitUntil(() -> rows(lv).getCount() == 3);
		// Row indexes here are adapter positions without the header, and row k is expected to be
		// lawyer k's bid.
		row(lv, 0, R.id.btn_lawyer_record_deal);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("佣金比例（25%）不满足该律师要求的佣金比例（35%）"));
		row(lv, 1, R.id.btn_lawyer_record_deal);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("（500元）不能满足该律师要求的托管佣金（800元）"));
		assertNull(shadowOf(r).getNextStartedActivity());
		// a ratio with a decimal part is checked too
		Activity r2 = start(Activity_Lawyer_RecordList.class, js(detail(d, 0), "entrust_debt_enter_lawyers", "{commissionRatio:'30.5',bondAmount:'500'}"));
		ListView lv2 = ((PullDownView) r2.findViewById(R.id.lv_lawyer_list)).getListView();
		AppHarness.waitUntil(() -> rows(lv2).getCount() == 3);
		row(lv2, 0, R.id.btn_lawyer_record_deal);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("佣金比例（30.5%）不满足该律师要求的佣金比例（35%）"));
		assertNull(shadowOf(r2).getNextStartedActivity());
		// Row 2 is dealt on the first list screen, which opens the confirm page.
		row(lv, 2, R.id.btn_lawyer_record_deal);
		Intent c = shadowOf(r).getNextStartedActivity();
		assertTrue(c.getStringExtra("url").startsWith(ApiUrls.confirmEntrustDebtUrl + "recordId=" + rid + "&userId=" + p.getId()));
		assertEquals(id(d), order(c));
		Activity w = start(CustomWebViewActivity.class, c);
		// Confirming on that page stores lawyer 2 as the order's user with status "2", then closes
		// the page.
		js(w, "confirm_entrust_lawyer", "{debtRecordId:'" + rid + "'}");
		confirm(null, null);
		AppHarness.waitUntil(w::isFinishing);
		assertEquals(l[2].getId() + "2", d.optString("order_user_id") + d.optString("debt_status"));
		// Contact on row 0 opens the chat with lawyer 0.
		row(lv, 0, R.id.btn_lawyer_record_contact);
		Intent chat = shadowOf(r).getNextStartedActivity();
		assertTrue(chat.getComponent().getClassName().endsWith(".Activity_Chat"));
		assertEquals(l[0].getId(), chat.getStringExtra("userId"));
	}

	// ---- helpers ----

	private UserBean user(String type, boolean verified) {
		// Pads the counter to four digits, so phone numbers stay eleven characters while it is
		// below 10000.
		return AppHarness.signIn(type, "1390003" + String.format("%04d", ++phones), verified);
	}

	/** Pay password "123456", 10000 in the wallet, signed in. */
	private UserBean payer(UserBean u) throws Exception {
		// Writes the hashed pay password and pay status onto the server's stored user, then
		// deposits 10000.
		s.users.get(u.getId()).put("_pay_password", PasswordUtils.encrypt("123456")).put("pay_status", "2");
		s.deposit(u.getId(), "10000");
		// The local bean gets the same pay status; saving it also makes u the signed-in user
		// again.
		u.setPay_status("2");
		UserManager.saveUser(u);
		return u;
	}

	/** The server's live debt record. */
	private JSONObject debt(UserBean u, String type) throws Exception {
		// Publishes with price 10000 and ratio 20, then looks the id up in s.debts to get the live
		// record instead of the reply's copy.
		return s.debts.get(id(s.publishDebt(u.getId(), type, new JSONObject("{debt_price:'10000',debt_commission_ratio:'20'}"))));
	}

	/**
	 * optString gives "" when a record has no debt_id.
	 */
	private static String id(JSONObject d) {
		return d.optString("debt_id");
	}

	/** The detail page as the lists start it. */
	private Activity detail(JSONObject d, int fromType) {
		// The url carries the signed-in user's id and token, so whoever is signed in when detail()
		// runs is the page's viewer.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CustomWebViewActivity.class)
				.putExtra("url", ApiUrls.publishedDebtDetailUrl + "debtId=" + id(d) + "&userId=" + UserManager.getInstance().getId()
						+ "&token=" + UserManager.getInstance().getToken())
				.putExtra("fromType", fromType).putExtra("order", CommonUtils.parseObject(d, HomeListViewInfo.class));
		return start(CustomWebViewActivity.class, i);
	}

	/**
	 * setup() takes the activity through create, start and resume, so its first requests are
	 * already sent on return.
	 */
	private static Activity start(Class<? extends Activity> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The page calls app.onAction(action, values); returns the screen started, if any. */
	private static Intent js(Activity a, String action, String values) {
		((JsBridge) shadowOf((WebView) a.findViewById(R.id.webView)).getJavascriptInterface("app")).onAction(action, values);
		// Runs whatever onAction posted to the main looper before the started screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity returns and consumes the oldest intent not yet taken, or null
		// when there is none.
		return shadowOf(a).getNextStartedActivity();
	}

	private static int reloads(Activity a) {
		// How many times the page's WebView was asked to reload.
		return shadowOf((WebView) a.findViewById(R.id.webView)).getReloadInvocations();
	}

	/** Types into the latest dialog (null: leave the field) and confirms. */
	private static void confirm(String input, String password) {
		// The dialog the preceding action just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		if (input != null)
			((EditText) d.findViewById(R.id.alert_input)).setText(input);
		if (password != null)
			((EditText) d.findViewById(R.id.alert_password)).setText(password);
		d.findViewById(R.id.alert_positive).performClick();
		// Runs the positive button's work, including any validation toast, before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The next line clicks without idling the looper; validation toasts are read right after, so
	 * the checks run inside the click.
	 */
	private static void bid(Activity o, String ratio, String bond, String reason) {
		((EditText) o.findViewById(R.id.et_lawyer_order_commision)).setText(ratio);
		((EditText) o.findViewById(R.id.et_lawyer_order_deposit_commission)).setText(bond);
		((EditText) o.findViewById(R.id.et_lawyer_order_deposit)).setText(reason);
		o.findViewById(R.id.btn_lawyer_order).performClick();
	}

	/** A PullDownView list's rows, without header and footer. */
	private static ListAdapter rows(ListView lv) {
		// Removes the header and footer offset, so positions count data rows only.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static void row(ListView lv, int position, int button) {
		// Builds a fresh view for the row and clicks its button, which runs the adapter's handler
		// for that position.
		rows(lv).getView(position, null, lv).findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Another user's call straight to the server, in the app's envelope. */
	private void as(UserBean u, String name, String business) throws Exception {
		// The digest is PasswordUtils.sign over the fields joined in this exact order. s.handle
		// receives the endpoint name and the body, so the call acts as u without changing the
		// app's signed-in user.
		String digest = PasswordUtils.sign(business + "_null_null_" + u.getToken() + "_3_" + u.getId() + "_null");
		s.handle(name, new JSONObject().put("business", business).put("token", u.getToken()).put("user", u.getId())
				.put("digest", digest).toString());
	}

	private void bidAs(UserBean lawyer, JSONObject d, String ratio, String bond) throws Exception {
		// The reason is always "r"; only the ratio and the bond change between bids.
		as(lawyer, "order_debt", "{debt_id:'" + id(d) + "',lawyer_comission_ratio:'" + ratio + "',lawyer_bond_amount:'" + bond + "',lawyer_reason:'r'}");
	}

	private static String order(Intent i) {
		// The debt id of the HomeListViewInfo that a started detail intent carries.
		return ((HomeListViewInfo) i.getSerializableExtra("order")).getDebt_id();
	}

	private static String first(ListView lv) {
		// The debt id of the first data row.
		return ((HomeListViewInfo) rows(lv).getItem(0)).getDebt_id();
	}

	private static String str(int id) {
		// Looks up the app's text for a message id, for comparison with toasts.
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
