/*
 * Checks that opening notices marks each one read only once, through two entry points: the unread
 * count, which opens a RecyclerView list, and the notice entry, which opens a ListView. Both lists
 * open GongGaoDetailActivity. The main screen's unread count drops only when the list's result is
 * delivered back to it: RESULT_CANCELED from the first list, and result code 10010 that the second
 * list sets on back. The test also rebinds a row to check that reused views do not keep the read
 * styling, and checks that a destroyed detail screen does not stay in JxApplication.list_Activity.
 */
package com.jx.jiexinprotected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jx.jxapplication.JxApplication;
import com.jx.testsupport.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest extends AppTest {

	@Test
	public void noticesOpenAndCountAsReadOnce() {
		MainActivity main = signIn();
		TextView unread = main.findViewById(R.id.textView_main_notice_count);
		// The signed-in account starts with three unread notices.
		assertEquals("3", unread.getText().toString());

		// the unread count opens the list with dots; newest first
		unread.performClick();
		// Peeking leaves the start queued for next() and keeps the intent for the result delivered
		// later.
		Intent toList = shadowOf(main).peekNextStartedActivity();
		GongGao_RecyclerView_Actvity list = next(main, GongGao_RecyclerView_Actvity.class);
		RecyclerView rows = list.findViewById(R.id.gonggao_recyclerView);
		waitFor(() -> rows.getChildCount() == 3);
		View first = rows.getChildAt(0);
		assertEquals("关于加强夜间巡逻的通知", title(first).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.imageView_notice_point).getVisibility());
		// Opening the same notice twice must clear its dot only once; the count below falls by
		// one, not two.
		for (int i = 0; i < 2; i++) {// a second look does not count again
			first.performClick();
			GongGaoDetailActivity detail = next(list, GongGaoDetailActivity.class);
			assertEquals("关于加强夜间巡逻的通知", text(detail, R.id.notice_show_title));
			assertEquals("近期辖区内发生多起盗窃案件，请各位保安员在夜间加强巡逻，按时完成巡更任务，发现可疑情况及时上报。",
					text(detail, R.id.notice_show_content));
			assertTrue(text(detail, R.id.notice_show_time).matches("\\d{4}-\\d\\d-\\d\\d   \\d\\d:\\d\\d:\\d\\d"));
		}
		assertEquals(View.INVISIBLE, first.findViewById(R.id.imageView_notice_point).getVisibility());
		assertEquals(Color.parseColor("#bbbbbb"), title(first).getCurrentTextColor());
		// the read row's view, reused for an unread notice, shows it unread
		((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(rows.getChildViewHolder(first), 1);
		assertEquals(View.VISIBLE, first.findViewById(R.id.imageView_notice_point).getVisibility());
		assertEquals(Color.parseColor("#323232"), title(first).getCurrentTextColor());
		((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(rows.getChildViewHolder(first), 0);
		// a closed detail is not kept among the screens to close at sign-out
		first.performClick();
		// The detail is taken through its full lifecycle to destroyed before another one is
		// opened.
		GongGaoDetailActivity closed = Robolectric.buildActivity(GongGaoDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().pause().stop().destroy().get();
		first.performClick();
		next(list, GongGaoDetailActivity.class);
		assertFalse(JxApplication.list_Activity.contains(closed));
		list.finish();
		// The count is refreshed only when the list's result reaches the main screen; from 3, one
		// read notice leaves 2.
		shadowOf(main).receiveResult(toList, Activity.RESULT_CANCELED, null);
		assertEquals("2", unread.getText().toString());

		// the 公告 entry: the read notice is grey, the others dark
		main.findViewById(R.id.textView_main_notice).performClick();
		Intent toNotices = shadowOf(main).peekNextStartedActivity();
		GongGaoActivity notices = next(main, GongGaoActivity.class);
		ListView listView = notices.findViewById(R.id.activity_gonggao_listView);
		waitFor(() -> listView.getChildCount() == 3);
		// This list greys read titles with a different colour from the RecyclerView's.
		assertEquals(Color.parseColor("#c1c1c1"), title(listView.getChildAt(0)).getCurrentTextColor());
		assertEquals(Color.parseColor("#323232"), title(listView.getChildAt(2)).getCurrentTextColor());
		listView.performItemClick(listView.getChildAt(2), 2, 2);
		assertEquals("新版App使用说明", text(next(notices, GongGaoDetailActivity.class), R.id.notice_show_title));
		notices.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(notices.isFinishing());
		// Back finishes the list with result code 10010; delivering it brings the count from 2 to
		// 1, since the notice at row 2 is now read too.
		assertEquals(10010, shadowOf(notices).getResultCode());
		shadowOf(main).receiveResult(toNotices, 10010, null);
		assertEquals("1", unread.getText().toString());
	}

	private static TextView title(View row) {
		return row.findViewById(R.id.listview_item_notice_title);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
