/*
 * Shows one image full screen from the path extra, loaded by Glide into a zoomable TouchImageView,
 * with a spinner until the image is ready and a click handler that closes the screen.
 */
package com.jx.jiexinprotected;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.jx.custmer.TouchImageView;
import com.jx.tool.AppVersion;

//看大照片的界面
public class BigPhotoActivity extends JXBaseActivity {
	private ProgressBar progress_bigPhoto;
	public TouchImageView imageView_bigphoto;
	private String path;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_photo);
		AppVersion.window_touming(this);
		Intent intent = getIntent();
		if(intent != null){
			path = intent.getStringExtra("path");
		}
		imageView_bigphoto = (TouchImageView) findViewById(R.id.imageView_bigphoto);
		progress_bigPhoto = (ProgressBar) findViewById(R.id.progress_bigPhoto);
		getData();
	}
	private void getData() {
		
		// Glide crops the image to fill the view, fades it in with item_alpha_in and keeps the
		// source data in its disk cache. Only the ready callback hides the spinner, so it stays
		// visible if loading fails. Calling super first lets the target place the drawable into
		// the view.
		Glide.with(this)
		.load(path)
		.centerCrop()
		.animate(R.anim.item_alpha_in)
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.into(new GlideDrawableImageViewTarget(imageView_bigphoto) {
			@Override
			public void onResourceReady(
					GlideDrawable resource,
					GlideAnimation<? super GlideDrawable> animation) {
				super.onResourceReady(resource,
						animation);
				progress_bigPhoto.setVisibility(View.GONE);
			}
		});
		
	}
	public void click(View view){
		finish();
	}

}
