/*
 * Robolectric tests that drive the home screen, the order tab, search, the nearby list, the order
 * list, the lawyer list, the agreement pages and the big-picture viewer against the harness
 * server. They also check the paging, filtering and empty-list behaviour those screens show. Each
 * test seeds users and debts through user and debt, builds an activity, then polls with
 * AppHarness.waitUntil until the list holds the expected rows. Rows are read back through items,
 * which skips header and footer views, and ids turns them into debt or lawyer ids so that expected
 * and shown orders compare as plain lists. Started screens are checked through opened, which takes
 * one intent from the shadow activity per call.
 */
package com.app.rrzclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.app.rrzclient.activity.Activity_Agreement;
import com.app.rrzclient.activity.Activity_Chat;
import com.app.rrzclient.activity.Activity_H5ShowBigPic;
import com.app.rrzclient.activity.Activity_LawyerList;
import com.app.rrzclient.activity.Activity_Login;
import com.app.rrzclient.activity.Activity_OrderList;
import com.app.rrzclient.activity.Activity_Publish_Demo;
import com.app.rrzclient.activity.CustomWebViewActivity;
import com.app.rrzclient.activity.NearbyOrderActivity;
import com.app.rrzclient.activity.SearchActivity;
import com.app.rrzclient.bean.HomeListViewInfo;
import com.app.rrzclient.bean.LawyerInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.net.JsBridge;
import com.app.rrzclient.view.PullDownView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

/** Home, the order tab, search, nearby cases, order lists, lawyers, agreements, the big picture, and the list rules they rest on (paging cursors, search filters, empty lists). */
@RunWith(RobolectricTestRunner.class)
public class HomeOrderJobsTest {

	/**
	 * Counter behind phone(); it is static and nothing here resets it, so every call in the test
	 * JVM gives a new number and sign-ups never reuse a phone.
	 */
	private static int n;

	/**
	 * Runs before each test; the returned server is not kept, and the tests call
	 * AppHarness.server() again wherever they need it.
	 */
	@Before
	public void server() {
		AppHarness.server();
	}

	// ---- jobs ----

	@Test
	public void homeShowsListsBannersBadgeAndCarouselAndOpensDetails() throws Exception {
		// The publisher is a separate type "2" user. The signed-in type "1" user has one debt
		// appointed to it through the extra appoint_lawyer field and publishes the third debt
		// itself.
		String publisher = user("2");
		UserBean me = AppHarness.signIn("1", phone(), true);
		String entrust = debt(publisher, "1", "appoint_lawyer", me.getId());
		String reward = debt(publisher, "2");
		String mine = debt(me.getId(), "3");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// containsAll ignores order and extra rows, so the wait passes once both of the
		// publisher's debts are listed, whatever else the shared server holds.
		AppHarness.waitUntil(() -> main.findViewById(R.id.home_listView) != null
				&& ids(main.findViewById(R.id.home_listView)).containsAll(Arrays.asList(entrust, reward)));
		ViewGroup banners = main.findViewById(R.id.home_slideshowView), carousel = main.findViewById(R.id.view_orderView);
		TextView badge = main.findViewById(R.id.tv_main_red2);
		// The banner count, the carousel and the badge fill in separately, so all three are
		// awaited together before the badge text is read.
		AppHarness.waitUntil(() -> banners.getChildCount() == 2 && carousel.getChildCount() > 0 && badge.getVisibility() == View.VISIBLE);
		// The badge is expected to count the single debt whose appoint_lawyer is this user.
		assertEquals("1", badge.getText().toString());

		ListView list = main.findViewById(R.id.home_listView);
		// indexOf gives -1 for a missing id, and click then fails on its row >= 0 check instead of
		// clicking the wrong row.
		click(list, ids(list).indexOf(entrust));
		assertEquals(detail(entrust, me), opened(main, CustomWebViewActivity.class).getStringExtra("url"));
		banners.getChildAt(0).performClick();
		// The banner link is the server's uri with token and then userId appended using '&', so
		// the uri is expected to carry a query already; the order of the two parameters matters
		// for the equality.
		assertEquals(AppHarness.server().banners.get(0).optString("uri") + "&token=" + me.getToken() + "&userId=" + me.getId(),
				opened(main, CustomWebViewActivity.class).getStringExtra("url"));
		carousel.getChildAt(0).performClick();
		// The carousel's first child opens the user's own debt, mine, not one of the publisher's.
		assertEquals(detail(mine, me), opened(main, CustomWebViewActivity.class).getStringExtra("url"));
	}

