/*
 * Shows TableActionDetails rows from listview_action_table_item with a reply time, the handler
 * text and a handler type label. The numeric handler style string picks the label from
 * actionInfos. A zero reply time or an unlisted style blanks the matching cells.
 */
package com.jx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jx.bean.TableActionDetails;
import com.jx.jiexinprotected.R;
import com.jx.tool.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class TableActionAdapter extends BaseAdapter{
	private Context ctx;
	/**
	 * Labels are indexed by handler style code, indices 0 to 7; the exact string "0" takes the
	 * blank branch in getView, so it does not show index 0.
	 */
	private String[] actionInfos={"未接警", "接警", "视频复核", "电话复核", "现场复核", "误报",
			"正常警情","110报警"};
	private List<TableActionDetails> list=new ArrayList<TableActionDetails>();
	
	public TableActionAdapter(Context ctx,List<TableActionDetails> list){
		this.ctx=ctx;
		this.list=list;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return list==null?0:list.size();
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
		ViewHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(ctx).inflate(R.layout.listview_action_table_item, null);
			holder=new ViewHolder();
			holder.replyTime=(TextView) convertView.findViewById(R.id.listview_action_table_item_replyTime);
			holder.handlerStr=(TextView) convertView.findViewById(R.id.listview_action_table_item_handlerStr);
			holder.handlerStyle=(TextView) convertView.findViewById(R.id.listview_action_table_item_handlerStyle);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// getReplyTime returns a Long that is unboxed here, so a null reply time throws
		// NullPointerException; zero means no reply and blanks the cell.
		if(list.get(position).getReplyTime()==0){
			holder.replyTime.setText("");
		}else{
			holder.replyTime.setText(DateUtil.getFormatedDateTime(list.get(position).getReplyTime()));
		}
		
		// Only codes from 1 to actionInfos.length - 1 fill the handler text and style. Code 0 or a
		// larger code blanks both cells. A non-numeric code makes parseInt throw.
		if(!list.get(position).getHandlerStyle().equals("0")&&Integer.parseInt(list.get(position).getHandlerStyle())<actionInfos.length){
			holder.handlerStr.setText(list.get(position).getHandlerStr());
			// E.g. style "2" passes the check (2 < 8) and shows actionInfos[2], "视频复核".
			holder.handlerStyle.setText(actionInfos[Integer.parseInt(list.get(position).getHandlerStyle())]);
		}else{
			// Both cells are cleared so a recycled row does not show the previous item's text.
			holder.handlerStr.setText("");
			holder.handlerStyle.setText("");
		}
		
		
		return convertView;
	}

	class ViewHolder{
		TextView replyTime,handlerStr,handlerStyle;
	}
}
