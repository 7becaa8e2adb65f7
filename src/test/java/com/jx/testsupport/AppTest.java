package com.jx.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jx.bean.ShopList_Item;

import com.jx.jiexinprotected.LoginActivity;
import com.jx.jiexinprotected.MainActivity;
import com.jx.jiexinprotected.R;
import com.jx.jxapplication.JxApplication;
import com.jx.service.WebSocketService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * Job tests: the app against the server stand-in, started from its launcher activity. Robolectric
 * plays the phone: a started activity or service is built here the way the system would.
 */
public abstract class AppTest {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("jx.server", server.url());
	}

	@AfterClass
	public static void stopServer() {
		if (WebSocketService.timer_socket != null) {
			WebSocketService.timer_socket.cancel();
		}
		if (WebSocketService.x_webSocket != null) {
			WebSocketService.x_webSocket.close();
		}
		server.stop();
	}

	/** Runs the main looper until the condition holds (replies arrive on other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets every reply in flight arrive. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The activity the given one started, built and shown as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A finger drags the list down from its top (reload) or up at its end (next page) and lets go. */
	protected static void pull(PullToRefreshListView view, boolean down) {
		ListView list = view.getRefreshableView();
		list.setSelection(down ? 1 : list.getCount() - 2);// the pull header and footer cannot be selected
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float y = view.getHeight() / 2f, step = down ? 60 : -60;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y + i * step, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, y + 10 * step, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The shop names in a list of shops (ShopList_Item rows). */
	protected static List<String> shopNames(PullToRefreshListView view) {
		List<String> names = new ArrayList<>();
		ListAdapter rows = view.getRefreshableView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof ShopList_Item) {
				names.add(((ShopList_Item) rows.getItem(i)).getShopName());
			}
		}
		return names;
	}

	/** The user allows the location the main screen asks for; the patrol map's location client then gets fixes. */
	protected static void allowLocation(Activity main) {
		assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.ACCESS_FINE_LOCATION));
		shadowOf(main).getNextStartedActivity();// the permission dialog
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** The phone's next GPS fix, 6 s (the patrol map's interval) after the one before. */
	protected static void fix(Context context, double lat, double lng) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in through the sign-in form and opens the main screen, with its push service running. */
	protected static MainActivity signIn(String phone, String password) {
		return signIn(Robolectric.buildActivity(LoginActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get(), phone, password);
	}

	/** The same through a sign-in form already open. */
	protected static MainActivity signIn(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.editText_login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.editText_login_password)).setText(password);
		login.findViewById(R.id.button_login).performClick();
		waitFor(login::isFinishing);
		MainActivity main = next(login, MainActivity.class);
		Intent service = shadowOf(main).getNextStartedService();
		Robolectric.buildService(WebSocketService.class, service).create().startCommand(0, 1);
		waitFor(() -> server.pushSockets(JxApplication.handerId) > 0);
		settle();
		return main;
	}

	protected static MainActivity signIn() {
		return signIn("13800000000", "jx123456");
	}
}
