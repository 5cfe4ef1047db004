/*
 * Callback delivering a list of MessageRecord items, or an error code string on failure.
 */
package com.zaltatro.game.sdk.callback;

import com.zaltatro.game.sdk.entity.MessageRecord;

import java.util.ArrayList;

/**
 * 返回列表的回调
 * 
 */
public interface ListCallback {
	void onListLoaded(ArrayList<MessageRecord> items);
	void onListFailed(String errorCode);
}
