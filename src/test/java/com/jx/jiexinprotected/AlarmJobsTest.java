/*
 * Drives the alarm screens under Robolectric against the server that AppTest holds. Each test
 * signs in through main, steers the server with operator calls, then clicks views and polls with
 * until or waitFor until the lists and texts show the expected state. Operator calls dispatch
 * alarms, or make a path fail or answer with a given body. The helpers rows, text and rowText read
 * list rows through the pull-to-refresh list's wrapped adapter. inWindow and alarm look into popup
 * windows and into the server's JSON state, and LocalHandleJobsTest imports several of these
 * helpers statically.
 */
package com.jx.jiexinprotected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jx.testsupport.AppTest;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest extends AppTest {

	/** Signs in; the main screen's permission request is the phone's business, not a screen of the app. */
	static MainActivity main(String phone, String password) {
		// Draining right after sign-in means the first started activity a test reads is one its
		// own click caused.
		return drained(signIn(phone, password));
	}

	/** The main screen, with what it started on opening (the permission dialog) taken off. */
	static MainActivity drained(MainActivity main) {
		// The empty body is intended: each call pops one queued start, and the loop ends once the
		// queue is empty. Without it, a later getNextStartedActivity would return the opening
		// permission request instead of the screen under test.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		return main;
	}

	/** Waits for the condition, then insists on it. */
	static void until(BooleanSupplier condition) {
		waitFor(condition);
		// The condition is checked again after waiting, so if waitFor returned before the
		// condition held, the test fails here rather than at a later, less clear assertion.
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * The inner ListView wraps the data adapter in a HeaderViewListAdapter for the pull header, so
	 * the count is taken from the wrapped adapter. That is also why item clicks below pass
	 * position i + 1 for row i.
	 */
	static Adapter rows(PullToRefreshListView list) {
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh row view with no view to reuse, so any row can be read, including one
	 * scrolled off screen.
	 */
	static String rowText(PullToRefreshListView list, int row, int id) {
		return text(rows(list).getView(row, null, list.getRefreshableView()), id);
	}

	@Test
	public void alarmListCountsBadgePagesRefreshTabsAndBar() throws Exception {
		// Three alarms are dispatched to handler 7, one each at shops 5, 7 and 8. The expected
		// counts and badge below include them.
		for (String shop : new String[] { "5", "7", "8" }) {
			server.operator("dispatch", Map.of("handlerId", "7", "shopId", shop));
		}
		MainActivity main = main("13800000000", "jx123456");
		View screen = main.getWindow().getDecorView();
		PullToRefreshListView list = main.findViewById(R.id.listView_warning_warning);
		// A page holds 10 rows: with 11 items, page 1 shows 10, the next page adds 1 to make 11,
		// and a refresh drops back to page 1's 10.
		until(() -> rows(list).getCount() == 10);
		assertEquals("(11)", text(screen, R.id.fg_message_noticeCount));
		assertEquals("(6)", text(screen, R.id.fg_message_alarmCount));
		assertEquals("(2)", text(screen, R.id.fg_message_warningCount));
		assertEquals("7", text(screen, R.id.textView_main_badge));
		assertEquals(View.VISIBLE, main.findViewById(R.id.linear_alarm_chuli).getVisibility());
		pull(list, false);// next page
		until(() -> rows(list).getCount() == 11);
		pull(list, true);// refresh: page 1 again
		until(() -> rows(list).getCount() == 10);

		// Flat pairs of a tab id and its expected row count, stepped through two at a time.
		int[] tabs = { R.id.fg_message_ll_alarm, 6, R.id.fg_message_ll_warning, 2 };
		for (int t = 0; t < 4; t += 2) {
			main.findViewById(tabs[t]).performClick();
			int n = tabs[t + 1];
			until(() -> rows(list).getCount() == n);
			for (int i = 0; i < n; i++) {
				// Only the alarm tab expects 6 rows, so n == 6 picks the state text that tab's
				// rows must all show.
				assertEquals(n == 6 ? "未处理" : "已处理", rowText(list, i, R.id.alarm_processing_item_state));
			}
		}
		main.findViewById(R.id.fg_message_ll_notice).performClick();
		until(() -> rows(list).getCount() == 10);
		assertEquals("处理中", rowText(list, 0, R.id.alarm_processing_item_state));
		// The bar opens the detail of the alarm already in progress, with state 0 as the extra,
		// matching the "处理中" row above.
		main.findViewById(R.id.linear_alarm_chuli).performClick();
		Intent doing = shadowOf(main).getNextStartedActivity();
		assertEquals(WarningDetailActivity.class.getName(), doing.getComponent().getClassName());
		assertEquals("S1001", doing.getStringExtra("sendId"));
		assertEquals(0, doing.getIntExtra("state", -1));
	}

	@Test
	public void aNextPageThatFailedIsAskedForAgain() throws Exception {
		for (String shop : new String[] { "5", "7", "8" }) {
			server.operator("dispatch", Map.of("handlerId", "7", "shopId", shop));
		}
		MainActivity main = main("13800000000", "jx123456");
		PullToRefreshListView list = main.findViewById(R.id.listView_warning_warning);
		until(() -> rows(list).getCount() == 10);
		server.operator("fail", Map.of("path", "/company/alarmManage/queryAlarmSends.do"));
		pull(list, false);
		// Lets the failed request finish, so the count below is taken after the failure has been
		// handled.
		settle();
		assertEquals(10, rows(list).getCount());
		server.operator("fail", Map.of("path", "/company/alarmManage/queryAlarmSends.do", "off", "1"));
		pull(list, false);
		// Reaching 11 shows the failed page was requested again rather than skipped.
		until(() -> rows(list).getCount() == 11);
	}

	@Test
	public void aRefusedListSaysWhy() throws Exception {
		MainActivity main = main("13800000000", "jx123456");
		PullToRefreshListView list = main.findViewById(R.id.listView_warning_warning);
		until(() -> rows(list).getCount() > 0);
		// A reply with code -1 is expected to show its error text as a toast.
		server.operator("fail", Map.of("path", "/company/alarmManage/queryAlarmSends.do", "body",
				"{\"code\":-1,\"error\":\"请先登录\"}"));
		main.findViewById(R.id.fg_message_ll_alarm).performClick();
		until(() -> "请先登录".equals(toast()));
		server.operator("fail", Map.of("path", "/company/alarmManage/queryAlarmSends.do", "off", "1"));
		// The failure is switched off first, so this tab's reload succeeds.
		main.findViewById(R.id.fg_message_ll_notice).performClick();// back to 全部, the tab a sign-in shows
		until(() -> rows(list).getCount() > 0);
	}

	@Test
	public void aRowOpensByItsState() {
		MainActivity main = main("13800000000", "jx123456");
		PullToRefreshListView list = main.findViewById(R.id.listView_warning_warning);
		waitFor(() -> rows(list).getCount() > 0);
		// Each row state maps to the screen it opens (short class name plus any state extra) or to
		// the toast it shows instead.
		Map<String, String> opens = Map.of("处理中", "WarningDetailActivity 0", "未处理", "WarningDetailActivity 1",
				"已处理", "WarningDetialedActivity", "取消派警", "该条警情已消警", "超时未处理", "该条警情是超时未处理的警情");
		Set<String> seen = new HashSet<>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			String state = rowText(list, i, R.id.alarm_processing_item_state);
			ShadowToast.reset();
			// Position i + 1 skips the list's header row; the id argument is the data index.
			list.getRefreshableView().performItemClick(null, i + 1, i);
			Intent started = shadowOf(main).getNextStartedActivity();
			// getShortClassName starts with ".", which substring(1) drops.
			String got = started == null ? toast() : started.getComponent().getShortClassName().substring(1)
					+ (started.hasExtra("state") ? " " + started.getIntExtra("state", -1) : "");
			assertEquals(state, opens.get(state), got);
			if (started != null) {
				// A row's handler text is the shopNo extra in brackets.
				assertEquals(rowText(list, i, R.id.waring_handered), "(" + started.getStringExtra("shopNo") + ")");
			}
			seen.add(state);
		}
		// The set match requires the first page to hold at least one row of every state and no
		// state outside the map.
		assertEquals(opens.keySet(), seen);
	}

	@Test
	public void alarmDetailContactsZoneMapHistoryAcceptAndHandle() throws Exception {
		// The test expects these ten events plus the alarm's own to make the 11 related entries
		// checked below.
		for (int i = 0; i < 10; i++) {// ten more events on 李四's alarm S2001 at shop 1012
			server.operator("dispatch", Map.of("handlerId", "8", "shopId", "12", "protectedName", "车间"));
		}
		MainActivity main = main("13800000001", "jx654321");
		PullToRefreshListView list = main.findViewById(R.id.listView_warning_warning);
		until(() -> rows(list).getCount() == 1);
		list.getRefreshableView().performItemClick(null, 1, 0);
		WarningDetailActivity detail = next(main, WarningDetailActivity.class);
		View screen = detail.getWindow().getDecorView();
		ListView related = detail.findViewById(R.id.listView_connectWarning);
		// The related list gets its adapter only once the detail reply has arrived, so the texts
		// below are read after that.
		waitFor(() -> related.getAdapter() != null);
		assertEquals("宏达汽修", text(screen, R.id.textView_warningdetail_shopname));
		assertEquals("(1012)", text(screen, R.id.warning_detail_hander));
		assertEquals("杭州市拱墅区凤起路88号", text(screen, R.id.textView_warning_detail_warningaddress));
		assertEquals("尤宏达", text(screen, R.id.textView_warning_detail_bossName));
		assertEquals("未处理", text(screen, R.id.textView_warningdetail_handletype));
		assertEquals(11, related.getAdapter().getCount());

		detail.findViewById(R.id.lin_button_warningdetail_telephone).performClick();// boss and 许亮
		GridView contacts = inWindow(R.id.listView_popupwind);
		assertEquals(2, contacts.getAdapter().getCount());
		// Picks the second contact; the confirm dialog's call button then starts ACTION_CALL with
		// that number.
		contacts.performItemClick(contacts.getAdapter().getView(1, null, contacts), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.angry_btn_call).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13905710121", call.getDataString());

		settle();// the zone map's address has come
		detail.findViewById(R.id.lin_button_warningdetail_fanqu).performClick();
		ImageView zoneMap = inWindow(R.id.imageView_fangqutu);
		until(() -> zoneMap.getDrawable() != null);

		detail.findViewById(R.id.lin_button_warningdetail_alarmhistory).performClick();
		AlarmHistoryActivity history = next(detail, AlarmHistoryActivity.class);
		PullToRefreshListView past = history.findViewById(R.id.listView_warninghistory);
		// A page of history holds 10 rows; the failing next page must stop the refresh spinner and
		// leave the count at 10, and the retry brings it to 11, so index 10 is the new row.
		until(() -> rows(past).getCount() == 10);
		server.operator("fail", Map.of("path", "/company/alarmManage/queryAlarmByShopIdApp.do"));
		pull(past, false);// the next page fails
		until(() -> ShadowToast.showedToast("没有加载到历史警情哦"));// among the patrol map's location toasts
		assertFalse(past.isRefreshing());
		server.operator("fail", Map.of("path", "/company/alarmManage/queryAlarmByShopIdApp.do", "off", "1"));
		pull(past, false);// asked again
		until(() -> rows(past).getCount() == 11);
		assertEquals("配件库", rowText(past, 10, R.id.warning_connnect_fangqu));

		// With no other alarm in progress, accepting sets this alarm to state 0 on the server.
		detail.findViewById(R.id.alarm_doit).performClick();// nothing in progress: accepted at once
		until(() -> "处理中".equals(text(screen, R.id.textView_warningdetail_handletype)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.linear_warningdeatil_button).getVisibility());
		assertEquals(0, alarm("S2001").getInt("state"));

		// The dispatch reply carries the new alarm's id, which is used to look up its server
		// state.
		String other = server.operator("dispatch", Map.of("handlerId", "8", "shopId", "11"))
				.getJSONObject("alarm").getString("alarmSendId");
		until(() -> rows(list).getCount() == 2);
		list.getRefreshableView().performItemClick(null, 2, 1);
		WarningDetailActivity second = next(main, WarningDetailActivity.class);
		waitFor(() -> ((ListView) second.findViewById(R.id.listView_connectWarning)).getAdapter() != null);
		// With an alarm already in progress, accepting asks first; confirming moves the new alarm
		// to state 0 and the old one to state 3.
		second.findViewById(R.id.alarm_doit).performClick();// S2001 in progress: asks to switch
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您有一条警情正在处理，要切换警情吗？", text(ask.getWindow().getDecorView(), R.id.textView_oppen_gps));
		ask.findViewById(R.id.angry_btn_oppen_gps).performClick();
		until(() -> "处理中".equals(text(second.getWindow().getDecorView(), R.id.textView_warningdetail_handletype)));
		assertEquals(0, alarm(other).getInt("state"));
		assertEquals(3, alarm("S2001").getInt("state"));

		second.findViewById(R.id.lin_button_warningdetail_wuaochuli).performClick();
		Intent handle = shadowOf(second).getNextStartedActivity();
		assertEquals(LocalHandleActivity.class.getName(), handle.getComponent().getClassName());
		// For a shop without an NFC tag, the extra is the four-letter string "null", not a missing
		// value.
		assertEquals("null", handle.getStringExtra("shopNfc"));// shop 1011 checks in by GPS
		assertTrue(second.isFinishing());
	}

	/** The view of that id in the popup or dialog window opened last that has one. */
	@SuppressWarnings("unchecked")
	static <T extends View> T inWindow(int id) {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// Walks from the last window down, so the most recently opened window that has the id wins
		// over older ones.
		for (int i = windows.size() - 1; i >= 0; i--) {
			if (windows.get(i).findViewById(id) != null) {
				return (T) windows.get(i).findViewById(id);
			}
		}
		throw new AssertionError("no window shows " + id);
	}

	static JSONObject alarm(String id) throws Exception {
		JSONArray alarms = server.state().getJSONArray("alarms");
		// A linear search over the server's alarms array; an unknown id fails the test.
		for (int i = 0; i < alarms.length(); i++) {
			if (id.equals(alarms.getJSONObject(i).getString("alarmSendId"))) {
				return alarms.getJSONObject(i);
			}
		}
		throw new AssertionError("no alarm " + id);
	}
}
