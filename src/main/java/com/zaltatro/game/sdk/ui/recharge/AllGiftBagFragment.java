/*
 * Shows a paged list of gift bags for the current game and lets the user receive a gift bag, run
 * an exchange query for one, or copy a code already held. A tap reaches onGetGiftBag through the
 * adapter listener. It picks an action from the gift's extStatus and card number, and posts code 7
 * (receive) or 3 (exchange) with sendBackgroundMessage. handleBackgroundMessage calls GameRequests
 * and writes the returned status and card number into that same GiftInfo. It then posts UI codes 0
 * or 4 to open a progress dialog, and 1/2 or 5/6 to close it and report the result.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zaltatro.game.sdk.ui.GiftBagAdapter;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseListAdapter;
import com.zaltatro.game.sdk.base.PagedListFragment;
import com.zaltatro.game.sdk.core.GameRequests;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.GiftBagResponse;
import com.zaltatro.game.sdk.entity.GiftInfo;
import com.zaltatro.game.sdk.entity.GiftResponse;
import com.zaltatro.game.sdk.entity.GiftbagListResponse;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.activity.RegisterByPhoneActivity;
import com.zaltatro.game.sdk.ui.dialog.GiftCodeDialog;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.ToastHelper;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class AllGiftBagFragment extends PagedListFragment<GiftInfo> implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, GiftBagAdapter.OnGiftBagClickListener {
	/**
	 * Inflated once in initEmptyView without a parent, and placed into tipsLayout only when UI
	 * code 4100 arrives.
	 */
	View emptyView;
	/**
	 * Created by UI code 4 and dismissed by 5 or 6. Background case 3 posts 4 before its result,
	 * so the dismiss finds the dialog assigned; receiveProgressDialog pairs the same way with
	 * codes 0, 1 and 2.
	 */
	private ProgressDialog exchangeProgressDialog;
	private ProgressDialog receiveProgressDialog;
	private GiftBagAdapter giftBagAdapter;

	public static AllGiftBagFragment newInstance() {
		AllGiftBagFragment fragment = new AllGiftBagFragment();
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initEmptyView(view);
	}

	private void initEmptyView(View view) {
		// createAdapter() must already have assigned giftBagAdapter before this view callback runs, or
		// this line throws a NullPointerException.
		giftBagAdapter.setListener(this);
		emptyView = LayoutInflater.from(getActivity()).inflate(ResourceIds.getLayoutId(getActivity(), "kg_layout_empty_view"), null);
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		/**
		 * 判断是否被销毁的状态，也就是Activity是否被销毁了
		 */
		if (getActivity() != null) {
			// The background cases send these codes in pairs: 0 then 1 or 2 for receiving, and 4
			// then 5 or 6 for exchanging. Neither background case sends 4100.
			switch (msg.what) {
			/* 用户领取礼包 */
			case 0:
				receiveProgressDialog = new ProgressDialog(getActivity());
				receiveProgressDialog.setMessage("数据加载中，请稍候...");
				receiveProgressDialog.show();
				break;
			case 1:
				receiveProgressDialog.dismiss();
				// notifyDataSetChanged makes the adapter redraw from the extStatus and card number
				// that background case 7 wrote into the GiftInfo.
				giftBagAdapter.notifyDataSetChanged();
				ToastHelper.showToast("礼包领取成功！");
				getActivity().sendBroadcast(new Intent("com.kuyou.appcenter.action.action_get_new_gift_bag"));
				break;
			case 2:
				receiveProgressDialog.dismiss();
				ToastHelper.showToast("礼包领取不成功，请重试");
				break;
			/* 用户淘号 */
			case 4:
				exchangeProgressDialog = new ProgressDialog(getActivity());
				exchangeProgressDialog.setMessage("数据加载中，请稍候...");
				exchangeProgressDialog.show();
				break;
			case 5:
				exchangeProgressDialog.dismiss();
				giftBagAdapter.notifyDataSetChanged();
				// msg.obj is the card number that background case 3 took from the query response.
				new GiftCodeDialog(getActivity(), msg.obj.toString()).show();
				break;
			case 6:
				exchangeProgressDialog.dismiss();
				ToastHelper.showToast("淘号失败,请重试");
				break;
			/* 显示空视图 */
			case 4100:
				tipsLayout.setCustomView(emptyView);
				tipsLayout.show(3);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		/**
		 * 判断是否被销毁的状态，也就是Activity是否被销毁了
		 */
		if (getActivity() != null) {
			long appid;
			String appKey;
			int merchantId = SdkCore.getMerchantId();
			appid = SdkCore.getAppId();
			appKey = SdkCore.getAppKey();
			// Stays empty when there is no current user or reading the nickname throws; the
			// exception is only printed, and the request still goes out with an empty name.
			String username = "";
			try {
				username = UserManager.getInstance().getCurrentUser().getNickName();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Message message;
			switch (msg.what) {
			/* 用户淘号 */
			case 3:
				// Opens the exchange progress dialog before the query, so UI code 5 or 6 always
				// has a dialog to dismiss.
				sendEmptyUiMessage(4);
				message = new Message();
				GiftInfo exchangedGift = (GiftInfo) msg.obj;
				GiftResponse giftInfo = GameRequests.queryGiftInfo(merchantId, appid, appKey, exchangedGift.getId(), username);
				if (giftInfo != null && giftInfo.isOk()) {
					// Writes the new extStatus into the GiftInfo taken from msg.obj, so the redraw
					// triggered by UI code 5 shows it when the adapter holds that same object.
					exchangedGift.setExtStatus(giftInfo.getGift().getExtStatus());
					message.what = 5;
					message.obj = giftInfo.getGift().getExistsCardNumber();
				} else {
					message.what = 6;
				}
				sendUiMessage(message);
				break;
			/* 用户领取礼包 */
			case 7:
				sendEmptyUiMessage(0);
				message = new Message();
				GiftInfo giftbag = (GiftInfo) msg.obj;
				// A successful receive stores the returned card number and extStatus on the gift.
				// When that number is non-empty, a later tap on the row takes the copy branch of
				// onGetGiftBag, unless extStatus is 2.
				GiftBagResponse sendResponse = GameRequests.receiveGift(merchantId, appid, appKey, giftbag.getId(), username);
				if (sendResponse != null && sendResponse.isOk()) {
					giftbag.setExistsCardNumber(sendResponse.getGift().getExistsCardNumber());
					giftbag.setExtStatus(sendResponse.getGift().getExtStatus());
					message.what = 1;
					message.obj = giftbag.getId();
				} else {
					message.what = 2;
				}
				sendUiMessage(message);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Checks in this order: extStatus 2 runs the exchange (code 3), else a non-empty card number
	 * is copied to the clipboard, else extStatus 0 receives the gift (code 7). A gift with
	 * extStatus 1 and no card number does nothing, and without a current user no branch runs.
	 * Unregistered users are sent to RegisterByPhoneActivity instead of a request.
	 */
	@Override
	public void onGetGiftBag(View view, GiftInfo giftInfo) {
		User user = null;
		user = UserManager.getInstance().getCurrentUser();
		if (user != null) {
			if (giftInfo.getExtStatus() == 2) {
				StatTasks.reportItemStatDefault(context, 7);
				if (!user.isRegistered()) {
					Intent intent = new Intent(getActivity(), RegisterByPhoneActivity.class);
					intent.putExtra("from_key", 9);
					startActivity(intent);
					ToastHelper.showToast("注册用户才能进行淘号哦，赶紧注册吧~");
				} else {
					Message msg = new Message();
					msg.obj = giftInfo;
					msg.what = 3;
					sendBackgroundMessage(msg);
				}

			} else if (!TextUtils.isEmpty(giftInfo.getExistsCardNumber())) {
				android.text.ClipboardManager cManager = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				cManager.setText(giftInfo.getExistsCardNumber());
				ToastHelper.showToast("兑换码复制成功");
			} else if (giftInfo.getExtStatus() == 0) {
				StatTasks.reportItemStatDefault(context, 6);
				if (!user.isRegistered()) {
					Intent intent = new Intent(getActivity(), RegisterByPhoneActivity.class);
					intent.putExtra("from_key", 9);
					startActivity(intent);
					ToastHelper.showToast("注册用户才能领取礼包哦，赶紧注册吧~");
				} else {
					Message msg = new Message();
					msg.obj = giftInfo;
					msg.what = 7;
					sendBackgroundMessage(msg);
				}

			}
		}
	}

	@Override
	protected int getLayoutId() {
		return ResourceIds.getLayoutId(getActivity(), "kg_common_listview");
	}

	@Override
	protected BaseListAdapter<GiftInfo> createAdapter() {
		giftBagAdapter = new GiftBagAdapter(getActivity(), listView);
		return giftBagAdapter;
	}

	/**
	 * Requests page getPageNumber() of pageSize entries for this game; a missing or non-ok
	 * response yields null rather than an empty list.
	 */
	@Override
	protected ArrayList<GiftInfo> loadData() {
		int merchantId = SdkCore.getMerchantId();
		int gameid = SdkCore.getGameId();
		long appid;
		String appKey;
		appid = SdkCore.getAppId();
		appKey = SdkCore.getAppKey();
		String username = "";
		try {
			username = UserManager.getInstance().getCurrentUser().getNickName();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		GiftbagListResponse response = GameRequests.queryGiftList(getPageNumber(), pageSize, merchantId, appid, appKey, gameid, username);
		if (response != null && response.isOk()) {
			return response.getGiftbagList();
		} else {
			return null;
		}
	}
}
