/*
 * RecyclerView version of the notice list, where each row shows a title, a publish time and an
 * unread dot. onCreateViewHolder inflates the row, and the ViewHolder constructor looks up its
 * views once. onBindViewHolder reads the read flag from JxApplication.shareGonggao, keyed by the
 * notice's time string, and styles the row. Clicks go to the OnItemClickListener, which must be
 * set before rows are bound, because binding is the only place a click handler is attached.
 */
package com.jx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.bean.GongGaoInfor;
import com.jx.jiexinprotected.R;
import com.jx.jxapplication.JxApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 公告列表RecyclerView 适配器
 */
public class GongGao_RecyclerView_Adapter extends
		RecyclerView.Adapter<GongGao_RecyclerView_Adapter.ViewHolder> {
	private LayoutInflater mLayoutInflater;
	private List<GongGaoInfor> list;// 内容数据
	private OnItemClickListener mOnItemClickListener;// 点击事件

	/**
	 * A listener set after rows are bound reaches only the rows bound afterwards.
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public GongGao_RecyclerView_Adapter(List<GongGaoInfor> list, Context context) {
		this.list = list;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		int isShow = JxApplication.shareGonggao.getInt(list.get(position)
				.getTime(), 0);
		// With no listener set, a recycled item keeps whatever click handler an earlier bind
		// attached.
		if (mOnItemClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the value captured at bind time, so after insertions or removals
					// without a rebind it can refer to a different item.
					mOnItemClickListener.onItemClick(holder, position);
				}
			});
		}

		// A stored 1 hides the dot with INVISIBLE, which keeps its space so the row layout does
		// not shift. Any other value, including the default 0 for an unseen key, shows the dot.
		if (isShow == 1) {
			holder.imageVew_point.setVisibility(View.INVISIBLE);
			holder.textView_title.setTextColor(Color.parseColor("#bbbbbb"));
			holder.textView_time.setTextColor(Color.parseColor("#bbbbbb"));
		} else {
			holder.imageVew_point.setVisibility(View.VISIBLE);
			holder.textView_title.setTextColor(Color.parseColor("#323232"));
			holder.textView_time.setTextColor(Color.parseColor("#969696"));
		}
		holder.textView_title.setText(list.get(position).getTitle());
		String time = list.get(position).getTime();
		// The time string must hold numeric epoch milliseconds, or Long.parseLong throws during
		// binding.
		long longTime = Long.parseLong(time);
		Date date = new Date(longTime);
		SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
		holder.textView_time.setText("发布时间：" + formate.format(date));
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = mLayoutInflater.inflate(R.layout.listview_notice_item,
				viewGroup, false);
		return new ViewHolder(v);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView textView_title;
		public TextView textView_time;
		public ImageView imageVew_point;

		ViewHolder(View itemView) {
			super(itemView);
			textView_time = (TextView) itemView
					.findViewById(R.id.listview_item_notice_time);
			textView_title = (TextView) itemView
					.findViewById(R.id.listview_item_notice_title);
			imageVew_point = (ImageView) itemView
					.findViewById(R.id.imageView_notice_point);
		}

	}

	/**
	 * Callback that receives the tapped holder and its bind-time position.
	 */
	public interface OnItemClickListener {
		void onItemClick(GongGao_RecyclerView_Adapter.ViewHolder viewHolder,
				int position);
	}

}
