/*
 * Checks that cookies added to one store are read back by a fresh store on the same application
 * preferences. A cookie with a repeated name replaces the earlier one, and an expired cookie is
 * not read back. clearExpired later removes a timed cookie whose time has passed, while the cookie
 * with no expiry stays.
 */
package com.jx.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

/**
 * The session cookie survives a restart (a new store on the same preferences); expired ones go.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesCookieStoreTest {

	/**
	 * Every cookie shares domain and path, so only name, value and expiry vary; a null expiry
	 * makes a session cookie.
	 */
	private static BasicClientCookie cookie(String name, String value, Date expiry) {
		BasicClientCookie c = new BasicClientCookie(name, value);
		c.setDomain("127.0.0.1");
		c.setPath("/");
		c.setExpiryDate(expiry);
		return c;
	}

	@Test
	public void sessionCookieKeptAcrossNewInstanceExpiredDropped() {
		Application app = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		PreferencesCookieStore store = new PreferencesCookieStore(app);
		store.addCookie(cookie("JSESSIONID", "old", null));
		store.addCookie(cookie("JSESSIONID", "s1", null));// replaces the first
		// Already a second past its expiry when added.
		store.addCookie(cookie("gone", "x", new Date(now - 1000)));
		store.addCookie(cookie("hour", "y", new Date(now + 3600000)));

		// A new instance has nothing in memory, so these cookies come from the preferences.
		List<Cookie> cookies = new PreferencesCookieStore(app).getCookies();
		assertEquals(2, cookies.size());
		// Cookies come back in the order they were first added.
		Cookie session = cookies.get(0);
		assertEquals("JSESSIONID", session.getName());
		assertEquals("s1", session.getValue());
		assertEquals("127.0.0.1", session.getDomain());
		assertEquals("/", session.getPath());
		assertEquals("hour", cookies.get(1).getName());

		PreferencesCookieStore restarted = new PreferencesCookieStore(app);
		// Two hours on, the one-hour cookie is past its expiry, so something is removed and true
		// is returned; the session cookie has no expiry and stays.
		assertTrue(restarted.clearExpired(new Date(now + 2 * 3600000)));
		cookies = new PreferencesCookieStore(app).getCookies();
		assertEquals(1, cookies.size());
		assertEquals("JSESSIONID", cookies.get(0).getName());
	}
}
