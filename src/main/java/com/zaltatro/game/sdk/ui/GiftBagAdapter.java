/*
 * Binds gift-bag rows for a list. getView inflates or reuses a row, loads its icon through the
 * inherited imageLoader, and then bindHolder fills the text and picks the action button's label,
 * background and progress bar from the gift's ext status and claimed card number. Clicks on the
 * button, the content text and the arrow all reach onClick, which checks the network first. It
 * then either hands the tagged GiftInfo to the registered listener or toggles the content between
 * two ellipsized lines and the full text. A one-shot pre-draw listener decides after layout
 * whether the arrow is offered at all.
 */
package com.zaltatro.game.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.game.sdk.base.BaseListAdapter;
import com.zaltatro.game.sdk.core.AppPaths;
import com.zaltatro.game.sdk.entity.GiftInfo;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;
import com.zaltatro.game.sdk.utils.ToastHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 礼包列表adapter
 * 
 */
public class GiftBagAdapter extends BaseListAdapter implements View.OnClickListener {
	
	/** 监听器接口 */
	public interface OnGiftBagClickListener{
		public void onGetGiftBag(View v,GiftInfo giftbag);
	}

	/**
	 * Null until setListener is called; until then button clicks do nothing after the network
	 * check.
	 */
	private OnGiftBagClickListener listener;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param listView 列表view
	 */
	public GiftBagAdapter(Context context, ViewGroup listView) {
		super(context, listView);
	}

	@Override
	public Object getItem(int position) {
		return getGiftBag(position);
	}
	
	/**
	 * Returns null for a null list or for an index outside 0 to size-1 instead of throwing.
	 */
	public GiftInfo getGiftBag(int index){
		return items!=null&&index>=0&&index<items.size()?(GiftInfo)items.get(index):null;
	}

	@Override
	public long getItemId(int position) {
		return ((GiftInfo) items.get(position)).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftBagHolder holder = null;
		// 创建View
		if (convertView == null) {
			// A new row is inflated with no parent, and each child view is looked up once and kept
			// in the holder.
			convertView = inflater.inflate(ResourceIds.getLayoutId(context, "kg_giftbag_list_item"), null);
			holder = new GiftBagHolder();
			holder.actionButton = (Button) convertView.findViewById(ResourceIds.getIdId(context, "kg_btn_get_giftbag"));
			holder.content = (TextView) convertView.findViewById(ResourceIds.getIdId(context, "kg_tv_giftbag_content"));
			holder.name = (TextView) convertView.findViewById(ResourceIds.getIdId(context, "kg_tv_giftbag_name"));
			holder.progressLabel = (TextView) convertView.findViewById(ResourceIds.getIdId(context, "kg_tv_giftbag_progress"));
			holder.icon = (ImageView) convertView.findViewById(ResourceIds.getIdId(context, "kg_iv_giftbag_icon"));
			holder.progressBar = (ProgressBar) convertView.findViewById(ResourceIds.getIdId(context, "kg_pb_giftbag_num"));
			holder.progressLayout = (LinearLayout) convertView.findViewById(ResourceIds.getIdId(context, "kg_layout_progeress_info"));
			holder.openClose = (ImageView) convertView.findViewById(ResourceIds.getIdId(context, "kg_ib_open_close"));
			holder.numberLabel = (TextView) convertView.findViewById(ResourceIds.getIdId(context, "kg_tv_giftbag_number"));
			holder.tips = (TextView) convertView.findViewById(ResourceIds.getIdId(context, "kg_tv_giftbag_tips"));
			// The holder is stored under a keyed tag, so the reuse branch must read it back with
			// the same id.
			convertView.setTag(ResourceIds.getIdId(context, "kg_giftbaglist_item_tag"), holder);
		} else {
			holder = (GiftBagHolder) convertView.getTag(ResourceIds.getIdId(context, "kg_giftbaglist_item_tag"));
		}
		
		GiftInfo item = getGiftBag(position);
		
		
		String url = item.getUrl();
		// The cache key appends the position, so the same URL at rows 2 and 5 gives the keys url-2
		// and url-5.
		String key = url + "-" + position;
		// The local file path is the image directory plus the file name taken from the URL.
		String file = AppPaths.IMAGE_DIR + SdkCommonUtils.getFileNameFromUrl(url);
		
		
		// 读取图片
		holder.icon.setTag(key);
		Bitmap bitmap = imageLoader.loadBitmap(context, key, url, file, this);
		// With no bitmap returned yet the default icon is shown; a returned bitmap is set at once
		// and faded in.
		if (bitmap == null) {
		    holder.icon.setImageResource(ResourceIds.getDrawableId(context, "kg_ac_app_icon_default"));
		} else {
		    holder.icon.setImageBitmap(bitmap);
		    fadeIn(holder.icon);
		}

		// 填充控件内容
		holder.actionButton.setOnClickListener(this);
		// All three clickable views share this adapter as their listener, and onClick tells them
		// apart by view id.
		holder.openClose.setOnClickListener(this);
		holder.content.setOnClickListener(this);
		// Each bind adds a pre-draw listener to the row's content view; it removes itself once run.
		bindHolder(holder, item);

		return convertView;
	}
	
