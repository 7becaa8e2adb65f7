/*
 * Shop search screen: the search button takes the typed text, resets the list to page 1 and posts
 * a query; pulling up at the list end asks for the next page of that same query. Each reply with
 * code 0 is parsed by passJSONState into list_item, the list shared with the adapter, and any
 * other reply or failure steps the page counter back. Tapping a row opens ShopDetailActivity with
 * that shop's fields, and emptying the input clears the results.
 */
package com.jx.jiexinprotected;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.jx.jxapplication.JxApplication;
import com.jx.tool.AppVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchShopActivity extends JXBaseActivity{
	// 搜索商铺的搜索功能

	private ImageView imageVIew_search_clearcontent;// 输入框内容清除按钮
	private ImageView imageView_searchactivity_back;// 返回按钮
	private PullToRefreshListView listView_search;// 搜索商铺的ListView
	/**
	 * Changed in place by the search button, the text watcher, click and passJSONState; each
	 * change is followed by adapter.notifyDataSetChanged so the list view matches.
	 */
	private List<ShopList_Item> list_item = new ArrayList<>();// 搜索商铺的数据源
	private TextView button_search;// 搜索商铺界面的搜索按钮
	private EditText edittext_content_search;// 搜索商铺界面的搜索内容
	/**
	 * Holds the text of the last search button press; pull-up paging reuses it, and replies
	 * compare their own query against it by reference to tell whether they are still current.
	 */
	private String content;// 搜索内容存放
	private ShopListAdapter adapter;// 商铺列表的适配器
	/**
	 * The 1-based page number sent as pageIndex; it is raised before a page request and lowered
	 * again when that request fails, so the next pull-up asks for the same page.
	 */
	private int index = 1;// 设置初始页数为1，更多时自动加一
	private ProgressDialog dialog;
	private String searchContent;// 搜索的内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppVersion.window_touming(this);
		setContentView(R.layout.activity_search_shop);
		imageVIew_search_clearcontent = (ImageView) this
				.findViewById(R.id.imageVIew_search_clearcontent);
		imageView_searchactivity_back = (ImageView) this
				.findViewById(R.id.imageView_searchactivity_back);
		// 初始化searchShop的listView
		listView_search = (PullToRefreshListView) this
				.findViewById(R.id.listView_search_shop);
		// The adapter is given list_item itself, which later code clears and appends to instead of
		// replacing.
		adapter = new ShopListAdapter(list_item, SearchShopActivity.this);
		listView_search.setAdapter(adapter);
		// 设置刷新的模式
		listView_search.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView_search
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉到底，刷新更多数据
						index++;
						// Uses content, not the current input, so after searching "A" and then
						// typing "B" without pressing search, a pull-up still asks for page 2 of
						// "A".
						initData_search(content, index);
					}

				});
		/**
		 * 搜索商铺内的项目点击监听
		 */
		listView_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 列表带有头部，位置需减一
				int ItemNum = position - 1;
				// Row position 1 maps to list item 0; the selected shop's fields are copied into
				// extras under the keys the detail screen reads.
				Intent intent = new Intent();
				if (list_item != null) {
					intent.putExtra("shopName",
							list_item.get(ItemNum).getShopName());
					intent.putExtra("shopId", list_item.get(ItemNum)
							.getShopId());
					intent.putExtra("onLineState", list_item.get(ItemNum)
							.getOnline());// 联网状态
					intent.putExtra("onState", list_item.get(ItemNum)
							.getOnstate());// 布防状态
					intent.putExtra("hostId",
							list_item.get(ItemNum).getHostId());
					intent.putExtra("latitude",
							list_item.get(ItemNum).getLatitude());
					intent.putExtra("longitude",
							list_item.get(ItemNum).getLongitude());
					intent.putExtra("shopAddress",
							list_item.get(ItemNum).getAddress());
					intent.putExtra("shopNo",
							list_item.get(ItemNum).getShopNo());
					intent.setClass(SearchShopActivity.this,
							ShopDetailActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(SearchShopActivity.this, "空了", Toast.LENGTH_SHORT).show();
				}
			}
		});
		button_search = (TextView) this.findViewById(R.id.button_search);
		edittext_content_search = (EditText) this
				.findViewById(R.id.edittext_content_search);

		edittext_content_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only a fully emptied input clears results; editing to other text keeps the old
				// list until search is pressed again.
				if (s.length() == 0) {
					imageVIew_search_clearcontent
							.setVisibility(android.view.View.GONE);
					list_item.clear();
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		imageView_searchactivity_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The list is cleared and the page is set back to 1 before the request, so the new
				// query's results never mix with the old ones.
				list_item.clear();// 清空集合中数据
				index = 1;// 设置索引
				adapter.notifyDataSetChanged();
				// Concatenation builds a new String object on every press, even for identical
				// text, which the reference check in onResponse depends on.
				content = edittext_content_search.getText() + "";
				/**
				 * 拿到输入框的内容后,判断内容是否为空
				 */
				if (content.length() != 0) {
					initData_search(content, index);
					imageVIew_search_clearcontent
							.setVisibility(android.view.View.VISIBLE);
				} else {
					imageVIew_search_clearcontent
							.setVisibility(android.view.View.GONE);
					Toast.makeText(SearchShopActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

	}

	public void click(View v) {
		// setText("") fires onTextChanged with length 0, which also hides the clear icon and
		// empties the list.
		edittext_content_search.setText("");
		list_item.clear();// 清空集合中数据
		adapter.notifyDataSetChanged();
	}

	/**
	 * 请求搜索结果
	 * 
	 * @param search
	 * @param index
	 */
	private void initData_search(final String search, final int index) {
		// POST request whose form fields come from getParams below.
		StringRequest warningRequest = new StringRequest(Request.Method.POST,
				"https://shop-service.example/company/shopManage/queryShopListByShopNo2.do",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("------>", "搜索的店铺的警情" + response);
						// content is a new String at each search, so another one means this reply
						// belongs to an earlier search.
						if (search != content) {
							return;
						}

						// A page-1 reply replaces whatever the list holds, while later pages are
						// appended after the items already shown.
						if (index == 1) {
							list_item.clear();
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A missing or non-integer code throws JSONException, which lands in
							// the catch block below and steps the page back.
							int searchCode = jsonObject.getInt("code");

							if (searchCode == 0){
								passJSONState(response);
							} else {
								SearchShopActivity.this.index = index - 1;// the page is asked again at the next pull-up
								Toast.makeText(SearchShopActivity.this,
										"没有搜到您想要的内容哦", Toast.LENGTH_SHORT)
										.show();
							}

							// Notifying in both branches means a page-1 reply with a failure code
							// still shows the emptied list.
							adapter.notifyDataSetChanged();
							listView_search.onRefreshComplete();

						} catch (JSONException e) {
							e.printStackTrace();
							SearchShopActivity.this.index = index - 1;
							listView_search.onRefreshComplete();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The page is stepped back only for the current query; a reply for an
						// older query must not touch the counter that the newer search reset to 1.
						if (search == content) {
							SearchShopActivity.this.index = index - 1;// the page is asked again at the next pull-up
						}
						listView_search.onRefreshComplete();
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("search", search);

				// Ten shops per page; with index 3 the server is asked for pageIndex "3", that is,
				// shops 21 to 30.
				params.put("pageSize", "10");
				params.put("pageIndex", index + "");
				return params;
			}

		};
		// Timeout of 1500 ms with no retries and no backoff: one slow reply ends in
		// onErrorResponse, which stops the refresh indicator and steps the page back, and the list is
		// left as it was.
		warningRequest.setRetryPolicy((new DefaultRetryPolicy(1500, 0, 0)));
		JxApplication.mRequestQueue.add(warningRequest);
	}

	/**
	 * 解析请求返回的集合的数据
	 * 
	 * @param jsonString
	 */
	private void passJSONState(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// isNull is true both for a missing "list" key and for a JSON null, and in either case
			// nothing is added.
			if (!jsonObject.isNull("list")) {
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					ShopList_Item sItem = new ShopList_Item();
					JSONObject itemJsonObject = jsonArray.getJSONObject(i);
					// 商铺名称
					String shopName = itemJsonObject.optString("shopName");
					// 商铺地址
					String shopAddress = itemJsonObject.optString("shopAddress");
					// 商铺布防状态
					String defenceState = itemJsonObject.optString("defenceState");
					// 商铺联网状态
					String onLineState = itemJsonObject.optString("onLineState");
					// 商铺的id
					String shopId = itemJsonObject.optString("shopId");
					// 主机id
					String hostId = itemJsonObject.optString("hostId");
					// 商铺唯一编号
					String shopNo = itemJsonObject.optString("shopNo");
					// 纬度
					double latitude = itemJsonObject.optDouble("latitude");
					// 经度
					double longitude = itemJsonObject.optDouble("longitude");
					sItem.setLatitude(latitude);
					sItem.setLongitude(longitude);

					// optString gives "" for a missing key and "null" for a JSON null; both cases
					// become a single space.
					if (!"null".equals(shopNo) && !"".equals(shopNo)) {

						sItem.setShopNo(shopNo);
					} else {
						sItem.setShopNo(" ");
					}
					// 显示主机id的

					if (!"null".equals(hostId) && !"".equals(hostId)) {

						sItem.setHostId(hostId);
					} else {
						sItem.setHostId(" ");
					}
					// 商铺id
					if (!"null".equals(shopId) && !"".equals(shopId)) {

						sItem.setShopId(Long.parseLong(shopId));
					}
					// Only the literal text "null" becomes a space; a missing name stays "".
					if ("null".equals(shopName) && !"".equals(shopName)) {
						sItem.setShopName(" ");
					} else {
						sItem.setShopName(shopName);
					}
					// 商铺地址
					if ("null".equals(shopAddress) && !"".equals(shopAddress)) {
						sItem.setAddress("");
					} else {
						sItem.setAddress(shopAddress);
					}
					// 商铺设防状态和网络状态
					if ("null".equals(onLineState) || "".equals(onLineState)) {
						sItem.setOnline(3);
					} else {
						sItem.setOnline(Integer.parseInt(onLineState));
					}
					if ("null".equals(defenceState) || "".equals(defenceState)) {
						sItem.setOnstate(3);
					} else {
						sItem.setOnstate(Integer.parseInt(defenceState));
					}
					// Items are appended in the order the server returned them.
					list_item.add(sItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
