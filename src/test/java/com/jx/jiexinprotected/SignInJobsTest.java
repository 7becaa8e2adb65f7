/*
 * Tests the sign-in screen and what a sign-in leaves for the rest of the app. The first test
 * checks the local refusals, then a server refusal. It then checks the values that a good sign-in
 * stores in the "Login" preferences, URLs and JxApplication's static fields. The second test
 * checks the main screen's four tabs, its badges and the search entry. The third shows that a
 * launcher start signs in by itself while isFirst is set, whereas a sign-in screen started without
 * the launcher intent waits for the form.
 */
package com.jx.jiexinprotected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jx.jxapplication.JxApplication;
import com.jx.testsupport.AppTest;
import com.jx.tool.URLs;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest extends AppTest {

	@Test
	public void signInRefusesBadInputThenReachesMainScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = login.findViewById(R.id.editText_login_phone);
		EditText password = login.findViewById(R.id.editText_login_password);
		phone.setText("13800000000");
		// A missing password is refused before any request, so the toast is read at once.
		login.findViewById(R.id.button_login).performClick();
		assertEquals("手机号和密码不能为空", toast());
		// A number starting with 12 is refused by the local phone check.
		phone.setText("12800000000");
		password.setText("jx123456");
		login.findViewById(R.id.button_login).performClick();
		assertEquals("请输入正确的手机号码", toast());
		phone.setText("13800000000");
		password.setText("wrong1");
		login.findViewById(R.id.button_login).performClick();
		// A wrong password is refused by the server, so the toast is awaited and no screen is
		// started.
		waitFor(() -> "密码错误".equals(toast()));
		assertEquals("密码错误", toast());
		assertNull(shadowOf(login).getNextStartedActivity());

		MainActivity main = signIn();
		TextView name = main.findViewById(R.id.textView_employeeName);
		TextView tel = main.findViewById(R.id.textView_employee_telephone);
		assertEquals("张三", name.getText().toString());
		assertEquals("13800000000", tel.getText().toString());

		// what the other screens read from the sign-in
		SharedPreferences share = main.getSharedPreferences("Login", 0);
		assertEquals(60, share.getInt("patrolGps", 0));
		assertEquals(40, share.getInt("doCardGps", 0));
		// The files address is built from the server's base URL plus "/files/" and is copied into
		// URLs.URL_QINIU.
		assertEquals(server.url() + "/files/", share.getString("qiniuUrl", null));
		assertEquals(server.url() + "/files/", URLs.URL_QINIU);
		assertTrue(share.getBoolean("isFirst", false));
		assertEquals(7, JxApplication.handerId);
		assertEquals(1, JxApplication.companyId);
		assertEquals("13800000000", JxApplication.personPhone);
		assertEquals(5, JxApplication.patrolUploadTime);
		// The patrol area is keyed by the string "2" and holds its times and its effective
		// distance.
		assertEquals(Arrays.asList("09:00", "21:00"), JxApplication.patrolAreaMap.get("2").getTimeList());
		assertEquals(50, JxApplication.patrolAreaMap.get("2").getEffectiveDistance());
		assertEquals(2, JxApplication.restTime_list.size());
	}

	@Test
	public void mainScreenTabsBadgesAndEntries() {
		MainActivity main = signIn();
		assertEquals(1, server.pushSockets(7));
		ViewPager pager = main.findViewById(R.id.viewPager_main);
		int[] tabs = { R.id.textView_main_warning, R.id.textView_main_shop, R.id.textView_main_patrol,
				R.id.textView_main_setting };
		// Clicking from the last tab to the first changes the page each time; the tab (i + 1) % 4
		// was highlighted just before and must turn grey. At i = 3 this wraps to tab 0, the one
		// shown at start.
		for (int i = tabs.length - 1; i >= 0; i--) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(i, pager.getCurrentItem());
			assertEquals(Color.parseColor("#2e82ff"), ((TextView) main.findViewById(tabs[i])).getCurrentTextColor());
			assertEquals(Color.parseColor("#969696"),
					((TextView) main.findViewById(tabs[(i + 1) % 4])).getCurrentTextColor());
		}
		// seed: three pending alarms and one in progress; three notices, none read
		TextView badge = main.findViewById(R.id.textView_main_badge);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The seed's three pending alarms and one alarm in progress give 4.
		assertEquals("4", badge.getText().toString());
		TextView unread = main.findViewById(R.id.textView_main_notice_count);
		assertEquals(View.VISIBLE, unread.getVisibility());
		assertEquals("3", unread.getText().toString());

		main.findViewById(R.id.textView_main_search).performClick();
		next(main, SearchShopActivity.class);
	}

	@Test
	public void launcherSignsInAgainUntilExit() {
		signIn();
		// a launcher start with isFirst set signs in with the stored phone and hash, no typing
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// The launcher start finishes itself once it has opened the main screen.
		waitFor(again::isFinishing);
		next(again, MainActivity.class);
		// sign-in opened from inside the app (log out, new password) waits for the form
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
		settle();
		assertFalse(form.isFinishing());
		// The phone stored by the earlier sign-in is filled in.
		assertEquals("13800000000", ((EditText) form.findViewById(R.id.editText_login_phone)).getText().toString());
		form.findViewById(R.id.textView_login_forget).performClick();
		next(form, ForgetPasswordActivity.class);
	}
}
