/*
 * Static wrappers that build a new API object for each call and pass their arguments on to it for
 * app info, gift lists, user gifts, gift claims and gift details. Only requestGameInfo reads the
 * reply, reporting the outcome through a PayCallback instead of returning it. The other lookups
 * hand the API's response back unchecked. consumeFirstStart reads and clears a saved first-launch
 * flag.
 */
package com.zaltatro.game.sdk.core;

import com.zaltatro.game.sdk.api.AppInfoApi;
import com.zaltatro.game.sdk.api.AppInfoApi.AppInfoResponse;
import com.zaltatro.game.sdk.api.GiftApi;
import com.zaltatro.game.sdk.api.GiftListApi;
import com.zaltatro.game.sdk.api.TaoHaoGiftClient;
import com.zaltatro.game.sdk.api.UserGiftApi;
import com.zaltatro.game.sdk.callback.PayCallback;
import com.zaltatro.game.sdk.prefs.AppSettings;
import com.zaltatro.game.sdk.entity.GiftBagResponse;
import com.zaltatro.game.sdk.entity.GiftListResponse;
import com.zaltatro.game.sdk.entity.GiftResponse;
import com.zaltatro.game.sdk.entity.GiftbagListResponse;

public class GameRequests {
	public static void requestGameInfo(int merchantId, 
			long appId, String appKey, long gameId, PayCallback listener) {
		// A null listener fails at once, before any request is made, because every outcome is
		// delivered through it.
		if(listener == null) throw new RuntimeException("OnRequestGameInfoListener can't be null");
		
		AppInfoApi task = new AppInfoApi();
		// The reply is returned directly, so this method waits for the request on the caller's
		// thread.
		AppInfoResponse response = task.queryAppInfo(merchantId, appId, appKey, gameId);
		// A null or not-ok reply is treated as a connection failure and gets a fixed network-error
		// message.
		if(response == null || !response.isOk()) {
			listener.onFailed("网络异常，请检查网络连接！");
			return;
		}

		// The reply arrived but the server refused it, so the server's own prompt is passed on
		// instead.
		if(!response.isSuccess()) {
			listener.onFailed(response.getPrompt());
			return;
		}

		listener.onSuccess(response.getAppInfo());
	}


	/**
	 * 查询礼包列表
	 * @param page 页码
	 * @param pageSize 每页的记录条数
	 * @param merchantid 商户编号
	 * @param appid 应用编号
	 * @param appKey 应用key
	 * @param gameId 游戏编号
	 * @param nickname 昵称
	 * @return
	 */
	public static GiftbagListResponse queryGiftList(int page, int pageSize, int merchantid,
			long appid, String appKey, int gameId, String nickname) {
		GiftListApi api = new GiftListApi();
		return api.requestGiftList(page, pageSize, merchantid, appid, appKey,
				gameId, nickname);
	}



	/**
	 * Unlike queryGiftList, this goes through UserGiftApi and returns a GiftListResponse.
	 */
	public static GiftListResponse queryUserGifts(int page, int pageSize, int merchantid,
			long appid, String appKey, int gameId, String nickname) {
		UserGiftApi api = new UserGiftApi();
		return api.requestUserGifts(page, pageSize, merchantid, appid, appKey,
				gameId, nickname);
	}


	/**
	 * 领取礼包
	 * @return
	 */
	public static GiftBagResponse receiveGift(int merchantId, long appId, String appKey, long giftId, String nickname) {
		GiftApi api = new GiftApi();
		return api.receiveGift(merchantId, appId, appKey, giftId, nickname);
	}



	/**
	 * 查询礼包详情
	 * @return
	 */
	public static GiftResponse queryGiftInfo(int merchantId, long appId, String appKey, long giftId, String nickname) {
		TaoHaoGiftClient api = new TaoHaoGiftClient();
		return api.queryTaoHao(merchantId, appId, appKey, giftId, nickname);
	}


	/**
	 * 返回1表示首次启动（同时清除首次启动标记），否则返回0
	 * @return
	 */
	public static int consumeFirstStart(){
		int result = 0 ;
		// The flag is cleared as soon as it is read, so only the first call after it is set
		// returns 1, and every later call returns 0.
		if(AppSettings.isAppFirstStart(SdkCore.getAppContext())){
			AppSettings.setAppFirstStart(SdkCore.getAppContext(), false);
			result = 1 ;
		}
		return result ;
	}
}
