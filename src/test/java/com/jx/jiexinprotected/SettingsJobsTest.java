/*
 * Covers the settings entries: version screens, exit, log out, and exit when the patrol upload is
 * answered with non-JSON. Exit and log out go through confirm, which clicks an entry and accepts
 * the dialog after checking its question. The tests then compare server state before and after:
 * the session count drops by one and handler 7 has no push socket. Exit also uploads the visits
 * held in JxApplication.jsonArray, stops WebSocketService and clears isFirst, so the next launcher
 * start shows the form.
 */
package com.jx.jiexinprotected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import com.jx.jxapplication.JxApplication;
import com.jx.service.WebSocketService;
import com.jx.testsupport.AppTest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTest {

	@Test
	public void versionAndAboutShowManifestVersion() {
		MainActivity main = signIn();
		main.findViewById(R.id.linear_jiance).performClick();
		VersionActivity version = next(main, VersionActivity.class);
		// The version screen and the about screen format the same version differently ("V1.0"
		// against "v1.0").
		assertEquals("当前版本: V1.0", ((TextView) version.findViewById(R.id.vision_nowVision)).getText().toString());
		main.findViewById(R.id.linear_above).performClick();
		AboveWeActivity above = next(main, AboveWeActivity.class);
		assertEquals("v1.0", ((TextView) above.findViewById(R.id.textView_above_version)).getText().toString());
	}

	@Test
	public void exitUploadsPendingVisitsAndClosesEveryScreen() throws Exception {
		// Permission is granted before sign-in, so the main screen may use location from the
		// start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity main = signIn();
		// the guard walks past 老杭州面馆 (shop 3, not visited today): a visit waits for the next upload
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.2733);
		fix.setLongitude(120.1660);
		fix.setTime(System.currentTimeMillis());
		// Both times are set to now, so the fix counts as current.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) main.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
		settle();
		// The single fix near the shop leaves exactly one visit waiting.
		assertEquals(1, JxApplication.jsonArray.length());
		main.findViewById(R.id.textView_main_notice).performClick();
		Activity notices = next(main, GongGaoActivity.class);
		main.findViewById(R.id.linear_above).performClick();
		Activity above = next(main, AboveWeActivity.class);
		// Taken before exit, so the check after it can expect exactly one session fewer.
		int sessions = server.state().getJSONObject("sessions").length();

		confirm(main, R.id.fragment_personal_exit, "确定要退出吗？");
		waitFor(main::isFinishing);
		settle();
		// Screens opened from the main screen close with it.
		assertTrue(notices.isFinishing() && above.isFinishing());
		assertEquals(WebSocketService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, server.pushSockets(7));
		assertEquals(sessions - 1, server.state().getJSONObject("sessions").length());
		JSONArray visits = server.state().getJSONArray("visits");
		// The last stored visit is the upload made on exit: shop 3 with out set to 1.
		JSONObject last = visits.getJSONObject(visits.length() - 1);
		assertEquals(3, last.getInt("shopId"));
		assertEquals(1, last.getInt("out"));
		// With isFirst false, the launcher start below must not sign in by itself.
		assertFalse(main.getSharedPreferences("Login", 0).getBoolean("isFirst", true));
		// next start from the launcher waits for the form
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		settle();
		assertFalse(login.isFinishing());
	}

	@Test
	public void logOutReturnsToSignIn() throws Exception {
		MainActivity main = signIn();
		// Log out checks the same session and socket drop as exit, but then lands on the sign-in
		// form with the phone filled in.
		int sessions = server.state().getJSONObject("sessions").length();
		confirm(main, R.id.fragment_linear_cancel, "确定要注销吗？");
		waitFor(main::isFinishing);
		settle();
		assertEquals(0, server.pushSockets(7));
		assertEquals(sessions - 1, server.state().getJSONObject("sessions").length());
		LoginActivity login = next(main, LoginActivity.class);
		settle();
		assertFalse(login.isFinishing());
		assertEquals("13800000000", ((EditText) login.findViewById(R.id.editText_login_phone)).getText().toString());
	}

	@Test
	public void exitClosesAlsoWhenTheUploadIsAnsweredWithNoJson() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity main = signIn();
		fix(main, 30.2752, 120.1641);// past 恒信金店: a visit waits for the next upload
		settle();
		assertTrue(JxApplication.jsonArray.length() > 0);
		// The batch upload is answered with "<html>", which is not JSON; exit must still finish
		// the main screen.
		server.operator("fail", Map.of("path", "/guard/patrol/createPatrolRecordsBatch.do", "body", "<html>"));
		confirm(main, R.id.fragment_personal_exit, "确定要退出吗？");
		waitFor(main::isFinishing);
		assertTrue(main.isFinishing());
		// The failure is switched off again once the exit is done.
		server.operator("fail", Map.of("path", "/guard/patrol/createPatrolRecordsBatch.do", "off", "1"));
	}

	/**
	 * Both lookups use the latest dialog, so no other dialog may open between the click and the
	 * confirm.
	 */
	private static void confirm(MainActivity main, int item, String question) {
		main.findViewById(item).performClick();
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.textView_oppen_gps);
		assertEquals(question, text.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.angry_btn_oppen_gps).performClick();
	}
}
