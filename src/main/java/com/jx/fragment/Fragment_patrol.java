/*
 * Shows the shops to patrol on an AMap map, tracks the device through the AMap location client,
 * and records a shop as visited when a fix comes within its area's effective distance. initDa
 * fetches all shops over Volley, passJson fills m_list and the patrolled and added-patrol lists,
 * and mHandler redraws every marker from m_list, keeping markersList as the link from shop number
 * to Marker. Each successful fix uploads a path point, may reload shops at an area's scheduled
 * times, and once 100 fixes have been counted posts the visit records held in the static
 * JxApplication JSON buffers. EventBus events (Info, ShopNoAndShopId) and the add-patrol reply
 * change counts and marker icons through markersList.
 */
package com.jx.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.APSService;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jx.adapter.JieXinINfoWindowAdapter;
import com.jx.bean.AddAlarmGps;
import com.jx.bean.Info;
import com.jx.bean.PatrolArea;
import com.jx.bean.ShopNoAndShopId;
import com.jx.jiexinprotected.AddPatrolShopActivity;
import com.jx.jiexinprotected.R;
import com.jx.jxapplication.JxApplication;
import com.jx.jxapplication.JxApplication.UpGpsListener;
import com.jx.tool.DateUtil;
import com.jx.tool.URLs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own location source for the map: the map calls activate and deactivate, and
 * onLocationChanged both forwards each fix to the map and drives patrol detection.
 */
