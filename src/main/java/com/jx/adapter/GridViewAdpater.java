/*
 * Shows photo previews in a grid from a list of image addresses, loading each one with Glide into
 * the cell's ImageView. Each cell's ProgressBar stays visible until Glide reports the image ready,
 * and is then hidden. Cells are reused through a ViewHolder stored in the view's tag.
 */
package com.jx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.jx.jiexinprotected.R;
import com.jx.jxapplication.JxApplication;

import java.util.List;

/**
 * 拍照提交 显示拍照预览
 */
public class GridViewAdpater extends BaseAdapter {
	private List<String> list;// 存放图片的地址
	private ImageView imageView_gridView;// 显示图片
	private Context context;
	private LayoutInflater inflater;
	private RequestQueue requestQueue;

	public GridViewAdpater(Context context, List<String> list) {
		super();
		this.context = context;
		this.list = list;
		requestQueue = JxApplication.mRequestQueue;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (contentView == null) {
			vHolder = new ViewHolder();
			contentView = inflater.inflate(R.layout.gridviewadapter_item,
					parent, false);
			vHolder.imageView = (ImageView) contentView
					.findViewById(R.id.imageView_gridViewAdapter_item);
			vHolder.progressBar_warninged_adapter = (ProgressBar) contentView
					.findViewById(R.id.progressBar_warninged_adapter);

			contentView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) contentView.getTag();
		}
		// A final copy of the holder is needed so the anonymous Glide target can reach the
		// progress bar.
		final ViewHolder holder = vHolder;
		// centerCrop fills the cell and item_alpha_in fades the image in. DiskCacheStrategy.SOURCE
		// keeps the unmodified source data on disk, so rebinding a cell does not fetch the image
		// again.
		Glide.with(context).load(list.get(position)).centerCrop()
				.animate(R.anim.item_alpha_in)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(new GlideDrawableImageViewTarget(vHolder.imageView) {
					@Override
					public void onResourceReady(GlideDrawable resource,
							GlideAnimation<? super GlideDrawable> animation) {
						// The super call puts the drawable into the ImageView, and the spinner is
						// hidden only after that.
						super.onResourceReady(resource, animation);
						holder.progressBar_warninged_adapter
								.setVisibility(View.GONE);
					}
				});

		return contentView;
	}

	

	/**
	 * Holds one cell's image view and its loading spinner.
	 */
	public class ViewHolder {
		ImageView imageView;
		ProgressBar progressBar_warninged_adapter;
		public String string;
		
	}

}