	/**
	 * 重置Item控件状态
	 * 
	 * @param holder GiftBagHolder指针
	 */
	private static void resetHolder(GiftBagHolder holder){
		// Hides the progress bar, the progress label, the tips and the claimed number and disables
		// the button, so each status branch in bindHolder only turns on what it needs.
		holder.progressBar.setVisibility(View.GONE);
		holder.tips.setVisibility(View.GONE);
		holder.numberLabel.setVisibility(View.GONE);
		holder.actionButton.setEnabled(false);
		holder.progressLabel.setVisibility(View.GONE);
	}
	
	/**
	 * 绑定整个Item View
	 * 
	 * @param holder GiftBagHolder指针
	 * @param gift GiftInfo
	 */
	private void bindHolder(GiftBagHolder holder, GiftInfo gift) {
		// 填充数据
		holder.progressLabel.setText(progressText(gift.getLeftNumber(), gift.getTotalNumber()));
		// cleanText maps 【】, ！ and ： to their ASCII forms and drops 『』 before the text is
		// displayed.
		holder.content.setText(cleanText(gift.getGiftContent()));
		holder.name.setText(gift.getGiftName());
		// The gift rides on the button's tag, and onClick reads it back to pass it to the
		// listener.
		holder.actionButton.setTag(gift);
		holder.actionButton.setClickable(true);
		// The label is set for every row but only made visible by the copy branch below.
		holder.numberLabel.setText("已领取：" + gift.getExistsCardNumber());

		// 判断文本是否要显示展开图标
		ViewTreeObserver vto = holder.content.getViewTreeObserver();
		// 设置监听器，在文本框布局完成后，计算文本框显示的行数
		vto.addOnPreDrawListener(new LineLimitPreDrawListener(holder.content, 
				holder.openClose, gift));

		// The reset runs after the text is set and before the branches, so a status outside 0 to 3
		// with no claimed number leaves the row in this reset state with the button disabled.
		resetHolder(holder);
		// Status 2 is checked before the claimed number, so it shows the enabled 淘号 button and an
		// empty bar even if a number was already claimed.
		if(gift.getExtStatus() == 2){
			holder.actionButton.setText("淘号");
			holder.actionButton.setBackgroundResource(ResourceIds.getDrawableId(context, "kg_giftbag_item_btn_bg_tao"));
			holder.actionButton.setEnabled(true);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressLabel.setVisibility(View.VISIBLE);
			holder.progressLabel.setText("剩余0%");
			holder.progressBar.setMax(100);
			holder.progressBar.setProgress(0);
		} else if (!TextUtils.isEmpty(gift.getExistsCardNumber())) {
			holder.actionButton.setEnabled(true);
			holder.tips.setVisibility(View.VISIBLE);
			holder.numberLabel.setVisibility(View.VISIBLE);
			holder.actionButton.setText("复制");
			holder.actionButton.setBackgroundResource(ResourceIds.getDrawableId(context, "kg_giftbag_item_btn_bg_copy"));
		} else if (gift.getExtStatus() == 0) {
			holder.actionButton.setText("领取");
			holder.actionButton.setBackgroundResource(ResourceIds.getDrawableId(context, "kg_giftbag_item_btn_bg_get"));
			holder.actionButton.setEnabled(true);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressLabel.setVisibility(View.VISIBLE);
			// Max is the total and progress is the remaining count, so 30 left of 120 fills a
			// quarter of the bar, matching the 剩余25% label.
			holder.progressBar.setMax(gift.getTotalNumber());
			holder.progressBar.setProgress(gift.getLeftNumber());
			
		} else if (gift.getExtStatus() == 1) {
			// This branch never enables the button, so it stays disabled from the reset.
			holder.actionButton.setText("已领完");
			holder.actionButton.setBackgroundResource(ResourceIds.getDrawableId(context, "kg_giftbag_item_btn_bg_no_left"));
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressLabel.setVisibility(View.VISIBLE);
			holder.progressBar.setMax(100);
			holder.progressBar.setProgress(0);
		}else if (gift.getExtStatus() == 3) {
			holder.actionButton.setText("已过期");
			holder.actionButton.setBackgroundResource(ResourceIds.getDrawableId(context, "kg_giftbag_item_btn_bg_no_left"));
			holder.actionButton.setEnabled(false);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressLabel.setVisibility(View.VISIBLE);
			holder.progressBar.setMax(100);
			holder.progressBar.setProgress(0);
		}
	
	}
	
