/*
 * Backs a photo grid from a list of file paths, adding one extra "take photo" cell while fewer
 * than 5 paths are held. getCount sets the cell count, and getItem returns null for the extra
 * cell. getView uses that null to show the add icon and label instead of loading the file with
 * Glide. The list is the caller's own object, so changes to it show once the adapter is told to
 * refresh.
 */
package com.jx.pictrue_create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jx.jiexinprotected.R;

import java.io.File;
import java.util.List;

/**
 * 就地处理拍的照片，不满5张时最后一格是拍照
 */
public class GridViewAdpater_Pictrue extends BaseAdapter {
	private List<String> list;// 照片的路径
	private Context context;
	private LayoutInflater inflater;

	public GridViewAdpater_Pictrue(Context context, List<String> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// With 3 paths the grid shows 4 cells, the last being the add cell; at 5 or more paths no
		// add cell is added.
		return list.size() < 5 ? list.size() + 1 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// The only position past the list is the add cell, which gets null.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// Cells are recycled: a view is inflated only when none is passed in, and its holder is
		// kept in the tag so later calls skip findViewById.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_pictrue_item, parent, false);
			vHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView_pictrue_item);
			vHolder.textView_add = (TextView) convertView.findViewById(R.id.textView_pictrue_add);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every call because a recycled holder still carries the path of the position it
		// showed before.
		vHolder.string = (String) getItem(position);
		if (vHolder.string == null) {// 拍照的格子
			// Both branches set the label's visibility and the image, since a recycled cell may
			// have shown the other kind.
			vHolder.textView_add.setVisibility(View.VISIBLE);
			vHolder.imageView.setImageResource(R.drawable.add_pictrue);
		} else {
			vHolder.textView_add.setVisibility(View.GONE);
			Glide.with(context).load(new File(vHolder.string)).centerCrop().into(vHolder.imageView);
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView imageView;
		TextView textView_add;
		public String string;// 照片的路径
	}
}
