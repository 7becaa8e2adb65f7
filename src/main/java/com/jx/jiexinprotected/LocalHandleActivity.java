/*
 * Runs a two-step on-site handling screen for an alarm: the user first checks in at the shop, then
 * photographs the scene and submits a result. Check-in happens in one of three ways: an NFC tag
 * whose text equals the shop's NFC value, being within a GPS radius of the shop, or simply opening
 * the screen from a push. Each way hides linear_dakafangshi, shows linear_localhandle and records
 * the arrival time in m_date. Photos come from CameraActivity and live in the application-wide
 * JxApplication.list_pictrue_path; submit fetches an upload token, uploads every picture through
 * JxApplication.upLoadManager, and only when all succeed posts the result with the picture URLs
 * through Volley. A popup also files repair orders from server-loaded repair types, and shop id,
 * arrival time and remark survive recreation through onSaveInstanceState and onCreate.
 */
package com.jx.jiexinprotected;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.jx.bean.AlarmZhuanPai;
import com.jx.custmer.ContainsEmojiEditText;
import com.jx.custmer.CustomerGridView;
import com.jx.custmer.TouchImageView;
import com.jx.fragment.Fragment_patrol;
import com.jx.jxapplication.JxApplication;
import com.jx.pictrue_create.CameraActivity;
import com.jx.pictrue_create.GridViewAdpater_Pictrue;
import com.jx.service.WebSocketService;
import com.jx.tool.AppVersion;
import com.jx.tool.CheckMobile;
import com.jx.tool.TextRecord;
import com.jx.tool.URLs;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 就地处理
 *
 */
public class LocalHandleActivity extends JXBaseActivity {

    /**
     * Set once in onCreate and never reassigned, so even after onNewIntent calls setIntent, the
     * GPS check still reads latitude, longitude and shopNfc from the intent that first opened the
     * screen.
     */
    private Intent m_intent;
    private LinearLayout linear_dakafangshi,linear_localhandle,linear_jingutiao;
    private ImageView imageView_1,imageView_2,imageView_3,imageView_4,imageView_5;
    private PendingIntent mPendingIntent;
    private NfcAdapter nfcAdapter;
    private String mTagText;//获得从nfc获取的ID
    private String NFCNumber = null;//从上一个activity传递过来的nfc
    private String sdCardState;//sdcard的存在

    private Button button_local_handle_two,button_local_commit;
    /**
     * Also decides whether cardType is sent on submit and whether the first touch stops the alarm
     * sound.
     */
    private boolean fromMainActivity;//true为推送，false为列表
    /**
     * Shop that the result and repair orders are filed for; it comes from the intent when opened
     * from a push, otherwise from WarningDetailActivity.shopId.
     */
    private long shopId;
    private CustomerGridView gridView_pictrue;

    /**
     * Sent as resultType: "1" by default and when radio_misinformation is checked, "2" for any
     * other checked radio.
     */
    private String type = "1";
    /**
     * Arrival time, null until a check-in succeeds; set by an NFC match, GPS check-in, push launch
     * or restore, and sent as arrivalTime.
     */
    private Date m_date;
    private RadioGroup radioGroup_misinformation;
    private SimpleDateFormat m_formate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ContainsEmojiEditText m_edittext;//额外备注的内容
    /**
     * Check-in radius in meters, read from the Login preferences and raised to at least 30.
     */
    private int distence_GpsDaka;
    private TextView textView_local_handle_three;

    private View view_fix;
    private PopupWindow popup_fix;
    /**
     * Repair type names from the server, loaded on the first repair-popup click that finds the
     * list empty and wrapped by every spinner adapter built later.
     */
    private List<String> list_fix = new ArrayList<>();
    private Spinner spinner;
    /**
     * Repair type picked in the spinner; stays null until the spinner reports a selection, and the
     * repair submit refuses to send while it is null.
     */
    private String fix_reson;
    private ArrayAdapter<String> arrayAdapter;
    private ContainsEmojiEditText edittext_fix;
    private boolean isSanxing;//是否从保存的状态恢复
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppVersion.window_touming(this);
        setContentView(R.layout.activity_local_handle);
        // The picture path list is application-wide, so a new screen empties it to keep pictures
        // from an earlier screen out of this submission; a recreated one keeps the pictures taken.
        if(savedInstanceState==null){
            JxApplication.list_pictrue_path .clear();//清空就地处理的拍照的path
        }
        JxApplication.addActivity(this);//添加activity到list里面
        // Read once here; only the placeholder photo tap compares it with MEDIA_MOUNTED.
        sdCardState = Environment.getExternalStorageState();
        // Paired with unregister in onDestroy, so an AlarmZhuanPai event closes this screen at any
        // point while it exists.
        EventBus.getDefault().register(this);
        //拿到后台设置的几米范围内打卡
        SharedPreferences sharedPreferences= getSharedPreferences("Login",MODE_PRIVATE);
        distence_GpsDaka = sharedPreferences.getInt("doCardGps",0);
        // A missing doCardGps key reads as 0 and becomes 30; a stored 20 also becomes 30, while 80
        // stays 80.
        if(distence_GpsDaka<=30){
            distence_GpsDaka = 30;
        }
        Log.i("------>","gps打卡的距离"+distence_GpsDaka);
        m_intent = getIntent();

