/*
 * Binds GongGaoInfor notices to rows showing a title and a publish time, and grays out notices
 * already flagged in JxApplication.shareGonggao. Each item's time string is both the key into that
 * store and the epoch milliseconds shown as the timestamp, so it must be a numeric string. Rows
 * are reused through a ViewHolder kept in the view's tag.
 */
package com.jx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jx.bean.GongGaoInfor;
import com.jx.jiexinprotected.R;
import com.jx.jxapplication.JxApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 公告列表 数据适配器
 */
public class GongGaoAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<GongGaoInfor> list;

	public GongGaoAdapter(List<GongGaoInfor> list, Context context) {
		this.list = list;
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_notice_item,
					parent, false);
			vHolder.textView_title = (TextView) convertView
					.findViewById(R.id.listview_item_notice_title);
			vHolder.textView_time = (TextView) convertView
					.findViewById(R.id.listview_item_notice_time);

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// A stored int of 1 under the notice's time string selects the read style. A missing key
		// defaults to 0 and gives the normal style. Both branches set both colors so that a
		// recycled row never keeps another notice's colors.
		if (JxApplication.shareGonggao.getInt(list.get(position).getTime(), 0) == 1) {
			vHolder.textView_title.setTextColor(Color.parseColor("#c1c1c1"));// 灰色
			vHolder.textView_time.setTextColor(Color.parseColor("#d5d5d5"));// 灰色
		} else {
			vHolder.textView_title.setTextColor(Color.parseColor("#323232"));// 黑色
			vHolder.textView_time.setTextColor(Color.parseColor("#969696"));
		}
		vHolder.textView_title.setText(list.get(position).getTitle());
		String time = list.get(position).getTime();
		// Long.parseLong throws NumberFormatException for a null or non-numeric time, which fails
		// the whole getView call.
		long longTime = Long.parseLong(time);
		Date date = new Date(longTime);
		// A fresh formatter is created for every row bound.
		SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
		vHolder.textView_time.setText(formate.format(date));

		return convertView;

	}

	public class ViewHolder {
		public TextView textView_title;
		public TextView textView_time;

	}
}
