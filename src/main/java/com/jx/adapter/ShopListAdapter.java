/*
 * Shows ShopList_Item records as rows inflated from shoplist_item. getView inflates a row only
 * when no recycled view is passed in, and caches the row's TextViews in a ViewHolder stored as the
 * view's tag. It then fills in the name, address and shop number. The online code and the defence
 * code each become a label and a background picture, and the defence code also sets the text
 * color.
 */
package com.jx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jx.bean.ShopList_Item;
import com.jx.jiexinprotected.R;

import java.util.List;

public class ShopListAdapter extends BaseAdapter {

	private List<ShopList_Item> list;
	private LayoutInflater inflater;
	private Context context;

	public ShopListAdapter(List<ShopList_Item> list, Context context) {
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
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			// Passing parent with false gives the row the list's layout params without attaching
			// it; the list attaches the row itself.
			convertView = inflater.inflate(R.layout.shoplist_item, parent,
					false);
			vHolder.shopName = (TextView) convertView
					.findViewById(R.id.shoplist_item_shopName);
			vHolder.shopAddress = (TextView) convertView
					.findViewById(R.id.shoplist_item_address);
			vHolder.onLineState = (TextView) convertView
					.findViewById(R.id.imageView_shopList_online);
			vHolder.warning_shop_shopNo = (TextView) convertView
					.findViewById(R.id.warning_shop_shopNo);
			vHolder.defenceState = (TextView) convertView
					.findViewById(R.id.imageView_shopList_onlock);
			convertView.setTag(vHolder);
		} else {
			// A recycled view carries the holder set when it was first inflated, so the
			// findViewById lookups above run once per row view.
			vHolder = (ViewHolder) convertView.getTag();
		}
		vHolder.shopName.setText(list.get(position).getShopName());
		vHolder.shopAddress.setText(list.get(position).getAddress());
		// The number is wrapped in parentheses, e.g. shop number 12 shows as "(12)".
		vHolder.warning_shop_shopNo.setText("("+list.get(position).getShopNo()+")");
		// 0在线,1离线
		int onLineState = list.get(position).getOnline();
		// Every branch sets both text and background, so a recycled row never keeps the previous
		// item's state; code 0 shows "在线", 1 shows "离线", and any other value, such as 5, shows
		// "未知".
		if (onLineState == 0) {
			vHolder.onLineState.setText("在线");
			vHolder.onLineState.setBackgroundResource(R.mipmap.shoplist_online_pictrue);
		} else if (onLineState == 1) {
			vHolder.onLineState.setText("离线");
			vHolder.onLineState.setBackgroundResource(R.mipmap.shoplist_unline_pictrue);
		} else {
			vHolder.onLineState.setText("未知");
			vHolder.onLineState.setBackgroundResource(R.mipmap.shoplist_weizhi_picture);
		}
		// 0,3撤防 1,2布防
		int defenceState = list.get(position).getOnstate();
		// Codes 0 and 3 share the grey "撤防" look, and 1 and 2 share the green "布防" look; any other
		// code gets the red "未知" look. Each branch sets text, color and background together, for
		// the same recycling reason.
		if (defenceState == 0 || defenceState == 3) {
			vHolder.defenceState.setText("撤防");
			vHolder.defenceState.setTextColor(Color
					.parseColor("#838b9e"));
			vHolder.defenceState.setBackgroundResource(R.mipmap.shoplist_unlock_picture);
		} else if (defenceState == 1 || defenceState == 2) {
			vHolder.defenceState.setTextColor(Color
					.parseColor("#45c9a2"));
			vHolder.defenceState.setText("布防");
			vHolder.defenceState.setBackgroundResource(R.mipmap.shoplist_lock_pictrue);
		} else {
			vHolder.defenceState.setTextColor(Color
					.parseColor("#f36779"));
			vHolder.defenceState.setText("未知");
			vHolder.defenceState.setBackgroundResource(R.mipmap.shoplist_weizhi_picture_k);
		}
		return convertView;
	}

	class ViewHolder {
		TextView shopName;
		TextView onLineState;
		TextView warning_shop_shopNo;
		TextView defenceState;
		TextView shopAddress;
		TextView shoplist_item_online;
		TextView shoplist_item_onlock;
	}
}
