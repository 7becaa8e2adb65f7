package com.jx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jx.bean.WarningConfige;
import com.jx.jiexinprotected.R;

import java.util.List;

/**
 * 视频通道列表: one row per channel, installation site and protected zone (e.g. "通道1  前门").
 * The row at the position set by setPosition is highlighted; -1 highlights none.
 */
public class VideoControlAdater extends BaseAdapter {

	private List<WarningConfige> list;
	private LayoutInflater inflater;
	private Context context;
	private int position = -1;

	public VideoControlAdater(Context context, List<WarningConfige> list) {
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setPosition(int position) {
		this.position = position;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item_videochannel, parent,
					false);
			vHolder.textView_site = (TextView) convertView
					.findViewById(R.id.video_channel_site);
			vHolder.textView_zone = (TextView) convertView
					.findViewById(R.id.video_channel_zone);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		WarningConfige confige = list.get(position);
		// optString gives the text "null" for a JSON null; such a field shows empty.
		vHolder.textView_site.setText("null".equals(confige.getInstallationSite()) ? ""
				: confige.getInstallationSite());
		vHolder.textView_zone.setText("null".equals(confige.getProtectedZoneName()) ? ""
				: confige.getProtectedZoneName());
		// Background and text colour are set on every bind, so a reused row drops the highlight.
		if (position == this.position) {
			convertView.setBackgroundColor(Color.parseColor("#e3eeff"));
			vHolder.textView_site.setTextColor(Color.parseColor("#2e82ff"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			vHolder.textView_site.setTextColor(Color.parseColor("#323232"));
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView textView_site;
		public TextView textView_zone;
	}
}
