/*
 * Binds a list of ShopList_Item records to rows showing the shop name with its number, the
 * address, a capped patrol count and a patrol time-range line. getView inflates a row only when no
 * recycled view is passed in, and keeps its four TextViews in a ViewHolder on the view's tag. The
 * two SimpleDateFormat fields are created once in the constructor and shared by getView and
 * formateDate.
 */
package com.jx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jx.bean.ShopList_Item;
import com.jx.jiexinprotected.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 加巡显示商铺列表的adapter
 */
public class AddpatrolListAdapter extends BaseAdapter {
	/**
	 * Date-only pattern, used for the date prefix of both kinds of row.
	 */
	private SimpleDateFormat mFormat;
	/**
	 * Hour-minute pattern that formateDate applies to both ends of a type 2 range.
	 */
	private SimpleDateFormat x_Formate;
	/**
	 * The list is stored, not copied, so changes to the caller's list change what the rows show.
	 */
	private List<ShopList_Item> list;// 数据
	private Context context;// 上下文
	private LayoutInflater inflater;// 布局填充器

	public AddpatrolListAdapter(List<ShopList_Item> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFormat = new SimpleDateFormat("yyyy-MM-dd");
		x_Formate = new SimpleDateFormat("HH:mm");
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
			convertView = inflater.inflate(R.layout.listview_addpotrol_itel,
					parent, false);
			vHolder.shopName = (TextView) convertView
					.findViewById(R.id.alarm_addpotrol_item_shopName);
			vHolder.shopAddress = (TextView) convertView
					.findViewById(R.id.alarm_addpotrol_item_shopLocation);
			vHolder.patrolNumber = (TextView) convertView
					.findViewById(R.id.alarm_addpotrol_item_alarmCount);
			vHolder.textView_addpatrol_time = (TextView) convertView
					.findViewById(R.id.alarm_addpotrol_item_time);

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		vHolder.shopName.setText(list.get(position).getShopName() + "   ("
				+ list.get(position).getShopNo() + ")");
		vHolder.shopAddress.setText(list.get(position).getAddress());
		// Counts above 99 collapse to "99+" so the badge stays at three characters: 150 shows
		// "99+", while 99 shows "99".
		if (list.get(position).getPatrolNumber() > 99) {
			vHolder.patrolNumber.setText("99+");
		} else {
			vHolder.patrolNumber.setText(list.get(position).getPatrolNumber()
					+ "");
		}
		// Only type 2 items build a range from both timestamps. Any other type shows the start
		// date followed by a fixed 18:00 to next-day 8:30 window, and its end date is ignored.
		if (list.get(position).getType() == 2) {
			vHolder.textView_addpatrol_time.setText("加巡时间段:   "
					+ formateDate(list.get(position).getStartDate(), list
							.get(position).getEndDate()));
		} else {
			vHolder.textView_addpatrol_time.setText("加巡时间段:   "
					+ mFormat.format(Long.valueOf(list.get(position).getStartDate()))
					+ " 18:00-次日8:30");
		}

		return convertView;
	}

	/**
	 * Builds "date  start-end" from epoch milliseconds, and the date part comes only from
	 * startDate. A start at 14:00 and an end at 16:30 give "yyyy-MM-dd  14:00-16:30". An end on a
	 * later day still shows only its hour and minute.
	 */
	private String formateDate(long startDate, long endDate) {
		Date date_start = new Date(startDate);
		Date date_end = new Date(endDate);
		String time_normal = mFormat.format(date_start);
		String startTime = x_Formate.format(date_start);
		String endTime = x_Formate.format(date_end);
		return time_normal + "  " + startTime + "-" + endTime;
	}

	class ViewHolder {
		TextView shopName;
		TextView shopAddress;
		TextView patrolNumber;
		TextView textView_addpatrol_time;
	}

}