	@Test
	public void homeOpensEntrustDebtsOnlyForLawyers() throws Exception {
		String publisher = user("3");
		String entrust = debt(publisher, "1"), reward = debt(publisher, "2");
		// Signed in as type "2", so the entrust debt (type "1") must be refused while the reward
		// debt (type "2") opens.
		UserBean me = AppHarness.signIn("2", phone(), true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHarness.waitUntil(() -> main.findViewById(R.id.home_listView) != null
				&& ids(main.findViewById(R.id.home_listView)).containsAll(Arrays.asList(entrust, reward)));
		ListView list = main.findViewById(R.id.home_listView);
		click(list, ids(list).indexOf(entrust));
		// No screen is started for the refused row; only the tolawyer toast shows.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.tolawyer), ShadowToast.getTextOfLatestToast());
		click(list, ids(list).indexOf(reward));
		Intent detail = opened(main, CustomWebViewActivity.class);
		assertEquals(detail(reward, me), detail.getStringExtra("url"));
		assertEquals(1, detail.getIntExtra("fromType", 0));
	}

	/** The order tab and the paging cursor: refresh gives the newest, load-more the next older page without repeats. */
	@Test
	public void orderTabSwitchesTypesRefreshesPagesAndOpensDetail() throws Exception {
		// Twelve reward debts give one full page of 10 and a second page of 2.
		String publisher = user("3");
		List<String> rewards = new ArrayList<String>();
		for (int i = 0; i < 12; i++)
			rewards.add(debt(publisher, "2"));
		// After reversing, the list runs from the last published to the first, the order the tab
		// is expected to show.
		Collections.reverse(rewards);
		String transfer = debt(publisher, "3");
		UserBean me = AppHarness.signIn("2", phone(), true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHarness.waitUntil(() -> main.findViewById(R.id.home_listView) != null);
		main.findViewById(R.id.tv_main_tab1).performClick();
		AppHarness.waitUntil(() -> main.findViewById(R.id.order_listView) != null);
		PullDownView pull = main.findViewById(R.id.order_listView);
		ListView list = pull.getListView();
		// Waiting on the first id as well keeps a list that still holds older rows from passing
		// early.
		AppHarness.waitUntil(() -> ids(list).size() == 10 && ids(list).get(0).equals(rewards.get(0)));
		assertEquals(rewards.subList(0, 10), ids(list));

		pull.findViewById(R.id.pulldown_footer).performClick();
		AppHarness.waitUntil(() -> ids(list).size() > 10);
		// subList(0, 12) lets debts of the same type left on the server by other tests follow
		// these twelve.
		assertEquals(rewards, ids(list).subList(0, 12));
		// A set of the ids has the same size as the list only when load-more added no row twice.
		assertEquals(ids(list).size(), new HashSet<String>(ids(list)).size());
		// a tab left while its first page is on the way keeps that page to itself; an empty tab
		// shown again keeps one placeholder
		Map<String, JSONObject> all = new LinkedHashMap<String, JSONObject>(AppHarness.server().debts);
		// With every type "1" debt gone, the tab opened by btn_order_zhui has nothing to list.
		AppHarness.server().debts.values().removeIf(d -> "1".equals(d.optString("debt_type")));
		// Both clicks happen while this thread holds the server object's lock, so server work that
		// synchronizes on that same object cannot answer the first tab's request before the second
		// tab is chosen.
		synchronized (AppHarness.server()) {
			main.findViewById(R.id.btn_order_zhui).performClick();
			main.findViewById(R.id.btn_order_shang).performClick();
		}
		// The loading dialog closing marks the end of the requests started by the two clicks.
		AppHarness.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The reward tab, chosen last, still holds every reward, so the first tab's late reply did
		// not land in it.
		assertTrue(ids(list).containsAll(rewards));
		main.findViewById(R.id.btn_order_zhui).performClick();
		AppHarness.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Restores the removed debts once the empty tab has been shown twice.
		AppHarness.server().debts.putAll(all);
		// Two children: the list and a single placeholder, not one per visit to the empty tab.
		assertEquals(2, pull.getChildCount());

		main.findViewById(R.id.btn_order_zhuan).performClick();
		// The transfer tab lists only type "3" debts, newest first, so the one transfer seeded at
		// the start leads.
		AppHarness.waitUntil(() -> !ids(list).isEmpty() && ids(list).get(0).equals(transfer));
		for (HomeListViewInfo d : rows(list))
			assertEquals("3", d.getDebt_type());
		String newer = debt(publisher, "3");
		// The time is measured from the pull-down click to the new row appearing, so the whole
		// request must finish within 1000 ms.
		long start = System.currentTimeMillis();
		pull.findViewById(R.id.pulldown_header).performClick();
		AppHarness.waitUntil(() -> ids(list).get(0).equals(newer));
		assertTrue("the refresh held the screen", System.currentTimeMillis() - start < 1000);
		// The previously newest transfer moves to second place; the refresh replaces the top
		// instead of appending.
		assertEquals(transfer, ids(list).get(1));
		// refreshes that list rows add no placeholder
		assertEquals(2, pull.getChildCount());
		click(list, 0);
		assertEquals(detail(newer, me), opened(main, CustomWebViewActivity.class).getStringExtra("url"));
	}

	/** Search and its paging cursor. */
	@Test
	public void searchKeepsHistoryAndPagesResults() throws Exception {
		// A phone number appended to the debtor name keeps debts from other tests out of the
		// results.
		String name = "赵搜" + phone(), publisher = user("2");
		List<String> found = new ArrayList<String>();
		// Even i gives type "2" and odd i type "3", so the search is expected to return both types
		// when no type filter is set.
		for (int i = 0; i < 12; i++)
			found.add(debt(publisher, i % 2 == 0 ? "2" : "3", "debter_name", name));
		Collections.reverse(found);
		// The first search only records the name in the history; its results screen is not used.
		search(Robolectric.buildActivity(SearchActivity.class).setup().get(), name);

		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		TextView history = again.findViewById(R.id.tv_debetor1);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(name, history.getText().toString());
		history.performClick();
		Intent i = opened(again, NearbyOrderActivity.class);
		// from is 1 for a search launch; nearbyListsEntrustCasesAtTheDevicesPlace uses 0 for the
		// nearby list.
		assertEquals(1, i.getIntExtra("from", 0));
		NearbyOrderActivity results = Robolectric.buildActivity(NearbyOrderActivity.class, i).setup().get();
		PullDownView pull = results.findViewById(R.id.custom_listView);
		AppHarness.waitUntil(() -> ids(pull.getListView()).size() == 10);
		assertEquals(found.subList(0, 10), ids(pull.getListView()));
		pull.findViewById(R.id.pulldown_footer).performClick();
		AppHarness.waitUntil(() -> ids(pull.getListView()).size() > 10);
		// The whole list is compared with no subList here, because the unique name keeps other
		// debts out.
		assertEquals(found, ids(pull.getListView()));
	}

	@Test
	public void nearbyListsEntrustCasesAtTheDevicesPlace() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both location permissions and the network provider are enabled, or the screen could not
		// get a fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(29.8);
		fix.setLongitude(121.5);
		fix.setTime(System.currentTimeMillis());
		LocationManagerProxy.getInstance(app).destroy();
		// the screen is left before the device has a fix, and locates again on return
		ActivityController<NearbyOrderActivity> c = Robolectric.buildActivity(NearbyOrderActivity.class,
				new Intent(app, NearbyOrderActivity.class).putExtra("from", 0)).setup();
		// The screen is paused before any last known location exists, so the list can only come
		// from locating again on resume.
		c.pause();
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Address place = new Address(Locale.CHINA);
		place.setAdminArea("浙江省");
		place.setLocality("宁波市");
		place.setSubLocality("鄞州区");
		((ShadowGeocoder) Shadow.extract(LocationManagerProxy.getInstance(app).geocoder)).setFromLocation(Collections.singletonList(place));

		String publisher = user("2");
		// The three debts differ in one thing each: near matches both the area and type "1", far
		// differs only in area, and otherType differs only in type.
		String near = debt(publisher, "1", "debt_province", "浙江省", "debt_city", "宁波市", "debt_destrict", "鄞州区");
		String far = debt(publisher, "1", "debt_province", "北京市", "debt_city", "北京市", "debt_destrict", "海淀区");
		String otherType = debt(publisher, "2", "debt_province", "浙江省", "debt_city", "宁波市", "debt_destrict", "鄞州区");
		NearbyOrderActivity a = c.resume().get();
		ListView list = ((PullDownView) a.findViewById(R.id.custom_listView)).getListView();
		AppHarness.waitUntil(() -> ids(list).contains(near));
		assertFalse(ids(list).contains(far));
		assertFalse(ids(list).contains(otherType));
		assertEquals("附近案源", ((TextView) a.findViewById(R.id.tv_titlebar_title)).getText().toString());
	}

	@Test
	public void publishIntroOpensOrderListOfItsType() throws Exception {
		String seller = user("3"), transfer = null;
		// Eleven transfers make a second page; transfer ends up holding the id of the last one
		// published, the newest.
		for (int i = 0; i < 11; i++)
			transfer = debt(seller, "3");
		UserBean me = AppHarness.signIn("2", phone(), true);
		Activity_Publish_Demo demo = Robolectric.buildActivity(Activity_Publish_Demo.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_Publish_Demo.class).putExtra("type", 3)).setup().get();
		// The right title-bar button opens the order list for type 3 and finishes the intro
		// screen.
		demo.findViewById(R.id.btn_webview_right).performClick();
		ActivityController<Activity_OrderList> c = Robolectric.buildActivity(Activity_OrderList.class, opened(demo, Activity_OrderList.class)).setup();
		Activity_OrderList orders = c.get();
		assertTrue(demo.isFinishing());
		assertEquals("债权转让", ((TextView) orders.findViewById(R.id.tv_titlebar_title)).getText().toString());
		ListView list = ((PullDownView) orders.findViewById(R.id.order_listView)).getListView();
		AppHarness.waitUntil(() -> !ids(list).isEmpty());
		assertEquals(transfer, ids(list).get(0));
		for (HomeListViewInfo d : rows(list))
			assertEquals("3", d.getDebt_type());
		click(list, 0);
		assertEquals(detail(transfer, me), opened(orders, CustomWebViewActivity.class).getStringExtra("url"));
		// after a load-more, coming back from the detail shows the first page again, without repeats
		List<String> first = ids(list);
		orders.findViewById(R.id.pulldown_footer).performClick();
		AppHarness.waitUntil(() -> ids(list).size() > 10);
		long start = System.currentTimeMillis();
		// Pausing and resuming stands in for the return from the detail screen; the list must
		// shrink back to exactly the first page within 1000 ms.
		c.pause().resume();
		AppHarness.waitUntil(() -> ids(list).equals(first));
		assertTrue("the refresh held the screen", System.currentTimeMillis() - start < 1000);
		// refreshes that list rows add no placeholder
		assertEquals(1, ((ViewGroup) list.getParent()).getChildCount());
	}

