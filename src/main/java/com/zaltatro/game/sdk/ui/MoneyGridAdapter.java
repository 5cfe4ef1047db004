/*
 * Backs the grid of recharge amounts. Each cell shows one amount from moneys with a unit suffix,
 * and a background chosen from sixteen drawables by the cell's position and the SDK's screen
 * orientation. The selected cell, held in selectedPosition and updated through onMoneySelected or
 * setSelectedPosition, gets the pressed background and orange text; the change shows the next time
 * getView runs for that cell.
 */
package com.zaltatro.game.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.ActivityOrientation;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.utils.ResourceIds;

public class MoneyGridAdapter extends BaseAdapter {
	
	private Context context;
	private int[] moneys;
	
	/**
	 * -1 means no cell is selected, because no position is negative.
	 */
	private int selectedPosition = -1;
	/**
	 * A value of 1 shows amounts with the 酷币 suffix; any other value, including the default 0,
	 * shows them with the 元 suffix.
	 */
	private int moneyUnit = 0;
	private int[] buttonIds;

	public MoneyGridAdapter(Context context, int[] moneys) {
		super();
		this.context = context;
		this.moneys = moneys;
		loadButtonResources();
	}
	
	private void loadButtonResources(){
	    // Order matters: getView picks drawables by their index in this array, so inserting or
	    // removing an entry shifts every index used there.
	    buttonIds = new int[]{ResourceIds.getDrawableId(context, "kg_recharge_gridview_itemlefttop"),//0
	                ResourceIds.getDrawableId(context, "kg_recharge_gridview_itemmiddletop"),//1
	                ResourceIds.getDrawableId(context, "kg_recharge_gridview_itemrighttop"),//2 
	                ResourceIds.getDrawableId(context, "kg_recharge_gridview_itemleftbottom"),//3
	                ResourceIds.getDrawableId(context, "kg_recharge_gridview_itemrightbottom"),//4
	                ResourceIds.getDrawableId(context,"kg_recharge_gridview_itemlefttop_pressed"),//5
                    ResourceIds.getDrawableId(context,"kg_recharge_gridview_itemmiddle_pressed"),//6
                    ResourceIds.getDrawableId(context,"kg_recharge_gridview_itemrighttop_pressed"),//7
                    ResourceIds.getDrawableId(context,"kg_recharge_gridview_itemleftbottom_pressed"),//8
                    ResourceIds.getDrawableId(context,"kg_recharge_gridview_itemrightbottom_pressed"),//9
                    ResourceIds.getDrawableId(context, "kg_recharge_gridview_itemleft_land"),//10
                    ResourceIds.getDrawableId(context, "kg_recharge_gridview_itemright_land"),//11
                    ResourceIds.getDrawableId(context, "kg_recharge_gridview_itemleft_pressed"),//12
                    ResourceIds.getDrawableId(context, "kg_recharge_gridview_itemright_pressed"),//13
                    ResourceIds.getDrawableId(context, "kg_recharge_gridview_itemmiddlebottom"),//14
                    ResourceIds.getDrawableId(context, "kg_recharge_gridview_itemmiddle_land")};//15
	}
	
	@Override
	public int getCount() {
		return moneys != null ? moneys.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return getMoney(position);
	}
	
	public Integer getMoney(int position){
	    // position must be in 0..length-1 and moneys must be non-null.
	    return moneys[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates the cell once and caches its TextView in a ViewHolder tag, so recycled views
		// skip the lookup; the context must be an Activity for the cast to reach its layout
		// inflater.
		if (convertView == null) {
			holder = new ViewHolder();
			int layoutId = ResourceIds.getLayoutId(context, "kg_card_money_cell");
			convertView = ((Activity) context).getLayoutInflater().inflate(
					layoutId, null);
			int textId = ResourceIds.getIdId(context, "kg_card_money_tv");
			holder.moneyText = (TextView) convertView.findViewById(textId);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (holder.moneyText != null) {
		    // An amount of 0 shows an empty cell; for example 50 reads "50酷币" with moneyUnit 1 and
		    // "50元" otherwise.
		    if(moneys[position]!= 0){
		        if (moneyUnit == 1) {
	                holder.moneyText.setText(String.valueOf(moneys[position])
	                        + "酷币");
	            } else {
	                holder.moneyText.setText(String.valueOf(moneys[position]) + "元");
	            }
		    }else{
		        holder.moneyText.setText("");
		    }
			//设置背景
			int buttonId;
			int buttonPressedId;
			
			// Landscape: position 0 takes the left piece, position 5 the right piece, and every
			// other position the middle piece.
			if(SdkCore.getActivityOrientation() == ActivityOrientation.LANDSCAPE){
			    if(position == 0){
			        buttonId = buttonIds[10];
			        buttonPressedId = buttonIds[12];
			    }else if(position == 5){
			        buttonId = buttonIds[11];
			        buttonPressedId = buttonIds[13];
			    }else{
			        buttonId = buttonIds[15];
			        buttonPressedId = buttonIds[6];
			    }
			}else{
			    // Portrait: positions 0, 1 and 2 take the top left, middle and right pieces, and 3
			    // and 5 the bottom left and right. Any other position, such as 4, takes the bottom
			    // middle piece with the shared middle pressed drawable at index 6.
			    if(position == 0){
			        buttonId = buttonIds[0];
			        buttonPressedId = buttonIds[5];
			    }else if(position == 3){
                    buttonId = buttonIds[3];
                    buttonPressedId = buttonIds[8];
                }else if(position == 2){
                    buttonId = buttonIds[2];
                    buttonPressedId = buttonIds[7];
                }else if(position == 5){
                    buttonId = buttonIds[4];
                    buttonPressedId = buttonIds[9];
                }else if(position == 1){
                    buttonId = buttonIds[1];
                    buttonPressedId = buttonIds[6];
                }else{
                    buttonId = buttonIds[14];
                    buttonPressedId = buttonIds[6];
                }
			}
			// Only the selected position gets the pressed drawable and the #fd9526 text color. All
			// other cells reset to black text, which recycled views need because they may still
			// carry the selected styling.
			if(position == selectedPosition){
			    holder.moneyText.setTextColor(Color.parseColor("#fd9526"));
			    holder.moneyText.setBackgroundResource(buttonPressedId);
			}else{
			    holder.moneyText.setTextColor(Color.BLACK);
			    holder.moneyText.setBackgroundResource(buttonId);
			}
		}

		return convertView;
	}
	
	class ViewHolder{
		TextView moneyText;
	}
	
	/**
	 * Takes the same arguments as OnItemClickListener.onItemClick, but only position is stored and
	 * nothing is redrawn here.
	 */
	public void onMoneySelected(AdapterView<?> parent, View view, int position, long id){
		this.selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int mMoneyIndex) {
		this.selectedPosition = mMoneyIndex;
	}
	
	/**
	 * Works like the two-argument constructor and then sets moneyUnit; pass 1 for the 酷币 suffix.
	 */
	public MoneyGridAdapter(Context context, int[] moneys, int moneyUnit){
	    this(context, moneys);
	    this.moneyUnit = moneyUnit;
	}

}
