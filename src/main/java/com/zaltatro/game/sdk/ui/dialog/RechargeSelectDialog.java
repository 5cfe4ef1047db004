/*
 * List dialog for choosing a recharge option. The constructor sets the layout, which triggers
 * onContentChanged to attach an adapter that reads the options list directly. Options and the
 * highlighted index are then supplied through setters. Tapping a row reports the option and its
 * position to the listener and dismisses the dialog. Tapping a row's indicator image reports the
 * same, but neither dismisses nor moves the highlight.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

/**
 * 充值选项选择弹框
 * @ClassName RechargeSelectDialog.java
 */
public class RechargeSelectDialog extends Dialog{
	private Context context;

	private ListView listView;

	private TextView titleText;
	
	private OnOptionSelectListener listener;
	
	private LayoutInflater inflater;
	
	private OptionAdapter adapter;
	
	private ArrayList<String> options = new ArrayList<String>();
	
	/**
	 * Index of the row drawn with the selected image. It defaults to 0, so the first row is
	 * highlighted until setSelectedIndex is called.
	 */
	private int selectedIndex;
	
	public RechargeSelectDialog(Context context,int theme) {
		super(context,theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		selectedIndex = 0;
		this.context = context;
		// setContentView triggered onContentChanged just above, before inflater is assigned. Rows
		// are only inflated once the list lays them out later, and by then inflater is set.
		initLayout();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setCanceledOnTouchOutside(true);
	}
	
	public RechargeSelectDialog(Activity activity) {
		this(activity,0);
	}


	private void initLayout() {
		int layoutId = ResourceIds.getLayoutId(context,"kg_recharge_select_dialog");
		setContentView(layoutId);
	}
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		
		listView = (ListView) findViewById(ResourceIds.getIdId(context,"kg_lv_recharge_select_option"));
		if (listView == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is "
							+ "'R.id.kg_all_user_list'");
		}
		adapter = new OptionAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(listener != null){
					listener.onOptionSelected(options.get(position), position);
				}
				dismiss();
			}
		});
		
		titleText = (TextView) findViewById(ResourceIds.getIdId(context,"kg_tv_dialog_title"));
	}
	
	public void setSelectedIndex(int index){
		selectedIndex = index;
	}
	
	public void setTitleText(String text){
		titleText.setText(text);
	}
	
	/**
	 * Appends to the list and keeps earlier and duplicate entries; null or empty input is ignored.
	 * The adapter is not notified from here, so add options before the list is shown.
	 */
	public void addOptions(ArrayList<String> options){
		if(options != null && options.size() > 0){
			this.options.addAll(options);
		}
	}
	
	public void setOnOptionSelectListener(OnOptionSelectListener listener){
		this.listener = listener;
	}
	
	public interface OnOptionSelectListener{
		public void onOptionSelected(String option,int index);
	}
	
	class OptionAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused. Its image and click handler are reset below each time so
			// it does not keep the previous position's state.
			if(convertView == null){
				convertView = inflater.inflate(ResourceIds.getLayoutId(context, "kg_recharge_option_item"),null);
			}
			TextView tView = (TextView) convertView.findViewById(ResourceIds.getIdId(context, "kg_tv_recharge_option"));
			tView.setText(options.get(position));
			final int index = position;
			ImageView btn = (ImageView) convertView.findViewById(ResourceIds.getIdId(context, "kg_ib_recharge_option"));
			if(index == selectedIndex){
			    btn.setImageResource(ResourceIds.getDrawableId(context, "kg_option_selected"));
			}else{
			    btn.setImageResource(ResourceIds.getDrawableId(context, "kg_option_normal"));
			}
			// Captures this row's index. A tap neither dismisses the dialog nor changes
			// selectedIndex.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.onOptionSelected(options.get(index), index);
					}
				}
			});
			return convertView;
		}
		
	}
}
