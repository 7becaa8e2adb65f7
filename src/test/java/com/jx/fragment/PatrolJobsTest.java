package com.jx.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.jx.jiexinprotected.MainActivity;
import com.jx.jiexinprotected.R;
import com.jx.jxapplication.JxApplication;
import com.jx.pictrue_create.CameraInfoWindow;
import com.jx.testsupport.AppTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/** The patrol map (Fragment_patrol): fixes fed through Android's LocationManager, the camera app played here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatrolJobsTest extends AppTest {
	private static final double AWAY_LAT = 30.2700, AWAY_LNG = 120.1700;// 500 m and more from every shop
	private MainActivity main;
	private MapView map;

	/** Each case starts from the seed (they change extra patrols, areas and visits), on the port the app knows. */
	@Before
	public void seededServer() throws Exception {
		server.stop();
		server = StubServer.start(URI.create(server.url()).getPort());
	}

	/** Signs in, allows the location and waits for the 9 shops of 东区 and its extra patrols. */
	private void start() {
		main = signIn();
		allowLocation(main);
		map = main.findViewById(R.id.amap_patrol_maps);
		waitFor(() -> map.getMap().getMapScreenMarkers().size() == 9);
	}

	private void fix(double lat, double lng) {
		fix(main, lat, lng);
	}

	private static double north(double lat, double metres) {
		return lat + metres / 110852;// metres of one degree of latitude at 30°N
	}

	private Marker marker(String shopNo) {
		for (Marker m : map.getMap().getMapScreenMarkers()) {
			if (m.getTitle().equals("编号:" + shopNo)) {
				return m;
			}
		}
		throw new AssertionError("no marker " + shopNo);
	}

	private int icon(String shopNo) {
		return marker(shopNo).getIcon().getResId();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Shop ids of today's visits of 张三 that the stand-in keeps with this "out" flag. */
	private static List<Integer> visits(int out) {
		List<Integer> ids = new ArrayList<>();
		try {
			JSONArray all = server.state().getJSONArray("visits");
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			for (int i = 0; i < all.length(); i++) {
				JSONObject v = all.getJSONObject(i);
				if (v.getInt("handlerId") == 7 && v.getInt("out") == out && v.getString("patrolTime").startsWith(today)) {
					ids.add(v.getInt("shopId"));
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return ids;
	}

	/** How many path points (or files) the stand-in keeps. */
	private static int stored(String name) {
		try {
			JSONObject state = server.state();
			return "files".equals(name) ? state.getJSONObject(name).length() : state.getJSONArray(name).length();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void walkingPastTwoShopsMarksThemVisitedAndTheVisitsUploadAfter100Fixes() throws Exception {
		start();
		assertEquals(Arrays.asList("2", "7", "2"), Arrays.asList(text(R.id.patrol_patrol), text(R.id.patrol_unpatrol),
				text(R.id.patrol_addpatrol)));
		assertEquals(R.mipmap.yixun_3x, icon("1001"));
		assertEquals(R.mipmap.addpatrol_point, icon("1003"));
		int paths = stored("paths");
		fix(AWAY_LAT, AWAY_LNG);
		assertEquals(R.mipmap.weixun_3x, icon("1002"));
		fix(30.2752, 120.1641);// 恒信金店
		fix(30.2722, 120.1615);// 万家百货超市
		assertEquals(R.mipmap.yixun_3x, icon("1002"));
		assertEquals(R.mipmap.yixun_3x, icon("1005"));
		assertEquals(R.mipmap.weixun_3x, icon("1006"));
		assertEquals("4", text(R.id.patrol_patrol));
		assertEquals("5", text(R.id.patrol_unpatrol));
		waitFor(() -> stored("paths") == paths + 3);
		assertEquals(paths + 3, stored("paths"));

		for (int i = 3; i < 100; i++) {
			fix(30.2722, 120.1615);
		}
		settle();
		assertEquals(Arrays.asList(1, 4), visits(0));// the seed's; nothing sent during the first 100 fixes
		fix(30.2722, 120.1615);
		waitFor(() -> visits(0).size() == 4);
		assertEquals(Arrays.asList(1, 4, 2, 5), visits(0));
	}

	/** Plays the camera app for the CameraInfoWindow the info window's camera icon opened. */
	private void photo() throws Exception {
		CameraInfoWindow camera = next(main, CameraInfoWindow.class);
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		waitFor(camera::isFinishing);
		assertEquals("照片上传成功", toast());
	}

	@Test
	public void photoAreaShopIsVisitedOnlyAfterItsPhotoAndTheSeventhPhotoIsRefused() throws Exception {
		start();
		fix(AWAY_LAT, AWAY_LNG);
		map.findViewWithTag(marker("1012")).performClick();// 宏达汽修: extra patrol in 西区, a photo area
		View camera = map.findViewById(R.id.patrol_infowindow_image);
		assertEquals(View.VISIBLE, camera.getVisibility());
		camera.performClick();
		assertNull(shadowOf(main).getNextStartedActivity());// not there yet

		fix(30.2711, 120.1556);
		assertEquals("2", text(R.id.patrol_patrol));// walking past does not mark it
		map.findViewWithTag(marker("1012")).performClick();
		camera = map.findViewById(R.id.patrol_infowindow_image);
		int files = stored("files");
		camera.performClick();
		photo();
		assertEquals("3", text(R.id.patrol_patrol));
		assertEquals("6", text(R.id.patrol_unpatrol));
		assertEquals(R.mipmap.addpatrol_point, icon("1012"));
		for (int i = 2; i <= 6; i++) {
			camera.performClick();
			photo();
		}
		camera.performClick();
		assertEquals("每家店铺只能拍6张", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("3", text(R.id.patrol_patrol));
		assertEquals(files + 6, stored("files"));
		assertEquals(6, JxApplication.jsonArray_pictrue.length());
		assertEquals(1, JxApplication.jsonArray.length());// one visit
		assertEquals(12, JxApplication.jsonArray.getJSONObject(0).getInt("shopId"));
	}

	/** Waits (wall clock) until the second of the minute is in [from, to]. */
	private static void second(int from, int to) throws InterruptedException {
		for (long s; (s = System.currentTimeMillis() / 1000 % 60) < from || s > to;) {
			Thread.sleep(200);
		}
	}

	@Test
	public void visitDistanceIsTheAreasOwnOr50mAndAResetTimeReloadsAndUploadsInItsFirst6s() throws Exception {
		server.operator("patrolArea", Map.of("patrolAreaId", "1", "effectiveDistance", "0"));
		server.operator("patrolArea", Map.of("patrolAreaId", "2", "effectiveDistance", "80", "isPhotograph", "0"));
		start();
		fix(AWAY_LAT, AWAY_LNG);
		fix(north(30.2752, 55), 120.1641);
		assertEquals(R.mipmap.weixun_3x, icon("1002"));// 东区 has no distance: 50 m
		fix(north(30.2752, 45), 120.1641);
		assertEquals(R.mipmap.yixun_3x, icon("1002"));
		fix(north(30.2711, -75), 120.1556);// 宏达汽修, 西区: 80 m
		assertEquals("4", text(R.id.patrol_patrol));

		second(8, 50);
		// the next minute becomes a reset time of 东区, as sign-in keeps them
		JxApplication.patrolAreaMap.get("1").setResetTimes(
				new SimpleDateFormat("HH:mm").format(System.currentTimeMillis() + 60000));
		final Marker first = marker("1001");
		Marker before = first;
		fix(north(30.2711, -74), 120.1556);
		assertSame(before, marker("1001"));// no reload outside a reset time's window
		assertTrue(visits(1).isEmpty());
		second(1, 4);// the reset time
		fix(north(30.2711, -73), 120.1556);
		waitFor(() -> visits(1).size() == 2 && marker("1001") != first);
		assertEquals(Arrays.asList(2, 12), visits(1));
		assertNotSame(before, marker("1001"));// reloaded
		before = marker("1001");
		second(8, 56);
		fix(north(30.2711, -72), 120.1556);
		settle();
		assertSame(before, marker("1001"));
	}

	@Test
	public void extraPatrolCountStaysAtZeroWhenMoreAreRemovedThanShown() throws Exception {
		// an extra patrol whose time ended (00:00-00:01 today) is not on the guard's list, but can still be removed
		server.operator("addPatrol", Map.of("handlerId", "7", "shopId", "5", "add", "1", "type", "2", "start", "00:00", "end", "00:01"));
		start();
		assertEquals("2", text(R.id.patrol_addpatrol));
		for (String shopId : new String[] { "3", "12", "5" }) {
			server.operator("addPatrol", Map.of("handlerId", "7", "shopId", shopId, "add", "0"));
		}
		waitFor(() -> "0".equals(text(R.id.patrol_addpatrol)));
		settle();
		assertEquals("0", text(R.id.patrol_addpatrol));
		assertEquals(R.mipmap.weixun_3x, icon("1003"));
	}

	@Test
	public void theMapMadeAgainStillFollowsExtraPatrols() throws Exception {
		start();
		FragmentManager fm = main.getSupportFragmentManager();
		Fragment patrol = fm.getFragments().stream().filter(Fragment_patrol.class::isInstance).findFirst().get();
		fm.beginTransaction().detach(patrol).commitNow();// the pager lets the view go and makes it again
		fm.beginTransaction().attach(patrol).commitNow();
		map = main.findViewById(R.id.amap_patrol_maps);
		waitFor(() -> map.getMap().getMapScreenMarkers().size() == 9);
		server.operator("addPatrol", Map.of("handlerId", "7", "shopId", "5", "add", "1"));
		waitFor(() -> "3".equals(text(R.id.patrol_addpatrol)));
		assertEquals("3", text(R.id.patrol_addpatrol));
	}

	@Test
	public void aShopReloadFailingAfterTheMapIsGoneShowsNothing() throws Exception {
		start();
		FragmentManager fm = main.getSupportFragmentManager();
		Fragment_patrol patrol = (Fragment_patrol) fm.getFragments().stream().filter(Fragment_patrol.class::isInstance)
				.findFirst().get();
		server.operator("fail", Map.of("path", "/guard/patrol/queryAllPatrolShop.do"));
		patrol.initDa(false);// as at a reset time
		fm.beginTransaction().remove(patrol).commitNow();
		settle();
		assertNull(patrol.getActivity());
		server.operator("fail", Map.of("path", "/guard/patrol/queryAllPatrolShop.do", "off", "1"));
	}
}
