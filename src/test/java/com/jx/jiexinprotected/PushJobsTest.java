/*
 * Exercises what the push socket delivers after sign-in: a dispatched alarm, an on-the-spot
 * dispatch, a cancelled or transferred dispatch, and a patrol-area change. Each test signs in
 * through AlarmJobsTest.main and has the server's operator push an event. It then waits for the
 * resulting list row, screen or dialog and checks the server's stored alarm. The main field holds
 * the current test's main screen so that leave can unregister it from EventBus and shut
 * WebSocketService's static timer and socket after every test.
 */
package com.jx.jiexinprotected;

import static com.jx.jiexinprotected.AlarmJobsTest.alarm;
import static com.jx.jiexinprotected.AlarmJobsTest.main;
import static com.jx.jiexinprotected.AlarmJobsTest.rowText;
import static com.jx.jiexinprotected.AlarmJobsTest.rows;
import static com.jx.jiexinprotected.AlarmJobsTest.text;
import static com.jx.jiexinprotected.AlarmJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jx.bean.WarningConnect;
import com.jx.jxapplication.JxApplication;
import com.jx.service.WebSocketService;
import com.jx.testsupport.AppTest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends AppTest {
	/**
	 * Assigned by every test, because leave unregisters whatever it holds.
	 */
	private MainActivity main;

	@After
	public void leave() {// the next test signs in again on a new main screen and push socket
		EventBus.getDefault().unregister(main);
		WebSocketService.timer_socket.cancel();
		WebSocketService.x_webSocket.close();
	}

	/** Opens the detail of the list's row showing that shop. */
	private WarningDetailActivity openRow(String shopName) {
		// Waits for at least one row, then scans the rows for the shop name. The click uses
		// position i + 1 for the row and id i, as the other list clicks in these tests do. Before
		// returning, it waits until the related-alarm list has an adapter, so callers can count
		// its rows at once. If no row matches, it throws AssertionError.
		PullToRefreshListView list = main.findViewById(R.id.listView_warning_warning);
		waitFor(() -> rows(list).getCount() > 0);
		for (int i = 0; i < rows(list).getCount(); i++) {
			if (shopName.equals(rowText(list, i, R.id.alarm_processing_item_shopName))) {
				list.getRefreshableView().performItemClick(null, i + 1, i);
				WarningDetailActivity detail = next(main, WarningDetailActivity.class);
				waitFor(() -> ((ListView) detail.findViewById(R.id.listView_connectWarning)).getAdapter() != null);
				return detail;
			}
		}
		throw new AssertionError("no row of " + shopName);
	}

	/** The dialog the push service opened, shown as the system would. */
	private static ActivityController<DialogActivity> dialog(String says) {
		// The dialog is started through the application, so its intent is read from the
		// application's started activities. getNextStartedActivity consumes that intent, so each
		// call takes the oldest pending start, and that start must name DialogActivity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<DialogActivity> dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup();
		assertEquals(says, text(dialog.get().getWindow().getDecorView(), R.id.textView_service_dialog));
		return dialog;
	}

	/** What the dialog says aloud once the phone's speech engine is ready. */
	private static String spoken() {
		// The dialog speaks only after its engine reports ready, so the init listener is fired
		// with SUCCESS by hand before the last spoken text is read.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return shadowOf(tts).getLastSpokenText();
	}

	@Test
	public void dispatchRingsAppearsAndAddsRelatedAlarmsToItsOpenDetail() throws Exception {
		main = main("13800000000", "jx123456");
		PullToRefreshListView list = main.findViewById(R.id.listView_warning_warning);
		// The operator pushes a new alarm for shop 5 to handler 7, who is the user signed in.
		server.operator("dispatch", Map.of("handlerId", "7", "shopId", "5", "protectedName", "入口"));
		until(() -> rows(list).getCount() > 1// after the one in progress
				&& "万家百货超市".equals(rowText(list, 1, R.id.alarm_processing_item_shopName)));
		assertEquals("未处理", rowText(list, 1, R.id.alarm_processing_item_state));
		// Marks the alarm sound as loaded so that the pool plays it; wasResourcePlayed then
		// confirms the ring.
		shadowOf(WebSocketService.sPool).notifyResourceLoaded(R.raw.alarm, true);
		assertTrue(shadowOf(WebSocketService.sPool).wasResourcePlayed(R.raw.alarm));

		WarningDetailActivity detail = openRow("万家百货超市");
		assertNull(WebSocketService.sPool);// a tap on the alarm stops the sound
		ListView related = detail.findViewById(R.id.listView_connectWarning);
		assertEquals(1, related.getAdapter().getCount());
		// A second dispatch for the same shop 5 while its detail is open is appended to that
		// detail's related list.
		server.operator("dispatch", Map.of("handlerId", "7", "shopId", "5", "protectedName", "后门"));
		until(() -> related.getAdapter().getCount() > 1);
		settle();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < related.getAdapter().getCount(); i++) {
			names.add(((WarningConnect) related.getAdapter().getItem(i)).getProtectedName());
		}
		assertEquals(List.of("入口", "后门"), names);// the new event once, after the one before
		// The sound flag is still set after the second event, although the tap cleared the pool.
		assertTrue(JxApplication.isPlay_soundPool);

		String details = "/company/alarmManage/queryAlarmSendDetails.do";
		// With the details request failing, reopening the row opens a second detail that never
		// loads its data.
		server.operator("fail", Map.of("path", details));
		assertEquals("万家百货超市", rowText(list, 1, R.id.alarm_processing_item_shopName));
		list.getRefreshableView().performItemClick(null, 2, 1);// opened again, its detail does not come
		WarningDetailActivity unread = next(main, WarningDetailActivity.class);
		settle();
		server.operator("fail", Map.of("path", details, "off", "1"));
		// With failures off again, a third event for shop 5 brings the first detail's related list
		// to 3 rows.
		server.operator("dispatch", Map.of("handlerId", "7", "shopId", "5", "protectedName", "仓库"));
		until(() -> related.getAdapter().getCount() == 3);
		settle();// its event came before any detail: the screen stays
		assertFalse(unread.isFinishing());
	}

	@Test
	public void onTheSpotDispatchOpensTheHandlingScreen() throws Exception {
		main = main("13800000000", "jx123456");
		// The operator's reply holds the created alarm; its alarmSendId is kept to read the stored
		// state afterwards.
		String id = server.operator("dispatch", Map.of("handlerId", "7", "shopId", "7", "local", "1"))
				.getJSONObject("alarm").getString("alarmSendId");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		LocalHandleActivity handle = next(main, LocalHandleActivity.class);
		assertTrue(handle.getIntent().getBooleanExtra("fromMainActivity", false));
		// The handling screen receives the dispatched shop 7 and is marked as opened from the main
		// screen.
		assertEquals(7, handle.getIntent().getLongExtra("shopId", 0));
		// The on-the-spot section shows and the other section is hidden.
		assertEquals(View.GONE, handle.findViewById(R.id.linear_dakafangshi).getVisibility());
		assertEquals(View.VISIBLE, handle.findViewById(R.id.linear_localhandle).getVisibility());
		// Opening the screen alone leaves the stored alarm's state at 0.
		assertEquals(0, alarm(id).getInt("state"));
		long t = SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertNull(WebSocketService.sPool);// the first touch stops the sound
	}

	@Test
	public void cancelAndTransferSpeakTheirDialogAndCloseTheDetail() throws Exception {
		main = main("13800000000", "jx123456");
		// Each case holds the operator event, the shop row to open, its alarmSendId and the text
		// that the dialog both shows and speaks.
		String[][] cases = { { "cancel", "仁和药房", "S1002", "店铺仁和药房的派警被取消" },
				{ "transfer", "数码手机城", "S1003", "店铺数码手机城的派警已经被中心转派" } };
		for (String[] c : cases) {
			WarningDetailActivity detail = openRow(c[1]);
			server.operator(c[0], Map.of("alarmSendId", c[2], "handlerId", "8"));
			waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			ActivityController<DialogActivity> dialog = dialog(c[3]);
			assertEquals(c[3], spoken());
			dialog.get().findViewById(R.id.button_service_dialog).performClick();
			// The dialog's button closes both the detail and the dialog; the dialog is destroyed
			// before the next case.
			assertTrue(detail.isFinishing());
			assertTrue(dialog.get().isFinishing());
			dialog.destroy();
		}
		// The server recorded the cancel as state 2 and the transfer as a move to handler 8.
		assertEquals(2, alarm("S1002").getInt("state"));
		assertEquals(8, alarm("S1003").getInt("handlerId"));
	}

	@Test
	public void areaChangeLeadsBackToSignIn() throws Exception {
		main = main("13800000000", "jx123456");
		server.operator("areaChange", Map.of("handlerId", "7", "patrolAreaId", "2"));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		ActivityController<DialogActivity> dialog = dialog("您的巡逻区域有变动,请重新登录");
		dialog.get().findViewById(R.id.button_service_dialog).performClick();
		LoginActivity login = next(dialog.get(), LoginActivity.class);
		// The old socket must be closed before signing in again, or the new screen would share
		// handler 7 with it.
		until(() -> server.pushSockets(7) == 0);

		MainActivity old = main;
		main = AlarmJobsTest.drained(signIn(login, "13800000000", "jx123456"));
		assertTrue(old.isFinishing());
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(old);// as the system does with a finished screen
		server.operator("dispatch", Map.of("handlerId", "7", "shopId", "7", "local", "1"));
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		settle();
		int handling = 0;
		// Drains every start made by the new main screen and counts the handling screens; exactly
		// one must come from the single dispatch.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null;) {
			handling += LocalHandleActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
		}
		assertEquals(1, handling);// by the new main screen alone
	}
}
