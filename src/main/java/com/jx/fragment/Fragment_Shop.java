/*
 * Shows a paged list of shops filtered by one of five state tabs, with a count of shops in each
 * state. initDate posts for the five counts and passJSON writes them into the tab labels.
 * initDateState posts for one page of shops of a type code, and passJSONState appends the results
 * to list_item, which ShopListAdapter displays. The handlers share m_type (the current type code),
 * m_count (the last page asked for) and m_listType (the type the list holds). A tab click disables
 * every tab through changeBack, and succesClick enables them again when that request's response or
 * error arrives.
 */
package com.jx.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jx.adapter.ShopListAdapter;
import com.jx.bean.ShopList_Item;
import com.jx.jiexinprotected.R;
import com.jx.jiexinprotected.ShopDetailActivity;
import com.jx.jxapplication.JxApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Shop extends Fragment {
	/**
	 * Triangle markers under the five tabs; showSanjiao makes at most one of them visible.
	 */
	private ImageView imageView_sanjiao_online, imageView_sanjiao_unline,
			imageView_sanjiao_bufang, imageView_sanjiao_unbufang,
			imageView_sanjiao_weizhi;
	/**
	 * Pull-to-refresh list; its pull-down header takes row 0, so adapter positions are one lower
	 * than click positions.
	 */
	private PullToRefreshListView listView_shopList;
	/**
	 * The plain fields show the per-state counts filled by passJSON, and the _text fields are the
	 * tab captions; changeBack recolors both groups together.
	 */
	private TextView textView_shopList_empty, textView_shopList_onLine,
			textView_shopList_unLine, textView_shopList_onlock,
			textView_shopList_unlock, textView_shopList_unknown,
			textView_shopList_onLine_text, textView_shopList_unLine_text,
			textView_shopList_onlock_text, textView_shopList_unlock_text,
			textView_shopList_unknown_text;
	/**
	 * Indeterminate and not cancelable, so it stays up until a callback in initDateState dismisses
	 * it.
	 */
	private ProgressDialog pDialog;
	/**
	 * Shared with the adapter, which reads this same list object; it is cleared on refresh or tab
	 * change and grows by one page per successful response.
	 */
	private List<ShopList_Item> list_item = new ArrayList<ShopList_Item>();
	private LinearLayout linear_shoplist_online, linear_shoplist_unline,
			linear_shoplist_onlock, linear_shoplist_unlock,
			linear_shoplist_unkwon;
	/**
	 * Replaced with a new instance over list_item whenever a page-one response arrives.
	 */
	private ShopListAdapter adapter;
	private ProgressBar progressBar_shop;
	/**
	 * Holds the server type code (1 to 5), not the tab index; pull-down and pull-up reuse it to
	 * request more of the current tab.
	 */
	private int m_type = 3;// 正常在线
	private int m_count = 1;// 当前加载的页码
	private boolean upDateSecesce = true;
	private String m_listType = "3";

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here rather than in onCreateView; only the tab handlers call show(), and both
		// initDateState callbacks dismiss it.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("加载中...");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.shop_fragment, container, false);
		initViews(view);
		initDate();
		// Fields outlive a destroyed view, so the list is emptied and paging restarts at 1 before
		// reloading the current type.
		list_item.clear();
		m_count = 1;
		initDateState(m_type + "", m_count);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initViews(View view) {
		imageView_sanjiao_online = (ImageView) view
				.findViewById(R.id.imageView_sanjiao_online);
		imageView_sanjiao_unline = (ImageView) view
				.findViewById(R.id.imageView_sanjiao_unline);
		imageView_sanjiao_bufang = (ImageView) view
				.findViewById(R.id.imageView_sanjiao_bufang);
		imageView_sanjiao_unbufang = (ImageView) view
				.findViewById(R.id.imageView_sanjiao_unbufang);
		imageView_sanjiao_weizhi = (ImageView) view
				.findViewById(R.id.imageView_sanjiao_weizhi);
		progressBar_shop = (ProgressBar) view
				.findViewById(R.id.progressBar_shop);
		textView_shopList_empty = (TextView) view
				.findViewById(R.id.textView_shopList_empty);

		textView_shopList_onLine = (TextView) view
				.findViewById(R.id.TextView_shopList_onLine);
		textView_shopList_unLine = (TextView) view
				.findViewById(R.id.TextView_shopList_unLine);
		textView_shopList_onlock = (TextView) view
				.findViewById(R.id.TextView_shopList_onlock);
		textView_shopList_unlock = (TextView) view
				.findViewById(R.id.TextView_shopList_unlock);
		textView_shopList_unknown = (TextView) view
				.findViewById(R.id.TextView_shopList_onknown);

		textView_shopList_onLine_text = (TextView) view
				.findViewById(R.id.textView_shopList_onLine_text);
		textView_shopList_unLine_text = (TextView) view
				.findViewById(R.id.textView_shopList_unLine_text);
		textView_shopList_onlock_text = (TextView) view
				.findViewById(R.id.textView_shopList_onLock_text);
		textView_shopList_unlock_text = (TextView) view
				.findViewById(R.id.textView_shopList_unLock_text);
		textView_shopList_unknown_text = (TextView) view
				.findViewById(R.id.textView_shopList_unknown_text);

		listView_shopList = (PullToRefreshListView) view
				.findViewById(R.id.listView_shopList);

		linear_shoplist_online = (LinearLayout) view
				.findViewById(R.id.linear_shoplist_online);
		linear_shoplist_unline = (LinearLayout) view
				.findViewById(R.id.linear_shoplist_unline);
		linear_shoplist_onlock = (LinearLayout) view
				.findViewById(R.id.linear_shoplist_onlock);
		linear_shoplist_unlock = (LinearLayout) view
				.findViewById(R.id.linear_shoplist_unlock);
		linear_shoplist_unkwon = (LinearLayout) view
				.findViewById(R.id.linear_shoplist_unknown);

		// The adapter wraps list_item itself, so later changes to the list appear after
		// notifyDataSetChanged.
		adapter = new ShopListAdapter(list_item, getActivity());
		listView_shopList.setAdapter(adapter);

		// Shown by the list whenever the adapter reports no items, such as right after a tab
		// switch clears the list.
		listView_shopList.setEmptyView(textView_shopList_empty);
		clickListener();
		// BOTH enables pull-down and pull-up, which call the two listener methods set in
		// clickListener.
		listView_shopList.setMode(PullToRefreshBase.Mode.BOTH);

	}

	/**
	 * Hides all markers first, so switching tabs never leaves two visible; index is the tab
	 * position 0 to 4, and any other value leaves all hidden.
	 */
	private void showSanjiao(int index) {
		imageView_sanjiao_online.setVisibility(View.GONE);
		imageView_sanjiao_unline.setVisibility(View.GONE);
		imageView_sanjiao_bufang.setVisibility(View.GONE);
		imageView_sanjiao_unbufang.setVisibility(View.GONE);
		imageView_sanjiao_weizhi.setVisibility(View.GONE);
		switch (index) {
		case 0:
			imageView_sanjiao_online.setVisibility(View.VISIBLE);
			break;
		case 1:
			imageView_sanjiao_unline.setVisibility(View.VISIBLE);
			break;
		case 2:
			imageView_sanjiao_bufang.setVisibility(View.VISIBLE);
			break;
		case 3:
			imageView_sanjiao_unbufang.setVisibility(View.VISIBLE);
			break;
		case 4:
			imageView_sanjiao_weizhi.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

	}

	/**
	 * Attaches the refresh listener, the row click listener and one click listener per tab.
	 */
	private void clickListener() {

		listView_shopList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Reloads the counts and restarts the current type from page 1; the list
						// is cleared and redrawn empty before the response appends new rows.
						initDate();
						list_item.clear();
						adapter.notifyDataSetChanged();
						m_count = 1;
						initDateState(m_type + "", 1);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Advances to the next page for the current type; if this request fails,
						// the error callback steps m_count back.
						m_count = ++m_count;
						initDateState(m_type + "", m_count);
					}
				});

		listView_shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 列表带有下拉头部，位置需减一
				position = position - 1;
				// Copies the clicked item's fields into extras and opens ShopDetailActivity with
				// them.
				Intent intent = new Intent();

				if (null != list_item) {
					intent.putExtra("shopName", list_item.get(position)
							.getShopName());
					intent.putExtra("shopId",
							list_item.get(position).getShopId());
					intent.putExtra("onLineState",
							list_item.get(position).getOnline());
					intent.putExtra("onState",
							list_item.get(position).getOnstate());
					intent.putExtra("hostId", list_item.get(position)
							.getHostId());
					intent.putExtra("latitude", list_item.get(position)
							.getLatitude());
					intent.putExtra("longitude", list_item.get(position)
							.getLongitude());
					intent.putExtra("shopAddress", list_item.get(position)
							.getAddress());
					intent.putExtra("shopNo", list_item.get(position)
							.getShopNo());
					intent.setClass(getActivity(), ShopDetailActivity.class);
					startActivity(intent);
				}

			}
		});

		// Tab index 0 requests type "3". m_type is set after the request is queued, so this
		// request uses the literal and later pulls use the new m_type.
		linear_shoplist_online.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				m_count = 1;
				pDialog.show();
				changeBack(0);
				showSanjiao(0);
				initDate();
				list_item.clear();
				adapter.notifyDataSetChanged();
				initDateState("3", 1);
				m_type = 3;
			}
		});

		// Tab index 1 requests type "4"; the steps match the other tabs, only in a different
		// order.
		linear_shoplist_unline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				m_count = 1;
				changeBack(1);
				showSanjiao(1);
				pDialog.show();
				initDate();
				list_item.clear();
				adapter.notifyDataSetChanged();
				initDateState("4", 1);
				m_type = 4;

			}
		});

		// Tab index 2 requests type "1".
		linear_shoplist_onlock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changeBack(2);
				m_count = 1;
				showSanjiao(2);
				pDialog.show();
				initDate();
				list_item.clear();
				adapter.notifyDataSetChanged();
				initDateState("1", 1);
				m_type = 1;

			}
		});

		// Tab index 3 requests type "2".
		linear_shoplist_unlock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changeBack(3);
				m_count = 1;
				showSanjiao(3);
				pDialog.show();
				initDate();
				list_item.clear();
				adapter.notifyDataSetChanged();
				initDateState("2", 1);
				m_type = 2;
			}
		});

		// Tab index 4 requests type "5".
		linear_shoplist_unkwon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changeBack(4);
				initDate();
				m_count = 1;
				showSanjiao(4);
				pDialog.show();
				list_item.clear();
				adapter.notifyDataSetChanged();
				initDateState("5", 1);
				m_type = 5;
			}
		});
	}

	// 获取店铺状态的个数
	private void initDate() {
		// Posts with no parameters to the count endpoint on the application-wide Volley queue. On
		// error the failure is only logged, and the labels keep their previous numbers.
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://service.example/customer/deviceManage/queryDeviceCountByOnlineState2.do",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// 解析数据
						Log.i("------>", "获取店铺状态的个数" + response);
						passJSON(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("------>", "error" + error.getMessage());

					}
				});
		// Volley delivers these callbacks on the main thread, so passJSON may set label text
		// directly.
		JxApplication.mRequestQueue.add(request);

	}

	/**
	 * Labels change only when code is 0 and count is present and non-null. optString turns a JSON
	 * null into the text "null", which each branch below shows as "0".
	 */
	private void passJSON(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			// getInt throws if code is missing or not numeric; the catch below then leaves every
			// label unchanged.
			int code = obj.getInt("code");
			if (code == 0) {
				if (!obj.isNull("count")) {
					JSONObject count = obj.getJSONObject("count");
					String onLineCount = count.optString("onLineCount");
					if (!"null".equals(onLineCount)) {
						textView_shopList_onLine.setText(onLineCount);
					} else {
						textView_shopList_onLine.setText("0");
					}
					String unLineCount = count.optString("unLineCount");
					if (!"null".equals(unLineCount)) {
						textView_shopList_unLine.setText(unLineCount);
					} else {
						textView_shopList_unLine.setText("0");
					}
					String defenceCount = count.optString("defenceCount");
					if (!"null".equals(defenceCount)) {
						textView_shopList_onlock.setText(defenceCount);
					} else {
						textView_shopList_onlock.setText("0");
					}
					String unDefenceCount = count.optString("unDefenceCount");
					if (!"null".equals(unDefenceCount)) {
						textView_shopList_unlock.setText(unDefenceCount);
					} else {
						textView_shopList_unlock.setText("0");
					}
					String unKnowCount = count.optString("unKnowCount");
					if (!"null".equals(unKnowCount)) {
						textView_shopList_unknown.setText(unKnowCount);
					} else {
						textView_shopList_unknown.setText("0");
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one ShopList_Item per element of list and never removes items, so paging depends on
	 * the caller clearing the list at the right time. A non-zero code only shows a toast and logs
	 * the error field.
	 */
	private void passJSONState(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.getInt("code");
			if (code == 0) {
				if (!obj.isNull("list")) {
					JSONArray array = obj.getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						ShopList_Item sItem = new ShopList_Item();
						JSONObject obj1 = array.getJSONObject(i);
						String shopName = obj1.optString("shopName");
						String shopAddress = obj1.optString("shopAddress");
						String defenceState = obj1.optString("defenceState");// 布防状态
						String onLineState = obj1.optString("onLineState");// 在线状态
						String shopId = obj1.optString("shopId");
						String hostId = obj1.optString("hostId");
						String shopNo = obj1.optString("shopNo");
						// optDouble gives NaN when the key is missing or not numeric, and that NaN
						// is stored as is.
						double latitude = obj1.optDouble("latitude");
						double longitude = obj1.optDouble("longitude");

						sItem.setLatitude(latitude);
						sItem.setLongitude(longitude);
						// A missing or null shop number or host id is stored as a single space.
						if (!"null".equals(shopNo) && !"".equals(shopNo)) {
							sItem.setShopNo(shopNo);
						} else {
							sItem.setShopNo(" ");
						}
						if (!"null".equals(hostId) && !"".equals(hostId)) {
							sItem.setHostId(hostId);
						} else {
							sItem.setHostId(" ");
						}
						// shopId is left unset when missing or null; any other value must parse as
						// a long.
						if (!"null".equals(shopId) && !"".equals(shopId)) {
							sItem.setShopId(Long.parseLong(shopId));
						}
						if ("null".equals(shopName) && !"".equals(shopName)) {
							sItem.setShopName(" ");
						} else {
							sItem.setShopName(shopName);
						}
						if ("null".equals(shopAddress) && !"".equals(shopAddress)) {
							sItem.setAddress("");
						} else {
							sItem.setAddress(shopAddress);
						}
						// A "null" or missing online state becomes 3 and a "null" or missing defence
						// state becomes -1. Any other value must be an integer string.
						if ("null".equals(onLineState) || "".equals(onLineState)) {
							sItem.setOnline(3);
						} else {
							sItem.setOnline(Integer.parseInt(onLineState));
						}
						if ("null".equals(defenceState)
								|| "".equals(defenceState)) {
							sItem.setOnstate(-1);
						} else {
							sItem.setOnstate(Integer.parseInt(defenceState));
						}

						// Items are added in server order, so page 2's ten items follow page 1's.
						list_item.add(sItem);
					}
				}
			} else {
				Toast.makeText(getActivity(), "没有更多的店铺", Toast.LENGTH_SHORT)
						.show();
				Log.i("------", "--------------" + obj.optString("error"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts type, pageSize 10 and pageIndex countt. For example, a pull-up from page 2 on the
	 * online tab sends type "3", pageSize "10" and pageIndex "3".
	 */
	private void initDateState(String type, int countt) {
		// The parameter is copied into a final local so the callbacks can use it; inside them,
		// requestType means this request's type string, not the m_type field.
		final String requestType = type;
		final StringRequest request = new StringRequest(Request.Method.POST,
				"https://service.example/company/shopManage/queryShopListByState2.do",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// 解析数据
						succesClick(requestType);
						pDialog.dismiss();
						progressBar_shop.setVisibility(View.GONE);
						Log.i("------>", "获取店铺列表的个数" + response);
						// m_listType is the type whose items the list currently holds. When a
						// response arrives for a different type, the old items are dropped before
						// appending, so two tabs' shops never mix. It starts as "3" to match the
						// first load.
						if (!m_listType.equals(requestType)) {
							list_item.clear();
							m_listType = requestType;
						}
						passJSONState(response);
						// 判断当前的刷新次数是否为1,为1则说明刷新
						if (m_count == 1) {
							adapter = new ShopListAdapter(list_item,
									getActivity());
							listView_shopList.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
						// Ends the pull animation, which stays running until a response or error
						// arrives.
						listView_shopList.onRefreshComplete();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Rolls back a failed pull-up only while it is still the latest page asked
						// for. For example, m_count 3 with countt 3 failing drops m_count to 2, so
						// the next pull-up asks for page 3 again; page-1 failures and requests
						// already passed by a newer page leave m_count alone.
						if (countt > 1 && countt == m_count) {
							m_count--;
						}
						pDialog.dismiss();
						progressBar_shop.setVisibility(View.GONE);
						succesClick(requestType);
						listView_shopList.onRefreshComplete();
						Toast.makeText(
								getActivity(),
								"店铺数据没有加载完成哦", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Values are sent as form fields; type is the code string such as "3", not the tab
				// index.
				map.put("type", type);
				map.put("pageSize", "10");
				map.put("pageIndex", "" + countt);
				return map;
			}
		};
		// 30-second timeout, zero retries and zero backoff, so each page request is sent only
		// once.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0F));
		JxApplication.mRequestQueue.add(request);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Logs that the fragment has stopped; pending requests are not cancelled here.
		Log.i("------>", "fragment_shop______onStop");
	}

	/**
	 * Paints every caption and count in #6da7ff, then the chosen tab index 0 to 4 in white. All
	 * five tabs become unclickable until succesClick runs, so a second tap can't start another
	 * load while one is pending.
	 */
	@SuppressLint("ResourceAsColor")
	private void changeBack(int type) {
		textView_shopList_onLine_text.setTextColor(Color.parseColor("#6da7ff"));
		textView_shopList_unLine_text
				.setTextColor(Color.parseColor("#6da7ff"));
		textView_shopList_onlock_text.setTextColor(Color.parseColor("#6da7ff"));
		textView_shopList_unlock_text
				.setTextColor(Color.parseColor("#6da7ff"));
		textView_shopList_unknown_text.setTextColor(Color
				.parseColor("#6da7ff"));

		textView_shopList_onLine.setTextColor(Color.parseColor("#6da7ff"));
		textView_shopList_unLine.setTextColor(Color.parseColor("#6da7ff"));
		textView_shopList_onlock.setTextColor(Color.parseColor("#6da7ff"));
		textView_shopList_unlock.setTextColor(Color.parseColor("#6da7ff"));
		textView_shopList_unknown.setTextColor(Color.parseColor("#6da7ff"));

		linear_shoplist_online.setClickable(false);
		linear_shoplist_unline.setClickable(false);
		linear_shoplist_unlock.setClickable(false);
		linear_shoplist_onlock.setClickable(false);
		linear_shoplist_unkwon.setClickable(false);

		switch (type) {
		case 0:
			textView_shopList_onLine_text
					.setTextColor(Color.parseColor("#ffffff"));
			textView_shopList_onLine.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 1:
			textView_shopList_unLine_text
					.setTextColor(Color.parseColor("#ffffff"));
			textView_shopList_unLine.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 2:
			textView_shopList_onlock_text.setTextColor(Color
					.parseColor("#ffffff"));
			textView_shopList_onlock.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 3:
			textView_shopList_unlock_text.setTextColor(Color
					.parseColor("#ffffff"));
			textView_shopList_unlock.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 4:
			textView_shopList_unknown_text.setTextColor(Color
					.parseColor("#ffffff"));
			textView_shopList_unknown.setTextColor(Color.parseColor("#ffffff"));
			break;

		default:
			break;
		}

	}

	/**
	 * Takes a type code, not a tab index. For example, "4" enables every tab and then disables the
	 * unline tab (tab index 1). Callers only pass codes "1" to "5", so parseInt always gets a
	 * number.
	 */
	private void succesClick(String type) {
		linear_shoplist_online.setClickable(true);
		linear_shoplist_unline.setClickable(true);
		linear_shoplist_onlock.setClickable(true);
		linear_shoplist_unlock.setClickable(true);
		linear_shoplist_unkwon.setClickable(true);
		switch (Integer.parseInt(type)) {
		case 1:
			linear_shoplist_onlock.setClickable(false);
			break;
		case 2:
			linear_shoplist_unlock.setClickable(false);
			break;
		case 3:
			linear_shoplist_online.setClickable(false);
			break;
		case 4:
			linear_shoplist_unline.setClickable(false);
			break;
		case 5:
			linear_shoplist_unkwon.setClickable(false);
			break;

		default:
			break;
		}
	}
}
