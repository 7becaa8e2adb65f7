/*
 * Robolectric tests of the shop list tab against the stub server. The first checks the five tab
 * counters, paging by pull-up, each tab's shops, a reload, and opening a shop's detail. The second
 * makes the next-page request fail once and checks that a later pull still gets the page. The
 * third rebuilds the fragment's view after paging and expects it to start over at page 1. signIn,
 * pull, waitFor, settle, toast and next are inherited.
 */
package com.jx.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jx.jiexinprotected.MainActivity;
import com.jx.jiexinprotected.R;
import com.jx.jiexinprotected.ShopDetailActivity;
import com.jx.testsupport.AppTest;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shop list tab (Fragment_Shop). */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest extends AppTest {

	/**
	 * Reads the shown text of a TextView by id in any activity, here the main screen or the shop
	 * detail.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsShowTheCountsAndThePagesOfEachStateAndARowOpensTheShop() {
		MainActivity main = signIn();
		PullToRefreshListView list = main.findViewById(R.id.listView_shopList);
		// The five tab counters, in the order of the ids read, must match the seeded shops.
		assertEquals(Arrays.asList("11", "2", "8", "4", "2"), Arrays.asList(text(main, R.id.TextView_shopList_onLine),
				text(main, R.id.TextView_shopList_unLine), text(main, R.id.TextView_shopList_onlock),
				text(main, R.id.TextView_shopList_unlock), text(main, R.id.TextView_shopList_onknown)));
		// A page holds 10 shops, so the 11 shops of the first tab need one pull up to load the
		// 11th.
		assertEquals(10, shopNames(list).size());// online, page 1
		// pull with false is a pull up for the next page; pull with true, used later, reloads the
		// current tab.
		pull(list, false);
		waitFor(() -> shopNames(list).size() == 11);
		assertEquals("宏达汽修", shopNames(list).get(10));
		pull(list, false);
		// A second pull up finds nothing more and only shows a toast.
		waitFor(() -> "没有更多的店铺".equals(toast()));
		assertEquals(11, shopNames(list).size());

		int[] tabs = { R.id.linear_shoplist_unline, R.id.linear_shoplist_onlock, R.id.linear_shoplist_unlock,
				R.id.linear_shoplist_unknown };
		List<List<String>> expected = Arrays.asList(Arrays.asList("星光网吧", "阳光幼儿园"),
				Arrays.asList("美佳便利店", "恒信金店", "仁和药房", "数码手机城", "好邻居超市", "明亮眼镜店", "宏达汽修", "阳光幼儿园"),
				Arrays.asList("老杭州面馆", "万家百货超市", "星光网吧", "晨光文具店"), Arrays.asList("鑫源五金店", "东方茶楼"));
		// Each tab click replaces the list with that state's shops in the server's order;
		// requiring equal lists ensures the previous tab's rows are gone.
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			List<String> want = expected.get(i);
			waitFor(() -> shopNames(list).equals(want));
			assertEquals(want, shopNames(list));
		}
		pull(list, true);// reload the unknown tab
		settle();
		// The reload keeps the same tab, its rows and its count.
		assertEquals(expected.get(3), shopNames(list));
		assertEquals("2", text(main, R.id.TextView_shopList_onknown));

		// Position 2 lands on the second shop of the tab, 东方茶楼, as the checks below require.
		list.getRefreshableView().performItemClick(null, 2, 1);
		ShopDetailActivity detail = next(main, ShopDetailActivity.class);
		assertEquals("东方茶楼", text(detail, R.id.textView_shopdetail_shopname));
		// The detail shows the shop number in brackets and 未知 for both online and defence state.
		assertEquals("(1014)", text(detail, R.id.textView_warningdetail_handletype));
		assertEquals("未知", text(detail, R.id.textView_shop_detail_online));
		assertEquals("未知", text(detail, R.id.textView_shop_detail_defence));
	}

	@Test
	public void aNextPageThatFailedIsAskedForAgain() throws Exception {
		MainActivity main = signIn();
		PullToRefreshListView list = main.findViewById(R.id.listView_shopList);
		// The stub fails the next-page path until switched off, so the first pull up only gets the
		// unfinished-load toast.
		server.operator("fail", Map.of("path", "/company/shopManage/queryShopListByState2.do"));
		pull(list, false);
		waitFor(() -> "店铺数据没有加载完成哦".equals(toast()));
		server.operator("fail", Map.of("path", "/company/shopManage/queryShopListByState2.do", "off", "1"));
		// The failed page was not counted as loaded, so pulling again asks for the same page and
		// gets the 11th shop.
		pull(list, false);
		waitFor(() -> shopNames(list).size() == 11);
		assertEquals(11, shopNames(list).size());
	}

	@Test
	public void theListMadeAgainAfterPagesWerePulledUpStartsAtPage1() {
		MainActivity main = signIn();
		PullToRefreshListView list = main.findViewById(R.id.listView_shopList);
		pull(list, false);
		waitFor(() -> shopNames(list).size() == 11);
		FragmentManager fm = main.getSupportFragmentManager();
		Fragment shop = fm.getFragments().stream().filter(Fragment_Shop.class::isInstance).findFirst().get();
		fm.beginTransaction().detach(shop).commitNow();// the pager lets the view go and makes it again
		fm.beginTransaction().attach(shop).commitNow();
		PullToRefreshListView again = main.findViewById(R.id.listView_shopList);
		// The rebuilt view must start over at the first 10 shops, not keep the 11 loaded before;
		// settle lets any late load finish before the final check.
		waitFor(() -> shopNames(again).size() == 10);
		settle();
		assertEquals(10, shopNames(again).size());
	}
}
