/*
 * Tests the shop screens reached from the main screen: search by number with paging, shop detail,
 * the go-to-site map and the extra patrol list fed by operator pushes. The text helpers read a
 * TextView by id from a view or from an activity's window. search opens the search screen and
 * submits text, and popup returns the PopupWindow the application showed last. Server failures are
 * switched on with operator "fail" and off again with "off", around a single action.
 */
package com.jx.jiexinprotected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jx.jxapplication.JxApplication;
import com.jx.testsupport.AppTest;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Search, shop detail, go to site and the extra patrol list. */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensJobsTest extends AppTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Reads through the window's decor view, so the same lookup serves activities and dialogs.
	 */
	private static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Opens the search from the main screen and searches for the text. */
	private static SearchShopActivity search(MainActivity main, String text) {
		main.findViewById(R.id.textView_main_search).performClick();
		SearchShopActivity search = next(main, SearchShopActivity.class);
		((EditText) search.findViewById(R.id.edittext_content_search)).setText(text);
		search.findViewById(R.id.button_search).performClick();
		// Returns right after the click; results load asynchronously, so callers wait on the list.
		return search;
	}

	private static PopupWindow popup() {
		// Only the latest popup is returned, so it must be read right after the click that opens
		// it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void searchRefusesEmptyTextAndFindsShopsByNumberPageByPage() throws Exception {
		MainActivity main = signIn();
		// Empty text is refused before any request, so the toast is read at once.
		SearchShopActivity search = search(main, "");
		assertEquals("请输入搜索内容", toast());
		PullToRefreshListView list = search.findViewById(R.id.listView_search_shop);
		((EditText) search.findViewById(R.id.edittext_content_search)).setText("10");
		search.findViewById(R.id.button_search).performClick();
		// The first page for "10" brings ten shops.
		waitFor(() -> shopNames(list).size() == 10);
		assertEquals("美佳便利店", shopNames(list).get(0));
		String page = "/company/shopManage/queryShopListByShopNo2.do";
		server.operator("fail", Map.of("path", page));// the next page fails
		pull(list, false);
		// The failed page only ends the refresh; the list keeps its ten rows.
		waitFor(() -> !list.isRefreshing());
		server.operator("fail", Map.of("path", page, "off", "1"));
		pull(list, false);
		// The retry loads the remaining four rows, 14 in all, the last being 东方茶楼.
		waitFor(() -> shopNames(list).size() == 14);
		assertEquals("东方茶楼", shopNames(list).get(13));
		pull(list, false);
		// A third pull finds nothing more: the toast shows and the count stays 14.
		waitFor(() -> "没有搜到您想要的内容哦".equals(toast()));
		assertEquals(14, shopNames(list).size());
		((EditText) search.findViewById(R.id.edittext_content_search)).setText("1009");
		search.findViewById(R.id.button_search).performClick();
		waitFor(() -> shopNames(list).size() == 1);
		assertEquals(Collections.singletonList("好邻居超市"), shopNames(list));
	}

	@Test
	public void shopDetailShowsTheShopContactsZoneMapAndVideoAndUploadsItsPositionOnceAFixCame() throws Exception {
		// With no fix yet, the GPS upload icon stays hidden on the detail.
		JxApplication.hasLocation = false;// no fix yet, as at a fresh start
		MainActivity main = signIn();
		SearchShopActivity search = search(main, "1009");
		PullToRefreshListView list = search.findViewById(R.id.listView_search_shop);
		waitFor(() -> shopNames(list).size() == 1);
		list.getRefreshableView().performItemClick(null, 1, 0);
		ShopDetailActivity detail = next(search, ShopDetailActivity.class);
		assertEquals(Arrays.asList("好邻居超市", "(1009)", "在线", "布防", "杭州市拱墅区武林路18号"), Arrays.asList(
				text(detail, R.id.textView_shopdetail_shopname), text(detail, R.id.textView_warningdetail_handletype),
				text(detail, R.id.textView_shop_detail_online), text(detail, R.id.textView_shop_detail_defence),
				text(detail, R.id.textView_shop_detail_address)));
		assertEquals(View.GONE, detail.findViewById(R.id.imageView_upGps).getVisibility());
		// The boss's name and phone come from a later request, so they are awaited.
		waitFor(() -> "韩邻".equals(text(detail, R.id.textView_shop_detail_bossName)));
		assertEquals("13905710009", text(detail, R.id.textView_shop_detail_bossPhone));

		detail.findViewById(R.id.lin_shopdetail_tell).performClick();
		PopupWindow contacts = popup();
		assertTrue(contacts.isShowing());
		GridView people = contacts.getContentView().findViewById(R.id.listView_popupwind);
		assertEquals(2, people.getAdapter().getCount());// the boss and 杨洋
		// Picking the second person opens a call dialog, and its button starts ACTION_CALL with
		// that person's number.
		people.performItemClick(null, 1, 1);
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("杨洋", text(call.getWindow().getDecorView(), R.id.textView_shopdetail_callName));
		call.findViewById(R.id.angry_btn_call).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13905710091", dial.getDataString());

		settle();// the zone map's path and then its download address
		detail.findViewById(R.id.lin_shopdetail_fanqu).performClick();
		PopupWindow zone = popup();
		// The zone map uses its own popup, not the contacts one.
		assertNotSame(contacts, zone);
		View loading = zone.getContentView().findViewById(R.id.progressBar_fangqutu);
		waitFor(() -> loading.getVisibility() == View.GONE);// the stand-in's floor plan is in
		assertEquals(View.GONE, loading.getVisibility());

		detail.findViewById(R.id.lin_shopdetail_video).performClick();
		Intent video = shadowOf(detail).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		// The video screen receives the detail's shopId, 9.
		assertEquals(9, video.getLongExtra("shopId", 0));

		// Once location is allowed and a fix has come, reopening the detail shows the upload icon.
		allowLocation(main);
		fix(main, 30.2745, 120.1533);
		list.getRefreshableView().performItemClick(null, 1, 0);
		ShopDetailActivity again = next(search, ShopDetailActivity.class);
		assertEquals(View.VISIBLE, again.findViewById(R.id.imageView_upGps).getVisibility());
		again.findViewById(R.id.imageView_upGps).performClick();
		// Accepting the dialog uploads the fix; the server's ninth stored shop then holds exactly
		// those coordinates.
		ShadowDialog.getLatestDialog().findViewById(R.id.angry_btn_oppen_gps).performClick();
		waitFor(() -> "上传GPS坐标成功".equals(toast()));
		JSONArray shops = server.state().getJSONArray("shops");
		assertEquals(30.2745, shops.getJSONObject(8).getDouble("latitude"), 1e-9);
		assertEquals(120.1533, shops.getJSONObject(8).getDouble("longitude"), 1e-9);
	}

	@Test
	public void goToSiteShowsTheShopOnTheMapWithItsDistanceFromTheLastFix() {
		MainActivity main = signIn();
		allowLocation(main);
		// 1200 / 110852.0 is about 0.01083 degrees of latitude, at 110852 metres per degree; the
		// screen rounds the distance to "1.2".
		fix(main, 30.2741 + 1200 / 110852.0, 120.1622);// 1.2 km north of 美佳便利店
		PullToRefreshListView list = main.findViewById(R.id.listView_shopList);
		list.getRefreshableView().performItemClick(null, 1, 0);
		ShopDetailActivity detail = next(main, ShopDetailActivity.class);
		detail.findViewById(R.id.lin_shopdetail_nagit).performClick();
		BaseActivity site = next(detail, BaseActivity.class);
		assertEquals("美佳便利店", text(site, R.id.textView_base_shopname));
		assertEquals("杭州市上城区庆春路12号", text(site, R.id.textView_base_shopaddress));
		assertEquals("距离您约1.2公里", text(site, R.id.textView_base_distance));
		// The first marker is the shop, placed at its stored coordinates rather than at the fix.
		Marker shop = ((MapView) site.findViewById(R.id.amap_base_map)).getMap().getMapScreenMarkers().get(0);
		assertEquals("美佳便利店", shop.getTitle());
		assertEquals(30.2741, shop.getPosition().latitude, 1e-9);
		assertEquals(120.1622, shop.getPosition().longitude, 1e-9);
	}

	@Test
	public void extraPatrolShopPushedByTheOperatorShowsInTheCountAndTheList() throws Exception {
		MainActivity main = signIn();
		TextView count = main.findViewById(R.id.patrol_addpatrol);
		// The seed gives two extra patrol shops before any push.
		waitFor(() -> "2".equals(count.getText().toString()));
		assertEquals("2", count.getText().toString());
		// Adding shop 5 raises the count to 3.
		server.operator("addPatrol", Map.of("handlerId", "7", "shopId", "5", "add", "1"));
		waitFor(() -> "3".equals(count.getText().toString()));
		assertEquals("3", count.getText().toString());

		main.findViewById(R.id.linear_addpatrol).performClick();
		AddPatrolShopActivity extra = next(main, AddPatrolShopActivity.class);
		PullToRefreshListView list = extra.findViewById(R.id.listView_addPatrolshopList);
		waitFor(() -> shopNames(list).size() == 3);
		assertEquals(Arrays.asList("老杭州面馆", "宏达汽修", "万家百货超市"), shopNames(list));
		// the server now sends 万家百货超市 without its states; the user reloads the list
		server.operator("shop", Map.of("shopId", "5", "onLineState", "", "defenceState", ""));
		// Pulling down reloads the list, and the same three names must come back in the same
		// order.
		pull(list, true);
		waitFor(() -> shopNames(list).size() == 3);
		assertEquals(Arrays.asList("老杭州面馆", "宏达汽修", "万家百货超市"), shopNames(list));
		// Pulling up asks for a further page; there is none, so the toast shows and the count
		// stays 3.
		pull(list, false);
		waitFor(() -> "没有店铺信息了哦".equals(toast()));
		assertEquals(3, shopNames(list).size());
		list.getRefreshableView().performItemClick(null, 3, 2);
		ShopDetailActivity detail = next(extra, ShopDetailActivity.class);
		assertEquals("万家百货超市", text(detail, R.id.textView_shopdetail_shopname));
		// Both missing states show the same fallback text on the detail.
		assertEquals("未知 未知", text(detail, R.id.textView_shop_detail_online) + " " + text(detail, R.id.textView_shop_detail_defence));
		// Restores shop 5's states at the end.
		server.operator("shop", Map.of("shopId", "5", "onLineState", "0", "defenceState", "3"));
	}
}
