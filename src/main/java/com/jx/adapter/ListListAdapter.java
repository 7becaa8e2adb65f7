/*
 * Feeds a list of List_list records to an Android list as a BaseAdapter: the row count and items
 * come straight from the list, and each row id is its position. For each row, getView reads the
 * item's time string as milliseconds into a Date, builds a date formatter, reads the type string
 * as an int, and returns the view it was given.
 */
package com.jx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jx.tool.List_list;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListListAdapter extends BaseAdapter {

	private List<List_list> list;
	private LayoutInflater inflater;
	private Context context;

	public ListListAdapter(List<List_list> list, Context context) {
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
		if (convertView == null) {
			ViewHolder vHolder = new ViewHolder();
			convertView.setTag(vHolder);
		} else {
			ViewHolder vHolder = (ViewHolder) convertView.getTag();
		}
		String time1 = list.get(position).getTime(); // 获取毫秒数值.保存在字符串时间中

		// parseLong throws NumberFormatException if the time string is not a whole number.
		long time2 = Long.parseLong(time1); // 将字符串转换为长整数

		Date date = new Date(time2); // 将毫秒数值转换成Date

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy/MM/dd  HH:mm:ss");

		String type = list.get(position).getType();
		// A non-numeric type string makes parseInt throw NumberFormatException.
		int Type = Integer.parseInt(type);
		
		return convertView;
	}

	class ViewHolder {
	
	}
}
