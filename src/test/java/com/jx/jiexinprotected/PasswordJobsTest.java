/*
 * Drives the change-password and forgotten-password flows through the real screens under
 * Robolectric, against the server held by AppTest. Each test first walks the refusal paths and
 * checks the toast that each bad input raises. It then submits good input and shows that the new
 * password signs in while the old one is refused. The inherited helpers signIn, next, toast and
 * waitFor carry the screen hand-offs and the waits for server answers; fill types into a form and
 * toastSays waits for a toast.
 */
package com.jx.jiexinprotected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jx.testsupport.AppTest;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest extends AppTest {

	@Test
	public void changedPasswordSignsIn() {
		MainActivity main = signIn();
		main.findViewById(R.id.linear_changepassword).performClick();
		ChangePasswordActivity change = next(main, ChangePasswordActivity.class);
		// each input breaks the next check and every check after it: only the first is told
		String[][] refused = { { "jx123456", "", "" }, { "jx123456", "jx123456", "x" }, { "abc12", "abc12", "abc12" },
				{ "jx123456", "ab_1", "ab_1" }, { "jx123456", "abc_1234", "abc_1234" } };
		// told[i] is the toast expected for refused[i], and the loop walks both arrays in step, so
		// they must keep the same order. For example, row 3 "ab_1" is both too short and holds
		// '_', but only the length message is expected; row 4 "abc_1234" passes the length check
		// and fails the character check.
		String[] told = { "请将信息填写完整", "两次填写的新密码不一样,请重新填写", "新密码和旧密码不能一样，请重新填写", "密码长度为6-16位",
				"密码必须要是字母或数字组成" };
		for (int i = 0; i < told.length; i++) {
			fill(change, refused[i], R.id.edittext_change_old, R.id.edittext_change_new, R.id.edittext_change_newagin);
			change.findViewById(R.id.changepassword_conmit).performClick();
			assertEquals(told[i], toast());
		}
		// A wrong old password is only found out by the server, so the toast is waited for rather
		// than read at once, and the screen must stay open.
		fill(change, new String[] { "jx000000", "newPass1", "newPass1" }, R.id.edittext_change_old,
				R.id.edittext_change_new, R.id.edittext_change_newagin);
		change.findViewById(R.id.changepassword_conmit).performClick();
		toastSays("原密码错误");
		assertFalse(change.isFinishing());

		fill(change, new String[] { "jx123456", "newPass1", "newPass1" }, R.id.edittext_change_old,
				R.id.edittext_change_new, R.id.edittext_change_newagin);
		change.findViewById(R.id.changepassword_conmit).performClick();
		// On success the screen finishes before the toast is read, so waiting on isFinishing also
		// waits for the answer.
		waitFor(change::isFinishing);
		assertEquals("密码修改成功,请重新登录", toast());
		LoginActivity login = next(change, LoginActivity.class);
		// The old password typed into the fresh sign-in form must now be refused by the server.
		fill(login, new String[] { "13800000000", "jx123456" }, R.id.editText_login_phone, R.id.editText_login_password);
		login.findViewById(R.id.button_login).performClick();
		toastSays("密码错误");
		assertEquals("张三", ((TextView) signIn(login, "13800000000", "newPass1").findViewById(R.id.textView_employeeName))
				.getText().toString());
		assertTrue(main.isFinishing());// the main screen of the sign-in before
	}

	@Test
	public void forgottenPasswordResetWithSmsCode() throws Exception {
		// Starts at the sign-in screen with nobody signed in, as the reset flow needs.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.textView_login_forget).performClick();
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		TextView check = forget.findViewById(R.id.check);
		// An empty phone number is refused before any request, so the toast can be read at once.
		check.performClick();
		assertEquals("手机号码不能为空!", toast());
		((EditText) forget.findViewById(R.id.phoneNum)).setText("13800000001");
		String codeUrl = "/account/accountManager/getCodeUrl.json";
		server.operator("fail", Map.of("path", codeUrl));// the request fails: no code is sent
		check.performClick();
		// The code request is asynchronous, so the failure toast is awaited.
		waitFor(() -> "获取验证码失败!".equals(toast()));
		// The failure is switched off again so that the retry below reaches the server.
		server.operator("fail", Map.of("path", codeUrl, "off", "1"));
		assertEquals("获取验证码失败!", toast());
		// After a failed request the button is relabelled and made clickable again for a retry.
		assertEquals("重新验证", check.getText().toString());
		assertTrue(check.isClickable());
		check.performClick();
		// the stand-in sends a code only for a token holding this phone and today's date
		waitFor(() -> server.smsCode("13800000001") != null);
		String code = server.smsCode("13800000001");
		assertNotNull(code);
		// A sent code starts a 180-second countdown that disables the button; idleFor advances the
		// main looper by exactly that much, after which the label and clickability come back.
		assertEquals("180秒", check.getText().toString());
		assertFalse(check.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
		assertEquals("重新验证", check.getText().toString());
		assertTrue(check.isClickable());

		int[] form = { R.id.checkNum, R.id.password, R.id.passwordConfirm };
		// The two passwords differ, which is refused before any request, so the toast is read at
		// once.
		fill(forget, new String[] { code, "reset888", "reset889" }, form);
		forget.findViewById(R.id.commit).performClick();
		assertEquals("两次密码输入不一致,请确认", toast());
		// A code sure to differ from the sent one: "1111" if the code is "0000", otherwise "0000".
		fill(forget, new String[] { code.equals("0000") ? "1111" : "0000", "reset888", "reset888" }, form);
		forget.findViewById(R.id.commit).performClick();
		toastSays("验证码错误");

		fill(forget, new String[] { code, "reset888", "reset888" }, form);
		forget.findViewById(R.id.commit).performClick();
		waitFor(forget::isFinishing);
		assertEquals("密码修改成功,请重新登录", toast());
		next(forget, LoginActivity.class);
		assertEquals("李四", ((TextView) signIn("13800000001", "reset888").findViewById(R.id.textView_employeeName))
				.getText().toString());
	}

	private static void toastSays(String text) {
		waitFor(() -> text.equals(toast()));
		assertEquals(text, toast());
	}

	/**
	 * values[i] goes into the field ids[i], so values must hold at least as many entries as ids.
	 */
	private static void fill(Activity activity, String[] values, int... ids) {
		for (int i = 0; i < ids.length; i++) {
			((EditText) activity.findViewById(ids[i])).setText(values[i]);
		}
	}
}
