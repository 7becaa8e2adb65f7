/*
 * Shows one notice. It takes the list and position from the launching intent, turns the notice's
 * time string from epoch milliseconds into a formatted date, and fills the title, time and content
 * views.
 */
package com.jx.jiexinprotected;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jx.bean.GongGaoInfor;
import com.jx.jxapplication.JxApplication;
import com.jx.tool.AppVersion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GongGaoDetailActivity extends JXBaseActivity{

	private List<GongGaoInfor> list;
	private int position;
	//控件
	private TextView textView_Title,textView_Time,textView_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppVersion. window_touming(this);
		 setContentView(R.layout.activity_gong_gao_detail);
		 JxApplication.addActivity(this);
	            Intent intent=getIntent();
	            list=(List<GongGaoInfor>) intent.getSerializableExtra("list");
	            // The position defaults to 0 when the extra is missing; the list extra has no
	            // default, so launchers must pass both.
	            position=intent.getIntExtra("position", 0);
	            initViews();
	            String time=list.get(position).getTime();//获取所选公告的时间
	            // The time string must hold whole epoch milliseconds, since parseLong throws on
	            // anything else, such as "1.5e12".
	            long longTime = Long.parseLong(time);//转化为long类型
			    Date date= new Date(longTime);//前面longTime为毫秒数
			    // The pattern puts three spaces between date and time, and the date is formatted
			    // in the device's time zone.
			    SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
                String lastTime = formate.format(date);//上句格式化时间
	          textView_Title.setText(list.get(position).getTitle());
	          textView_Time.setText(lastTime);//setText()接收的是String类型，而不是long类型
	          textView_content.setText(list.get(position).getNoticeContent());
	        }

	private void initViews() {
		textView_Title=(TextView) findViewById(R.id.notice_show_title);
		textView_Time=(TextView) findViewById(R.id.notice_show_time);
		textView_content=(TextView) findViewById(R.id.notice_show_content);

	}  
	/**
	 * Closes without setting a result.
	 */
	public void click(View v){
		this.finish();
	}
	}