	/**
	 * 礼包信息填充信息
	 * 
	 * @param leftNum 剩余数
	 * @param totalNum 总数
	 * @return 返回格式化的字符串
	 */
	private static String progressText(int leftNum, int totalNum) {
		// Integer percent, truncated: 1 left of 3 gives 100/3 = 33, so 剩余33%; a total of 0 or
		// less, or a negative left count, gives 剩余0%.
		StringBuilder sb = new StringBuilder("剩余");
		if (totalNum > 0 && leftNum >= 0) {
			sb.append(leftNum * 100 / totalNum);
		} else {
			sb.append(0);
		}
		sb.append("%");
		return sb.toString();
	}
	
	/**
	 * 事件处理监听函数
	 */
	@Override
	public void onClick(View v) {
		
		// The network check runs first for every click, so even expanding the text is refused
		// offline with a toast.
		if(!NetworkUtil.isNetworkAvailable(context)){
			ToastHelper.showToast("当前网络状态不可用，请检查网络...");
			return;
		}
		// Any other id goes to toggleContent, which itself ignores views other than the content
		// text and the arrow.
		if (v.getId() == ResourceIds.getIdId(context, "kg_btn_get_giftbag")) {
			if (listener!=null) {
				GiftInfo giftInfo = (GiftInfo) v.getTag();
				listener.onGetGiftBag(v,giftInfo);
			}
		}else {
			toggleContent(v);
		}
	}
	
	/**
	 * Finds the content text and the arrow among the clicked view's parent's children, so both
	 * must share that parent. END ellipsize marks the collapsed state: it expands to unlimited
	 * lines and turns the arrow up; otherwise it collapses back to two lines with the arrow down.
	 * The arrow image changes only while the arrow is visible.
	 */
	public void toggleContent(View v){
		if(v.getId() == ResourceIds.getIdId(context, "kg_tv_giftbag_content")
	    		|| v.getId() == ResourceIds.getIdId(context, "kg_ib_open_close")){
	    	TextView tvGiftContet  = (TextView)((View)v.getParent())
	    			.findViewById(ResourceIds.getIdId(context, "kg_tv_giftbag_content"));
	    	ImageView ibOpenClose = (ImageView)((View)v.getParent()).findViewById(ResourceIds.getIdId(context, "kg_ib_open_close"));
	    	if(tvGiftContet.getEllipsize()== TextUtils.TruncateAt.END){
	    		tvGiftContet.setEllipsize(null);
	    		tvGiftContet.setMaxLines(Integer.MAX_VALUE);
	    		if(ibOpenClose.getVisibility()==View.VISIBLE){
	    			ibOpenClose.setSelected(true);
	    			ibOpenClose.setImageResource(ResourceIds.getDrawableId(context, "kg_arrow_up"));
	    		}
	    	} else {
	    		tvGiftContet.setMaxLines(2);
	    		tvGiftContet.setEllipsize(TextUtils.TruncateAt.END);
	    		if(ibOpenClose.getVisibility()==View.VISIBLE){
	    			ibOpenClose.setSelected(false);
	    			ibOpenClose.setImageResource(ResourceIds.getDrawableId(context, "kg_arrow_down"));
	    		}
	    	}
	    }
	}
	
