/*
 * Callback delivering one MessageRecord, or an error message when loading fails.
 */
package com.zaltatro.game.sdk.callback;

import com.zaltatro.game.sdk.entity.MessageRecord;

/**
 * 返回对象的回调
 * 
 */
public interface InfoCallback {
	void onInfoLoaded(MessageRecord info);
	void onInfoFailed(String errorMsg);
}
