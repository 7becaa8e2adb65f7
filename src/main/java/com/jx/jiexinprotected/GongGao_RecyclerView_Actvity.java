/*
 * Shows the same notice query as GongGaoActivity, but in a RecyclerView. onCreate sets a vertical
 * linear layout with a decoration and posts the query. On reply, passJson appends each notice to
 * mList, and a new adapter is built with a click listener. A click hides the item's dot, greys its
 * texts, marks the notice read in JxApplication.shareGonggao, raises the "Login" counter on the
 * first read and opens GongGaoDetailActivity with the list and position. No progress view is shown
 * and no result code is set.
 */
package com.jx.jiexinprotected;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jx.adapter.GongGao_RecyclerView_Adapter;
import com.jx.bean.GongGaoInfor;
import com.jx.jxapplication.JxApplication;
import com.jx.tool.MyDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GongGao_RecyclerView_Actvity extends JXBaseActivity {

    private RecyclerView mRecyclerView;
    /**
     * Created once and only ever appended to, so any further reply would add its notices after
     * those already here.
     */
    private List<GongGaoInfor> mList = new ArrayList<GongGaoInfor>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gong_gao__recycler_view__actvity);
        mRecyclerView = (RecyclerView)findViewById(R.id.gonggao_recyclerView);
        LinearLayoutManager lMannager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(lMannager);
        // The decoration is given the same vertical orientation as the layout manager.
        mRecyclerView.addItemDecoration(new MyDecoration(this,LinearLayoutManager.VERTICAL));
        initData();
    }

    private void initData() {
        StringRequest warningRequest = new StringRequest(Request.Method.POST,"https://api.example/company/noticeManage/queryNotice.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("------>", "公告的JSON" + response);
                // 对JSON进行解析
                passJson(response);
                Log.i("------>", "集合的大小===" + mList.size());
                GongGao_RecyclerView_Adapter adapter=new GongGao_RecyclerView_Adapter(mList,GongGao_RecyclerView_Actvity.this);
                adapter.setOnItemClickListener(new GongGao_RecyclerView_Adapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(GongGao_RecyclerView_Adapter.ViewHolder view, int position) {
                        // The tapped item is changed through its holder at once, before the read
                        // flag is saved.
                        view.imageVew_point.setVisibility(View.INVISIBLE);
                        //设颜色为灰色
                        view.textView_title.setTextColor(Color.parseColor("#bbbbbb"));
                        view.textView_time.setTextColor(Color.parseColor("#bbbbbb"));
                        // Read flags are keyed by createDate: 1 means opened and the default 0
                        // means never opened, so the counter rises once per notice.
                        int isRead = JxApplication.shareGonggao.getInt(mList.get(position).getTime(),0);
                        if (isRead != 1) {
                            int gongGao_count = GongGao_RecyclerView_Actvity.this.getSharedPreferences("Login", MODE_PRIVATE).getInt("GaoGao_Count", 0);
                            gongGao_count++;
                            GongGao_RecyclerView_Actvity.this.getSharedPreferences("Login", MODE_PRIVATE).edit().putInt("GaoGao_Count", gongGao_count).commit();
                        }
                        SharedPreferences.Editor editor = JxApplication.shareGonggao.edit();
                        editor.putInt(mList.get(position).getTime(), 1);
                        editor.commit();
                        Intent intent = new Intent();
                        intent.setClass(GongGao_RecyclerView_Actvity.this, GongGaoDetailActivity.class);
                        // The Serializable cast holds because mList is an ArrayList.
                        intent.putExtra("list", (Serializable) mList);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                });
                mRecyclerView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // There is no retry; mList stays empty and no adapter is set.
                Toast.makeText(GongGao_RecyclerView_Actvity.this, "没有加载到公告哦", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("guardReceiver", "1");
                return map;
            }
        };
        JxApplication.mRequestQueue.add(warningRequest);
    }

    // 对获取的JSON数据进行解析
    private void passJson(String json)  {
        JSONObject obj;
        try {
            obj = new JSONObject(json);
            if (!obj.isNull("notices")) {
                JSONArray array = obj.getJSONArray("notices");
                // Overwrites MainActivity.gongGao_count with the total number of notices in the
                // reply, read or not.
                MainActivity.gongGao_count = array.length();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj1 = array.getJSONObject(i);
                    // A missing field throws out of the loop; notices added before it stay in
                    // mList.
                    String createDate = obj1.getString("createDate");
                    String noticeTitle = obj1.getString("title");
                    String noticeContent = obj1.getString("content");
                    GongGaoInfor gg = new GongGaoInfor();
                    gg.setNoticeContent(noticeContent);
                    gg.setTime(createDate);
                    gg.setTitle(noticeTitle);
                    mList.add(gg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
