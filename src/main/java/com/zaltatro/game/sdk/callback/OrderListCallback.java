/*
 * Callback delivering a list of PayRecord entries, or an error code string on failure.
 */
package com.zaltatro.game.sdk.callback;

import com.zaltatro.game.sdk.entity.PayRecord;

import java.util.ArrayList;

/**
 * 返回列表的回调
 * 
 */
public interface OrderListCallback {
	void onOrderListLoaded(ArrayList<PayRecord> items);
	void onOrderListFailed(String errorCode);
}