	/** 过滤字符串 */
	public static String cleanText(String str) {
	    // Null becomes an empty string, and the result is trimmed after 『』 are removed, so 『 abc 』
	    // turns into abc.
	    str = (str==null)?"":str;
	    str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!")
	            .replaceAll("：", ":");
	    String regEx = "[『』]"; // 清除掉特殊字符
	    Pattern p = Pattern.compile(regEx);
	    Matcher m = p.matcher(str);

	    str = m.replaceAll("").trim();
	    return str;
	}
	
	/**
	 * 设置监听器
	 * @param listener
	 */
	public void setListener(OnGiftBagClickListener listener) {
		this.listener = listener;
	}

	/** 礼包控件缓存 */
	public static class GiftBagHolder {
		/** 显示礼包图标 */
		public ImageView icon;

		/** 显示礼包名 */
		public TextView name;

		/** 显示领取几率 */
		public ProgressBar progressBar;

		/** 显示领取几率 */
		public TextView progressLabel;

		/** 显示已领取的号码 */
		public TextView numberLabel;

		/** 领取按钮 */
		public Button actionButton;
		
		/** 显示领取内容 */
		public TextView content;
		
		public ImageView openClose;
		
		public View progressLayout;
		
		public TextView tips;
	}
	
	
	
	/**
	 * Measures the content once after layout and shows the arrow only when the text needs more
	 * than two lines; otherwise it hides the arrow and disables both views, so they no longer
	 * respond to clicks.
	 */
	private static class LineLimitPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	    /**
	     * Set on the first pass so the measuring runs only once, even if onPreDraw is called
	     * again.
	     */
	    private boolean laidOut = false;
	    private TextView textView = null;
	    private View button = null;
	    private GiftInfo giftBag = null;

	    public LineLimitPreDrawListener(TextView mTextView, View mButton, GiftInfo giftBag) {
	        this.textView = mTextView;
	        this.button = mButton;
	        this.giftBag = giftBag;
	        // The constructor resets enabled, ellipsize and the arrow because the views may be
	        // recycled from a row that disabled or expanded them.
	        mButton.setEnabled(true);
	        mButton.setSelected(false);
	        ((ImageView) mButton).setImageResource(ResourceIds.getDrawableId(mButton.getContext(), "kg_arrow_down"));
	        mTextView.setEnabled(true);
	        mTextView.setEllipsize(TextUtils.TruncateAt.END);
	    }

	    @Override
		public boolean onPreDraw() {
	        // Runs only once per listener, which then removes itself from the row's view.
	        if (!laidOut) {
					// If the laid-out text already has more than two lines, it is cut to two and
					// the arrow is shown.
					int maxLines = textView.getLineCount();

					laidOut = true;
					textView.getViewTreeObserver().removeOnPreDrawListener(this);
					if (maxLines > 2) {
						textView.setLines(2);
						button.setVisibility(View.VISIBLE);
					} else {
						// Otherwise the raw gift content is measured as one unbroken line and
						// divided by the usable width, rounding up: 950 px over 400 px gives 2
						// remainder 150, so 3 lines and the arrow appears.
						TextPaint pFont = textView.getPaint();
						String tvStr = giftBag.getGiftContent();
						int strwid = (int) Layout.getDesiredWidth(tvStr, 0,
								tvStr.length(), pFont);

						// 带上内间距计算
						int padding = textView.getPaddingLeft() + textView.getPaddingRight();
						// 显示宽度
						int displayW = textView.getWidth();
						int lines = 1;
						try {
							// If the width minus the padding is zero, the division throws
							// ArithmeticException, which is caught and leaves lines at 1.
							lines = (strwid / (displayW - padding)) 
									+ (strwid % (displayW - padding) == 0 ? 0 : 1);
						} catch (Exception e) {
						}

						if (lines > 2) {
							textView.setLines(2);
							button.setVisibility(View.VISIBLE);
						} else {
							button.setVisibility(View.INVISIBLE);
							button.setEnabled(false);
							textView.setEnabled(false);
						}
					}
				}
	        // Returning true lets the current draw proceed.
	        return true;
	    }

	}

}
