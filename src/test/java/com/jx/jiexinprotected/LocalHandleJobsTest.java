/*
 * Walks the on-site handling screen through GPS and NFC check-in, photos, the result upload and
 * repair orders. A @Before method grants location and mounts storage. fix() feeds simulated GPS
 * positions, photo() plays the camera app, and tag() builds NFC intents that are delivered as new
 * intents. The tests build LocalHandleActivity directly from the intent the detail screen started,
 * which lets them recreate it to mimic turning the phone. Outcomes are read back from toasts, view
 * visibility and the server's JSON state, through the helpers imported from AlarmJobsTest and the
 * local ones stored, key and repair.
 */
package com.jx.jiexinprotected;

import static com.jx.jiexinprotected.AlarmJobsTest.alarm;
import static com.jx.jiexinprotected.AlarmJobsTest.inWindow;
import static com.jx.jiexinprotected.AlarmJobsTest.main;
import static com.jx.jiexinprotected.AlarmJobsTest.rowText;
import static com.jx.jiexinprotected.AlarmJobsTest.rows;
import static com.jx.jiexinprotected.AlarmJobsTest.text;
import static com.jx.jiexinprotected.AlarmJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jx.pictrue_create.CameraActivity;
import com.jx.testsupport.AppTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalHandleJobsTest extends AppTest {

	@Before
	public void phone() {// a phone with its location allowed and its storage mounted
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The phone's GPS reports this position (the patrol map's location client takes it). */
	private static void fix(double latitude, double longitude) {
		// Moves the main looper's clock forward before the position is reported, so the location
		// client has made its periodic request by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));// the client asks every 6 s
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		// The fix carries both the wall-clock time and the elapsed-realtime time of the moment it
		// is reported.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE))
				.simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user opens the camera; the test plays the phone's camera app taking a picture of that colour. */
	private static void photo(Activity handle, int colour) throws Exception {
		// The handling screen has started CameraActivity, which in turn starts the phone's capture
		// intent with an output URI.
		CameraActivity camera = next(handle, CameraActivity.class);
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		picture.eraseColor(colour);
		// The picture is written under the pictures folder, with the URI's last path segment as
		// its file name; the test expects the app to read the photo from that file.
		try (FileOutputStream out = new FileOutputStream(
				new File(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment()))) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// RESULT_OK goes to the camera screen first; it must finish, and its own result code is
		// then passed back to the handling screen under the intent that started it.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		assertTrue(camera.isFinishing());
		shadowOf(handle).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), null);
	}

	/**
	 * Wraps one record in a single NDEF message, the shape of a tag discovery intent.
	 */
	private static Intent tag(NdefRecord record) {
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { new NdefMessage(record) });
	}

	@Test
	public void handledOnSiteByGpsWithTwoPhotosThenShownAsHandled() throws Exception {
		MainActivity main = main("13800000000", "jx123456");
		main.findViewById(R.id.linear_alarm_chuli).performClick();// S1001 at 恒信金店 (30.2752, 120.1641), GPS check-in
		WarningDetailActivity detail = next(main, WarningDetailActivity.class);
		waitFor(() -> "恒信金店".equals(text(detail.getWindow().getDecorView(), R.id.textView_warningdetail_shopname)));
		detail.findViewById(R.id.lin_button_warningdetail_wuaochuli).performClick();
		ActivityController<LocalHandleActivity> screen = Robolectric
				.buildActivity(LocalHandleActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
		LocalHandleActivity handle = screen.get();
		View checkIn = handle.findViewById(R.id.linear_dakafangshi), form = handle.findViewById(R.id.linear_localhandle);

		// One degree of latitude is about 111 km, so 0.0004 degrees north is about 44 m, and the
		// 0.0003 below is about 33 m. The first misses the 40 m limit and keeps check-in visible;
		// the second passes it and shows the form.
		fix(30.2756, 120.1641);// 44 m away: outside the 40 m of doCardGps
		handle.findViewById(R.id.imageView__local_gps).performClick();
		assertEquals("距离目标店铺还有44米哦", toast());
		assertEquals(View.VISIBLE, checkIn.getVisibility());
		fix(30.2755, 120.1641);// 33 m away
		handle.findViewById(R.id.imageView__local_gps).performClick();
		assertEquals(View.GONE, checkIn.getVisibility());
		assertEquals(View.VISIBLE, form.getVisibility());

		handle.findViewById(R.id.imageView_local_1).performClick();
		photo(handle, Color.RED);
		GridView photos = handle.findViewById(R.id.gridView_pictrue);
		// The grid keeps a camera cell after the photos, so one photo gives 2 cells. Clicking
		// position 1, that camera cell, takes the second photo and gives 3.
		assertEquals(2, photos.getAdapter().getCount());// the photo and the camera cell
		photos.performItemClick(photos.getAdapter().getView(1, null, photos), 1, 1);
		photo(handle, Color.BLUE);
		assertEquals(3, photos.getAdapter().getCount());
		// Glide reads a local photo through a ParcelFileDescriptor: on JDK 17 Robolectric needs
		// --add-opens java.base/java.io=ALL-UNNAMED in surefire's argLine for that
		until(() -> {// frames go by while both photos load
			// Each poll advances the looper 20 ms so image loads can finish and deliver their
			// frames.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return photos.getChildCount() == 3 && thumbnail(photos, 0) != null && thumbnail(photos, 1) != null;
		});
		// After recreation the form must still be shown, so the check-in and both photos outlive
		// the turn.
		screen.recreate();// the phone is turned: checked in, with both photos
		LocalHandleActivity turned = screen.get();
		assertEquals(View.VISIBLE, turned.findViewById(R.id.linear_localhandle).getVisibility());
		((EditText) turned.findViewById(R.id.editText_loca_content)).setText("后门未锁好，已通知店主");
		server.operator("fail", Map.of("path", "/"));// the photo storage fails
		turned.findViewById(R.id.button_local_commit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.angry_btn_oppen_gps).performClick();
		until(() -> "保存失败，请再提交一次".equals(toast()));
		// State 0 staying unchanged shows that no result was saved while the photo uploads failed.
		assertEquals(0, alarm("S1001").getInt("state"));// no result naming photos not stored
		server.operator("fail", Map.of("path", "/", "off", "1"));
		turned.findViewById(R.id.button_local_commit).performClick();// tried again
		ShadowDialog.getLatestDialog().findViewById(R.id.angry_btn_oppen_gps).performClick();
		waitFor(turned::isFinishing);
		assertEquals("保存成功", toast());
		JSONObject result = alarm("S1001").getJSONObject("result");
		// The saved result lists the photo URLs comma separated; two distinct URLs mean each photo
		// was stored under its own key.
		String[] urls = result.getString("image").split(",");
		assertEquals(2, urls.length);
		assertNotEquals(urls[0], urls[1]);
		until(() -> stored(urls[0]) > 0 && stored(urls[1]) > 0);// both photos kept by the stand-in

		main.findViewById(R.id.fg_message_ll_warning).performClick();// handled tab
		PullToRefreshListView list = main.findViewById(R.id.listView_warning_warning);
		// The handled tab has 3 rows now, including the alarm just handled. Its row is found by
		// shop name because its position is not fixed.
		until(() -> rows(list).getCount() == 3);
		int row = 0;
		while (!"恒信金店".equals(rowText(list, row, R.id.alarm_processing_item_shopName))) {
			row++;
		}
		assertEquals("已处理", rowText(list, row, R.id.alarm_processing_item_state));
		list.getRefreshableView().performItemClick(null, row + 1, row);
		// The click on the handled row has already queued the detail start, so switching tabs here
		// does not stop next() from finding it.
		main.findViewById(R.id.fg_message_ll_notice).performClick();// back to all for the next test
		WarningDetialedActivity handled = next(main, WarningDetialedActivity.class);
		GridView shown = handled.findViewById(R.id.listView_warningDetail_tupian);
		waitFor(() -> shown.getAdapter() != null);
		assertEquals("后门未锁好，已通知店主", text(handled.getWindow().getDecorView(), R.id.textView_processed_content));
		assertEquals(2, shown.getAdapter().getCount());
		shown.performItemClick(shown.getAdapter().getView(1, null, shown), 1, 1);
		BigPhotoActivity big = next(handled, BigPhotoActivity.class);
		// The big photo is loaded from the server's files path using the key of the second URL.
		assertEquals(server.url() + "/files/" + key(urls[1]), big.getIntent().getStringExtra("path"));
		until(() -> big.imageView_bigphoto.getDrawable() != null);
		assertEquals(View.GONE, big.findViewById(R.id.progress_bigPhoto).getVisibility());
	}

	private static Drawable thumbnail(GridView photos, int cell) {
		return ((ImageView) photos.getChildAt(cell).findViewById(R.id.imageView_pictrue_item)).getDrawable();
	}

	private static String key(String url) {
		// Takes what follows "/files/"; 7 is that prefix's length.
		return url.substring(url.indexOf("/files/") + 7);
	}

	private static int stored(String url) {
		try {
			// optInt gives 0 for a key the server has not recorded, so until keeps polling until
			// both counts are positive.
			return server.state().getJSONObject("files").optInt(key(url));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void nfcTagsAndNfcShopByGpsWithRepairOrders() throws Exception {
		// This account has one alarm, at shop 1012, whose tag is expected to be 04E5F6A7B8.
		MainActivity main = main("13800000001", "jx654321");// 李四: S2001 at 宏达汽修, NFC tag 04E5F6A7B8
		PullToRefreshListView list = main.findViewById(R.id.listView_warning_warning);
		until(() -> rows(list).getCount() == 1);
		list.getRefreshableView().performItemClick(null, 1, 0);
		WarningDetailActivity detail = next(main, WarningDetailActivity.class);
		View screen = detail.getWindow().getDecorView();
		waitFor(() -> "宏达汽修".equals(text(screen, R.id.textView_warningdetail_shopname)));
		detail.findViewById(R.id.alarm_doit).performClick();
		until(() -> "处理中".equals(text(screen, R.id.textView_warningdetail_handletype)));
		detail.findViewById(R.id.lin_button_warningdetail_wuaochuli).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals("04E5F6A7B8", open.getStringExtra("shopNfc"));

		ActivityController<LocalHandleActivity> byTag = Robolectric.buildActivity(LocalHandleActivity.class, open).setup();
		byTag.recreate();// the phone is turned before checking in
		View checkIn = byTag.get().findViewById(R.id.linear_dakafangshi);
		assertEquals(View.VISIBLE, checkIn.getVisibility());
		// A text record naming another tag shows the mismatch toast; the URI record after it is
		// ignored and leaves check-in shown.
		byTag.newIntent(tag(NdefRecord.createTextRecord("en", "04C8D9E0F1")));// another shop's tag
		assertEquals("打卡的店铺与警情的店铺不一致，请确认", toast());
		byTag.newIntent(tag(NdefRecord.createUri("http://127.0.0.1/04E5F6A7B8")));// not a text record
		assertEquals(View.VISIBLE, checkIn.getVisibility());
		// Java's UTF-16 encoder writes a 2-byte byte-order mark and then 2 bytes per character, so
		// the ten characters take 22 bytes and the payload is 1 + 5 + 22 = 28 bytes.
		byte[] lang = "zh-CN".getBytes(StandardCharsets.US_ASCII), text = "04E5F6A7B8".getBytes(StandardCharsets.UTF_16);
		byte[] payload = new byte[1 + lang.length + text.length];
		// In a text record's status byte, bit 7 marks UTF-16 and the low bits hold the language
		// code length, here 5.
		payload[0] = (byte) (0x80 | lang.length);// UTF-16 text after a 5-letter language code
		System.arraycopy(lang, 0, payload, 1, lang.length);
		System.arraycopy(text, 0, payload, 1 + lang.length, text.length);
		byTag.newIntent(tag(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload)));
		assertEquals(View.GONE, checkIn.getVisibility());
		assertEquals(View.VISIBLE, byTag.get().findViewById(R.id.linear_localhandle).getVisibility());

		// A second screen is built from the same intent, so check-in starts over, this time by
		// GPS.
		LocalHandleActivity byGps = Robolectric.buildActivity(LocalHandleActivity.class, open).setup().get();// opened again
		// 0.0001 degrees of latitude is about 11 m, inside the limit.
		fix(30.2712, 120.1556);// 11 m from 宏达汽修 (30.2711, 120.1556)
		byGps.findViewById(R.id.imageView__local_gps).performClick();
		// For a shop with a tag, confirming the dialog after a GPS check-in files a repair order
		// for that shop.
		ShadowDialog.getLatestDialog().findViewById(R.id.angry_btn_oppen_gps).performClick();// NFC shop: a repair order
		assertEquals(View.VISIBLE, byGps.findViewById(R.id.linear_localhandle).getVisibility());
		until(() -> "生成维修单成功".equals(toast()));
		assertEquals("nfc维修", repair(0).getString("problemDescription"));
		assertEquals(12, repair(0).getInt("shopId"));

		byGps.findViewById(R.id.button_local_fix).performClick();
		Spinner type = inWindow(R.id.weixiu_fix_sppiner);
		until(() -> type.getAdapter().getCount() == 5);
		type.setSelection(2);
		// Idling lets the spinner's selection callback run before the commit reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		inWindow(R.id.button_fix_commit).performClick();// no description
		assertEquals("请填写维修类型或内容描述", toast());
		((EditText) inWindow(R.id.editText_loca_fix)).setText("车间探测器不报警");
		inWindow(R.id.button_fix_commit).performClick();
		// The popup is closed before the reply comes, yet the order must still reach the server
		// with the type chosen above and the typed text.
		inWindow(R.id.weixiu_fix_delete).performClick();// closed before the reply comes
		until(() -> repair(1) != null);
		settle();
		assertEquals("探测器故障", repair(1).getString("problemDescription"));
		assertEquals("车间探测器不报警", repair(1).getString("problemSupplementary"));
	}

	private static JSONObject repair(int i) {
		try {
			// optJSONObject gives null for an index not yet present, which lets until poll for a
			// new repair order.
			return server.state().getJSONArray("repairs").optJSONObject(i);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
