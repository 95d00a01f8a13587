/*
 * Drives the app's record screens under Robolectric against the ApiServer that AppHarness
 * supplies. Each test signs users in through user(), seeds debts and clue records straight into
 * the server's lists with debt() and clue(), and saves the acting user with UserManager.saveUser
 * before starting a screen. It then clicks through the real activities and asserts on the intents
 * started, the toasts shown, or the JSON the server holds afterwards. The helpers row, button and
 * click find a clue's row by record_id and press its n-th action button, and acts records what
 * every button of a row does. The seq counter feeds phone numbers, record ids and last_time, so
 * each seeded object differs.
 */
package com.app.rrzclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.rrzclient.activity.Activity_DebtRecord_List;
import com.app.rrzclient.activity.Activity_DebtRecord_List_Zhui;
import com.app.rrzclient.activity.Activity_Debt_DealContract;
import com.app.rrzclient.activity.Activity_Debt_Records;
import com.app.rrzclient.activity.Activity_Evaluation;
import com.app.rrzclient.activity.Activity_Intent;
import com.app.rrzclient.activity.Activity_IntentList;
import com.app.rrzclient.activity.Activity_MyIntent;
import com.app.rrzclient.activity.Activity_Payment_Add;
import com.app.rrzclient.activity.Activity_Payment_List;
import com.app.rrzclient.activity.Activity_Provide_reward_clue;
import com.app.rrzclient.activity.Activity_Reward_debt_unbond;
import com.app.rrzclient.bean.DebtRecordBean;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.view.PullDownView;

import java.util.ArrayList;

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

