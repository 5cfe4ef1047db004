/*
 * Lists payment records, one row each showing the time, the amount after a plus sign, the option
 * and the type. Only the last row shows its bottom line. Rows keep their holder as the view's
 * plain tag.
 */
package com.zaltatro.game.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.game.sdk.entity.PayRecord;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

public class PayRecordAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference; setRecords swaps it without notifying the list, and getCount calls size
	 * on it, so it must not be null.
	 */
	private ArrayList<PayRecord> records;

	public PayRecordAdapter(Context context, ArrayList<PayRecord> mArrayList) {
		this.context = context;
		records = mArrayList;
	}
	
	public void setRecords(ArrayList<PayRecord> records) {
		this.records = records;
	}
	
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayRecordHolder holder = null;
		if (convertView == null) {
			holder = new PayRecordHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(ResourceIds.getLayoutId(context, "kg_item_charge_history_list"),null);
			holder.time = (TextView) convertView.findViewById(ResourceIds.getIdId(context, "kg_tv_time"));
			holder.money = (TextView) convertView.findViewById(ResourceIds.getIdId(context, "kg_tv_money"));
			holder.option = (TextView) convertView.findViewById(ResourceIds.getIdId(context, "kg_tv_option"));
			holder.type = (TextView) convertView.findViewById(ResourceIds.getIdId(context, "kg_tv_type"));
			// The bottom line is cast to TextView, so the layout view with that id must be one.
			holder.bottomLine = (TextView) convertView.findViewById(ResourceIds.getIdId(context, "kg_view_bottom_line"));
			convertView.setTag(holder);
		} else {
			holder = (PayRecordHolder) convertView.getTag();
		}
		// Only the last row shows the line, so with 5 records position 4 shows it and 0 to 3 hide
		// it; the else branch also resets recycled rows.
		if (position==(getCount()-1)) {
			holder.bottomLine.setVisibility(View.VISIBLE);
		}else {
			holder.bottomLine.setVisibility(View.GONE);
		}
		PayRecord payRecord = records.get(position);
		holder.time.setText(payRecord.getPayTime());
		holder.money.setText("+ "+payRecord.getMoney());
		holder.option.setText(payRecord.getPayOption());
		holder.type.setText(payRecord.getPayType());
		return convertView;
	}

	/**
	 * Caches the five row views so a reused row skips findViewById.
	 */
	class PayRecordHolder {
		public TextView time;
		public TextView money;
		public TextView option;
		public TextView type;
		public TextView bottomLine;
	}
}
