/*
 * Shows the current user's gift bags as a paged list backed by GiftBagAdapter. loadData fetches
 * one page using the SDK's merchant, game and app identifiers plus the user's nickname. A
 * broadcast carrying the registered new-gift action triggers refresh(). Tapping an entry that
 * already has a card number copies it to the clipboard. UI message 4100 swaps the tips layout's
 * content for an inflated empty view.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.game.sdk.ui.GiftBagAdapter;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseListAdapter;
import com.zaltatro.game.sdk.base.PagedListFragment;
import com.zaltatro.game.sdk.core.GameRequests;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.GiftInfo;
import com.zaltatro.game.sdk.entity.GiftListResponse;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class GiftBagFragment extends PagedListFragment<GiftInfo> implements GiftBagAdapter.OnGiftBagClickListener{
    /**
     * Inflated in setupAdapter and shown through tipsLayout only when UI message 4100 arrives.
     */
    View emptyView;
    private GiftBagAdapter giftBagAdapter;
	public static GiftBagFragment newInstance() {
		GiftBagFragment fragment = new GiftBagFragment();
		return fragment;
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // giftBagAdapter is assigned in createAdapter. This relies on that having run before the view is
        // created, or setListener would hit null.
        setupAdapter();
    }
    
	@Override
	public void setupActions(ArrayList<String> actions) {
		// This string must match the one checked in handleBroadcast, or the refresh never fires.
		actions.add("com.kuyou.appcenter.action.action_get_new_gift_bag");
	}

	@Override
	public void handleBroadcast(Context context, Intent intent) {
		// The base handler runs first, so any actions it handles still work alongside the gift-bag
		// refresh.
		super.handleBroadcast(context, intent);
		String action = intent.getAction();
		if ("com.kuyou.appcenter.action.action_get_new_gift_bag".equals(action)) {
			refresh();
		}
	}
	
    private void setupAdapter() {
        giftBagAdapter.setListener(this);
        // Inflated with no parent so it can be passed to tipsLayout as a standalone custom view.
        emptyView = LayoutInflater.from(getActivity()).inflate(ResourceIds.getLayoutId(getActivity(), "kg_layout_empty_view"), null);
    }
    
    
	@Override
	protected int getLayoutId() {
		return ResourceIds.getLayoutId(getActivity(), "kg_common_listview");
	}

	@Override
	protected BaseListAdapter<GiftInfo> createAdapter() {
		// Kept in a field as well as returned, so that setupAdapter can register this fragment as
		// the click listener.
		giftBagAdapter = new GiftBagAdapter(getActivity(), listView);
		return giftBagAdapter;
	}

	@Override
	protected ArrayList<GiftInfo> loadData() {
		int merchantId = SdkCore.getMerchantId();
		int gameid = SdkCore.getGameId();
		long appid = SdkCore.getAppId();
		String appKey = SdkCore.getAppKey();
		User user = UserManager.getInstance().getCurrentUser();
		// With no signed-in user no request is made. This case and a missing or failed response
		// both give null.
		if (user == null) {
			return null;
		}

		// The page number comes from the base class. The user is identified to the server by
		// nickname, not by id.
		GiftListResponse response = GameRequests.queryUserGifts(getPageNumber(), pageSize,
				merchantId, appid, appKey, gameid, user.getNickName());
		return response != null && response.isOk()
				? response.getGiftbagList() : null;
	}
	
    @Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
        // The message can arrive after the fragment has lost its activity, and then nothing is
        // touched.
        if (getActivity() != null) {
            switch (msg.what) {
                case 4100: {
                	tipsLayout.setCustomView(emptyView);
                	tipsLayout.show(3);
                    break;
                }
                
                default:
                	break;
            }
        }
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onGetGiftBag(View v, GiftInfo info) {
    	// Entries without an existing card number do nothing when tapped.
    	if (!TextUtils.isEmpty(info.getExistsCardNumber())) {
    		copyToClipboard(info.getExistsCardNumber(), getActivity());
        	Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
    	}
	}
	
    public void copyToClipboard(String content, Context context) {
        ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The content is trimmed before copying, so surrounding spaces in a card number never
        // reach the clipboard.
        cmb.setText(content.trim());
    }
}