/** Clue records of both sides, providing a clue, evaluation, transfer intents, declared payments, missed clues, entrust record. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {
	/**
	 * Shared counter, raised once per user() and once per clue(); this class never resets it.
	 */
	private static int seq;
	/**
	 * The tests read this server's clues, payments, intents and evaluations lists directly to see
	 * what the screens sent.
	 */
	private ApiServer s;

	@Before
	public void setUp() {
		s = AppHarness.server();
	}

	// the publisher's list: contact, edit ratio/bond, make and check contract, confirm receivables, evaluate
	@Test
	public void publisherClueRecords() throws Exception {
		// Both users are signed in with type "2": p publishes the debt and c provides the clues.
		UserBean p = user("2"), c = user("2");
		JSONObject d = debt(p, "2");
		// One clue per record_status "1", "4", "2" and "3"; only c2 and c3 carry clue_amount 1000
		// and a pay_time, which the status-"2" and status-"3" buttons depend on.
		JSONObject c1 = clue(d, c, "1", "0", "0"), c4 = clue(d, c, "4", "0", "0"), c2 = clue(d, c, "2", "1000", "1700000000000"),
				c3 = clue(d, c, "3", "1000", "1700000000000");
		// The saved user decides whose side the list renders, here the publisher's.
		UserManager.saveUser(p);
		Activity a = start(Activity_DebtRecord_List.class, new Intent().putExtra("debt_id", id(d)));
		PullDownView pull = a.findViewById(R.id.lv_lawyer_list);
		ListView lv = pull.getListView();
		// Blocks until the first load has delivered c3, so the count below is taken after the list
		// is filled.
		row(lv, c3);
		// load-more appends the rows after the last one (none here): the four stay
		pull.findViewById(R.id.pulldown_footer).performClick();
		// The footer text must read this label again before the rows are counted.
		AppHarness.waitUntil(() -> ((TextView) pull.findViewById(R.id.pulldown_footer)).getText().toString().equals("加载更多"));
		assertEquals(4, rows(lv).getCount());
		// Button 0 of a row starts a screen whose userId extra is the other party, here the
		// provider c.
		assertEquals(c.getId(), click(a, lv, c1, 0).getStringExtra("userId"));
		// The dialog opens prefilled with the ratio "20" that clue() seeded.
		row(lv, c1).findViewById(R.id.btn_modify_bond_amount).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals("20", ((EditText) dlg.findViewById(R.id.alert_ratio)).getText().toString());
		((EditText) dlg.findViewById(R.id.alert_ratio)).setText("30");
		((EditText) dlg.findViewById(R.id.alert_bond)).setText("800");
		dlg.findViewById(R.id.alert_positive).performClick();
		// The server updates the same JSONObject the test seeded, so the new ratio and bond show
		// up on c1 itself.
		AppHarness.waitUntil(() -> "30".equals(c1.optString("clue_comission_ratio")) && "800".equals(c1.optString("clue_bond_amount")));
		// A freshly built row must show the new ratio once the list has reloaded.
		AppHarness.waitUntil(() -> text(row(lv, c1), R.id.tv_clue_comission_ratio).equals("要求赏金比例:30%"));
		// On a status-"4" row, button 1 starts the contract screen with the clue's special
		// agreement as an extra.
		Intent mk = click(a, lv, c4, 1);
		assertEquals("约定", mk.getStringExtra("contract_special"));
		accept(mk);
		// Accepting the contract moves the record from "4" to "2" on the server.
		AppHarness.waitUntil(() -> "2".equals(c4.optString("record_status")));
		assertTrue(click(a, lv, c2, 1).getStringExtra("url").contains("reward_contracts_detail.html?recordId=" + rid(c2)));
		// With amount 1000 and a pay_time, button 2 of a status-"2" row shows a confirmation
		// dialog instead of starting a screen; it is confirmed further down.
		click(a, lv, c2, 2);
		// the list reloads after the confirmation, emptied before its reply: a touch on a row drawn
		// before finds the list told
		lv.layout(0, 0, 320, 2000);
		AppHarness.layout(lv);
		int y = lv.getChildAt(2).getTop() + 1;
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
		// The status is awaited off the main looper so the reload triggered by the confirmation is
		// not run to completion here.
		AppHarness.waitOffLooper(() -> "3".equals(c2.optString("record_status")));
		// While this thread holds the monitor of s, any server code synchronized on s waits, so
		// the tap lands while the adapter reports zero rows but the stale child is still drawn.
		synchronized (s) {
			AppHarness.waitUntil(() -> rows(lv).getCount() == 0);
			// The test passes only if this tap on a row that no longer exists does not throw.
			AppHarness.tap(lv, 1, y);
		}
		// Button 2 of a status-"3" row starts the evaluation screen for that debt and record.
		Intent ev = click(a, lv, c3, 2);
		assertEquals("Activity_Evaluation", name(ev));
		assertEquals(id(d) + "/" + rid(c3), ev.getStringExtra("debt_id") + "/" + ev.getStringExtra("record_id"));
	}

	// the provider's list: contact reaches the publisher, make contract and accept it, deal account, evaluation
	@Test
	public void providerClueRecords() throws Exception {
		UserBean p = user("2"), c = user("2");
		JSONObject d = debt(p, "2");
		JSONObject c1 = clue(d, c, "1", "0", "0"), c2 = clue(d, c, "2", "1000", "0"), c3 = clue(d, c, "3", "1000", "1");
		// Saving the provider makes the Activity_DebtRecord_List_Zhui screen render the provider's
		// side.
		UserManager.saveUser(c);
		Activity a = start(Activity_DebtRecord_List_Zhui.class, new Intent().putExtra("debt_id", id(d)));
		ListView lv = a.findViewById(R.id.lv_list);
		// On this side, the contact button reaches the publisher p rather than the provider.
		assertEquals(p.getId(), click(a, lv, c1, 0).getStringExtra("userId"));
		Intent mk = click(a, lv, c1, 1);
		// The expected values are the ratio 20, bond 500 and agreement that clue() seeded.
		assertEquals("20/500/约定", mk.getStringExtra("contract_ratio") + "/" + mk.getStringExtra("clue_bond_amount") + "/"
				+ mk.getStringExtra("contract_special"));
		accept(mk);
		// Accepting from the provider side moves the record from "1" to "4".
		AppHarness.waitUntil(() -> "4".equals(c1.optString("record_status")));
		assertTrue(click(a, lv, c2, 1).getStringExtra("url").contains("recordId=" + rid(c2)));
		// On a status-"2" row, button 2 starts the payment screen.
		assertEquals("Activity_Pay", name(click(a, lv, c2, 2)));
		Intent ev = click(a, lv, c3, 2);
		assertEquals(id(d) + "/" + rid(c3), ev.getStringExtra("debt_id") + "/" + ev.getStringExtra("record_id"));
	}

	// a clue typed into the form, started as the detail page starts it, reaches the server
	@Test
	public void provideClue() throws Exception {
		JSONObject d = debt(user("2"), "2");
		// c is signed in after the publisher, and the submitted clue must carry c's id as user_id.
		UserBean c = user("2");
		Activity a = start(Activity_Provide_reward_clue.class, new Intent().putExtra("debt_id", id(d)));
		a.findViewById(R.id.tv_clue_agree).performClick();
		// The agree link starts a screen with indexType 2.
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("indexType", -1));
		String[] v = {"房产", "500000", "位于北京朝阳", "25", "600", "执行到位后七日内支付"};
		// The values in v follow the field order of CLUE_FIELDS, and keys below follows the same
		// order.
		for (int i = 0; i < v.length; i++)
			((EditText) a.findViewById(CLUE_FIELDS[i])).setText(v[i]);
		a.findViewById(R.id.tv_clue_submit).performClick();
		AppHarness.waitUntil(a::isFinishing);
		// The clue just posted is the last one appended to the server's list.
		JSONObject x = s.clues.get(s.clues.size() - 1);
		// A newly provided clue starts in record_status "1".
		assertEquals(id(d) + "/" + c.getId() + "/1", x.optString("debt_id") + "/" + x.optString("user_id") + "/" + x.optString("record_status"));
		String[] keys = {"clue_type", "property_value", "clue_simple_content", "clue_comission_ratio", "clue_bond_amount", "clue_special_agreement"};
		for (int i = 0; i < keys.length; i++)
			assertEquals(v[i], x.optString(keys[i]));
	}

	// stars and a comment reach server.evaluations, aimed at the other party
	@Test
	public void evaluate() throws Exception {
		UserBean p = user("2"), c = user("2");
		JSONObject d = debt(p, "2"), c3 = clue(d, c, "3", "1000", "1");
		// The publisher rates, so target_id must be the provider c.
		UserManager.saveUser(p);
		Activity a = start(Activity_Evaluation.class, new Intent().putExtra("debt_id", id(d)).putExtra("record_id", rid(c3)));
		((RatingBar) a.findViewById(R.id.rb_evaluation)).setRating(4);
		((EditText) a.findViewById(R.id.et_evaluation_content)).setText("线索准确");
		a.findViewById(R.id.tv_evaluation_submit).performClick();
		AppHarness.waitUntil(a::isFinishing);
		JSONObject e = s.evaluations.get(s.evaluations.size() - 1);
		assertEquals(rid(c3) + "/4/线索准确/" + c.getId(), e.optString("record_id") + "/" + e.optString("evaluation") + "/"
				+ e.optString("evaluation_content") + "/" + e.optString("target_id"));
	}

	// a buyer submits an intent, the publisher lists it and contacts the buyer, the intent page shows it
	@Test
	public void transferIntents() throws Exception {
		UserBean p = user("2"), b = user("3");
		// The buyer b has type "3", and the debt is published with type "3".
		JSONObject d = debt(p, "3");
		// The buyer's name and phone travel as extras, and no user is saved for this screen.
		Activity m = start(Activity_MyIntent.class, new Intent().putExtra("debt_id", id(d)).putExtra("realName", "王五").putExtra("phone", b.getPhone()));
		((EditText) m.findViewById(R.id.et_intent_content)).setText("五十万收购");
		m.findViewById(R.id.tv_intent_submit).performClick();
		AppHarness.waitUntil(m::isFinishing);
		// Index 0 relies on the server's intents list holding nothing before this test.
		JSONObject t = s.intents.get(0);
		assertEquals(id(d) + "/王五/" + b.getPhone() + "/五十万收购", t.optString("debt_id") + "/" + t.optString("transfer_contact") + "/"
				+ t.optString("transfer_telephone") + "/" + t.optString("transfer_content"));
		// From here on the publisher is the acting user, for the intent list.
		UserManager.saveUser(p);
		Activity l = start(Activity_IntentList.class, new Intent().putExtra("debt_id", id(d)));
		ListView lv = ((PullDownView) l.findViewById(R.id.lv_intents)).getListView();
		// The list must hold exactly the one intent submitted above.
		AppHarness.waitUntil(() -> rows(lv).getCount() == 1);
		View r = rows(lv).getView(0, null, lv);
		assertEquals("联系人:王五", text(r, R.id.tv_intentlist_transfer_contact));
		assertEquals("联系方式:" + b.getPhone(), text(r, R.id.tv_intentlist_phone));
		// The deal button starts a screen whose userId extra is the buyer's id.
		r.findViewById(R.id.btn_intentlist_deal).performClick();
		assertEquals(b.getId(), shadowOf(l).getNextStartedActivity().getStringExtra("userId"));
		// Activity_Intent shows only what its extras carry, with no server round trip.
		Activity i = start(Activity_Intent.class, new Intent().putExtra("contact", "王五").putExtra("telephone", b.getPhone()).putExtra("content", "五十万收购"));
		assertEquals("王五" + b.getPhone() + "五十万收购", text(i.getWindow().getDecorView(), R.id.tv_intent_contact)
				+ text(i.getWindow().getDecorView(), R.id.tv_intent_telephone) + text(i.getWindow().getDecorView(), R.id.tv_intent_content));
	}

	// the list's title button opens the form; the date picked and the amounts are posted and then listed
	@Test
	public void declaredPayments() throws Exception {
		UserBean p = user("2");
		JSONObject d = debt(p, "1");
		// A controller rather than start() is kept so the list can be paused and resumed, each
		// resume reloading it.
		ActivityController<Activity_Payment_List> lc = Robolectric.buildActivity(Activity_Payment_List.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_Payment_List.class).putExtra("debt_id", id(d))).setup();
		ListView lv = ((PullDownView) lc.get().findViewById(R.id.lv_lawyer_list)).getListView();
		// An empty view being set marks the end of the first load of an empty list.
		AppHarness.waitUntil(() -> lv.getEmptyView() != null);
		lc.pause().resume();
		// After the reload, the test waits for the latest dialog to close before using the title
		// bar.
		AppHarness.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		lc.get().findViewById(R.id.tv_titlebar_right).performClick();
		Intent next = shadowOf(lc.get()).getNextStartedActivity();
		assertEquals(id(d), next.getStringExtra("debt_id"));
		Activity a = Robolectric.buildActivity(Activity_Payment_Add.class, next).setup().get();
		a.findViewById(R.id.tv_receive_date).performClick();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March and the posted date reads
		// 2024-03-05.
		dp.updateDate(2024, 2, 5);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date callback posted by the dialog before the form is submitted.
		shadowOf(Looper.getMainLooper()).idle();
		payment(a, "1500.5", "张三", "李四");
		AppHarness.waitUntil(a::isFinishing);
		JSONObject x = s.payments.get(0);
		assertEquals(id(d) + "/2024-03-05/1500.5/张三/李四", x.optString("debt_id") + "/" + x.optString("receive_date") + "/"
				+ x.optString("receive_amount") + "/" + x.optString("pay_name") + "/" + x.optString("receive_name"));
		// A second reload after the post must show the one new payment.
		lc.pause().resume();
		AppHarness.waitUntil(() -> rows(lv).getCount() == 1);
		// the empty list reloaded twice keeps one placeholder
		assertEquals(2, ((ViewGroup) lv.getParent()).getChildCount());
		View r = rows(lv).getView(0, null, lv);
		assertEquals("回款日期:2024-03-05 回款金额:1500.5元 收款人:李四 付款人:张三", text(r, R.id.tv_payment_date) + " " + text(r, R.id.tv_payment_amount)
				+ " " + text(r, R.id.tv_payment_receive_name) + " " + text(r, R.id.tv_payment_pay_name));
	}

	// the missed clues list shows the users of the unBond list the detail page passes
	@Test
	public void missedClues() throws Exception {
		// Builds the user from JSON, so only nick and phone are set.
		UserBean u = CommonUtils.parseObject(new JSONObject().put("nick", "线索人").put("phone", "13900059999"), UserBean.class);
		ArrayList<UserBean> list = new ArrayList<UserBean>();
		list.add(u);
		Bundle bundle = new Bundle();
		// The screen reads the users from a Serializable list under the key "list", with no server
		// call.
		bundle.putSerializable("list", list);
		Activity a = start(Activity_Reward_debt_unbond.class, new Intent().putExtras(bundle));
		ListView lv = ((PullDownView) a.findViewById(R.id.lv_lawyer_list)).getListView();
		assertEquals(1, rows(lv).getCount());
		View r = rows(lv).getView(0, null, lv);
		assertEquals("线索人 联系方式:13900059999", text(r, R.id.tv_user_nick) + " " + text(r, R.id.tv_user_phone));
	}

	// the entrust record shows ratio, bond and reason from the extras
	@Test
	public void entrustRecord() {
		Activity a = start(Activity_Debt_Records.class, new Intent().putExtra("commissionRatio", "25").putExtra("bondAmount", "500")
				.putExtra("reason", "熟悉此类案件").putExtra("recordId", "8"));
		View v = a.getWindow().getDecorView();
		assertEquals("25/500/熟悉此类案件", text(v, R.id.tv_records_ratio) + "/" + text(v, R.id.tv_records_bond) + "/" + text(v, R.id.tv_records_reason));
	}

	// Rules: the buttons each record_status shows, publisher side then provider side
	@Test
	public void clueStatusBranches() throws Exception {
		UserBean p = user("2"), c = user("2");
		JSONObject d = debt(p, "2"), d2 = debt(p, "2");
		// Each entry reads {record_status, clue_amount, pay_time, expected actions}. For example,
		// status "2" adds the dialog title 确认收款 only when both amount and pay_time are non-zero,
		// and the unknown status "x" still shows Chat Contract.
		String[][] pub = {{"1", "1000", "1", "modify Chat"}, {"4", "0", "0", "Chat DealContract"},
				{"2", "1000", "1", "Chat Contract 确认收款"}, {"2", "1000", "0", "Chat Contract"}, {"2", "0", "1", "Chat Contract"},
				{"3", "0", "0", "Chat Contract Evaluation"}, {"x", "1000", "1", "Chat Contract"}};
		// Each provider entry reads {record_status, expected actions}; every provider clue gets
		// amount 1000 and pay_time 1.
		String[][] pro = {{"1", "Chat DealContract"}, {"4", "Chat Contract"}, {"2", "Chat Contract Pay"}, {"3", "Chat Contract Evaluation"}};
		JSONObject[] cs = new JSONObject[pub.length + pro.length];
		for (int i = 0; i < cs.length; i++)
			cs[i] = i < pub.length ? clue(d, c, pub[i][0], pub[i][1], pub[i][2]) : clue(d2, c, pro[i - pub.length][0], "1000", "1");
		UserManager.saveUser(p);
		Activity a = start(Activity_DebtRecord_List.class, new Intent().putExtra("debt_id", id(d)));
		ListView lv = ((PullDownView) a.findViewById(R.id.lv_lawyer_list)).getListView();
		for (int i = 0; i < pub.length; i++)
			assertEquals("status " + pub[i][0], pub[i][3], acts(a, row(lv, cs[i])));
		// The provider side is checked after saving c as the acting user.
		UserManager.saveUser(c);
		Activity z = start(Activity_DebtRecord_List_Zhui.class, new Intent().putExtra("debt_id", id(d2)));
		ListView zl = z.findViewById(R.id.lv_list);
		for (int i = 0; i < pro.length; i++)
			assertEquals("status " + pro[i][0], pro[i][1], acts(z, row(zl, cs[pub.length + i])));
	}

	// Rules: Payment_Add checks amount, payer, receiver in order, each with its own message, and sends nothing
	@Test
	public void paymentAddValidation() throws Exception {
		JSONObject d = debt(user("2"), "1");
		Activity a = start(Activity_Payment_Add.class, new Intent().putExtra("debt_id", id(d)));
		// Each case fixes the fields before the one under test, so exactly the next check fails.
		// For example, {"100", "A", "1"} passes the amount and stops at the payer.
		String[][] cases = {{"", "A", "1", str(R.string.msg_null_returned_money)}, {"1.234", "A", "1", str(R.string.msg_error_tuoguan_regex)},
				{"100", "", "1", str(R.string.msg_null_pay_name)}, {"100", "A", "1", str(R.string.msg_error_pay_name)},
				{"100", "张三", "", str(R.string.msg_null_receive_name)}, {"100", "张三", "1", str(R.string.msg_error_receive_name)}};
		for (String[] k : cases) {
			payment(a, k[0], k[1], k[2]);
			assertEquals(k[0] + "/" + k[1] + "/" + k[2], k[3], ShadowToast.getTextOfLatestToast());
		}
		// The sleep and idle give any request already sent time to land before the server is
		// checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Only this debt's payments count; the server may hold payments from elsewhere.
		for (JSONObject x : s.payments)
			assertTrue(!id(d).equals(x.optString("debt_id")));
		assertTrue(!a.isFinishing());
	}

	// Rules: the clue form checks its fields in order, each with its own message, and sends nothing
	@Test
	public void clueFormValidation() throws Exception {
		JSONObject d = debt(user("2"), "2");
		// Signs in a user whose value is not used.
		user("2");
		Activity a = start(Activity_Provide_reward_clue.class, new Intent().putExtra("debt_id", id(d)));
		// The property value "x" and the agreement "<b>" are invalid from the start, so they stop
		// the form once the checks before them pass.
		String[] start = {"", "x", "", "", "", "<b>"};
		for (int i = 0; i < start.length; i++)
			((EditText) a.findViewById(CLUE_FIELDS[i])).setText(start[i]);
		// {field to change, new value, message}; -1 submits as it stands
		String[][] steps = {{"-1", "", "请正确输入财产类别"}, {"0", "房产", "请正确输入财产价值"}, {"1", "500000", "请正确输入概要信息"},
				{"2", "位于北京", str(R.string.msg_null_commision_ratio)}, {"3", "0", str(R.string.msg_error_percent)},
				{"3", "101", str(R.string.msg_error_percent)}, {"3", "20", str(R.string.msg_null_tuoguan_commision)},
				{"4", "1.234", str(R.string.msg_error_tuoguan_regex)}, {"4", "500", "特别约定格式不正确"}};
		int before = s.clues.size();
		for (String[] k : steps) {
			int f = Integer.parseInt(k[0]);
			if (f >= 0)
				((EditText) a.findViewById(CLUE_FIELDS[f])).setText(k[1]);
			a.findViewById(R.id.tv_clue_submit).performClick();
			// The value just typed labels the assertion, so a failure names the step.
			assertEquals(k[1], k[2], ShadowToast.getTextOfLatestToast());
		}
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, s.clues.size());
	}

	/**
	 * The fields in form order; the values and keys in provideClue and the steps in
	 * clueFormValidation index this array.
	 */
	private static final int[] CLUE_FIELDS = {R.id.et_clue_type, R.id.et_property_value, R.id.et_clue_simple_content,
			R.id.et_clue_comission_ratio, R.id.et_clue_bond_amount, R.id.et_clue_special_agreement};

	private static UserBean user(String type) {
		// The phone is "1390005" plus seq padded to four digits; seq 7 gives 13900050007.
		return AppHarness.signIn(type, "1390005" + String.format("%04d", ++seq), true);
	}

	/** The server's live debt record, published by u. */
	private JSONObject debt(UserBean u, String type) throws Exception {
		// Each debt is published with price 10000 and commission ratio 20.
		return s.debts.get(id(s.publishDebt(u.getId(), type, new JSONObject("{debt_price:'10000',debt_commission_ratio:'20'}"))));
	}

	/** A clue record on the server, provided by u, ratio 20 %, bond 500, in this state. */
	private JSONObject clue(JSONObject d, UserBean u, String status, String amount, String payTime) throws Exception {
		// record_id is "trec" plus seq, clue_pay_amount is always "0", and last_time is 1000 plus
		// seq, so later clues get larger values.
		JSONObject c = new JSONObject().put("record_id", "trec" + (++seq)).put("debt_id", id(d)).put("user_id", u.getId())
				.put("clue_type", "房产").put("property_value", "300000").put("clue_simple_content", "概要").put("clue_comission_ratio", "20")
				.put("clue_bond_amount", "500").put("clue_special_agreement", "约定").put("clue_amount", amount).put("clue_pay_amount", "0")
				.put("pay_time", payTime).put("record_status", status).put("last_time", String.valueOf(1000 + seq));
		s.clues.add(c);
		return c;
	}

	private static String id(JSONObject d) {
		return d.optString("debt_id");
	}

	private static String rid(JSONObject c) {
		return c.optString("record_id");
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		// Sets the component to c, so callers pass bare intents carrying only extras; setup()
		// takes the activity through create, start and resume.
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	private static ListAdapter rows(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		// Unwrapping the header adapter gives counts and positions that leave out any header or
		// footer rows.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/** A fresh view of the row showing this clue, once the list holds it. */
	private static View row(ListView lv, JSONObject clue) {
		// A one-element array lets the lambda record the position; if record ids repeat, the last
		// matching position wins.
		int[] at = {-1};
		AppHarness.waitUntil(() -> {
			ListAdapter ad = rows(lv);
			for (int i = 0; i < ad.getCount(); i++)
				if (rid(clue).equals(((DebtRecordBean) ad.getItem(i)).getRecord_id()))
					at[0] = i;
			return at[0] >= 0;
		});
		// The view is built with no convertView and is not attached to lv, so clicks on it reach
		// only its own listeners.
		return rows(lv).getView(at[0], null, lv);
	}

	private static Button button(View row, int n) {
		// Only Button children count; n falls by one for each, so n = 1 skips the first button and
		// returns the second.
		LinearLayout l = row.findViewById(R.id.btnLayout);
		for (int i = 0; i < l.getChildCount(); i++)
			if (l.getChildAt(i) instanceof Button && n-- == 0)
				return (Button) l.getChildAt(i);
		throw new AssertionError("no button " + n);
	}

	/** Clicks the n-th action button of the clue's row; the screen it started, if any. */
	private static Intent click(Activity a, ListView lv, JSONObject clue, int n) {
		button(row(lv, clue), n).performClick();
		// Runs the work the click posted; the result is null when no screen was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** What each button of the row does: the screen it opens or the title of the dialog it shows. */
	private static String acts(Activity a, View row) {
		View modify = row.findViewById(R.id.btn_modify_comission_ratio);
		// The expected string starts with "modify " when the ratio button is visible.
		StringBuilder sb = new StringBuilder(modify != null && modify.getVisibility() == View.VISIBLE ? "modify " : "");
		LinearLayout l = row.findViewById(R.id.btnLayout);
		for (int i = 0; i < l.getChildCount(); i++) {
			if (!(l.getChildAt(i) instanceof Button))
				continue;
			// The latest dialog is taken before each click; a different one afterwards means this
			// button opened it.
			Dialog before = ShadowDialog.getLatestDialog();
			l.getChildAt(i).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(a).getNextStartedActivity();
			Dialog dlg = ShadowDialog.getLatestDialog();
			if (next != null)
				sb.append(name(next).replace("Activity_Debt_", "").replace("Activity_", "").replace("CustomWebViewActivity", "Contract"));
			else if (dlg != before) {
				sb.append(text(dlg.getWindow().getDecorView(), R.id.alert_title));
				// The dialog is dismissed so the next button is compared against it as the one
				// already shown.
				dlg.dismiss();
			}
			// A button that neither starts a screen nor opens a dialog adds only a space, which
			// trim removes at the ends.
			sb.append(' ');
		}
		return sb.toString().trim();
	}

	/** Opens the contract screen as the list starts it and accepts the terms. */
	private static void accept(Intent mk) {
		assertEquals("Activity_Debt_DealContract", name(mk));
		Activity a = Robolectric.buildActivity(Activity_Debt_DealContract.class, mk).setup().get();
		// The screen must show the ratio the list passed before the terms are confirmed.
		assertEquals(mk.getStringExtra("contract_ratio"), text(a.getWindow().getDecorView(), R.id.tv_contract_ratio));
		a.findViewById(R.id.tv_contract_confirm).performClick();
		AppHarness.waitUntil(a::isFinishing);
	}

	private static void payment(Activity a, String amount, String payer, String receiver) {
		((EditText) a.findViewById(R.id.et_receive_amount)).setText(amount);
		((EditText) a.findViewById(R.id.et_pay_name)).setText(payer);
		((EditText) a.findViewById(R.id.et_receive_name)).setText(receiver);
		// Submits without waiting; callers wait for a toast or for the screen to finish.
		a.findViewById(R.id.btn_payment).performClick();
	}

	private static String name(Intent i) {
		// Keeps the text after the last dot; com.app.rrzclient.activity.Activity_Pay gives
		// Activity_Pay.
		return i.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
