/*
 * Fetches one page of gift bags for the given username and parses them into a GiftListResponse.
 * requestUserGifts builds the signed parameter map and runs a UserGiftsRequest through
 * KGHttpClient with a UserGiftsResponsePackage. It then asks the package to parse the bytes stored
 * earlier through setContext. An AppException gives a null result. A reply that fails to parse
 * gives a response with only its status strings filled in, or with nothing filled in.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.entity.GiftInfo;
import com.zaltatro.game.sdk.entity.GiftListResponse;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户礼包接口
 */
public class UserGiftApi {

    /**
     * Only AppException becomes null. Parse errors are swallowed in the package, so a non-null
     * result may lack both the list and the ok flag.
     */
    public GiftListResponse requestUserGifts(
            int currentPage, int pageSize, int merchantId, long appId,
            String appKey, int gameId, String username) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page", currentPage);
        params.put("pagesize", pageSize);
        params.put("merchantid", merchantId); // 商户id
        params.put("appid", appId); //应用id
        params.put("platform", 1);// 客户端信息
        params.put("imei", SdkCommonUtils .getMachineSn(SdkCore.getAppContext()));// 设备信息
        params.put("username", username);// 用户名
        params.put("sdkversion", SdkCore.getSdkVersionCode());
        params.put("gameid", gameId);
        // The sign is built from merchant id, app id and app key and sent in lowercase.
        params.put("sign", SdkCommonUtils.generateSign(merchantId, appId, appKey).toLowerCase()); //签名

        UserGiftsRequest usersRequest = new UserGiftsRequest();
        ResponsePackage userRespPack = new UserGiftsResponsePackage();
        GiftListResponse response = new GiftListResponse();

        usersRequest.setParams(params);
        try {
            KGHttpClient.request(usersRequest, userRespPack);
            userRespPack.getResponseData(response);
        } catch (AppException e) {
            e.printStackTrace();
            response = null;
        }

        return response;
    }

    private class UserGiftsRequest extends BaseRequest {

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getUrl() {
            return "https://sdk.game.zaltatro.com/index.php?r=Gift/UserGiftsList";
        }

        @Override
        public int getRequestType() {
            return 1;
        }

    }

    private class UserGiftsResponsePackage implements ResponsePackage {

        /**
         * Body stored by setContext. While it is null or empty, parseResponse leaves the response
         * unchanged.
         */
        private byte data[];

        public void getResponseData(Object o) {
            GiftListResponse giftbagListResponse = (GiftListResponse) o;
            parseResponse(giftbagListResponse);
        }

        public void setContext(byte bd[]) {
            data = bd;
        }

        /**
         * Copies the four status strings first, then reads the "result" array only for code "0".
         * Each element needs id, giftname, giftcontent, img85x85 and existscardnumber. One missing
         * key aborts the whole list through the empty catch, leaving the status strings set but no
         * list and no ok flag.
         */
        public void parseResponse(GiftListResponse giftbagListResponse) {
            if (giftbagListResponse == null || data == null)
                return;
            int contextLen = data.length;
            if (contextLen <= 0)
                return;
            try {
                String respStr = new String(data, "utf-8");
                LogUtil.d("GiftbagListResponsePackage","get:"+respStr);
                // 生成JSON对象
                JSONObject jsonObj = new JSONObject(respStr);
                // 解析response得出返回码,消息等信息
                JSONObject jsonResp = jsonObj.getJSONObject("response");
                String code = jsonResp.getString("code");
                String message = jsonResp.getString("message");
                String messageCn = jsonResp.getString("message_cn");
                String prompt = jsonResp.getString("prompt");

                giftbagListResponse.setCode(code);
                giftbagListResponse.setMessage(message);
                giftbagListResponse.setMessageCn(messageCn);
                giftbagListResponse.setPrompt(prompt);
                // For example, code "0" parses the list, while "1" or an empty code leaves the
                // list unset and setOk uncalled.
                if (!TextUtils.isEmpty(code) && "0".equalsIgnoreCase(code)) {
                    JSONArray datas = jsonObj.getJSONArray("result");
                    if (datas != null) {
                        ArrayList<GiftInfo> giftBagList = new ArrayList<GiftInfo>();
                        for (int i = 0, len = datas.length(); i < len; ++i) { // 顺序读出result的元素,并生成对象
                            JSONObject obj = datas.getJSONObject(i);
                            GiftInfo giftBag = new GiftInfo();
                            giftBag.setId(obj.getLong("id"));
                            giftBag.setGiftName(obj.getString("giftname"));
                            giftBag.setGiftContent(obj.getString("giftcontent"));
                            giftBag.setUrl(obj.getString("img85x85"));
                            giftBag.setExistsCardNumber(obj.getString("existscardnumber"));
                            // A JSON null comes back from getString as the text "null", so it is
                            // stored as an empty string.
                            if("null".equals(giftBag.getExistsCardNumber())){
                                giftBag.setExistsCardNumber("");
                            }
                            giftBagList.add(giftBag);
                        }
                        // Set only after every element has parsed, so the flag and the list are
                        // set together or not at all.
                        giftbagListResponse.setOk(true);
                        giftbagListResponse.setGiftbagList(giftBagList);
                    }
                }
            } catch (Exception e) {
            }

        }
    }

}