public class Fragment_patrol extends Fragment implements AMapLocationListener,
		LocationSource , OnMarkerClickListener{
	private MapView m_mapView;
	private AMap m_amap;
	private LatLng marker_myPosition;
	private ImageView imageview_patrol_myposition;
	private TextView m_patrol_patrol;
	private TextView m_patrol_unpatrol;
	private LinearLayout linear_addpatrol;
	private LinearLayout linear_weixun;
	private UiSettings uiSetting;
	// 保存当前的经纬度
	public static double m_latitude=0.0;
	public static double m_longitude=0.0;
	private double upgps_current_logitude = 0.0;
	private double upgps_current_latitude = 0.0;

	/* -----------------以下是定位资源---------------- */
	private OnLocationChangedListener m_mListener;
	private AMapLocationClient m_locationClient;
	private AMapLocationClientOption m_LocationOption;
	/**
	 * Every shop from the last queryAllGps reply, rebuilt by passJson; markers are drawn from it
	 * and visit detection loops over it.
	 */
	private ArrayList<Info> m_list = new ArrayList<Info>();
	/**
	 * Server totals from passJson, floored at 0 before they are shown.
	 */
	private int patrol_count = 0;// 已经巡铺
	private int unpatrol_count = 0;// 未巡铺
	/**
	 * Successful fixes since the last upload that got code 0; update_patrol only uploads once this
	 * reaches 100.
	 */
	private int timeCount = 0;
	private int addPatrol_cont = 0;
	/**
	 * passJson and type-1 Info events append to this list without clearing it first, unlike
	 * addPatrol_list_two, which passJson and passJson_AddPatrol clear and refill.
	 */
	private List<Info> addPatrol_list = new ArrayList<Info>();
	private List<Info> addPatrol_list_two = new ArrayList<Info>();
	/**
	 * Shops counted as patrolled; its size is the patrolled label, and m_list size minus it is the
	 * unpatrolled label.
	 */
	private List<Info> patrolList = new ArrayList<Info>();
	/**
	 * Shops already reached, including those in photo areas that are not counted yet; a shop in
	 * this list is never recorded a second time.
	 */
	private List<Info> patrolList_isPhoto = new ArrayList<Info>();
	private SharedPreferences share;
	private SharedPreferences shared_patrol;
	private int distence_Gpspatrol;
	private ImageView button_patrol_refresh;
	/**
	 * The last fix whose latitude differed from the one before; visit detection measures movement
	 * from here, and (0, 0) stands before the first fix.
	 */
	private double current_Latitude = 0.0;
	private double current_Longitude = 0.0;
	
	/**
	 * Reset to 0 by onMarkerClick whenever a marker of a different shop is clicked.
	 */
	public static int pictureCount=0;
	/**
	 * Shop number to drawn marker, filled by drawMaker; every later icon change finds its marker
	 * here, and a redraw overwrites entries under the same key.
	 */
	private Map<String,Marker> markersList=new HashMap<String,Marker>();
	/**
	 * Only the markers drawn for shops whose isAdd is 1.
	 */
	private Map<String,Marker> markersList_Add=new HashMap<String,Marker>();
	private TextView patrol_addpatrol;
	/**
	 * Added-patrol count shown in patrol_addpatrol; each place that lowers it floors it at 0.
	 */
	private int addCount;
	private SharedPreferences shared;

	/**
	 * Loaded from the PictureShop preferences in onCreate, or null when nothing is stored there
	 * yet.
	 */
	private Set<String> photoShop;
	
	/**
	 * Shop id of the last clicked marker, compared on each click to decide whether pictureCount
	 * restarts.
	 */
	private int shopId_picture;

	/**
	 * Parallel lists: for each added-patrol shop that has an endTime, its shop number and the
	 * first five characters of the formatted end time, appended on every passJson run.
	 */
	List<String> list_shopNo=new ArrayList<String>();
	List<String> list_endTime=new ArrayList<String>();
	/**
	 * Shop number of the last clicked marker; the add-patrol click reopens its info window, and
	 * before any click the lookup finds no marker.
	 */
	private String shopNober;
	
	/**
	 * The time is split on ':' and both the hour and the minute must pass their bounds, so 09:45
	 * qualifies but 10:15 does not because 15 is not above 30. When it qualifies and isUpdate is
	 * still false, an empty photoShop set is stored and isUpdate is set; this method never clears
	 * isUpdate again, so the reset happens once.
	 */
	private void updatePictrueShop(){
		String[] times=DateUtil.getCurrentTime().split(":");
	    boolean istrue=false;
		if(Integer.valueOf(times[0])>8&&Integer.valueOf(times[1])>30){
			istrue=true;
		}
		
		if(istrue){
			boolean isUpdate=shared.getBoolean("isUpdate", false);
			if(!isUpdate){
				photoShop=new HashSet<String>();
				shared.edit().putStringSet("photoShop", photoShop).commit();
				shared.edit().putBoolean("isUpdate", true).commit();
			}
		}
	}
	
	/**
	 * share and shared both open the PictureShop file and shared_patrol opens Login; they are read
	 * before updatePictrueShop, which needs shared. A patrolGps value below 50, including a
	 * missing one, becomes 50.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share=getActivity().getSharedPreferences("PictureShop", Activity.MODE_PRIVATE);
		shared_patrol=getActivity().getSharedPreferences("Login", Activity.MODE_PRIVATE);
		distence_Gpspatrol=shared_patrol.getInt("patrolGps", 0);
		shared = getActivity().getSharedPreferences("PictureShop",Activity.MODE_PRIVATE);
		photoShop = shared.getStringSet("photoShop",null); 
		if(distence_Gpspatrol<50){
			distence_Gpspatrol=50;
		}
		updatePictrueShop();
	}

	/**
	 * Registration is checked first because the view can be created again while the fragment lives
	 * on; onDestroy unregisters. initViews runs before initDa because the reply handler uses the
	 * map and the count labels.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.patrol_fragment, container, false);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		initViews(view, savedInstanceState);
		initDa(false);
		return view;
	}

	/**
	 * Starts fresh static upload buffers for each new view, so points not yet uploaded are
	 * dropped; jsonArray_pictrue is left as it is. The MapView must receive onCreate with the
	 * saved state before getMap is used.
	 */
	private void initViews(View view, Bundle savedInstanceState) {
		JxApplication.obj_point=new JSONObject();
		JxApplication.jsonArray=new JSONArray();
		button_patrol_refresh = (ImageView) view.findViewById(R.id.button_patrol_refresh);
		m_patrol_patrol = (TextView) view.findViewById(R.id.patrol_patrol);
		patrol_addpatrol = (TextView) view.findViewById(R.id.patrol_addpatrol);
		imageview_patrol_myposition = (ImageView) view.findViewById(R.id.imageview_patrol_myposition);
		m_patrol_unpatrol = (TextView) view.findViewById(R.id.patrol_unpatrol);
		m_mapView = (MapView) view.findViewById(R.id.amap_patrol_maps);
		m_mapView.onCreate(savedInstanceState);
		m_amap = m_mapView.getMap();
		m_amap.setInfoWindowAdapter(new JieXinINfoWindowAdapter(getActivity()));		
		uiSetting = m_amap.getUiSettings();// 实例化UiSettings类
		uiSetting.setCompassEnabled(true);// 显示指南针
		m_amap.setMapType(AMap.MAP_TYPE_NORMAL);
		setUpMap();
		linear_addpatrol = (LinearLayout) view.findViewById(R.id.linear_addpatrol);
		// Reloads the added-patrol list from the server, opens the add screen, and reopens the
		// info window of the last clicked shop if its marker exists.
		linear_addpatrol.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initDa_addPatrol();
				Intent intent = new Intent(getActivity(),AddPatrolShopActivity.class);
				startActivity(intent);
				Marker marker=markersList.get(shopNober);
				if(marker!=null){
					marker.showInfoWindow();
				}
			}
		});
		linear_weixun = (LinearLayout) view.findViewById(R.id.linear_weixun);
		linear_weixun.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
		// Centres on the last fix at zoom 18 and hands the current option back to the client when
		// one exists.
		imageview_patrol_myposition.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				marker_myPosition = new LatLng(m_latitude, m_longitude);
				m_amap.moveCamera(CameraUpdateFactory
						.changeLatLng(marker_myPosition));
				m_amap.moveCamera(CameraUpdateFactory
						.zoomTo(18));
				if (null != m_locationClient) {
					m_locationClient.setLocationOption(m_LocationOption);
				}
			}
		});

		button_patrol_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.gaode_point));
		myLocationStyle.strokeColor(Color.BLUE);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(1f);
		m_amap.setOnMarkerClickListener(this);
		m_amap.setMyLocationStyle(myLocationStyle);
		m_amap.moveCamera(CameraUpdateFactory.zoomTo(15));
		m_amap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式，有定位、跟随或地图根据面向方向旋转几种
		// Making this fragment the location source means setMyLocationEnabled(true) on the next
		// line makes the map call activate.
		m_amap.setLocationSource(this);
		m_amap.setMyLocationEnabled(true);
	}

	/**
	 * Pairs with m_mapView.onCreate(savedInstanceState) in initViews so the map can restore its
	 * state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		m_mapView.onSaveInstanceState(outState);
	}

	/**
	 * The client is built only once; deactivate nulls it, so the next activate builds a new one.
	 * High accuracy at a 6000 ms interval means about one fix every 6 seconds, so 100 fixes take
	 * about 10 minutes (100 × 6000 ms = 600000 ms).
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		m_mListener = listener;
		Log.i("------", "地图被激活了");
		if (m_locationClient == null) {
			m_locationClient = new AMapLocationClient(getActivity()
					.getApplicationContext());
			m_LocationOption = new AMapLocationClientOption();
			m_locationClient.setLocationListener(this);
			m_LocationOption
					.setLocationMode(AMapLocationMode.Hight_Accuracy);
			m_LocationOption.setInterval(6000);
			m_locationClient.setLocationOption(m_LocationOption);
			m_amap.setMyLocationEnabled(true);
			m_locationClient.startLocation();
		}
		
	}

	/**
	 * Stops and destroys the client and drops it, which is also how onDestroy ends location
	 * updates.
	 */
	@Override
	public void deactivate() {
		Log.i("------>", "高德地图定位被停止了");
		m_mListener = null;
		if (m_locationClient != null) {
			m_locationClient.stopLocation();
			m_locationClient.onDestroy();
		}
		m_locationClient = null;
	}

	/**
	 * With fewer than 100 fixes, or an empty visit buffer, nothing is sent and timeCount keeps
	 * growing, so every later fix tries again. The envelope carries data, out 0, details and
	 * companyId. Until a reply with code 0 arrives, every further fix with timeCount at 100 or
	 * more queues another request.
	 */
	private void update_patrol(){
		if(timeCount>=100){
			if(JxApplication.jsonArray.length()>0){
				 try {
					JxApplication.obj_point.put("data", JxApplication.jsonArray);
					JxApplication.obj_point.put("out", 0);
					JxApplication.obj_point.put("details", JxApplication.jsonArray_pictrue);
					JxApplication.obj_point.put("companyId", JxApplication.companyId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			// The visit and picture entries the body held when Volley built it.
			final List<Object> sent = new ArrayList<Object>();
			StringRequest request=new StringRequest(Method.POST, "https://patrol.example"+URLs.upGpsPoint, new Listener<String>(){
				@Override
				public void onResponse(String response) {
					 try {
						JSONObject obj = new JSONObject(response);
						int code=obj.optInt("code");
						if(code==0){
							// Only a reply with code 0 clears the counter and replaces the shared
							// point, picture and envelope buffers with new ones. They keep the
							// entries recorded after the body was built, for the next upload.
							timeCount = 0;
							JSONArray points = JxApplication.jsonArray, pictures = JxApplication.jsonArray_pictrue;
							JxApplication.jsonArray=null;
							JxApplication.jsonArray=new JSONArray();
							JxApplication.jsonArray_pictrue=null;
							JxApplication.jsonArray_pictrue=new JSONArray();
							for (int i = 0; i < points.length(); i++) {
								if (!sent.contains(points.opt(i))) {
									JxApplication.jsonArray.put(points.opt(i));
								}
							}
							for (int i = 0; pictures != null && i < pictures.length(); i++) {
								if (!sent.contains(pictures.opt(i))) {
									JxApplication.jsonArray_pictrue.put(pictures.opt(i));
								}
							}
							JxApplication.obj_point=null;
							JxApplication.obj_point=new JSONObject();
							return;
						}
					} catch (Exception e) {
						
					}
				}
				
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {	
				}
			}){
				// Volley calls this when it builds the body, not when the request is queued, so
				// the body is obj_point as it stands at that moment.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String,String> map=new HashMap<String,String>();
					map.put("params", JxApplication.obj_point.toString());
					// Each visit and picture entry written into this body goes into sent, which is
					// how the success handler tells sent entries from newer ones.
					for (String key : new String[] {"data", "details"}) {
						JSONArray entries = JxApplication.obj_point.optJSONArray(key);
						for (int i = 0; entries != null && i < entries.length(); i++) {
							sent.add(entries.opt(i));
						}
					}
					Log.i("------","十分钟上传记录"+JxApplication.obj_point.toString());
					return map;
				}
			};
			JxApplication.mRequestQueue.add(request);
		  }
		}		
	}
	
	/**
	 * Order per successful fix: flags and address, the scheduled reload check, the batch upload
	 * check, forwarding to the map, storing the new position, counting the fix, uploading a path
	 * point, then visit detection.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				JxApplication.hasLocation = true;

				// Stored in a static field so other classes can read the latest address.
				address = amapLocation.getAddress();

				// Runs on every fix; isRefresh accepts a 6-second window that matches the fix
				// interval.
				fresByTime(JxApplication.restTime_list);
				// 定位累计满100次后上传巡铺记录
				update_patrol();
				
				m_mListener.onLocationChanged(amapLocation);
				m_latitude = amapLocation.getLatitude();
				m_longitude = amapLocation.getLongitude();
				timeCount++;
				LatLng la_1=new LatLng(m_latitude,m_longitude);
				// The previous stored position; on the first fix it is (0, 0), so the measured
				// distance is very large.
				LatLng la_3=new LatLng(current_Latitude,current_Longitude);
				double distence_patrol=AMapUtils.calculateLineDistance(la_1, la_3);
				// Before any position is stored, a patrolUploadTime of 5 or more sends distance
				// 0.0; otherwise the distance from the stored position, or from (0, 0) on the
				// first fix, is sent.
				if(current_Latitude==0.0&&JxApplication.patrolUploadTime>=5){
					upPotrolPoint(m_latitude,m_longitude,"https://patrol.example/guard/patrol/createPatrolPath.do","0.0");
				}else{
					upPotrolPoint(m_latitude,m_longitude,"https://patrol.example/guard/patrol/createPatrolPath.do",distence_patrol+"");
				}
				// Detection runs only when the latitude changed and the move was at least 1.5 m; a
				// fix that changes only the longitude updates neither the stored position nor any
				// visit.
				if(m_latitude != current_Latitude){
					current_Latitude=m_latitude;
					current_Longitude=m_longitude;
					if(distence_patrol>=1.5){
						if (m_list != null) {
							LatLng la_2=null;
							int m_list_size = m_list.size();
							double distence =0;
							for (int i = 0; i < m_list_size; i++) {
								la_2=new LatLng(m_list.get(i).getLatitude(),m_list.get(i).getLongitude());
								distence=AMapUtils.calculateLineDistance(la_1, la_2);
								int patrolAearId=m_list.get(i).getPatrolAreaId();
								// The effective distance comes from the shop's patrol area; 0 or
								// less falls back to 50 m, so 0 gives 50 m and 30 gives 30 m.
								int distenceAear_1=JxApplication.patrolAreaMap.get(patrolAearId+"").getEffectiveDistance();
								
								int distenceAear=0;
								
								if(distenceAear_1>0){
									distenceAear=distenceAear_1;
								}else{
									distenceAear=50;
								}
								// A shop in range goes into patrolList_isPhoto even in a photo
								// area, so it is not checked again; only shops outside photo areas
								// are counted, recorded and re-iconed here.
								if (distence<distenceAear&&!isPatrol(m_list.get(i).getShopNo(),patrolList_isPhoto)) {
									patrolList_isPhoto.add(m_list.get(i));
									if (!isPhotograph(m_list,i)) {
										patrolList.add(m_list.get(i));
										// One record of shop id and visit time is queued in the
										// static buffer for the next batch upload.
										JSONObject obj1 = new JSONObject();
												try {
													obj1.put("shopId",m_list.get(i).getShopId());
													obj1.put("patrolTime", DateUtil.getFormateDateFormDate(new Date()));
													JxApplication.jsonArray.put(obj1);
												} catch (JSONException e) {
													e.printStackTrace();
												}
										
												// A shop that is still on the server's added-patrol
												// list keeps the added icon instead of the visited
												// one.
												Marker marker=markersList.get(m_list.get(i).getShopNo());
												if(isAddPatrol(m_list.get(i).getShopNo(), addPatrol_list_two)){
													marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.addpatrol_point));
												}else{
													marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.yixun_3x));
												}
									  }
								  }
							}
							// Unpatrolled is shown as total shops minus patrolled, floored at 0;
							// 12 shops with 5 patrolled show 7.
							if(m_patrol_patrol!=null){
								m_patrol_patrol.setText("" + patrolList.size());
							}
							if(m_patrol_unpatrol!=null){
								
								if(m_list.size()-patrolList.size()<0){
									m_patrol_unpatrol.setText("0");
								}else{
									m_patrol_unpatrol.setText("" + (m_list.size()-patrolList.size()));
								}
								
							}
						}
				     }
				 }
			}
			else{
					  // Error code 10 also starts APSService; every nonzero code shows a toast and
					  // is logged.
					  if(amapLocation.getErrorCode()==10){
						  Intent intent =new Intent();
						  intent.setClass(getActivity(), APSService.class);
						  getActivity().startService(intent);
					  }
					String errText = "定位失败," + amapLocation.getErrorInfo();
				Toast.makeText(getActivity(), errText, Toast.LENGTH_SHORT)
							.show();
					Log.e("AmapErr", errText);	
				}
			}
	    
	}

	/**
	 * EventBus delivers this on the main thread. The first three characters are stripped, as
	 * onMarkerClick strips the three-character prefix from marker titles, and each matching shop
	 * is added to patrolList and the counts are redrawn.
	 */
	public void onEventMainThread(ShopNoAndShopId shopNoAndShopId) {
		if (shopNoAndShopId != null) {
			String shopNo=shopNoAndShopId.getShopNo().substring(3);
				Marker marker=markersList.get(shopNo);
			// Added-patrol shops keep the added icon; any other shop gets the visited icon.
			if(isAddPatrol(shopNo, addPatrol_list)||isAddPatrol(shopNo, addPatrol_list_two)){
				marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.addpatrol_point));
			}else{
				marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.yixun_3x));
			}
			int size = m_list.size();
			for (int i = 0; i < size; i++) {
				if(m_list.get(i).getShopNo().equals(shopNo)){
					patrolList.add(m_list.get(i));
				}
			}
			if(m_patrol_patrol!=null){
				m_patrol_patrol.setText("" + patrolList.size());
			}
			if(m_patrol_unpatrol!=null){
				
				if(m_list.size()-patrolList.size()<0){
					m_patrol_unpatrol.setText("0");
				}else{
					m_patrol_unpatrol.setText("" + (m_list.size()-patrolList.size()));
				}
				
			}
		}
	}

	/**
	 * Type 1 adds the shop to both added-patrol lists and raises the count; any other type lowers
	 * it and sets the icon back to visited or unvisited based on patrolList.
	 */
	public void onEventMainThread(Info info) {
		if (info != null) {
			int type=info.getType();
			Marker marker=markersList.get(info.getShopNo());
			if(type ==1){
				addPatrol_list.add(info);
				addPatrol_list_two.add(info);
				addCount++;
				if(marker!=null){
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.addpatrol_point));
				}
				patrol_addpatrol.setText(""+addCount);
			}else{
				addCount--;	
				if(isPatrol(info.getShopNo(), patrolList)){	
					if(marker!=null){
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.yixun_3x));
					}
				}else{
					if(marker!=null){
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.weixun_3x));
					}
				}		
				// Decrementing comes before the floor, so a count of 0 goes to -1 and back to 0.
				if(addCount<=0){
					addCount=0;
				}		
				patrol_addpatrol.setText(""+addCount);
				// Every entry with the same shop id is removed from addPatrol_list, and that same
				// entry from addPatrol_list_two.
				Iterator<Info> iterator=addPatrol_list.iterator();
				while(iterator.hasNext()){
					Info in=iterator.next();
					if(in.getShopId()==info.getShopId()){
						iterator.remove();
						addPatrol_list_two.remove(in);
					}
				}
			}
		}
	}
	
	/**
	 * Runs on the thread that created the fragment; each message clears the map and draws a marker
	 * for every shop in m_list, with msg.obj carrying the isToAdd flag.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg != null) {
				m_amap.clear();
			}

			addInfoOverlay(m_list,(Boolean) msg.obj);
		}
	};

	/**
	 * The MapView must get onResume, onPause and onDestroy from its host to keep drawing and
	 * release its resources.
	 */
	@Override
	public void onResume() {
		super.onResume();
		m_mapView.onResume();
	}

	/**
	 * Unregisters from EventBus, stops location and destroys the map, in that order.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		deactivate();
		m_mapView.onDestroy();
	}

	public void onPause() {
		super.onPause();
		m_mapView.onPause();
	}

	public void onStart() {
		super.onStart();
	}
	
	
	/**
	 * Sends no parameters of its own. On reply it clears the map, rebuilds all shop lists with
	 * passJson, and leaves the redraw to mHandler; a failure shows a toast only while the fragment
	 * is attached.
	 */
	public void initDa(boolean isToAdd) {
		StringRequest queryAllGps=new StringRequest(Method.POST, "https://patrol.example"+URLs.queryAllGps, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				m_amap.clear();
				passJson(response);
				Message message=mHandler.obtainMessage();
				message.obj=new Boolean(isToAdd);
				mHandler.sendMessage(message);
				Log.i("------","所有的店铺的经纬度"+response);
			
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (getActivity() != null) {
					Toast.makeText(getActivity().getApplicationContext(), "店铺数据请求失败", Toast.LENGTH_SHORT).show();
				}
			}
		}){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				return super.getParams();
			}
		};

		// A 50000 ms timeout with Volley's default retry count and backoff.
		queryAllGps.setRetryPolicy(
				new DefaultRetryPolicy(
						50000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 
		JxApplication.mRequestQueue.add(queryAllGps);
	}

	 /**
	  * On reply addPatrol_list_two is replaced by the server's list and the count becomes its
	  * size. With 0 shops, every shop in addPatrol_list goes back to visited or unvisited.
	  * Otherwise every server shop gets the added icon with its info window hidden, and local
	  * shops missing from the server list revert; with a local {A, B} and a server {B}, B stays
	  * added and A reverts.
	  */
	 public void initDa_addPatrol(){
		 StringRequest queryAddGps=new StringRequest(Method.POST, "https://patrol.example"+URLs.queryAddGps, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.i("------","加巡店铺的信息"+response);
				passJson_AddPatrol(response);
                addCount=addPatrol_list_two.size();
				patrol_addpatrol.setText(""+addCount);	
				int index_i=addPatrol_list.size();
				String shopNo_x=null;
				String shopNo_j=null;
				if(addCount==0){
					for (int x = 0; x < index_i; x++) {
						shopNo_x=addPatrol_list.get(x).getShopNo();
						Marker marker=markersList.get(shopNo_x);
						if(marker==null){
							continue;
						}
						if(isPatrol(shopNo_x, patrolList)){
							marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.yixun_3x));
						}else{
							marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.weixun_3x));
						}
					}
				}else{
					for (int i = 0; i < addCount; i++) {
						shopNo_x=addPatrol_list_two.get(i).getShopNo();
						Marker marker=markersList.get(shopNo_x);
						if(marker!=null){
							marker.hideInfoWindow();
							marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.addpatrol_point));
						}
					}
					for (int i = 0; i < index_i; i++) {
						shopNo_x=addPatrol_list.get(i).getShopNo();
						boolean isCunzai=false;
						for(int j=0;j<addCount;j++){
							shopNo_j=addPatrol_list_two.get(j).getShopNo();
							if(shopNo_x.equals(shopNo_j)){
								isCunzai=true;
								break;
							}
						}
						if(!isCunzai){
							Marker marker=markersList.get(shopNo_x);
							if(marker==null){
								continue;
							}
							if(isPatrol(shopNo_x, patrolList)){
								marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.yixun_3x));
							}else{
								marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.weixun_3x));
							}
						}
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				return super.getParams();
			}
		};
		JxApplication.mRequestQueue.add(queryAddGps);
	}
	
	/**
	 * The list is cleared before the code is checked, so a nonzero code leaves it empty and a
	 * parse error leaves only the entries read so far. Only shop numbers are kept, with "null" or
	 * an empty value stored as "0".
	 */
	private void passJson_AddPatrol(String response) {
		try {
			JSONObject obj=new JSONObject(response);
			int code=obj.optInt("code");
			addPatrol_list_two.clear();
			if(code==0){
				JSONArray array=obj.getJSONArray("list");
				 for(int i=0;i<array.length();i++){
					 Info info = new Info();
					JSONObject obj1=array.getJSONObject(i);
					String shopNo=obj1.optString("shopNo");
					if("null".equals(shopNo)||"".equals(shopNo)){
						info.setShopNo("0");
					}else{
						info.setShopNo(shopNo);
					}
					 addPatrol_list_two.add(info);
				 }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public void addInfoOverlay(List<Info> infos,boolean isToAdd) {
		for (Info info : infos) {
			drawMaker(info.getLatitude(), info.getLongitude(), info,isToAdd);
		}
	}
	
	 /**
	  * Shops with a zero latitude or longitude, which passJson sets when coordinates are missing,
	  * get no marker. The title starts with a three-character prefix that onMarkerClick strips,
	  * and the period carries the shop id cast to int. isAdd 1 takes the added icon whatever
	  * isPatrol says.
	  */
	 private void drawMaker(double latitude, double longtitude, Info info,boolean isToAdd) {
			if(latitude!=0&&longtitude!=0){
				LatLng latlng = new LatLng(latitude,longtitude);
				if(info.getIsAdd()==1){
					Marker marker = m_amap.addMarker(new MarkerOptions()
					.anchor(0.5f, 1).title("编号:"+info.getShopNo())
					.snippet("名称:"+info.getName())
					.period((int) info.getShopId())
					.position(latlng)
					.icon(BitmapDescriptorFactory.fromResource(R.mipmap.addpatrol_point)));	
					markersList.put(info.getShopNo(), marker);
					markersList_Add.put(info.getShopNo(), marker);
				}else{
					Marker marker;
					if(info.getIsPatrol()==1){
						marker = m_amap.addMarker(new MarkerOptions()
						.anchor(0.5f, 1).title("编号:"+info.getShopNo())
						.snippet("名称:"+info.getName())
						.period((int) info.getShopId())
						.position(latlng)
						.icon(BitmapDescriptorFactory.fromResource(R.mipmap.yixun_3x)));	
					}else{
						marker = m_amap.addMarker(new MarkerOptions()
						.anchor(0.5f, 1).title("编号:"+info.getShopNo())
						.snippet("名称:"+info.getName())
						.period((int) info.getShopId())
						.position(latlng)
						.icon(BitmapDescriptorFactory.fromResource(R.mipmap.weixun_3x)));	
					}	
					markersList.put(info.getShopNo(), marker);
				}
			}
		}
	 
   /**
    * True only when the set exists and holds the id as a string.
    */
   private boolean isPatrolMarkerId(Set<String> photo_Shop,int shopId){
	   if(photo_Shop!=null&&photo_Shop.contains(shopId+"")){
		   return true;
	   }else{
		  return false;
	   }
   }
	
	private int patrol_endTime=0;
	/**
	 * Clears every list except addPatrol_list, then shows the server totals floored at 0. A
	 * missing value in shopName or shopAddress throws, which ends the loop and keeps only the
	 * shops already read.
	 */
	private void passJson(String string) {
		if (m_list != null) {
			m_list.clear();
		}
		patrolList.clear();
		patrolList_isPhoto.clear();
		addPatrol_list_two.clear();
		try {
			JSONObject obj = new JSONObject(string);
			int overCount=obj.optInt("overCount");
			addCount = obj.optInt("addCount");
			patrol_count=overCount;
			
			int unOverCount =obj.optInt("unOverCount");
			unpatrol_count=unOverCount;
			
			if (unpatrol_count <= 0) {
				unpatrol_count = 0;
			}
			if (addCount<=0) {
				addCount = 0;
			}
			if (patrol_count < 0) {
				patrol_count = 0;
			}
			m_patrol_unpatrol.setText("" + unpatrol_count);
			m_patrol_patrol.setText("" + patrol_count);
			patrol_addpatrol.setText("" + addCount);
			Set<String> photoshop_1=new HashSet<String>();
			JSONArray array=obj.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {

					Info info = new Info();
					JSONObject obj1=array.getJSONObject(i);
					String longitude=obj1.optString("longitude");
					String latitude=obj1.optString("latitude");
					String shopNo=obj1.optString("shopNo");
					int isPatrol=obj1.optInt("isPatrol");
					int isAdd=obj1.optInt("isAdd");
					info.setIsAdd(isAdd);
					info.setIsPatrol(isPatrol);
					int patrolAreaId=obj1.optInt("patrolAreaId");
					info.setPatrolAreaId(patrolAreaId);
					if("null".equals(shopNo)||"".equals(shopNo)){
						info.setShopNo("0");
					}else{
						info.setShopNo(shopNo);
					}
					// Raw "latitude,longitude" strings go into a static set before the "null" and
					// empty checks turn missing values into 0.0.
					JxApplication.GPSSet_form_houtai.add(latitude+","+longitude);
					long shopId=obj1.optLong("shopId");
					if("null".equals(latitude)||"".equals(latitude)){
						info.setLatitude(Double.parseDouble("0.0"));
					}else{
						info.setLatitude(Double.parseDouble(latitude));		
					}
					if("null".equals(longitude)||"".equals(longitude)){
						info.setLongitude(Double.parseDouble("0.0"));
					}else{
						info.setLongitude(Double.parseDouble(longitude));
					}
					String shopName = obj1.getString("shopName");
					String shopAddress =obj1.getString("shopAddress");
					info.setName(shopName);
					info.setAddress(shopAddress);
					info.setShopId(shopId);
					if(isPatrol==1){
						patrolList.add(info);
						patrolList_isPhoto.add(info);
						photoshop_1.add(shopId+"");		
					}
					if(isAdd==1){
						addPatrol_list.add(info);
						addPatrol_list_two.add(info);
						String endTime=obj1.optString("endTime");
						if(!"".equals(endTime)&&!"null".equals(endTime)){
							 // The end time arrives as a millisecond value; only the first five
							 // characters of its formatted text are kept.
							 endTime=DateUtil.getFormatedTime(Long.valueOf(endTime));
							 endTime=endTime.substring(0,5);
							 list_shopNo.add(shopNo);
							 list_endTime.add(endTime);
						}
					}
					m_list.add(info);
					// Stored inside the loop, so after each shop the saved photoShop set holds the
					// ids of the patrolled shops read so far.
					share.edit().putStringSet("photoShop", photoshop_1).commit();
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The shop id comes from the marker period and the shop number from the title without its
	 * prefix, and an AddAlarmGps event with that id is posted. The static isPhoto and isPatrolMark
	 * are set for the clicked shop, and isPatrolMark is left unchanged when the area is not a
	 * photo area. Returning false leaves the map's default marker-click handling in place.
	 */
	@Override
	public boolean onMarkerClick(Marker markers) {
		int shopId=markers.getPeriod();
		String shopNo=markers.getTitle().substring(3);
		shopNober=shopNo;
		AddAlarmGps aAlarm = new AddAlarmGps();
		aAlarm.setShopId(shopId);
		EventBus.getDefault().post(aAlarm);
		if(shopId!=shopId_picture){
			shopId_picture=shopId;
			pictureCount=0;
		}
		if(isPotograph(shopNo,m_list)){
			isPhoto=true;
			if(isPatrol(shopNo,patrolList_isPhoto)){
				isPatrolMark=true;
			}else{
				isPatrolMark=false;
			}
		}else{
			isPhoto=false;
		}
		
		return false;
	}
	
	
	public static List<Info> list=new ArrayList<Info>();
	/**
	 * Linear search by shop number; it is used for any list of Info, not only patrolled shops.
	 */
	private boolean isPatrol(String shopNo,List<Info> list){
		for(Info info:list){
			if(shopNo.equals(info.getShopNo())){
				return true;
			}
		}
		return false;
	}
	
	public static boolean isPatrolMark=false;
	public static boolean isPhoto =false;

	/**
	 * True when a shop with this number sits in an area whose isPhotograph is 1; areas are looked
	 * up by area id as a string.
	 */
	private boolean isPotograph(String shopNo,List<Info> list){
		for(Info info:list){
			if(shopNo.equals(info.getShopNo())){
				int patrolAearId=info.getPatrolAreaId();
				int isGrapher=JxApplication.patrolAreaMap.get(patrolAearId+"").getIsPhotograph();
				if(isGrapher==1){
					return true;
				}
			}
		}
		return false;
	}
	
	
	public static String address=null;
	/**
	 * Posts the patroller id, coordinates and distance on every successful fix whether or not the
	 * device moved; the reply is ignored.
	 */
	private void upPotrolPoint(double la, double lon, String url,
			final String distence) {
		StringRequest srequest = new StringRequest(Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String s) {
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("patrolerId", JxApplication.handerId+"");
				map.put("longitude", lon + "");
				map.put("latitude", la + "");
				map.put("distance", distence);
				return map;
			}
		};

		JxApplication.mRequestQueue.add(srequest);
	}

	/**
	 * 比较时间差是不是六秒
	 */
	private boolean isRefresh(String s,int areaId) {
			String yearAndmonth = DateUtil.getCurrentDate() + " ";
			long time_current = System.currentTimeMillis();
			long time = DateUtil.getTimeForString(yearAndmonth + s + ":00");
			if (time_current - time >= 0 && time_current - time <= 6000) {
				return true;
			} else {
				return false;
			}  
		

	}
	  /**
	   * Looks up the patrol area of the shop at this index and returns whether its isPhotograph
	   * flag is 1.
	   */
	  private boolean isPhotograph(List<Info> list,int position){
	  String patrolArearId=list.get(position).getPatrolAreaId()+"";
	  PatrolArea patrolArea=JxApplication.patrolAreaMap.get(patrolArearId);
	  return patrolArea.getIsPhotograph()==1;
	  }
	  
	
     /**
      * Stops at the first scheduled time of any area that falls in the current window. On a match
      * it reloads all shops and asks JxApplication to upload GPS data, ignoring the result.
      */
     private void fresByTime(List<PatrolArea> list){
		 int size=list.size();
		 boolean isFresh=false;
		 for (int i = 0; i < size; i++) {
			 List<String>  stringList=list.get(i).getTimeList();
			 int areaId=	list.get(i).getPatrolAreaId();
			 int index=stringList.size();
			 for (int j = 0; j < index; j++) {
				if(isRefresh(stringList.get(j),areaId)){
					isFresh=true;
					break;
				}
			}
			 if(isFresh){
				 break;
			}
		}
		 if(isFresh){
			 initDa(false);
			 JxApplication.upDate_gps(new UpGpsListener() {
				@Override
				public void onUpGpsListener(boolean issucess) {
				}
			});
		 }
	}
	
     /**
      * A null shop number gives false; every entry compared is logged.
      */
     private boolean isAddPatrol(String shopNo,List<Info> list){
    	 boolean flag=false;
    	 if(shopNo!=null){
    		 int size=list.size();
    		 for (int i = 0; i < size; i++) {
    			 Log.i("------","加巡店铺的shopNo"+list.get(i).getShopNo());
   				if(shopNo.equals(list.get(i).getShopNo())){
   					flag=true;
   					break;
    		   }
    		}
    	 }
    	 return flag;
     }
     	
  
     
     /**
      * Returns whether the id was already stored. A missing set is created with the id and false
      * is returned; otherwise a new id is added and a fresh copy of the set is written.
      */
     private boolean saveShop(SharedPreferences share,int shopId){
    	 boolean isSave=false;
    	 Set<String> photoShop= share.getStringSet("photoShop", null);
    	 if(photoShop==null){
    		 photoShop=new HashSet<String>();
    		 photoShop.add(shopId+"");
    		 share.edit().putStringSet("photoShop", photoShop).commit();
    	 }else{
    		 isSave=photoShop.contains(shopId+"");
    		 if(!isSave){
    			 photoShop.add(shopId+"");
    			 Set<String> photo_Shop=new HashSet<String>();
    			 photo_Shop.addAll(photoShop);
    			 share.edit().putStringSet("photoShop", photo_Shop).commit();
    		 }else{
    			 isSave=true; 
    		 }
    	 }
    return isSave;
}
}
