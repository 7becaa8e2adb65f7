/*
 * Lists the people attached to an alarm, and each row shows a name and a phone number from a
 * Leader record. Rows are reused through a ViewHolder on the view's tag, and every bind sets both
 * text views.
 */
package com.jx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jx.bean.Leader;
import com.jx.jiexinprotected.R;

import java.util.List;

/**
 * 警情处理 负责人adapter
 */
public class LeaderAdapter extends BaseAdapter {
	private boolean flag;
	private List<Leader> list;
	private Context context;
	private LayoutInflater inflater;
	public LeaderAdapter(List<Leader> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.flag = flag;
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
			convertView = inflater.inflate(
					R.layout.warning_detail_person_list, parent, false);
			vHolder.textView_content_person = (TextView) convertView
					.findViewById(R.id.textView_content_person);
			vHolder.textView_leaderPhone = (TextView) convertView
					.findViewById(R.id.textView_warning_detail_tel);

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		if (position == 0){
			vHolder.textView_content_person.setText("负责人:  ");
		}else {
			vHolder.textView_content_person.setText("联系人:  ");
		}
		// The literal four-character string "null" is treated as no name and shown blank. Every
		// other value, including a real null, is passed to setText unchanged.
		if("null".equals(list.get(position).getLeaderName())) {
			vHolder.textView_content_person.setText("");
		}else {
			vHolder.textView_content_person.setText(list.get(position)
					.getLeaderName());
		}
		
		// The phone number is shown exactly as stored, with no check for the "null" string.
		vHolder.textView_leaderPhone.setText(list.get(position)
				.getLeaderPhone());
		return convertView;
	}

	/**
	 * Caches the name and phone views of one row.
	 */
	public class ViewHolder {
		public TextView textView_content_person;
		public TextView textView_leaderPhone;

	}

}
