/*
 * Popup listing recommended usernames, each row with a text and a button that share one click
 * listener from the caller. The constructor inflates the popup layout and sets it as content
 * before calling setupView, which looks up the close icon and list inside that content. The
 * adapter tags each row button with its position, so the listener can read the row from the view
 * it receives. onMeasureAndLayout sizes the popup from the anchor's top to the screen bottom.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

public class RecomendUsernamePopWindow extends KGPopupWindow {
    private ArrayList<String> mRecommendUsernames = null;
    private Context mContext = null;
    private LayoutInflater mInflater = null;

    private ListView mPayRecommendUsernameList = null;
    private ImageView mPayClosePopupWindow = null;
    private View.OnClickListener mClickListener = null;

    private RecommendUsernameAdapter mAdapter = null;

    public RecomendUsernamePopWindow(Activity context, ArrayList<String> recommendUsernames, View.OnClickListener onClickListener) {
	super(context);

	mRecommendUsernames = recommendUsernames;
	mContext = context;
	mClickListener = onClickListener;

	if (context instanceof Activity) {
	    mInflater = context.getLayoutInflater();
	} else {
	    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	View v = mInflater.inflate(ResourceIds.getLayoutId(mContext, "kg_recommend_username_popwindow"), null);
	setContentView(v);
	setupView();
    }

    private void setupView() {
	mPayClosePopupWindow = (ImageView) findViewById(ResourceIds.getIdId(mContext, "kg_close_popup_window"));
	mPayClosePopupWindow.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    RecomendUsernamePopWindow.this.dismiss();
		}
	    });

	mPayRecommendUsernameList = (ListView) findViewById(ResourceIds.getIdId(mContext, "kg_recommend_username_list"));
	mAdapter = new RecommendUsernameAdapter(mRecommendUsernames);
	// Color hint 0 is transparent, which keeps the list from painting a solid cache background
	// while it scrolls.
	mPayRecommendUsernameList.setCacheColorHint(0);
	mPayRecommendUsernameList.setAdapter(mAdapter);
	mAdapter.notifyDataSetInvalidated();
    }

    @Override
    protected void populateActionItems(ArrayList<ActionItem> actionItems) {}

    @Override
    protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
	// The height spec is the distance from the anchor top to the screen bottom; an anchor top at
	// 1500 on a 1920-pixel screen gives 420.
	setWidgetSpecs(getScreenHeight() - anchorRect.top, false);
    }

    @Override
    protected void showArrow() {}

    @Override
    protected void prepareAnimationStyle() {}

    @Override
    protected void onShow() {}

    @Override
    protected void onDismiss() {}

    class RecommendUsernameAdapter extends BaseAdapter {
	/**
	 * Holds the same list the popup received, not a copy, so changes to that list show once the
	 * adapter is notified.
	 */
	private ArrayList<String> mRecommendUsernames = null;

	public RecommendUsernameAdapter(ArrayList<String> recommendUsernames) {
	    mRecommendUsernames = recommendUsernames;
	}

	@Override
	public int getCount() {
	    return mRecommendUsernames.size();
	}

	@Override
	public Object getItem(int position) {
	    return mRecommendUsernames.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    MyCache cache = null;
	    if (convertView == null) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		convertView = inflater.inflate(ResourceIds.getLayoutId(mContext, "kg_recommend_username_item"), null);
		cache = new MyCache();
		cache.nameText = (TextView) convertView.findViewById(ResourceIds.getIdId(mContext, "kg_recommend_name_text"));
		cache.nameButton = (Button) convertView.findViewById(ResourceIds.getIdId(mContext, "kg_recommend_name_button"));
		// The listener is attached once, when a row is inflated; recycled rows keep it.
		cache.nameButton.setOnClickListener(mClickListener);
		convertView.setTag(cache);
	    } else {
		cache = (MyCache) convertView.getTag();
	    }

	    if (mRecommendUsernames != null) {
		cache.nameText.setText(mRecommendUsernames.get(position));
		// Re-tagged on every bind because recycled rows move between positions; the Integer tag is
		// how the shared listener finds the row's name index.
		cache.nameButton.setTag(Integer.valueOf(position));
	    }

	    return convertView;
	}

	class MyCache {
	    TextView nameText;
	    Button nameButton;
	}
    }
}
