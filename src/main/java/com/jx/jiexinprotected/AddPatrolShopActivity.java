/*
 * Lists shops fetched page by page, ten at a time, in a list that can be pulled from both ends,
 * and opens a shop's detail screen when a row is clicked. Pull-down empties the list and asks for
 * page 1 again, while pull-up asks for the next page and appends its rows. Each POST response is
 * parsed into ShopList_Item objects added to list_item, which the adapter shows, so parsing must
 * finish before notifyDataSetChanged. m_pageIndex is shared by the refresh handlers and both
 * response paths, which step it back when a request fails or the server returns a non-zero code.
 */
package com.jx.jiexinprotected;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jx.adapter.AddpatrolListAdapter;
import com.jx.bean.ShopList_Item;
import com.jx.jxapplication.JxApplication;
import com.jx.tool.AppVersion;
import com.jx.tool.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//加巡的店铺
public class AddPatrolShopActivity extends JXBaseActivity {

	/**
	 * Backing list of the adapter: pages only append to it, and only pull-down empties it.
	 */
	private List<ShopList_Item> list_item = new ArrayList<ShopList_Item>();
	private PullToRefreshListView pullListView;
	/**
	 * The 1-based page index sent as pageIndex. Pull-down resets it to 1 and pull-up advances it
	 * by one; a page that fails or brings no rows steps it back.
	 */
	private int m_pageIndex = 1;
	private ProgressBar progressBar_addpotrol;
	private AddpatrolListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppVersion.window_touming(this);
		setContentView(R.layout.activity_add_patrol_shop);
		pullListView = (PullToRefreshListView) findViewById(R.id.listView_addPatrolshopList);
		progressBar_addpotrol = (ProgressBar) findViewById(R.id.progressBar_addpotrol);
		// The adapter is given this same list object, so changes to list_item show up after
		// notifyDataSetChanged.
		adapter = new AddpatrolListAdapter(list_item, this);
		pullListView.setAdapter(adapter);
		// BOTH lets the user pull down to reload from page 1 and pull up to load the next page.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 分页获取加巡店铺列表
		initDateState(m_pageIndex);
		clickListener();
	}

	public void click(View view) {
		finish();
	}

	/**
	 * 分页获取加巡店铺列表
	 * 
	 */
	private void initDateState(final int pageIndex) {
		// Sends pageIndex and a fixed page size of 10 as form parameters; the final pageIndex
		// argument is captured, so each callback knows which page it asked for even if m_pageIndex
		// has moved since.
		StringRequest shoplist1 = new StringRequest(Request.Method.POST, "https://service.example"
				+ URLs.addPtrolShopList, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("------>", "获取加巡店铺列表的个数" + response);
				// Rows are appended before the adapter is refreshed, so they show in the same
				// pass; the spinner is hidden and the pull indicator released whatever code the
				// server returned.
				passJSONState(response);
				progressBar_addpotrol.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				pullListView.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On an error nothing is added, but the spinner and pull indicator are still
				// released so the list can be pulled again.
				progressBar_addpotrol.setVisibility(View.GONE);
				pullListView.onRefreshComplete();
				m_pageIndex = pageIndex - 1;// the page is asked again at the next pull-up
				Toast.makeText(AddPatrolShopActivity.this, "没有查询到店铺信息哦",
						Toast.LENGTH_SHORT).show();
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("pageSize", "10");
				map.put("pageIndex", pageIndex + "");
				return map;
			}
		};
		JxApplication.mRequestQueue.add(shoplist1);

	}

	/**
	 * Only code 0 adds rows, one ShopList_Item per element of list, in array order; a missing or
	 * JSON-null list adds nothing and leaves the page index unchanged. Any other code shows a
	 * toast and steps the page index back. A JSONException is printed and ends parsing, keeping
	 * the rows already added from this response.
	 */
	private void passJSONState(String response) {
		try {
			JSONObject jsonobject = new JSONObject(response);
			int code = jsonobject.getInt("code");
			if (code == 0) {
				if (!jsonobject.isNull("list")) {

					JSONArray jsonArray = jsonobject.getJSONArray("list");

					for (int i = 0; i < jsonArray.length(); i++) {
						ShopList_Item sItem = new ShopList_Item();
						JSONObject jobject = jsonArray.getJSONObject(i);
						String shopName = jobject.optString("shopName");
						String shopAddress = jobject.optString("shopAddress");

						String defenceState = jobject.optString("defenceState");
						String onLineState = jobject.optString("onLineState");
						String shopId = jobject.optString("shopId");
						String hostId = jobject.optString("hostId");
						String shopNo = jobject.optString("shopNo");
						// optInt and optLong give 0 for an absent key and optDouble gives NaN, so
						// a shop without coordinates carries NaN latitude and longitude.
						int patrolNumber = jobject.optInt("patrolNumber");
						int type = jobject.optInt("type");
						long startDate = jobject.optLong("startDate");
						long endDate = jobject.optLong("endDate");
						sItem.setType(type);
						sItem.setStartDate(startDate);
						sItem.setEndDate(endDate);
						sItem.setPatrolNumber(patrolNumber);
						double latitude = jobject.optDouble("latitude");
						double longitude = jobject.optDouble("longitude");
						sItem.setLatitude(latitude);
						sItem.setLongitude(longitude);

						// optString turns a JSON null into the text "null", so both "null" and ""
						// count as missing here; a missing shop number or host id is stored as a
						// single space.
						if ("null".equals(shopNo) == false && "".equals(shopNo) == false) {
							sItem.setShopNo(shopNo);

						} else {
							sItem.setShopNo(" ");
						}

						if ("null".equals(hostId) == false && "".equals(hostId) == false) {
							sItem.setHostId(hostId);

						} else {
							sItem.setHostId(" ");
						}

						// A missing shopId leaves the item's shopId unset; any other value must
						// parse as a long, e.g. "1024" becomes 1024.
						if ("null".equals(shopId) == true || "".equals(shopId) == true) {

						} else {
							sItem.setShopId(Long.parseLong(shopId));
						}

						if ("null".equals(shopName) == true
								&& "".equals(shopName) == false) {
							sItem.setShopName(" ");

						} else {
							sItem.setShopName(shopName);
						}

						if ("null".equals(shopAddress) == false
								&& "".equals(shopAddress) == false) {
							sItem.setAddress(shopAddress);

						} else {
							sItem.setAddress("");
						}

						// A missing online or defence state is stored as 3; any other value must
						// be a decimal integer, e.g. "1" becomes 1.
						if ("null".equals(onLineState) == true
								|| "".equals(onLineState) == true) {
							sItem.setOnline(3);

						} else {
							sItem.setOnline(Integer.parseInt(onLineState));
						}

						if ("null".equals(defenceState) == true
								|| "".equals(defenceState) == true) {
							sItem.setOnstate(3);

						} else {
							sItem.setOnstate(Integer.parseInt(defenceState));
						}
						list_item.add(sItem);
					}
				}
			} else {
				// On page 1 the toast says no shops were found; on later pages it says there are
				// no more shops.
				if (m_pageIndex == 1) {
					Toast.makeText(AddPatrolShopActivity.this, "没有查询到店铺信息哦",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AddPatrolShopActivity.this, "没有店铺信息了哦",
							Toast.LENGTH_SHORT).show();
				}
				m_pageIndex--;// the page is asked again at the next pull-up
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void clickListener() {
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The list is emptied and the adapter told before the reload, so old rows vanish
				// at once and page 1 fills an empty list.
				list_item.clear();
				adapter.notifyDataSetChanged();
				m_pageIndex = 1;
				initDateState(m_pageIndex);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Assigning the pre-increment leaves m_pageIndex one higher, e.g. 2 after 1.
				m_pageIndex = ++m_pageIndex;
				initDateState(m_pageIndex);

			}
		});
		// 点击监听
		pullListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The code treats position 1 as the first shop, so the click position is
						// shifted down by one to index list_item.
						int i = position - 1;
						Intent intent = new Intent();
						// The clicked row's fields are copied into the intent extras under the
						// keys shown before ShopDetailActivity is started.
						if (list_item != null) {
							intent.putExtra("shopName",
									list_item.get(i).getShopName());
							intent.putExtra("shopId", list_item.get(i)
									.getShopId());
							intent.putExtra("onLineState",
									list_item.get(i).getOnline());

							intent.putExtra("onState",
									list_item.get(i).getOnstate());

							intent.putExtra("hostId", list_item.get(i)
									.getHostId());
							intent.putExtra("latitude", list_item.get(i)
									.getLatitude());
							intent.putExtra("longitude", list_item.get(i)
									.getLongitude());
							intent.putExtra("shopAddress", list_item.get(i)
									.getAddress());
							intent.putExtra("shopNo", list_item.get(i)
									.getShopNo());
							intent.setClass(AddPatrolShopActivity.this,
									ShopDetailActivity.class);
							startActivity(intent);
						} else
							Toast.makeText(AddPatrolShopActivity.this, "空了",
									Toast.LENGTH_SHORT).show();
					}
				});
	}

}
