/*
 * An HTTP cookie store that keeps its cookies in a list and mirrors the whole list,
 * Java-serialized and Base64-encoded, into one SharedPreferences string. The constructor loads
 * that string and drops expired cookies; addCookie, clearExpired and clear write the string again
 * after they change the list. Every public method is synchronized on the store, and getCookies
 * hands out a copy so callers cannot change the list.
 */
package com.jx.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieIdentityComparator;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 保存在SharedPreferences里的Cookie，应用重启后会话Cookie仍然带上；过期的Cookie被丢掉
 */
public class PreferencesCookieStore implements CookieStore {
	private static final String PREFS_NAME = "CookiePrefsFile";
	private static final String KEY_COOKIES = "cookies";

	private final SharedPreferences prefs;
	private final ArrayList<Cookie> cookies = new ArrayList<Cookie>();
	private final CookieIdentityComparator comparator = new CookieIdentityComparator();

	@SuppressWarnings("unchecked")
	public PreferencesCookieStore(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Null when nothing has been saved yet; an IOException or unknown class while reading is
		// printed and leaves the list empty.
		String saved = prefs.getString(KEY_COOKIES, null);
		if (saved != null) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
						Base64.decode(saved, Base64.NO_WRAP)));
				cookies.addAll((List<Cookie>) in.readObject());
			} catch (IOException | ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// This also rewrites the saved string when any loaded cookie had expired.
		clearExpired(new Date());
	}

	/**
	 * 同名(同域同路径)的Cookie被替换；已过期的只删除旧的
	 */
	@Override
	public synchronized void addCookie(Cookie cookie) {
		Iterator<Cookie> iterator = cookies.iterator();
		while (iterator.hasNext()) {
			// Cookies equal under CookieIdentityComparator (same name, domain and path) are
			// removed first, so a repeated cookie replaces the old one instead of adding a
			// duplicate.
			if (comparator.compare(iterator.next(), cookie) == 0) {
				iterator.remove();
			}
		}
		// An already-expired cookie only deletes its match, which is how a server removes a
		// cookie.
		if (!cookie.isExpired(new Date())) {
			// Cookies that are not Serializable are copied into a BasicClientCookie so that save
			// can write them.
			cookies.add(cookie instanceof Serializable ? cookie : copy(cookie));
		}
		save();
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		// A snapshot; later changes to the store do not show in it.
		return new ArrayList<Cookie>(cookies);
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean removed = false;
		Iterator<Cookie> iterator = cookies.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isExpired(date)) {
				iterator.remove();
				removed = true;
			}
		}
		// The string is rewritten only when something was removed.
		if (removed) {
			save();
		}
		return removed;
	}

	@Override
	public synchronized void clear() {
		cookies.clear();
		save();
	}

	private static BasicClientCookie copy(Cookie cookie) {
		// Only these seven fields are carried into the copy; any other attribute of the cookie is
		// dropped.
		BasicClientCookie c = new BasicClientCookie(cookie.getName(), cookie.getValue());
		c.setComment(cookie.getComment());
		c.setDomain(cookie.getDomain());
		c.setPath(cookie.getPath());
		c.setExpiryDate(cookie.getExpiryDate());
		c.setSecure(cookie.isSecure());
		c.setVersion(cookie.getVersion());
		return c;
	}

	private void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(cookies);
			out.close();
			// commit writes synchronously on the calling thread.
			prefs.edit().putString(KEY_COOKIES,
					Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
