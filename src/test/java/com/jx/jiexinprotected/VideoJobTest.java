/*
 * Drives the video screen end to end against the server and video host stubs, from a signed-in
 * main screen. A shop's channel list loads, and a tap on the first channel opens one stream. Once
 * the fake surface gets its size, the stream draws the clip onto it. The test then saves a picture
 * into the redirected phone storage, tries channels that cannot play, and goes full screen.
 * Pressing back returns the saved path and closes the stream. A last pass opens the video screen
 * from an alarm and checks that exactly one audit for that alarm is filed.
 */
package com.jx.jiexinprotected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jx.bean.AlarmDetails;
import com.jx.bean.ShopList_Item;
import com.jx.testsupport.AppTest;
import com.jx.testsupport.ShadowBitmapSurfaceView;
import com.jx.testsupport.VideoTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(VideoTestRunner.class)
@Config(shadows = ShadowBitmapSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoJobTest extends AppTest {

	@Test
	public void shopVideoStreamsTheClipSavesItGoesFullScreenAndStops() throws Exception {
		MainActivity main = signIn();
		// shop list -> 恒信金店 (a channel on the video host, one whose host is missing) -> 视频
		ListView shops = ((PullToRefreshListView) main.findViewById(R.id.listView_shopList)).getRefreshableView();
		// Rows are counted from 0, but the refreshable list's position 0 is the pull header, so
		// adapter position row + 1 is the shop's row; the loop stops on the shop whose id is 2.
		int row = 0;
		while (((ShopList_Item) shops.getAdapter().getItem(row + 1)).getShopId() != 2) {
			row++;
		}
		// The click takes the adapter position (header included) and the row as its id, matching
		// the lookup above.
		shops.performItemClick(null, row + 1, row);
		ShopDetailActivity detail = next(main, ShopDetailActivity.class);
		settle();
		detail.findViewById(R.id.lin_shopdetail_video).performClick();
		ActivityController<VideoActivity> controller;
		synchronized (server) {// the user taps the picture while the channel list is on its way
			controller = Robolectric.buildActivity(VideoActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
			controller.get().findViewById(R.id.imageView_video).performClick();
		}
		VideoActivity video = controller.get();
		ListView channels = video.findViewById(R.id.listView_channel);
		waitFor(() -> channels.getCount() == 3);
		assertEquals(3, channels.getCount());
		assertEquals("柜台 1防区|后门 3防区", rows(channels));// and 橱窗 below them

		// a tap before the surface exists starts the stream; then the system's part: the surface
		// comes with the view's size
		View surface = video.findViewById(R.id.customer_surfaceView);
		ShadowBitmapSurfaceView.BitmapHolder holder = ((ShadowBitmapSurfaceView) Shadow.extract(surface))
				.getFakeSurfaceHolder();
		// The surface has no size yet, so the holder's bitmap is null and nothing can be drawn;
		// the stream must still start, which the wait on videoStreams checks.
		channels.performItemClick(channels.getChildAt(0), 0, 0);
		waitFor(() -> server.videoStreams() == 1);
		// emitSurfaceChanged creates the holder's bitmap at the view's size; from then on
		// lockCanvas returns a canvas and frames land in it.
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
		// A blank or single-colour surface gives only a few distinct colours, so more than 100
		// shows that decoded pictures were drawn.
		waitFor(() -> colours(holder) > 100);
		synchronized (holder) {
			Bitmap drawn = holder.getBitmap();
			assertTrue(colours(drawn) > 100);
			assertTrue(redLeftBar(drawn));
		}
		// Drawing onto the surface must not open a second stream.
		assertEquals(1, server.videoStreams());

		// the phone's part: external storage mounted, its DCIM/Camera there (in target/phone)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(VideoTestRunner.PHONE, "storage/emulated/0/DCIM/Camera/jiexinxunluo");
		// The folder is emptied and removed so that the save must create it and exactly one file
		// is found afterwards; only its parent is made.
		for (File old : folder.exists() ? folder.listFiles() : new File[0]) {
			old.delete();
		}
		folder.delete();
		folder.getParentFile().mkdirs();
		video.findViewById(R.id.video_button_savebitmap).performClick();
		assertEquals("图片保存在/storage/emulated/0/DCIM/Camera/jiexinxunluo", toast());
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		byte[] png = Files.readAllBytes(saved[0].toPath());
		Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The saved picture has the clip's own size, not the surface's.
		assertEquals("320x240", picture.getWidth() + "x" + picture.getHeight());
		assertTrue(colours(picture) > 100);
		assertTrue(redLeftBar(picture));

		// A second tap on the playing channel does not restart the stream; it only shows a toast.
		channels.performItemClick(channels.getChildAt(0), 0, 0);
		assertEquals("您点击了相同的通道", toast());
		channels.performItemClick(null, 2, 2);// 橱窗: its port did not come
		assertEquals("视频主机不存在", toast());
		channels.performItemClick(channels.getChildAt(1), 1, 1);
		assertEquals("视频主机不存在", toast());

		// full screen: the app asks for landscape, the system turns the screen
		DisplayMetrics screen = video.getResources().getDisplayMetrics();
		// The portrait size is taken before rotation, because the landscape layout is checked
		// against it.
		int width = screen.widthPixels, height = screen.heightPixels;
		video.findViewById(R.id.play_max).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(video.getResources().getConfiguration());
		ViewGroup.LayoutParams size = surface.getLayoutParams();
		// In landscape the surface is as wide as the old height plus 20 and as tall as the old
		// width; for example, a 480x800 portrait screen gives 820x480.
		assertEquals(height + 20 + "x" + width, size.width + "x" + size.height);
		assertEquals(View.GONE, video.findViewById(R.id.title_videotitle).getVisibility());

		// back: the stream stops and the host sees its socket close
		video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Collections.singletonList(saved[0].getPath()),
				shadowOf(video).getResultIntent().getStringArrayListExtra("picturePath"));
		video.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(video.isFinishing());
		// Taking the activity through pause, stop and destroy is what closes its stream socket,
		// which the host then counts down to zero.
		controller.pause().stop().destroy();
		waitFor(() -> server.videoStreams() == 0);
		assertEquals(0, server.videoStreams());

		// from an alarm's detail (恒信金店's S1001) the video screen files the audit of that alarm
		ListView alarms = ((PullToRefreshListView) main.findViewById(R.id.listView_warning_warning)).getRefreshableView();
		row = 0;
		// Same header offset as the shop search: position row + 1 holds alarm row.
		while (!((AlarmDetails) alarms.getAdapter().getItem(row + 1)).getAlarmSendId().equals("S1001")) {
			row++;
		}
		alarms.performItemClick(null, row + 1, row);
		WarningDetailActivity alarm = next(main, WarningDetailActivity.class);
		settle();
		alarm.findViewById(R.id.lin_button_warningdetail_video).performClick();
		next(alarm, VideoActivity.class);
		settle();
		// Only the opening from the alarm detail files an audit; the shop-detail opening above
		// added none, so the count is 1.
		JSONArray audits = server.state().getJSONArray("audits");
		assertEquals(1, audits.length());
		assertEquals("S1001 2 7", audits.getJSONObject(0).getString("alarmGuid") + " "
				+ audits.getJSONObject(0).getString("handlerStyle") + " " + audits.getJSONObject(0).getInt("handlerId"));
	}

	/**
	 * Joins site and zone of each laid-out child row with "|", so rows not yet laid out are left
	 * out.
	 */
	private static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			s.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.video_channel_site)).getText())
					.append(' ').append(((TextView) row.findViewById(R.id.video_channel_zone)).getText());
		}
		return s.toString();
	}

	/** The clip (ffmpeg testsrc2) has a red bar on the left (x 0-50 of 320), crossed by moving shapes. */
	private static boolean redLeftBar(Bitmap bitmap) {
		int red = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			int c = bitmap.getPixel(bitmap.getWidth() / 16, y);
			red += Color.red(c) > 200 && Color.green(c) < 40 && Color.blue(c) < 40 ? 1 : 0;
		}
		return red > bitmap.getHeight() / 2;
	}

	/**
	 * Reads under the holder's lock so that a frame is not half drawn while it is counted.
	 */
	private static int colours(ShadowBitmapSurfaceView.BitmapHolder holder) {
		synchronized (holder) {
			return colours(holder.getBitmap());
		}
	}

	/**
	 * Every second pixel in each direction is sampled, 160x120 = 19200 for a 320x240 picture; a
	 * null bitmap (no surface yet) gives 0.
	 */
	private static int colours(Bitmap bitmap) {
		Set<Integer> set = new HashSet<Integer>();
		for (int y = 0; bitmap != null && y < bitmap.getHeight(); y += 2) {
			for (int x = 0; x < bitmap.getWidth(); x += 2) {
				set.add(bitmap.getPixel(x, y));
			}
		}
		return set.size();
	}
}
