/*
 * Renders AlarmDetails records as rows whose status label, count-badge colors and extra markers
 * depend on each record's state, turn flag and send reason. getView reuses recycled rows through a
 * ViewHolder kept in the view's tag. Every branch must therefore set each view it toggles
 * (turn-marker visibility, row background, urgent icon), or a recycled row would keep the previous
 * item's look. The time column comes from DateUtil.getFormatedDateTime2 applied to the creation
 * timestamp in string form.
 */
package com.jx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.bean.AlarmDetails;
import com.jx.jiexinprotected.R;
import com.jx.tool.DateUtil;

import java.util.List;

public class AlarmDetailsAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater mLayoutInflater;
	private List<AlarmDetails> list;

	public AlarmDetailsAdapter(Context ctx, List<AlarmDetails> list) {
		super();
		this.ctx = ctx;
		this.list = list;

		mLayoutInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the ListView does not supply layout params for the
			// item root.
			convertView = mLayoutInflater.inflate(
					R.layout.listview_alarm_processing_item, null);
			holder = new ViewHolder();
			holder.alarm_processing_item_state = (TextView) convertView
					.findViewById(R.id.alarm_processing_item_state);
			holder.textView_warning_handler = (TextView) convertView
					.findViewById(R.id.waring_handered);
			holder.textView_alarmCount = (TextView) convertView
					.findViewById(R.id.alarm_processing_item_alarmCount);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.alarm_processing_item_shopName);
			holder.shopLocation = (TextView) convertView
					.findViewById(R.id.alarm_processing_item_shopLocation);
			holder.alarmTime = (TextView) convertView
					.findViewById(R.id.alarm_processing_item_time);
			holder.imageView_alarm_jinji = (ImageView) convertView
					.findViewById(R.id.imageView_alarm_jinji);
			holder.alarm_list_zhuanpai = (ImageView) convertView
					.findViewById(R.id.alarm_list_zhuanpai);// 转派
			holder.alarm_zhuanpai_di = (ImageView) convertView
					.findViewById(R.id.alarm_zhuanpai_di);// 转派底色
			holder.mLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.alarm_list_linear);// listview_item的整体布局
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Read up front because the send reason matters only in the state 3 branch.
		String sendReason = list.get(position).getSendResson();
		AlarmDetails details = list.get(position);
		// Only an isTurn value of 1 shows the two turn images and the backgroud_alarm_wiht_red
		// background. Any other value hides both images and sets a plain background, which also
		// clears that style from a recycled row.
		if (details.getIsTurn() != 1) {
			holder.alarm_list_zhuanpai.setVisibility(View.GONE);
			holder.alarm_zhuanpai_di.setVisibility(View.GONE);
			holder.mLinearLayout.setBackgroundColor(Color.parseColor("#ffffff"));

		} else {
			holder.alarm_list_zhuanpai.setVisibility(View.VISIBLE);
			holder.alarm_zhuanpai_di.setVisibility(View.VISIBLE);
			holder.mLinearLayout
					.setBackgroundResource(R.drawable.backgroud_alarm_wiht_red);
		}
		int state = list.get(position).getState();
		// Hidden for every row so that only the state 3 branch can show it again. Without this
		// reset, a recycled row could carry the icon onto an item of another state.
		holder.imageView_alarm_jinji.setVisibility(View.GONE);
		// 根据状态改变view的文字和背景颜色
		switch (state) {
		case 0:
			// 处理中
			holder.alarm_processing_item_state.setText("处理中");
			holder.alarm_processing_item_state
					.setBackgroundResource(R.drawable.button_alarm_chuliing);
			holder.textView_alarmCount
					.setBackgroundResource(R.drawable.button_alarm_chuliing_bound);
			holder.textView_alarmCount.setTextColor(Color.parseColor("#45c9a2"));

			break;
		case 1:
			// 已处理
			holder.alarm_processing_item_state.setText("已处理");
			holder.alarm_processing_item_state
					.setBackgroundResource(R.drawable.button_alarm_yichuli);
			holder.textView_alarmCount
					.setBackgroundResource(R.drawable.button_alarm_yichuli_bound);
			holder.textView_alarmCount.setTextColor(Color.parseColor("#afb6c0"));
			break;
		case 2:
			// 取消派警

			holder.alarm_processing_item_state.setText("取消派警");
			holder.alarm_processing_item_state
					.setBackgroundResource(R.drawable.button_alarm_quxiaochuli);
			holder.textView_alarmCount
					.setBackgroundResource(R.drawable.button_alarm_quxiaochuli_bound);
			holder.textView_alarmCount.setTextColor(Color.parseColor("#757b8c"));
			break;
		case 3:
			// 未处理
			holder.alarm_processing_item_state.setText("未处理");
			holder.alarm_processing_item_state
					.setBackgroundResource(R.drawable.button_alarm_unchuli);
			holder.textView_alarmCount
					.setBackgroundResource(R.drawable.button_alarm_unchuli_bound);
			holder.textView_alarmCount.setTextColor(Color.parseColor("#ff4f4f"));
			// Putting the constant first avoids a NullPointerException when the send reason is
			// null. Only "1" or "2" shows the icon, and only in state 3.
			if ("1".equals(sendReason) || "2".equals(sendReason)) {
				holder.imageView_alarm_jinji.setVisibility(View.VISIBLE);
			}
			break;
		case 4:
			// 超时未处理
			holder.alarm_processing_item_state.setText("超时未处理");
			holder.alarm_processing_item_state
					.setBackgroundResource(R.drawable.button_alarm_chaoshiunchuli);
			holder.textView_alarmCount
					.setBackgroundResource(R.drawable.button_alarm_chaoshiunchuli_bound);
			holder.textView_alarmCount.setTextColor(Color.parseColor("#FFB840"));
			break;
		default:
			break;
		}

		// An alarm count of 3, for example, reads "3条警情".
		holder.textView_alarmCount
				.setText(details.getAlarmCount() + "条警情");
		holder.shopName.setText(details.getShopName());
		holder.shopLocation.setText(details.getShopAddress());
		// Concatenating with "" turns the create date into its string form, which
		// DateUtil.getFormatedDateTime2 takes as input.
		holder.alarmTime.setText(DateUtil.getFormatedDateTime2(details
				.getCreateDate() + ""));

		// Shows the shop number wrapped in parentheses next to the name.
		holder.textView_warning_handler.setText("(" + list.get(position).getShopNo() + ")");

		return convertView;
	}

	/**
	 * Caches every view lookup for one row, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder {
		TextView textView_alarmCount;
		TextView shopName;
		TextView shopLocation;
		TextView alarmTime;
		TextView alarm_processing_item_state;
		TextView textView_warning_handler;
		ImageView alarm_list_zhuanpai; // 转派
		ImageView alarm_zhuanpai_di; // 转派底色
		LinearLayout mLinearLayout;
		ImageView imageView_alarm_jinji;
	}
}
