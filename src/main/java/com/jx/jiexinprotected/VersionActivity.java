/*
 * Displays the app version screen: it applies the window style helper, registers with the
 * application, shows "V" followed by the version name, and closes on click.
 */
package com.jx.jiexinprotected;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jx.jxapplication.JxApplication;
import com.jx.tool.AppVersion;

public class VersionActivity extends JXBaseActivity {
	private Button btn;
	private TextView textView_vison_nowVison,vison_log,textView_version_show;
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppVersion.window_touming(VersionActivity.this);
		setContentView(R.layout.activity_version);
		JxApplication.addActivity(VersionActivity.this);
		initViews();
	}
	private void initViews() {
		btn = (Button) findViewById(R.id.btn_personal_verion_commit);
		textView_vison_nowVison = (TextView)findViewById(R.id.vision_nowVision);
		vison_log=(TextView)findViewById(R.id.vison_log);
		textView_version_show = (TextView)findViewById(R.id.textView_version_show);
		textView_vison_nowVison.setText("当前版本: V"+AppVersion.getVersionName(this));
	}

	
	/**
	 * Finishes the activity no matter which view was clicked.
	 */
	public void click(View v) {
			finish();
	}
	public static String download_token;
	private static final String saveFileName = "/sdcard/JieXin.apk";
	private static final String savePath = "/sdcard/";
	private Context mContext;
	private int downLoadFileSize;
	private ProgressDialog mpDialog;
	private int fileSize;
	private int version;
}