	/** The lawyer list with its paging cursor (update time and level of the last lawyer). */
	@Test
	public void lawyerListPagesAndChatNeedsLogin() throws Exception {
		List<String> lawyers = new ArrayList<String>();
		// Eleven lawyers give one page of 10 and a second page of 1; reversing orders them newest
		// first.
		for (int i = 0; i < 11; i++)
			lawyers.add(user("1"));
		Collections.reverse(lawyers);
		// with no lawyer listed, load-more asks for the first page
		Map<String, JSONObject> all = new LinkedHashMap<String, JSONObject>(AppHarness.server().users);
		// Removing every type "1" user makes the first load come back empty, which sets the empty
		// view waited on below.
		AppHarness.server().users.values().removeIf(u -> "1".equals(u.optString("type")));
		Activity_LawyerList a = Robolectric.buildActivity(Activity_LawyerList.class).setup().get();
		PullDownView pull = a.findViewById(R.id.lv_lawyer_list);
		ListView list = pull.getListView();
		AppHarness.waitUntil(() -> list.getEmptyView() != null);
		AppHarness.server().users.putAll(all);
		// The server holds the lawyers again, and load-more with no lawyer listed must ask for the
		// first page, giving the first 10.
		pull.findViewById(R.id.pulldown_footer).performClick();
		AppHarness.waitUntil(() -> ids(list).size() == 10);
		assertEquals(lawyers.subList(0, 10), ids(list));
		pull.findViewById(R.id.pulldown_footer).performClick();
		AppHarness.waitUntil(() -> ids(list).size() > 10);
		assertEquals(lawyers, ids(list).subList(0, 11));
		assertEquals(ids(list).size(), new HashSet<String>(ids(list)).size());

		// No user is signed in yet, so a row click leads to the login screen instead of chat.
		click(list, 0);
		opened(a, Activity_Login.class);
		AppHarness.signIn("2", phone(), true);
		click(list, 0);
		// After sign-in the same row opens chat, keyed by the lawyer's user id.
		assertEquals(lawyers.get(0), opened(a, Activity_Chat.class).getStringExtra("userId"));
	}

