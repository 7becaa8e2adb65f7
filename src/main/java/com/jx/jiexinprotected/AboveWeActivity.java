/*
 * Shows the app's version name on a screen that is registered with the application and closed by
 * the click handler.
 */
package com.jx.jiexinprotected;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jx.jxapplication.JxApplication;
import com.jx.tool.AppVersion;

//该界面可以看到APP的版本号
public class AboveWeActivity extends JXBaseActivity {

	private TextView textView_above_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_above_we);

		AppVersion.window_touming(this);
		JxApplication.addActivity(this);

		textView_above_version = (TextView) findViewById(R.id.textView_above_version);
		// The version name gets a "v" in front, so a version name of 2.1 is shown as v2.1.
		textView_above_version.setText("v" + AppVersion.getVersionName(this));
	}

	public void click(View view) {
		finish();
	}
}
