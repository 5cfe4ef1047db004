/*
 * Popup menu placed next to an anchor, whose rows come either from a caller's adapter or from the
 * built-in MyAdapter. The count constructor checks the row count and builds the icon table. It
 * then hands MyAdapter to initList, which inflates the popup layout and binds the list's adapter
 * and click listener. onMeasureAndLayout positions the popup from the anchor rectangle, and the
 * other KGPopupWindow hooks are left empty.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.SdkCommonUtils;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

public class HelpMenuPopupWindow extends KGPopupWindow {

	/**
	 * Row count for MyAdapter; only the count constructor sets it, so it stays 0 with the adapter
	 * constructor.
	 */
	public int ITEMCOUNT;
	public static int TWOITEMS = 2;
	public static int THREEITEMS = 3;
	private Context mContext;
	int[] ICONS;

	public HelpMenuPopupWindow(Context context, BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
		super(context);
		mContext = context;
		initList(context, adapter, listener);
	}

	public HelpMenuPopupWindow(Context context, int count, AdapterView.OnItemClickListener listener) {
		super(context);
		mContext = context;
		// Accepting 0 to 3 keeps every MyAdapter position inside the three-entry ICONS array; 4 or
		// a negative count throws.
		if (count >= 0 && count <= 3) {
			ITEMCOUNT = count;
		} else {
			throw new IllegalArgumentException("please give the right num");
		}
		// Built before initList, because MyAdapter.getView indexes it by row position.
		ICONS = new int[] { ResourceIds.getDrawableId(mContext, "kg_helpmenu_phoneicon"), ResourceIds.getDrawableId(mContext, "kg_helpmenu_qqicon"),
				ResourceIds.getDrawableId(mContext, "kg_helpmenu_rechargetips") };
		initList(context, new MyAdapter(), listener);

	}

	private void initList(Context context, BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
		ListView list;
		View view = LayoutInflater.from(mContext).inflate(ResourceIds.getLayoutId(context, "kg_helpmenu_popupwindow"), null);
		list = (ListView) view.findViewById(ResourceIds.getIdId(context, "kg_lv_helpmenu"));
		list.setAdapter(adapter);
		list.setOnItemClickListener(listener);
		setContentView(view);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ITEMCOUNT;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(ResourceIds.getLayoutId(mContext, "kg_helpmenu_item"), null);
				holder.name = (TextView) convertView.findViewById(ResourceIds.getIdId(mContext, "kg_tv_menuname"));
				holder.icon = (ImageView) convertView.findViewById(ResourceIds.getIdId(mContext, "kg_iv_helpmenu_icon"));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Positions 0 and 1 get fixed labels and every later position gets the third, in the
			// same order as ICONS.
			if (position == 0) {
				holder.name.setText("客服电话");
			} else if (position == 1) {
				holder.name.setText("客服QQ");
			} else {
				holder.name.setText("充值提示");
			}
			holder.icon.setBackgroundResource(ICONS[position]);
			return convertView;
		}
	}

	class Holder {
		TextView name;
		ImageView icon;
	}

	@Override
	protected void populateActionItems(ArrayList<ActionItem> actionItems) {
	}

	@Override
	protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
		// The vertical spec is the anchor bottom minus 5 dp, and the popup starts 60 dp left of
		// the anchor's left edge. Where one dp is two pixels, an anchor with bottom 300 and left
		// 200 gives 290 and 80.
		setWidgetSpecs(anchorRect.bottom - SdkCommonUtils.dpToPx(mContext, 5.0F), false);
		int deltaX = SdkCommonUtils.dpToPx(mContext, 60.0F);
		setWidgetSpecsX(anchorRect.left - deltaX);
	}

	@Override
	protected void showArrow() {
	}

	@Override
	protected void prepareAnimationStyle() {
	}

	@Override
	protected void onShow() {
	}

	@Override
	protected void onDismiss() {
	}

}