	@Test
	public void agreementsLoadTheirAssetPages() throws Exception {
		// pages and titles are parallel: indexType i is expected to load pages[i] and show
		// titles[i].
		String[] pages = {"register_lawyer.html", "register.html", "reward_to.html", "entrust_send.html", "reward_send.html", "entrust_to.html"};
		String[] titles = {"注册协议", "注册协议", "强执悬赏交易规则", "委托追债交易规则", "强执悬赏交易规则", "委托追债交易规则"};
		for (int i = 0; i < pages.length; i++) {
			Activity_Agreement a = Robolectric.buildActivity(Activity_Agreement.class,
					new Intent(RuntimeEnvironment.getApplication(), Activity_Agreement.class).putExtra("indexType", i)).setup().get();
			assertEquals("file:///android_asset/" + pages[i], shadowOf((WebView) a.findViewById(R.id.wv_agreement_content)).getLastLoadedUrl());
			assertEquals(titles[i], ((TextView) a.findViewById(R.id.tv_titlebar_title)).getText().toString());
			// The title must also appear inside the asset file itself, so each page matches its
			// own title.
			assertTrue(new String(a.getAssets().open(pages[i]).readAllBytes(), "UTF-8").contains(titles[i]));
		}
	}

	@Test
	public void bigPictureShowsTheTappedPictureAndMovesToTheOthers() throws Exception {
		AppHarness.signIn("2", phone(), true);
		String base = "http://127.0.0.1:" + AppHarness.server().port() + "/banner/";
		CustomWebViewActivity web = Robolectric.buildActivity(CustomWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CustomWebViewActivity.class).putExtra("url", base + "1.html?id=1")).setup().get();
		// The page's JsBridge is the object registered under the name app.
		JsBridge bridge = (JsBridge) shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("app");
		// index 1 is zero-based, so of the three pictures the second is shown first, "2/3".
		bridge.onAction("image", "{\"index\":1,\"imageData\":[\"" + base + "1.png\",\"" + base + "2.png\",\"" + base + "3.png\"]}");
		// Runs the main looper so the screen start posted by the bridge is recorded before opened
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Activity_H5ShowBigPic big = Robolectric.buildActivity(Activity_H5ShowBigPic.class, opened(web, Activity_H5ShowBigPic.class)).setup().get();
		TextView index = big.findViewById(R.id.tv_bigpic_index);
		ImageView picture = big.findViewById(R.id.iv_bigpic);
		assertEquals("2/3", index.getText().toString());
		big.findViewById(R.id.tv_bigpic_next).performClick();
		assertEquals("3/3", index.getText().toString());
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(picture).startsWith(base + "3.png"));
		big.findViewById(R.id.tv_bigpic_prev).performClick();
		// Two steps back from "3/3" reach "1/3"; no step here wraps past either end.
		big.findViewById(R.id.tv_bigpic_prev).performClick();
		assertEquals("1/3", index.getText().toString());
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(picture).startsWith(base + "1.png"));
	}

	/** The Me tab's menu: scrolled through, a spacer row's view is reused for spacer rows only. */
	@Test
	public void meMenuScrollsPastItsSpacerRows() {
		AppHarness.signIn("2", phone(), true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_main_tab2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = main.findViewById(R.id.me_listview);
		// A 150 px tall layout holds only part of the menu, so reaching the last row takes real
		// scrolling.
		menu.layout(0, 0, 320, 150);
		AppHarness.layout(menu);
		// At most 80 scrolls of 10 px, stopping early once the last row is visible.
		for (int i = 0; i < 80 && menu.getLastVisiblePosition() < menu.getCount() - 1; i++)
			menu.scrollListBy(10);
		assertEquals(menu.getCount() - 1, menu.getLastVisiblePosition());
	}

	// ---- rules ----

	@Test
	public void searchFiltersByTypePriceRangeAndArea() throws Exception {
		String name = "钱筛" + phone(), publisher = user("2");
		// Four debts share the name. Only match has type "2", a price of 50000 and the district
		// 南山区; each of the other three differs in exactly one of these.
		String match = debt(publisher, "2", "debter_name", name, "debt_price", "50000", "debt_province", "广东省", "debt_city", "深圳市", "debt_destrict", "南山区");
		debt(publisher, "3", "debter_name", name, "debt_price", "50000", "debt_province", "广东省", "debt_city", "深圳市", "debt_destrict", "南山区");
		debt(publisher, "2", "debter_name", name, "debt_price", "5000", "debt_province", "广东省", "debt_city", "深圳市", "debt_destrict", "南山区");
		debt(publisher, "2", "debter_name", name, "debt_price", "50000", "debt_province", "广东省", "debt_city", "深圳市", "debt_destrict", "福田区");
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		s.findViewById(R.id.tv_search_type).performClick();
		// The test relies on item 2 of the type sheet selecting type "2", and on item 2 of the
		// price sheet selecting a range that holds 50000 but not 5000.
		sheetItem(2);
		s.findViewById(R.id.tv_search_creditaCount).performClick();
		sheetItem(2);
		s.findViewById(R.id.tv_search_area).performClick();
		// Province, city and district are picked in three successive dialogs; each click is
		// followed by an idle so that the next dialog is the latest one.
		for (int item : new int[] {3, 2, 2}) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("广东省-深圳市-南山区", ((TextView) s.findViewById(R.id.tv_search_area)).getText().toString());
		ListView list = ((PullDownView) search(s, name).findViewById(R.id.custom_listView)).getListView();
		AppHarness.waitUntil(() -> !ids(list).isEmpty());
		assertEquals(Collections.singletonList(match), ids(list));
	}

	@Test
	public void emptySearchShowsNullData() {
		// A name no debt carries, so the result list is empty.
		NearbyOrderActivity a = search(Robolectric.buildActivity(SearchActivity.class).setup().get(), "无人" + phone());
		ListView list = ((PullDownView) a.findViewById(R.id.custom_listView)).getListView();
		AppHarness.waitUntil(() -> list.getEmptyView() != null);
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		// The empty view's first child carries the no-data text.
		assertEquals("暂无数据", ((TextView) ((ViewGroup) list.getEmptyView()).getChildAt(0)).getText().toString());
	}

	// ---- helpers ----

	private static String phone() {
		// %04d pads to at least four digits, so n = 7 gives "13900010007"; past 9999 the number
		// grows longer.
		return "1390001" + String.format("%04d", ++n);
	}

	/** A verified user of this type on the server (not signed in here). */
	private static String user(String type) throws Exception {
		// Signs up through the server with password "x", then marks the stored user as auth "2"
		// and level "2" directly in the server's map.
		String id = AppHarness.server().signUp(type, phone(), "x").optString("id");
		AppHarness.server().users.get(id).put("auth", "2").put("level", "2");
		return id;
	}

	/**
	 * fields are key and value pairs in turn, and an odd count runs past the array. A pair may
	 * replace the default debtor name or price, because put overwrites.
	 */
	private static String debt(String userId, String type, String... fields) throws Exception {
		JSONObject f = new JSONObject().put("debter_name", "债务人").put("debt_price", "20000");
		for (int i = 0; i < fields.length; i += 2)
			f.put(fields[i], fields[i + 1]);
		// optString yields "" when the reply carries no debt_id.
		return AppHarness.server().publishDebt(userId, type, f).optString("debt_id");
	}

	private static String detail(String debtId, UserBean u) {
		// The parameters are fixed in the order debtId, userId, token, since the tests compare
		// whole URL strings.
		return System.getProperty("webBase") + "published_debt_detail.html?debtId=" + debtId + "&userId=" + u.getId() + "&token=" + u.getToken();
	}

	private static List<HomeListViewInfo> rows(ListView lv) {
		List<HomeListViewInfo> l = new ArrayList<HomeListViewInfo>();
		for (Object o : items(lv))
			l.add((HomeListViewInfo) o);
		return l;
	}

	private static List<Object> items(ListView lv) {
		List<Object> l = new ArrayList<Object>();
		ListAdapter a = lv.getAdapter();
		// Positions between the header and footer views are read; for example, 1 header, 12 rows
		// and 1 footer give a count of 14 and read items 1 to 12. A null adapter yields an empty
		// list.
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - lv.getFooterViewsCount(); i++)
			l.add(a.getItem(i));
		return l;
	}

	/** Debt ids, or lawyer user ids, of the rows shown. */
	private static List<String> ids(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (Object o : items(lv))
			l.add(o instanceof LawyerInfo ? ((LawyerInfo) o).getUser_id() : ((HomeListViewInfo) o).getDebt_id());
		return l;
	}

	private static void click(ListView lv, int row) {
		assertTrue(row >= 0);
		// The row index is shifted by the header count to get the adapter position, and the main
		// looper is run so that a started screen or toast is recorded.
		lv.performItemClick(null, lv.getHeaderViewsCount() + row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent opened(Activity from, Class<?> screen) {
		// Each call takes the next started intent off the shadow, so a second call for the same
		// click finds nothing.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void sheetItem(int i) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The sheet's items sit in the first child of the first child of the cancel button's
		// parent.
		ViewGroup root = (ViewGroup) d.findViewById(R.id.sheet_cancel).getParent();
		((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the debtor into the search form, searches and opens the results as SearchActivity starts them. */
	private static NearbyOrderActivity search(SearchActivity s, String debtor) {
		((EditText) s.findViewById(R.id.et_search_debtor)).setText(debtor);
		s.findViewById(R.id.btn_search).performClick();
		// The results screen is started with from 1 and the debtor in the bundle extra; it is then
		// built from that same intent.
		Intent i = opened(s, NearbyOrderActivity.class);
		assertEquals(1, i.getIntExtra("from", 0));
		assertEquals(debtor, i.getBundleExtra("bundle").getString("et_search_debtor"));
		return Robolectric.buildActivity(NearbyOrderActivity.class, i).setup().get();
	}
}
