/*
 * Shows message records in a list, each row with a title, HTML-rendered content, the insert time,
 * a type icon and an unread marker on the title. Taps on a row and on its delete icon are
 * forwarded with the position and record to the registered item-click and delete listeners. The
 * delete icon is visible only in delete mode. The adapter works on the list passed in, addMessages
 * and clear change that same list, and neither method notifies the list view.
 */
package com.zaltatro.game.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.sdk.entity.MessageRecord;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

/**
 * 消息界面Adapter
 * 
 */
public class MessageAdapter extends BaseAdapter{

	/** 上下文 */
	private Context context;

	/** 消息列表 */
	private ArrayList<MessageRecord> messages = new ArrayList<MessageRecord>();

	/**
	 * Read on every getView, so toggling it takes effect only when rows are bound again.
	 */
	private boolean deleteMode;
	
	/**
	 * Filled once in the constructor from the activity's display and then used to size the unread
	 * icon.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * The context must be an Activity, since it is cast to one to read the display metrics; the
	 * passed list is kept as is and replaces the initial empty list.
	 */
	public MessageAdapter(Context context, ArrayList<MessageRecord> mArrayList) {
		this.context = context;
		messages = mArrayList;
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); 
	}
	
	/**
	 * 添加消息
	 * 
	 * @param datas
	 */
	public void addMessages(ArrayList<MessageRecord> datas) {
		// Null or empty input is ignored; otherwise the records are appended to the shared list.
		if(datas != null && datas.size() >0 ){
			messages.addAll(datas);
		}
	}
	
	public void clear(){
		messages.clear();
	}

	/**
	 * 获取消息列表
	 * 
	 * @return 消息列表
	 */
	public ArrayList<MessageRecord> getMessages() {
		return messages;
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return getMessage(position);
	}
	
	public MessageRecord getMessage(int index) {
		// No range check here, so an index outside the list throws from ArrayList.get.
		return messages.get(index);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids shift when messages are inserted or removed.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		MessageHolder holder = null;
		if (convertView == null) {
			holder = new MessageHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(ResourceIds.getLayoutId(context, "kg_item_message_list"), null);
			holder.title = (TextView) convertView.findViewById(ResourceIds.getIdId(context, "kg_tv_title"));
			holder.content = (TextView) convertView.findViewById(ResourceIds.getIdId(context, "kg_tv_content"));
			holder.deleteIcon = (ImageView) convertView.findViewById(ResourceIds.getIdId(context, "kg_iv_delete"));
			holder.typeIcon = (ImageView) convertView.findViewById(ResourceIds.getIdId(context, "kg_iv_message_type"));
			holder.time = (TextView) convertView.findViewById(ResourceIds.getIdId(context, "kg_tv_time"));
			holder.contentLayout = (ViewGroup) convertView.findViewById(ResourceIds.getIdId(context, "kg_layout_content"));
			convertView.setTag(holder);
		} else {
			holder = (MessageHolder) convertView.getTag();
		}
		final MessageRecord message = messages.get(position);
		// The listeners are recreated on every bind and capture this call's position and record,
		// so a recycled row reports its current item.
		holder.contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener!=null) {
					itemClickListener.onMessageItemClick(position, message);
				}
			}
		});
		holder.time.setText(message.getInsertTime()+"");
		holder.title.setText(message.getTitle() + "  ");
		String content=message.getContent();
		// Content is parsed as HTML; empty or null content clears the view so a recycled row does
		// not keep old text.
		if (!TextUtils.isEmpty(content)) {
			holder.content.setText(Html.fromHtml(content));
		}else {
			holder.content.setText("");
		}
		holder.time.setText(""+message.getInsertTime());
		// Class id 1 gets the system-notice icon, and every other value gets the new-server icon.
		if (message.getClassId() == 1) {
			holder.typeIcon.setImageResource(ResourceIds.getDrawableId(context,
					"kg_icon_system_notice"));
		} else {
			holder.typeIcon.setImageResource(ResourceIds.getDrawableId(context,
					"kg_icon_new_server_notice"));
		}
		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteListener!=null) {
					deleteListener.onDelete(position, message);
				}
			}
		});
		
		if (isDeleteMode()) {
			holder.deleteIcon.setVisibility(View.VISIBLE);
		}else {
			holder.deleteIcon.setVisibility(View.GONE);
		}
		
		// Unread rows (isRead 0) get a 15 dp square icon at the title's right, so density 2.0
		// gives 30 by 30 px.
		if (message.getIsRead() == 0) {
			Drawable drawable = context.getResources().getDrawable(ResourceIds.getDrawableId(context, "kg_icon_unread"));
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, (int) (15 * displayMetrics.density), (int) (15 * displayMetrics.density));    
			holder.title.setCompoundDrawables(null, null, drawable, null);
		}else {
			// Any other read value clears the drawables, which recycled rows need.
			holder.title.setCompoundDrawables(null, null, null, null);
		}
		return convertView;
	}
	
	
	public boolean isDeleteMode() {
		return deleteMode;
	}

	public void setDeleteMode(boolean isDeleteMode) {
		this.deleteMode = isDeleteMode;
	}
	
	private OnMessageDeleteListener deleteListener;
	
	/** 监听器接口 */
	public interface OnMessageDeleteListener{
		public void onDelete(int position,MessageRecord message);
	}
	
	/**
	 * 设置监听器
	 * @param listener
	 */
	public void setOnMessageDeleteListener(OnMessageDeleteListener listener) {
		this.deleteListener = listener;
	}
	
	private OnMessageItemClickListener itemClickListener;
	
	/** 监听器接口 */
	public interface OnMessageItemClickListener{
		public void onMessageItemClick(int position,MessageRecord message);
	}
	
	public void setOnMessageItemClickListener(OnMessageItemClickListener onMessageItemClickListener) {
		this.itemClickListener = onMessageItemClickListener;
	}

	/** 消息控件缓存 */
	class MessageHolder {
		/** 消息标题 */
		public TextView title;

		/** 消息内容 */
		public TextView content;
		
		/**删除图标*/
		public ImageView deleteIcon;
		
		/**背景图标*/
		public ImageView typeIcon;
		
		/**
		 * 时间
		 */
		public TextView time;
		
		public ViewGroup contentLayout;
	}
	
}
