/*
 * Shows WarningConnect alarm records as rows from listview_item_connectwarning: zone name, alarm
 * type, and the alarm time split into a date cell and a time-of-day cell. Rows are inflated only
 * when no recycled view is passed in, and their TextViews are cached in a ViewHolder on the view's
 * tag.
 */
package com.jx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jx.bean.WarningConnect;
import com.jx.jiexinprotected.R;
import com.jx.tool.DateUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class WarningConnectAdapter extends BaseAdapter {

	private List<WarningConnect> list;
	private LayoutInflater inflater;
	private Context context;
	private SimpleDateFormat formate;

	public WarningConnectAdapter(List<WarningConnect> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		formate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public int getCount() {
		// The list must not be null, because its size is read directly.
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
			// Passing parent with false gives the row the list's layout params without attaching
			// it.
			convertView = inflater.inflate(R.layout.listview_item_connectwarning, parent,
					false);
			vHolder.textView_warningtype = (TextView) convertView
					.findViewById(R.id.warning_connnect_warningtype);
			vHolder.textView_time = (TextView) convertView
					.findViewById(R.id.warning_connnect_time);
			vHolder.textView_fanqu = (TextView) convertView
					.findViewById(R.id.warning_connnect_fangqu);
			vHolder.warning_connnect_hour_minits = (TextView) convertView
					.findViewById(R.id.warning_connnect_hour_minits);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		vHolder.textView_fanqu.setText(list.get(position).getProtectedName());
		vHolder.textView_warningtype.setText(list.get(position).getAlarmStyle());
		String time = list.get(position).getTime();
		// A time of "0" means none and blanks the date and time-of-day cells.
		if("0".equals(time)){
			vHolder.textView_time.setText("");
			vHolder.warning_connnect_hour_minits.setText("");
		}else{
			// The formatted string is split on spaces: the first piece goes to the date cell and
			// the second to the time cell. It needs at least one space, or times[1] throws
			// ArrayIndexOutOfBoundsException.
			String[] times = DateUtil.getFormatedDateTime2(time).split(" ");
			vHolder.textView_time
			.setText(times[0]);
			vHolder.warning_connnect_hour_minits.setText(times[1]);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView textView_fanqu;
		public TextView textView_warningtype;
		public TextView textView_time;
		public TextView warning_connnect_hour_minits;
	}
}