        initViews();
        // On restore, a screen that had checked in gets its arrival time back and skips the
        // check-in step again without checking linear_dakafangshi's siblings.
        if(savedInstanceState!=null){
            // Applied before the intent block below, which sets shopId again from the intent or
            // WarningDetailActivity and only fills m_date when the restore left it null.
            shopId = savedInstanceState.getLong("shopId",0L);
            isSanxing = savedInstanceState.getBoolean("isSanxing",false);
            String content = savedInstanceState.getString("e_content");
            m_edittext.setText(content);
            if(isSanxing){
                m_date = new Date(savedInstanceState.getLong("m_date"));
                if(linear_dakafangshi!=null){
                    linear_dakafangshi.setVisibility(View.GONE);
                    linear_localhandle.setVisibility(View.VISIBLE);
                    button_local_handle_two.setBackgroundResource(R.drawable.cercerbutton_localhandler);
                    button_local_handle_two.setTextColor(Color.parseColor("#2e82ff"));
                    textView_local_handle_three.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        }
        // Opening from a push counts as checked in at once; opening from the alarm list needs the
        // shop's NFC value, which onNewIntent requires before it reads any tag.
        if (m_intent != null) {//check和主页面传入的值
            fromMainActivity = m_intent.getBooleanExtra("fromMainActivity", false);
            if (fromMainActivity == true) {//推送
                shopId = m_intent.getLongExtra("shopId",0L);
                if(m_date==null){
                    m_date = new Date();//过来就认为已经到了
                }
                linear_dakafangshi.setVisibility(View.GONE);
                linear_localhandle.setVisibility(View.VISIBLE);
                button_local_handle_two.setBackgroundResource(R.drawable.cercerbutton_localhandler);
                button_local_handle_two.setTextColor(Color.parseColor("#2e82ff"));
                textView_local_handle_three.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {//其他上一个activity列表传入的
                // Read at this moment only; the repair requests read WarningDetailActivity.shopId
                // again when they are sent.
                shopId = WarningDetailActivity.shopId;
                //传入的店铺的NFC
                NFCNumber = m_intent.getStringExtra("shopNfc");
                // Without an NFC value the screen still opens; the message only warns, and
                // onNewIntent then refuses to read tags.
                if(NFCNumber==null){
                    Toast.makeText(this,"请选择一条警情再进行处理",Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, "请选择一条警情再进行处理", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * EventBus calls this on the main thread for each posted AlarmZhuanPai while the screen is
     * registered, and the screen simply closes.
     */
    public void onEventMainThread(AlarmZhuanPai aAlarm) {
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JxApplication.list_key.clear();//清空七牛的key的集合
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        }



    /**
     * NFC tag scans reach the running screen here; a tag is read only when a shop NFC value was
     * passed in, since readNFCTag compares against NFCNumber.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only changes what getIntent returns; m_intent keeps the launching intent.
        setIntent(intent);
        if(NFCNumber==null){
            Toast.makeText(this,"请选择一条警情再进行处理",Toast.LENGTH_SHORT).show();
        }else {
            initNFC(intent);
        }
    }
    /**
     * 初始布局nfc这块
     */
    private void initViews() {
        gridView_pictrue = (CustomerGridView) findViewById(R.id.gridView_pictrue);
        button_local_handle_two = (Button)findViewById(R.id.button_local_handle_two);
        textView_local_handle_three = (TextView)findViewById(R.id.textView_local_handle_three);
        radioGroup_misinformation = (RadioGroup)findViewById(R.id.radioGroup_misinformation);
        m_edittext = (ContainsEmojiEditText) findViewById(R.id.editText_loca_content);
        linear_dakafangshi = (LinearLayout)findViewById(R.id.linear_dakafangshi);
        linear_localhandle = (LinearLayout)findViewById(R.id.linear_localhandle) ;
        linear_jingutiao = (LinearLayout)findViewById(R.id.linear_jingutiao);
        imageView_1 = (ImageView) findViewById(R.id.imageView_local_1);//没有图片的展示
        imageView_2 = (ImageView) findViewById(R.id.imageView_local_2);//拍照1
        imageView_3 = (ImageView) findViewById(R.id.imageView_local_3);
        imageView_4 = (ImageView) findViewById(R.id.imageView_local_4);
        imageView_5 = (ImageView) findViewById(R.id.imageView_local_5);
        button_local_commit = (Button) findViewById(R.id.button_local_commit);//提交上传
        // The checked radio decides the resultType sent on submit; if the user never changes it,
        // type keeps its initial "1".
        radioGroup_misinformation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.radio_misinformation){
                    type = "1";
                }else {
                    type = "2";
                }
            }
        });
    }

    private void initNFC(Intent intent) {
        readNFCTag(intent);
        Log.i("------>","nfc========="+mTagText);
    }
    /**
     * Reads only the first record of the first NDEF message in the intent and parses it as a text
     * record; when its text equals NFCNumber, check-in completes with the current time as arrival
     * time.
     */
    private void readNFCTag(Intent intent) {
        Parcelable[] rawMsgs = intent
                .getParcelableArrayExtra(android.nfc.NfcAdapter.EXTRA_NDEF_MESSAGES);
        NdefMessage[] msgs = null;
        int contentSize = 0;
        // An intent without NDEF messages leaves msgs null, so nothing below runs.
        if (rawMsgs != null) {
            msgs = new NdefMessage[rawMsgs.length];
            for (int i = 0; i < rawMsgs.length; i++) {
                msgs[i] = (NdefMessage) rawMsgs[i];
                contentSize += msgs[i].toByteArray().length;
            }
        }
        try {
            StringBuilder builder = new StringBuilder();

            if (msgs != null) {
                // An empty message or a record that TextRecord cannot parse throws here; the catch
                // below swallows it, so check-in stays unchanged and no message is shown.
                NdefRecord record = msgs[0].getRecords()[0];
                TextRecord textRecord = TextRecord.parse(msgs[0]
                        .getRecords()[0]);
                mTagText = textRecord.getText();
                // Exact string match: a tag holding the same number with extra spaces or different
                // case counts as a different shop.
                if(NFCNumber.equals(mTagText)){
                    linear_dakafangshi.setVisibility(View.GONE);
                    linear_localhandle.setVisibility(View.VISIBLE);
                    button_local_handle_two.setBackgroundResource(R.drawable.cercerbutton_localhandler);
                    button_local_handle_two.setTextColor(Color.parseColor("#2e82ff"));
                    textView_local_handle_three.setBackgroundColor(Color.parseColor("#ffffff"));
                    m_date = new Date();
                }else {
                    Toast.makeText(this,"打卡的店铺与警情的店铺不一致，请确认",Toast.LENGTH_LONG).show();
                }
                Log.i("------>","新的巡逻的nfc的shopId"+mTagText);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Click handler dispatched on the clicked view's id; each case below handles one control of
     * this screen.
     */
    public void click(View view){
        switch (view.getId()) {
            case R.id.imageView_local_back:
                finish();
                break;
            case R.id.imageView__local_gps:
                // Both coordinates must be nonzero, so a location still at 0 from Fragment_patrol
                // counts as not yet found.
                if(Fragment_patrol.m_latitude!=0&&Fragment_patrol.m_longitude!=0){
                    LatLng la_1 = new LatLng(Fragment_patrol.m_latitude,Fragment_patrol.m_longitude);
                    // Shop location comes from the launching intent's latitude and longitude
                    // extras, defaulting to 0 when missing.
                    LatLng la_2 = new LatLng(m_intent.getDoubleExtra("latitude",0),m_intent.getDoubleExtra("longitude",0));
                    // Straight-line distance in meters, the unit the too-far message shows.
                    double distence = AMapUtils.calculateLineDistance(la_1, la_2);
                    // Strictly less than the radius: with a 30 m radius, 29.9 m checks in and 30 m
                    // does not.
                    if(distence<distence_GpsDaka){
                        // Only a shopNfc extra equal to the text "null" marks a GPS shop; any
                        // other value, including a missing extra, leads to the NFC-shop dialog.
                        if("null".equals(m_intent.getStringExtra("shopNfc"))){//该店铺的打卡方式为GPS则进入，否则为NFC打卡弹出窗口提示
                            m_date = new Date();
                            linear_dakafangshi.setVisibility(View.GONE);
                            linear_localhandle.setVisibility(View.VISIBLE);
                            button_local_handle_two.setBackgroundResource(R.drawable.cercerbutton_localhandler);
                            button_local_handle_two.setTextColor(Color.parseColor("#2e82ff"));
                            textView_local_handle_three.setBackgroundColor(Color.parseColor("#ffffff"));
                        }else {//nfc打卡添加维修单
                            // For an NFC shop, GPS check-in still succeeds but only once the
                            // dialog is confirmed, and confirming also files a repair order for
                            // the shop's tag.
                            final  Dialog   dialog = new Dialog(this, R.style.Theme_AudioDialog_xunluo);
                            LayoutInflater   inflaterr = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View   view_gps = inflaterr.inflate(R.layout.gps_dialog, null);//自己写的布局
                            Button buttonn = (Button) view_gps.findViewById(R.id.angry_btn_oppen_gps);
                            TextView   textView = (TextView) view_gps.findViewById(R.id.textView_oppen_gps);
                            textView.setText("该店铺的打卡方式为NFC打卡,GPS打卡后会自动生成该店铺的NFC标签的维修单");
                            buttonn.setText("确定");
                            dialog.setContentView(view_gps);
                            buttonn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    linear_dakafangshi.setVisibility(View.GONE);
                                    linear_localhandle.setVisibility(View.VISIBLE);
                                    button_local_handle_two.setBackgroundResource(R.drawable.cercerbutton_localhandler);
                                    button_local_handle_two.setTextColor(Color.parseColor("#2e82ff"));
                                    textView_local_handle_three.setBackgroundColor(Color.parseColor("#ffffff"));
                                    // The arrival time is stamped at confirmation, not when the
                                    // distance check passed.
                                    m_date = new Date();
                                    // Check-in has already happened above, whatever the server
                                    // answers; only code 0 shows a message and other codes stay
                                    // silent.
                                    StringRequest   warningRequest = new StringRequest(Request.Method.POST,   "https://backend.example/company/repairManage/createRepair.do", new Response.Listener<String>(){
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                JSONObject obj =   new JSONObject(response);
                                                int code = obj.getInt("code");
                                                if(code==0){//生成维修单成功
                                                    Toast.makeText(LocalHandleActivity.this,"生成维修单成功",Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            //参数1是提示时间较长，0提示时间较短
                                            Toast.makeText(LocalHandleActivity.this,"生成维修单失败",Toast.LENGTH_SHORT).show();
                                            Log.i("------>",""+error.getMessage());
                                        }
                                    })
                                    {
                                        @Override
                                        protected Map<String, String> getParams() throws AuthFailureError {
                                            Map<String, String> map = new HashMap<>();
                                            // Uses WarningDetailActivity.shopId rather than the
                                            // shopId field, with a fixed description and rank 2.
                                            map.put("shopId",""+WarningDetailActivity.shopId);
                                            map.put("problemDescription","nfc维修");
                                            map.put("rank","2");//不处理数量为1，维修数量为2，故障数量为3
                                            return map;
                                        }
                                    };
                                    JxApplication.mRequestQueue.add(warningRequest);
                                }
                            });
                            dialog.show();
                        }

                    }else {
                        // The cast truncates, so 45.8 m shows as 45.
                        int distence_s = (int)distence;
                        Toast.makeText(this,"距离目标店铺还有"+distence_s+"米哦",Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(this,"定位还没有完成哦请稍等...",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imageView_local_1:
                // Only the placeholder image checks storage; the four other photo views open the
                // camera directly.
                if(Environment.MEDIA_MOUNTED.equals(sdCardState)){
                    getPictureFromCamera(1);
                }else {
                    Toast.makeText(this, "sdcard不存在", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imageView_local_2://拍照图片
                getPictureFromCamera(2);
                break;
            case R.id.imageView_local_3:
                getPictureFromCamera(3);
                break;
            case R.id.imageView_local_4:
                getPictureFromCamera(4);
                break;
            case R.id.imageView_local_5:
                getPictureFromCamera(5);
                break;
            case R.id.button_local_commit:
                final   SharedPreferences   sFerence = getSharedPreferences("Login",
                        MODE_PRIVATE);
                // Fallback URL prefix, used when URLs.URL_QINIU is null; it is read before the
                // dialog so the upload callback can use it.
                String qiniuUrl = sFerence.getString("qiniuUrl","NULL");
                // Needs at least one picture, which also means the URL list given to initDataNFC
                // is never empty.
                if(JxApplication.list_pictrue_path.size()==0){
                    Toast.makeText(this,"请拍照上传",Toast.LENGTH_LONG).show();
                }else {
                    // A confirm dialog guards the submit; nothing is requested until its button is
                    // tapped.
                    final  Dialog   dialog = new Dialog(this, R.style.Theme_AudioDialog_xunluo);
                    LayoutInflater   inflaterr = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View   view_gps = inflaterr.inflate(R.layout.gps_dialog, null);//自己写的布局
                    Button buttonn = (Button) view_gps.findViewById(R.id.angry_btn_oppen_gps);
                    TextView   textView = (TextView) view_gps.findViewById(R.id.textView_oppen_gps);
                    textView.setText("确定要保存吗?");
                    buttonn.setText("确定");
                    dialog.setContentView(view_gps);
                    buttonn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // This blocks a second submit while requests are in flight. Only a
                            // failed token request or upload, or initDataNFC's response and error
                            // handlers make the button clickable again.
                            button_local_commit.setClickable(false);
                            // First submit step: fetch an upload token. A successful token
                            // response starts the uploads, and the result itself is posted later
                            // from the last upload callback.
                            StringRequest   warningRequest_token = new StringRequest(Request.Method.POST,   "https://backend.example/web/cloudManage/getToken.do", new Response.Listener<String>(){
                                @Override
                                public void onResponse(String response) {
                                    Log.i("------>返回的token",response);
                                    try {
                                        JSONObject obj =   new JSONObject(response);
                                        // A response without a token field throws JSONException
                                        // and lands in the catch, which re-enables the button.
                                        String token = obj.getString("token");
                                        final StringBuilder   sb = new StringBuilder();
                                        final int[] uploads = {JxApplication.list_pictrue_path.size(),0};// uploads left, uploads failed
                                        // Each picture gets a key from the current millisecond and
                                        // its index, and its URL plus a comma is appended. With two pictures,
                                        // sb holds "prefixK1,prefixK2,". initDataNFC drops the
                                        // last comma.
                                        for(int i = 0;i<JxApplication.list_pictrue_path.size();i++){
                                            String filePath = JxApplication.list_pictrue_path.get(i);
                                            // Keys made in the same millisecond still differ by
                                            // the index suffix, and the same key is used for the
                                            // upload and the appended URL, so URL order matches
                                            // picture order.
                                            String   key = System.currentTimeMillis()+"_"+i;
                                            if(URLs.URL_QINIU==null){
                                                sb.append(qiniuUrl + key + ",");
                                            }else {
                                                sb.append(URLs.URL_QINIU + key + ",");
                                            }
                                            // Uploads run independently and may complete in any
                                            // order, so the shared counter, not the loop index,
                                            // decides when all are done.
                                            JxApplication.upLoadManager.put(filePath, key, token,
                                                    new UpCompletionHandler() {
                                                        @Override
                                                        public void complete(String key, ResponseInfo info, JSONObject res) {
                                                            // A failed upload is only counted; the others carry
                                                            // on.
                                                            if(!info.isOK()){
                                                                uploads[1]++;
                                                            }
                                                            // The result is posted once the last upload
                                                            // has finished, and only if none failed.
                                                            if(--uploads[0]==0){
                                                                if(uploads[1]==0){
                                                                    initDataNFC(sb);
                                                                }else {
                                                                    button_local_commit.setClickable(true);
                                                                    Toast.makeText(LocalHandleActivity.this,"保存失败，请再提交一次",Toast.LENGTH_LONG).show();
                                                                }
                                                            }
                                                        }
                                                    }, null);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Same recovery as a failed token request: submit becomes
                                        // clickable again and the user is asked to retry.
                                        button_local_commit.setClickable(true);
                                        Toast.makeText(LocalHandleActivity.this,"保存失败，请再提交一次",Toast.LENGTH_LONG).show();
                                    }

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    button_local_commit.setClickable(true);
                                    Toast.makeText(LocalHandleActivity.this,"保存失败，请再提交一次",Toast.LENGTH_LONG).show();
                                }
                            })
                            {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    // The token request sends no form fields.
                                    Map<String, String> map = new HashMap<>();
                                    return map;
                                }
                            };
                            JxApplication.mRequestQueue.add(warningRequest_token);
                        }
                    });
                    dialog.show();

                }
                break;

            case R.id.button_local_fix:
                // Types are fetched only while the list is empty, so one good load serves every
                // later popup; a failed or empty load is retried on the next click.
                if(list_fix.size()==0){
                    initData_fix();
                }
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each click builds a fresh popup view, spinner and adapter; the adapter wraps
                // list_fix itself, so types that arrive later appear once initData_fix notifies
                // it.
                view_fix = inflater.inflate(R.layout.create_fixed_weixiu,   null);
                spinner = (Spinner) view_fix.findViewById(R.id.weixiu_fix_sppiner);
                edittext_fix = (ContainsEmojiEditText) view_fix.findViewById(R.id.editText_loca_fix);
                arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,list_fix);
                spinner.setAdapter(arrayAdapter);
                Button button = (Button) view_fix.findViewById(R.id.button_fix_commit);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Needs both non-empty supplementary text and a picked repair type before
                        // anything is sent.
                        if(!"".equals(edittext_fix.getText()+"")&&fix_reson!=null) {
                            StringRequest warningRequest = new StringRequest(Request.Method.POST, "https://backend.example" + URLs.createRepair, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    //获取参数并进行相应的处理
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        int code = object.getInt("code");
                                        if (code == 0) {
                                            Toast.makeText(LocalHandleActivity.this, "生成维修单成功", Toast.LENGTH_SHORT).show();
                                            // A popup only closes on code 0. Any other code or a
                                            // network error leaves it open for another try. It may
                                            // have been closed with the delete icon already.
                                            closePopupWindow();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(LocalHandleActivity.this, "生成维修单失败", Toast.LENGTH_SHORT).show();

                                }
                            }) {
                                //设置需要post的参数名和内容
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String, String> map = new HashMap<>();
                                    // The shopId field when opened from a push, otherwise
                                    // WarningDetailActivity.shopId as read when the body is built.
                                    if (fromMainActivity == true) {
                                        map.put("shopId", shopId + "");
                                    } else {
                                        int shopId = WarningDetailActivity.shopId;
                                        map.put("shopId", shopId + "");
                                    }
                                    // The picked type becomes the problem description and the
                                    // typed text the supplementary detail; the rank is fixed at 2.
                                    map.put("problemDescription", fix_reson);
                                    map.put("rank", "2");//不处理数量为1，维修数量为2，故障数量为3
                                    map.put("problemSupplementary",edittext_fix.getText()+"");
                                    return map;
                                }

                            };
                            JxApplication.mRequestQueue.add(warningRequest);
                        }else {
                            Toast.makeText(LocalHandleActivity.this,"请填写维修类型或内容描述",Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                ImageView imageView_fix = (ImageView)view_fix.findViewById(R.id.weixiu_fix_delete);
                imageView_fix.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete icon closes the popup without sending anything.
                        closePopupWindow();
                    }
                });

                spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Positions index list_fix directly, which the adapter shows in the same
                        // order.
                        fix_reson = list_fix.get(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // Built non-focusable but made focusable just below, so the text field can take
                // input.
                popup_fix = new PopupWindow(view_fix, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                popup_fix.setTouchable(true);
                popup_fix.setFocusable(true);
                popup_fix.setOutsideTouchable(false);
                popup_fix.setBackgroundDrawable(new ColorDrawable(Color.WHITE));// 要为popWindow设置一个背景才有效
                // The window is dimmed before showing; both the dismiss listener and
                // closePopupWindow set alpha back to 1.
                changeBackgroundAlpha();
                popup_fix.showAtLocation(linear_jingutiao, Gravity.CENTER, 0, 0);
                // Covers dismissals that bypass closePopupWindow, such as the back key, so the
                // screen is not left dimmed.
                popup_fix.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams   params = getWindow().getAttributes();
                        params.alpha = 1.0f;
                        getWindow().setAttributes(params);
                    }
                });
                break;
        }
    }

    /**
     * Fills list_fix from the repairName field of each entry in the response's list array. An
     * entry without repairName adds an empty string, a missing or null list adds nothing, and
     * network errors are ignored.
     */
    private void initData_fix() {
        StringRequest   warningRequest = new StringRequest(Request.Method.POST,   "https://backend.example/company/repairManage/queryRepairType.do", new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject obj =   new JSONObject(response);
                    if(!obj.isNull("list")){
                        JSONArray   array = obj.getJSONArray("list");
                        for(int i = 0;i<array.length();i++){
                            JSONObject obj1 = array.getJSONObject(i);
                            list_fix.add(obj1.optString("repairName"));
                        }
                    }
                    // Runs even when nothing was added; arrayAdapter is the one built by the click
                    // that started this load, which wraps list_fix.
                    arrayAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("------>","维修类型的结果"+response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                return map;
            }
        };
        JxApplication.mRequestQueue.add(warningRequest);
    }

    /**
     * 打开照相界面
     */
    private void getPictureFromCamera(int i){
        // Tells CameraActivity how many pictures already exist; the result returns to
        // onActivityResult under request code 1001.
        Intent  intent = new Intent(this,CameraActivity.class);
        intent.putExtra("pictrueCount",JxApplication.list_pictrue_path.size());
        startActivityForResult(intent,1001);
    }
    /**
     * 拍照返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a 1002 result counts; any other result, such as backing out of the camera, leaves
        // the grid as it was.
        if(requestCode==1001&&resultCode==1002){
            gridView_pictrue.setVisibility(View.VISIBLE);
            imageView_1.setVisibility(View.GONE);
            // A new adapter over the shared path list is set each time, so the grid shows every
            // picture taken so far.
            gridView_pictrue.setAdapter(new GridViewAdpater_Pictrue(this,JxApplication.list_pictrue_path));
            gridView_pictrue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GridViewAdpater_Pictrue.ViewHolder viewHolder = (GridViewAdpater_Pictrue.ViewHolder) view.getTag();
                    // Below five pictures, the cell at a position equal to the count, one past the
                    // last picture, opens the camera and every other cell enlarges its picture; at
                    // five, every cell enlarges. With 3 pictures, position 3 opens the camera and
                    // positions 0 to 2 enlarge.
                    if(JxApplication.list_pictrue_path.size()<5){
                        if(position==JxApplication.list_pictrue_path.size()){
                            Intent  intent = new Intent(LocalHandleActivity.this,CameraActivity.class);
                            intent.putExtra("pictrueCount",JxApplication.list_pictrue_path.size());
                            startActivityForResult(intent,1001);
                        }else {
                            // viewHolder.string is used as the path of the picture to enlarge.
                            initPopup_fangqutu(linear_jingutiao,viewHolder.string);
                        }
                    }else {
                        initPopup_fangqutu(linear_jingutiao,viewHolder.string);
                    }
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves what onCreate reads back: shopId, whether check-in happened, the arrival time in
        // epoch milliseconds, and the remark text.
        outState.putLong("shopId",shopId);
        // Saved as true once checked in, with the arrival time, so a recreated instance skips the
        // check-in step only then and keeps that time.
        outState.putBoolean("isSanxing",m_date!=null);
        if(m_date!=null){
            outState.putLong("m_date",m_date.getTime());
        }
        if(m_edittext!=null){
            String content = m_edittext.getText()+"";
            outState.putString("e_content",content);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Last submit step, posting the alarm result with the uploaded picture URLs. It is called only
     * from the final upload callback after every upload succeeded.
     */
    private void initDataNFC(final StringBuilder sbb) {
        StringRequest   warningRequestNFC = new StringRequest(Request.Method.POST,   "https://backend.example/company/alarmManage/createAlarmSendResult.do", new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                // Submit becomes clickable again on any response, including a non-zero code or an
                // unparseable body.
                button_local_commit.setClickable(true);
                try {
                    JSONObject obj =   new JSONObject(response);
                    //获取参数并进行相应的处理
                    Log.i("------>","派警处理提交的结果"+response);
                    int code = obj.getInt("code");
                    // On code 0 the shared picture list is cleared so the next screen starts
                    // empty, and the screen closes. Any other code shows the server's error text
                    // and keeps the pictures for another try.
                    if(code==0){
                        JxApplication.list_pictrue_path.clear();//说明成功了
                        Toast.makeText(LocalHandleActivity.this,"保存成功",Toast.LENGTH_LONG).show();
                        finish();
                    }else {
                        String error = obj.optString("error");
                        Toast.makeText(LocalHandleActivity.this,error,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                button_local_commit.setClickable(true);
                Toast.makeText(LocalHandleActivity.this,"保存失败，请再提交一次"+error.getMessage(),Toast.LENGTH_LONG).show();
            }
        })
        {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("resultType",""+type);
                // Only screens opened from the list send cardType; a push-opened screen sends the
                // other fields without it.
                if(fromMainActivity == true){
                    map.put("shopId",shopId+"");
                }else {
                    map.put("shopId",shopId+"");
                    // An NFCNumber of "null" or empty sends 2 for GPS; any other value, including
                    // null, sends 1.
                    String nfc = "null".equals(NFCNumber)||"".equals(NFCNumber)?"2":"1";//1为nfc打卡，2为gps打卡
                    map.put("cardType",nfc);
                }
                String key_list = sbb.toString();
                // Drops the trailing comma, so "u1,u2," becomes "u1,u2".
                map.put("image",key_list.substring(0,key_list.length()-1));
                String time = formateDate(m_date);
                map.put("arrivalTime",time);
                map.put("remark", m_edittext.getText()+"");
                return map;
            }
        };
        JxApplication.mRequestQueue.add(warningRequestNFC);
    }
    private String formateDate(Date date){
        return m_formate.format(date);
    }
    //这个是定义窗口关闭的方法
    private void closePopupWindow() {
        // 这个是关闭窗口
        if (popup_fix != null && popup_fix.isShowing()) {
            popup_fix.dismiss();
            // Cleared so a repeated call finds nothing to close; the next repair click builds a
            // new popup.
            popup_fix = null;
            WindowManager.LayoutParams   params = getWindow().getAttributes();
            params.alpha = 1.0f;
            getWindow().setAttributes(params);
        }
    }
    // 设置popWindow窗口的背景
    private void changeBackgroundAlpha() {
        // Halves the opacity of the activity window behind the popup.
        WindowManager.LayoutParams   params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
    }
    /**
     * Lets the first touch stop the alarm sound, once per screen instance.
     */
    private boolean isFirst = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Runs on the first touch-down anywhere on a push-opened screen, before the touch
                // reaches its view.
                if(fromMainActivity&&isFirst){//推送过来的activity
                    //销毁播放
                    if(WebSocketService.sPool!=null){
                        // The shared pool is stopped, released and set to null, so later code
                        // finds null instead of a released pool.
                        WebSocketService.sPool.stop(WebSocketService.sounPoolId);
                        WebSocketService.sPool.release();
                        WebSocketService.sPool = null;
                    }
                    isFirst = false;
                    JxApplication.isPlay_soundPool = false;//control标识点击一次取消声音
                }
                break;
        }
        // The touch is always passed on, so the first tap both silences the sound and acts on its
        // target.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Decodes the picture at path, rotates it with CheckMobile.toturn and writes the result back
     * to the same path.
     */
    private void rotainPictrue(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        CheckMobile.saveBitmap(CheckMobile.toturn(bitmap),path);//保存旋转复的bitmap
    }

    /**
     * 放大图片
     * @param views
     * @param path
     */
    private void initPopup_fangqutu(View views, String path) {
        // Full-screen preview of one picture; tapping the image closes it.
        View    popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_fanqutu, null);
        // Focusable, and given a background below, so the back key also closes it.
        final PopupWindow    pop = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        TouchImageView img = (TouchImageView) popupView.findViewById(R.id.imageView_fangqutu);
        final  ProgressBar pro = (ProgressBar) popupView.findViewById(R.id.progressBar_fangqutu);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
            }
        });
        // Glide loads the file and caches the original data on disk; the progress bar hides only
        // once the image is ready, so it stays visible if loading fails.
        Glide.with(this).load(path).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new GlideDrawableImageViewTarget(img) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                pro.setVisibility(View.GONE);
            }
        });
        pop.setOutsideTouchable(false);
        // Shown centered; linear_jingutiao only supplies the window to attach to.
        pop.showAtLocation(views, Gravity.CENTER, 0, 0);
    }
}
