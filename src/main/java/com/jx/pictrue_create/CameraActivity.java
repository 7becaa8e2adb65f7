/*
 * Base camera flow. onCreate refuses once five photos exist, restores the pending file after the
 * activity is recreated, or else hands the system camera an output file through a FileProvider
 * URI. onActivityResult passes a file that is not empty to onPicture, which subclasses override,
 * and finishes in every other case.
 */
package com.jx.pictrue_create;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.jx.jiexinprotected.JXBaseActivity;
import com.jx.jxapplication.JxApplication;
import com.jx.tool.AppVersion;

import java.io.File;

/**
 * 用手机的相机拍一张照片，路径加进JxApplication.list_pictrue_path，返回1002。最多5张
 */
public class CameraActivity extends JXBaseActivity {
	protected File file;// 相机写入的照片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppVersion.window_touming(this);
		// Restoring the path matters because the camera writes to that exact file; a new name
		// would lose the photo.
		if (savedInstanceState != null) {// 相机打开时本页面被回收后重建
			file = new File(savedInstanceState.getString("path"));
		} else if (getIntent().getIntExtra("pictrueCount", 0) >= 5) {
			Toast.makeText(this, "最多只能拍5张照片", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Named by the current time in milliseconds, inside the app's own pictures directory.
			file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", file.getPath());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The length check covers a camera that reports OK without having written the image.
		if (requestCode == 1 && resultCode == RESULT_OK && file.length() > 0) {
			onPicture(file.getPath());
		} else {
			finish();
		}
	}

	/** 拍到了照片 */
	protected void onPicture(String path) {
		JxApplication.list_pictrue_path.add(path);
		setResult(1002);
		finish();
	}
}
