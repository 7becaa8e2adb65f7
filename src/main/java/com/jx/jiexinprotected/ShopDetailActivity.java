/*
 * Shows one shop's detail screen, filling name, number, address, defence state and online state
 * from Intent extras, then loading the rest through two POST requests sent from onCreate. One
 * request returns the shop boss, the responsible people and a video flag; the other returns the
 * defence zone image URL, which a third request exchanges for a download URL. The people collected
 * in list_leader feed a bottom popup grid whose items open a call dialog. Other tiles open the
 * zone image popup, the video screen or the navigation screen, and a confirm dialog uploads the
 * current patrol coordinates as the shop's position. Network callbacks write pic_path, haveVideo
 * and list_leader, and the click handlers read them later.
 */
package com.jx.jiexinprotected;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.jx.adapter.LeaderAdapter;
import com.jx.bean.Leader;
import com.jx.custmer.TouchImageView;
import com.jx.fragment.Fragment_patrol;
import com.jx.jxapplication.JxApplication;
import com.jx.tool.AppVersion;
import com.jx.tool.BuCheFanDialog;
import com.jx.tool.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailActivity extends JXBaseActivity {

	private LinearLayout lin_shopdetail_fanqu,lin_shopdetail_nagit,lin_shopdetail_tell,lin_shopdetail_video;
	/**
	 * Read from the "shopId" extra with a default of 0; only the zone image request uses this
	 * field, while the other requests read the extra again.
	 */
	private long shopId;// 店铺id
	/**
	 * imageView_upGps is a TextView; initViews makes it visible only when
	 * JxApplication.hasLocation is true.
	 */
	private TextView textView_shop_detail_bossPhone, textView_shop_detail_bossName,imageView_upGps;//老板电话和姓名
	private View popupView;//弹出窗口布局
	private LayoutInflater inflater;
	private PopupWindow pop;//弹出电话窗口
	private GridView listView_popupwind;
	private LeaderAdapter mLeaderAdapter;
	private List<Leader> list_leader;
	/**
	 * Taken from "onState": 1 shows the armed text, 0 the disarmed text, and any other value the
	 * unknown text.
	 */
	private int m_defence;
	private TextView textView_shop_detail_defence,textView_shop_detail_online;
	/**
	 * Taken from "onLineState": 0 means online, 1 offline, and any other value unknown.
	 */
	private int m_sdate;
	private Intent m_intent;
	/**
	 * Both default to 0 when the extras are missing; a successful upload replaces them with the
	 * patrol coordinates, and navigation passes whatever values they hold at click time.
	 */
	private double user_lai, user_long;
	private TextView textView_shop_detail_address;//地址
	/**
	 * Null until the zone image response arrives, empty when there is no image or the request
	 * failed, otherwise the image URL, which pic_token may later replace with a download URL.
	 */
	private String pic_path;//图片的路径
	private BuCheFanDialog m_chefanDialog;//立即撤防或防区图的对话框
	private TextView textView_warningdetail_handletype;
	private TextView textView_pop_empty;//没有巡逻员要显示的TextView
	private TextView shopNme;//店铺名称
	/**
	 * passJson sets this with optInt, which yields 0 when the key is absent; the video tile treats
	 * both 0 and -1 as no video.
	 */
	private int haveVideo=-1;//默认是-1   然后0是没有视频   1是有视频

	private ImageView shopdetail_video;
	private TextView textView_shopDetail_video;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppVersion.window_touming(ShopDetailActivity.this);
		setContentView(R.layout.activity_shop_detail);
		JxApplication.addActivity(ShopDetailActivity.this);
		// Must run before getDate, because passJson appends to the list_leader created here, and
		// before the contact tile is clicked, because that handler uses popupView and pop.
		initPopup();
		initViews();
		// Runs after initViews, because getParams reads m_intent and passJson writes into views
		// that initViews looks up.
		getDate();
	}

	/**
	 * Builds the contact popup once; the adapter is handed the same list_leader instance that
	 * passJson appends to later.
	 */
	private void initPopup() {
		list_leader = new ArrayList<Leader>();
		inflater = LayoutInflater.from(this);
		popupView = inflater.inflate(R.layout.warningdetail_call, null);

		// Full width, 800 pixels tall and focusable.
		pop = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, 800, true);
		pop.setAnimationStyle(R.style.popwin_anim_style);
		listView_popupwind = (GridView) popupView.findViewById(R.id.listView_popupwind);

		mLeaderAdapter = new LeaderAdapter(list_leader, ShopDetailActivity.this);
		listView_popupwind.setAdapter(mLeaderAdapter);
		textView_pop_empty = (TextView) popupView.findViewById(R.id.textView_pop_empty);
		pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		pop.setOutsideTouchable(false);

		listView_popupwind.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes list_leader directly, so the grid order matches the list
				// order: the boss first when present, then the "list" entries.
				final String telephone = list_leader.get(position).getLeaderPhone();
				final String personName = list_leader.get(position).getLeaderName();
				final Dialog dialog = new Dialog(ShopDetailActivity.this,
						R.style.Theme_AudioDialog_xunluo);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view_gps = inflater.inflate(R.layout.shopdetail_call, null);
				Button button = (Button) view_gps.findViewById(R.id.angry_btn_call);
				TextView textView_Name = (TextView) view_gps.findViewById(R.id.textView_shopdetail_callName);
				TextView textView_phone = (TextView) view_gps.findViewById(R.id.textView_shopdetail_callPhone);
				textView_Name.setText(personName);
				textView_phone.setText(telephone);
				button.setText("拨打");
				dialog.setContentView(view_gps);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call straight away instead of opening the dialer
						// with the number.
						Uri uri = Uri.parse("tel:" + telephone);
						Intent it = new Intent();
						it.setAction(Intent.ACTION_CALL);
						it.setData(uri);
						startActivity(it);
					}
				});
				dialog.show();
			}
		});
	}
    //防区图
	private void initPopup_fangqutu(View views) {
		final View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_fanqutu, null);
		final PopupWindow pop = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				true);
		pop.setAnimationStyle(R.style.popwin_anim_style);
		pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		TouchImageView img = (TouchImageView) popupView.findViewById(R.id.imageView_fangqutu);//显示图片
		final ProgressBar pro = (ProgressBar) popupView.findViewById(R.id.progressBar_fangqutu);
		//点击对话框  消失
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pop.dismiss();
			};
		});

		// Loads whichever pic_path is stored at click time; DiskCacheStrategy.SOURCE keeps the
		// original downloaded data on disk rather than resized copies.
		Glide.with(ShopDetailActivity.this).load(pic_path)
		.animate(R.anim.item_alpha_in)
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)//缓存SOURCE类型的图片
		.into(new GlideDrawableImageViewTarget(img) {
			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
				// The super call is what places the drawable into the image view; only after that
				// is the spinner hidden.
				super.onResourceReady(resource, animation);
				pro.setVisibility(View.GONE);
			}
		});

		pop.setOutsideTouchable(false);
		pop.showAtLocation(views, Gravity.CENTER, 0, 0);
	}
    //初始化数据
	private void initViews() {
		shopdetail_video=(ImageView)findViewById(R.id.shopdetail_video);
		textView_shopDetail_video = (TextView)findViewById(R.id.textView_shopDetail_video);
		lin_shopdetail_video=(LinearLayout)findViewById(R.id.lin_shopdetail_video);
		lin_shopdetail_tell=(LinearLayout)findViewById(R.id.lin_shopdetail_tell);
		lin_shopdetail_nagit=(LinearLayout)findViewById(R.id.lin_shopdetail_nagit);
		lin_shopdetail_fanqu=(LinearLayout)findViewById(R.id.lin_shopdetail_fanqu);
		textView_shop_detail_bossName = (TextView) findViewById(R.id.textView_shop_detail_bossName);
		textView_shop_detail_bossPhone = (TextView) findViewById(R.id.textView_shop_detail_bossPhone);
		imageView_upGps=(TextView)findViewById(R.id.imageView_upGps);
		if (JxApplication.hasLocation) {
			imageView_upGps.setVisibility(View.VISIBLE);
		}
		m_intent = getIntent();
		user_lai = m_intent.getDoubleExtra("latitude", 0);
		user_long = m_intent.getDoubleExtra("longitude", 0);
		shopId = m_intent.getLongExtra("shopId", 0);
		textView_shop_detail_address = (TextView) findViewById(R.id.textView_shop_detail_address);
		textView_shop_detail_address.setText(m_intent.getStringExtra("shopAddress"));
		m_defence = m_intent.getIntExtra("onState", 0);
		textView_warningdetail_handletype = (TextView)findViewById(R.id.textView_warningdetail_handletype);
		// Shows the shop number in parentheses; a missing extra is concatenated as the text
		// "null".
		textView_warningdetail_handletype.setText("("+m_intent.getStringExtra("shopNo")+")");
		textView_shop_detail_defence = (TextView) findViewById(R.id.textView_shop_detail_defence);
		if (m_defence == 1) {
			textView_shop_detail_defence.setText("布防");
		} else if (m_defence == 0) {
			textView_shop_detail_defence.setText("撤防");
		} else {
			textView_shop_detail_defence.setText("未知");
		}
		//获取在线状态
		textView_shop_detail_online = (TextView)findViewById(R.id.textView_shop_detail_online);
		m_sdate = m_intent.getIntExtra("onLineState", 0);
		if (m_sdate == 1) {
			//sdate=1离线
			textView_shop_detail_online.setText("离线");
		}else if (m_sdate == 0) {
			//sdate=0在线
			textView_shop_detail_online.setText("在线");
		}else{
			textView_shop_detail_online.setText("未知");
		}
        //店铺名
		shopNme=(TextView)findViewById(R.id.textView_shopdetail_shopname);
		shopNme.setText(m_intent.getStringExtra("shopName"));
	   //点击防区图
		lin_shopdetail_fanqu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Null means the zone image response has not arrived yet and empty means the shop
				// has no image; both cases only show a toast.
				if (pic_path != null && !"".equals(pic_path)) {
					initPopup_fangqutu(view);
				} else {
					Toast.makeText(ShopDetailActivity.this, "该店铺暂未添加防区图", Toast.LENGTH_SHORT).show();
				}
			}
		});
		lin_shopdetail_video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The default -1 also covers clicks made before the detail response arrives.
				if(haveVideo==0||haveVideo==-1){
					Toast.makeText(ShopDetailActivity.this, "该店铺暂未添加视频设备", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					intent.setClass(ShopDetailActivity.this, VideoActivity.class);
					intent.putExtra("shopId", m_intent.getLongExtra("shopId", 0));
					startActivity(intent);
				}
				
			}
		});
		//联系方式
		lin_shopdetail_tell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The cancel listener is attached again on every click, always to the shared
				// popupView.
				ImageView popupwindow_call_cancel = (ImageView) popupView.findViewById(R.id.popupwindow_call_cancel);
				popupwindow_call_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
				// An empty list shows a toast, an open popup is closed, and otherwise it opens at
				// the bottom, so repeated clicks toggle it.
				if (list_leader.size() == 0) {
					Toast.makeText(ShopDetailActivity.this, "没有联系人哦", Toast.LENGTH_SHORT).show();
				} else if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		//导航
		lin_shopdetail_nagit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes the stored coordinates, so an upload done earlier on this screen changes
				// the destination.
				Intent x_intent = new Intent();
				x_intent.setClass(ShopDetailActivity.this, BaseActivity.class);
				x_intent.putExtra("shopName", m_intent.getStringExtra("shopName"));
				x_intent.putExtra("shopAddress", m_intent.getStringExtra("shopAddress"));
				x_intent.putExtra("longitude", user_long);
				x_intent.putExtra("latitude", user_lai);
				startActivity(x_intent);
			}
		});
	}
    //具体按钮
	public void click(View view) {
		// Only the back view and the upload view are handled; other ids fall through without doing
		// anything.
		switch (view.getId()) {
		case R.id.imageView_shopdetail_back:
			finish();
			break;
		// The upload runs only from the dialog's button, which closes the dialog first and then
		// calls up_Gps.
		case R.id.imageView_upGps:
			final Dialog dialog = new Dialog(this,
					R.style.Theme_AudioDialog_xunluo);
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view_gps = inflater.inflate(R.layout.gps_dialog, null);
			Button buttonn = (Button) view_gps.findViewById(R.id.angry_btn_oppen_gps);
			TextView textView = (TextView) view_gps.findViewById(R.id.textView_oppen_gps);
			textView.setText("该功能是上传店铺位置,请到店再上传");
			buttonn.setText("确定上传");
			dialog.setContentView(view_gps);
			buttonn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					up_Gps();
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}
	/**
	 * 上传GPS坐标
	 */
	private void up_Gps() {
		StringRequest request_defence = new StringRequest(Method.POST,
				"https://server.example/company/shopManage/modifyShop.do", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("------>", "上传gps坐标的操作" + response);
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					// getInt throws when "code" is missing; that exception is only printed, so the
					// user sees no toast.
					int code = obj.getInt("code");
					if (code == 0) {// 上传成功
						Toast.makeText(ShopDetailActivity.this, "上传GPS坐标成功", Toast.LENGTH_SHORT).show();
						user_lai = Fragment_patrol.m_latitude;
						user_long = Fragment_patrol.m_longitude;
					} else {
						Toast.makeText(ShopDetailActivity.this, "上传GPS坐标失败,请重新上传", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ShopDetailActivity.this, "上传GPS坐标失败,请重新上传", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map_defence = new HashMap<String, String>();
				// Values become strings by concatenation; for example, shopId 12 is sent as "12"
				// and a latitude of 30.5 as "30.5".
				map_defence.put("shopId", m_intent.getLongExtra("shopId", 0) + "");
				map_defence.put("longitude", Fragment_patrol.m_longitude + "");
				map_defence.put("latitude", Fragment_patrol.m_latitude + "");
				return map_defence;
			}
		};
		JxApplication.mRequestQueue.add(request_defence);
	}
	/**
	 * 获取责任人的数据
	 */
	private void getDate() {
		// Both requests are queued together and their responses can arrive in either order; each
		// callback writes separate state.
		StringRequest sRequest = new StringRequest(Method.POST,
				"https://server.example/customer/deviceManage/queryShopDetails.do", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("------>", "店铺详情获取负责人的结果" + response);
				// The response is handed over whole, and passJson checks "code" itself.
				passJson(response);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ShopDetailActivity.this, "获取店铺详情失败", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("shopId", m_intent.getLongExtra("shopId", 0) + "");
				return map;
			}
		};
		//防区图
		StringRequest fanquRequest = new StringRequest(Method.POST,"https://server.example"+URLs.fanqu, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("------>", "防区图"+response);
				JSONObject obj;
				try {
					obj=new JSONObject(response);
					int code=obj.getInt("code");
					if(code==0){
						// isNull is true both when the key is absent and when it holds JSON null.
						if(obj.isNull("protectedImage")){
							pic_path="";
						}else {
							JSONObject obj1=obj.getJSONObject("protectedImage");
							pic_path=obj1.getString("imageUrl");
							// Until this second request answers, pic_path holds the raw imageUrl.
							pic_token(pic_path);
						}
					}else{
						pic_path="";
					}
				} catch (Exception e) {
					// Any exception, including malformed JSON or a missing key, clears pic_path
					// without a toast.
					pic_path="";
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ShopDetailActivity.this, "获取防区图失败", Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("shopId", shopId+"");
				return map;
			}
		};
		JxApplication.mRequestQueue.add(sRequest);
		JxApplication.mRequestQueue.add(fanquRequest);
	}
	//解析json
	private void passJson(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int x_code = obj.getInt("code");
			if (x_code == 0) {
				haveVideo=obj.optInt("haveVideo");
				// Any non-zero value, not just 1, switches the video icon and text colour to the
				// available look.
				if(haveVideo!=0){
					shopdetail_video.setImageResource(R.mipmap.videocheck);
					textView_shopDetail_video.setTextColor(Color.parseColor("#323232"));
				}
				if (!obj.isNull("boss")) {
					Leader x_leader = new Leader();
					JSONObject obj_boss = obj.optJSONObject("boss");
					String nickName = obj_boss.optString("nickName");
					String phone = obj_boss.optString("phone");
					// optString returns the text "null" for a JSON null, so that text is turned
					// into an empty string.
					if ("null".equals(nickName)) {
						nickName = "";
					}
					if ("null".equals(phone)) {
						phone = "";
					}
					textView_shop_detail_bossName.setText(nickName);
					textView_shop_detail_bossPhone.setText(phone);
					x_leader.setLeaderName(nickName);
					x_leader.setLeaderPhone(phone);
					list_leader.add(x_leader);
				}
				if (!obj.isNull("list")) {
					JSONArray array = obj.getJSONArray("list");
					// Each entry's name falls back from "name" to "nickName" to an empty string;
					// for example, {"name":null,"nickName":"A"} gives "A".
					for (int i = 0; i < array.length(); i++) {
						Leader x_leader=new Leader();
						JSONObject obj1 = array.getJSONObject(i);
						String x_name=obj1.optString("name");
						if("null".equals(x_name)){
							 String x_nickName=obj1.optString("nickName");
							if("null".equals(x_nickName)){
								x_leader.setLeaderName("");
							}else{
								x_leader.setLeaderName(x_nickName);
							}
						}else{
							x_leader.setLeaderName(x_name);
						}
						String x_phone = obj1.optString("phone");
						if ("null".equals(x_phone)) {
							x_phone = "";
						}
						x_leader.setLeaderPhone(x_phone);
						list_leader.add(x_leader);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//返回token
	private void pic_token(final String url) {
		StringRequest request = new StringRequest(Method.POST,
				"https://server.example/web/cloudManage/getQiniuUrl.do",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj1 = new JSONObject(response);
							String path=obj1.optString("downloadUrl");
							if("null".equals(path)||"".equals(path)){
								return;
							}
							Log.i("------>", "获取token后的图片地址" + response);
							// Overwrites the value the zone image response stored, so later clicks
							// load the download URL.
							pic_path = path;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("url", url);
				return map;
			}
		};
		JxApplication.mRequestQueue.add(request);
	}
}
