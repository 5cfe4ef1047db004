/*
 * Shows the game's forum in a WebView after fetching the game's details. onCreate posts
 * MSG_FETCH_APP_INFO to the background thread, which shows the loading view and requests game
 * info. The callback then posts either MSG_LOAD_FORUM with the info or MSG_SHOW_ERROR with a
 * message to the UI thread. loadForum records the forum host and loads the URL with user
 * parameters added, and a finished page reveals the WebView; the retry button starts the fetch
 * again.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.PayCallback;
import com.zaltatro.game.sdk.core.GameRequests;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.GameDetailInfo;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

/**
 * 
 * 游戏论坛
 *
 */
public class GameForumActivity extends BaseCommonTitleFragmentActivity implements View.OnClickListener {
	
	private WebView webView;
	private LoadingView loadingView;
	
	private Button retryButton;
	private View resultLayout;
	private TextView resultText;
	/**
	 * Set by loadForum and used by shouldOverrideUrlLoading to decide where the script bridge
	 * applies; it stays null until the first forum load.
	 */
	private String forumHost;
	
	/**
	 * Fetching runs on the background thread; the other three codes are UI-thread messages.
	 */
	private final int MSG_FETCH_APP_INFO = 1;
	private final int MSG_SHOW_LOADING = 2;
	private final int MSG_LOAD_FORUM = 3;
	private final int MSG_SHOW_ERROR = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = ResourceIds.getLayoutId(this, "kg_activity_game_forum");
		// When the layout is missing, only a toast is shown and the views stay unset, but the
		// fetch is still posted.
		if(layoutId != 0){
			setContentView(layoutId);
			setTitleText(ResourceIds.getStringId(this, "kg_game_forum"));
			initViews();
		}else{
			showToast(ResourceIds.getStringId(this, "kg_layout_not_found"));
		}
		sendEmptyBackgroundMessage(MSG_FETCH_APP_INFO);
		StatTasks.reportItemStatDefault(this, 1);
	}
	
	private void initViews(){
		loadingView = (LoadingView) findViewById(ResourceIds.getIdId(this, "kg_loadingView"));
		resultLayout = findViewById(ResourceIds.getIdId(this, "kg_layout_result"));
		retryButton = (Button) findViewById(ResourceIds.getIdId(this, "kg_btn_again"));
		retryButton.setOnClickListener(this);
		resultText = (TextView) findViewById(ResourceIds.getIdId(this, "kg_tv_result"));
		webView = (WebView) findViewById(ResourceIds.getIdId(this, "kg_wv_game_forum"));
		webView.setVerticalScrollBarEnabled(false);
		WebSettings set = webView.getSettings();
		set.setJavaScriptEnabled(true);
		set.setDefaultTextEncodingName("utf-8");
		// With no cache and the cache cleared, every load fetches from the network.
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(false);
		webView.clearCache(true);
		webView.setWebViewClient(new AppWebViewClient());
		webView.setWebChromeClient(new AppWebChromeClient());

		webView.addJavascriptInterface(new GameForumActivity.AndroidMethodProvider(), "KgSdkOperator");
	}
	
	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch(msg.what){
		
		case MSG_FETCH_APP_INFO:
			// Runs on the background thread, so the loading view is switched on through a UI
			// message before the request starts.
			sendEmptyUiMessage(MSG_SHOW_LOADING);
			requestGameInfo();
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch(msg.what){
		
		case MSG_SHOW_LOADING:
			
			showLoadingView();
			break;
			
		case MSG_LOAD_FORUM:
			
			if(msg.obj != null && msg.obj instanceof GameDetailInfo){
				GameDetailInfo appInfo = (GameDetailInfo) msg.obj;
				loadForum(appInfo);
			}
			break;
		
		case MSG_SHOW_ERROR:
			
			if(msg.obj != null && msg.obj instanceof String){
				String errorMsg = (String) msg.obj;
				if(!TextUtils.isEmpty(errorMsg)){
					showToast(errorMsg);
					resultText.setText(errorMsg);
				}
			}
			// The result layout is shown even when the message is empty; in that case the text
			// keeps its previous value.
			showResultLayout();
			break;
		}
	}
	
	private void loadForum(GameDetailInfo appInfo) {
		forumHost = Uri.parse(appInfo.getBbsUrl()).getHost();
		webView.loadUrl(appendUserParams(appInfo.getBbsUrl()));
	}
	
	/**
	 * Turns the request outcome into UI messages, so the view code runs on the UI thread whichever
	 * thread calls back.
	 */
	PayCallback appInfoCallback = new PayCallback() {
		
		@Override
		public void onSuccess(GameDetailInfo appInfo) {
			Message msg = new Message();
			msg.what = MSG_LOAD_FORUM;
			msg.obj = appInfo;
			sendUiMessage(msg);
		}
		
		@Override
		public void onFailed(String errorMsg) {
			Message msg = new Message();
			msg.what = MSG_SHOW_ERROR;
			msg.obj = errorMsg;
			sendUiMessage(msg);
		}
	};
	
	private void requestGameInfo(){
		int merchantId = SdkCore.getMerchantId();
		long appId = SdkCore.getAppId();
		String appKey = SdkCore.getAppKey();
		int gameId = SdkCore.getGameId();
		GameRequests.requestGameInfo(merchantId, appId, appKey, gameId, appInfoCallback);
	}
	
	private void showResultLayout(){
		loadingView.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
	}
	
	private void showWebView(){
		loadingView.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
	}
	
	private void showLoadingView(){
		loadingView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Leaves the URL unchanged when no user is logged in. The password is RSA-encrypted, signed
	 * together with the name, and URL-encoded only after signing, so the sign covers the raw
	 * ciphertext. For example, "/bbs" becomes
	 * "/bbs?sdk_username=..&sdk_password=..&sdk_sign=..&sdk_plat=1", and "&" is used instead when
	 * the URL already has "?".
	 */
	private String appendUserParams(String url){
		User u = UserManager.getInstance().getCurrentUser();
		if(u != null){
			String name = u.getNickName();
			String psw = u.getPassword();
			if(TextUtils.isEmpty(psw)){
				psw = "";
			}else{
				psw = SdkCommonUtils.rsaEncrypt(psw);
			}
			String sign = SdkCommonUtils.buildMd5Sign(name, psw);
			if(!TextUtils.isEmpty(psw)){
				psw = UrlEncodeUtil.encode(psw, "utf-8");
			}
			url += (url.contains("?") ? "&" : "?") + "sdk_username=" + (name == null ? "" : UrlEncodeUtil.encode(name, "utf-8"));
			url += "&" + "sdk_password=" + (psw == null ? "" : psw);
			url += "&" + "sdk_sign=" + (sign == null ? "" : sign);
			url += "&sdk_plat="+1;
		}
		return url;
	}
	
	@Override
	protected void onBackClicked() {
		// Walks back through the web history first and closes the screen only when there is none.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			super.onBackPressed();
		}
	}
	
	class AppWebViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only pages on the forum's host get the script bridge.
			SdkCommonUtils.loadOnHost(view, url, forumHost);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			showWebView();
		}
	}
	
	
	class AppWebChromeClient extends WebChromeClient{
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view
					.getContext());
			builder.setTitle("提示");
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					});
			builder.show();
			return true;// 这样js中的alert就不会有提示框了
		};
	}
	
	/**
	 * Exposed as "KgSdkOperator". It returns the same fields as appendUserParams, but as JSON
	 * without URL encoding, with escaped slashes restored, and an empty string when no user is
	 * logged in.
	 */
	class AndroidMethodProvider {
		@JavascriptInterface
		public String getCurrentUser() {
			User u = UserManager.getInstance().getCurrentUser();
			String json = "";
			if (u != null) {
				String name = u.getNickName();
				String psw = u.getPassword();
				if(TextUtils.isEmpty(psw)){
					psw = "";
				}else{
					psw = SdkCommonUtils.rsaEncrypt(psw);
				}
				String sign = SdkCommonUtils.buildMd5Sign(name, psw);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("username", name == null ? "" : name);
				map.put("password", psw == null ? "" : psw);
				map.put("sign", sign == null ? "" : sign);
				map.put("plat", 1);
				json = SdkCommonUtils.mapToJson(map).replace("\\/", "/");
			}
			return json;
		}
	}

	@Override
	public void onBackPressed() {
		// The hardware back key follows the same rule as the title bar's back button.
		onBackClicked();
	}

	@Override
	public void onClick(View v) {
		// Retrying restarts from fetching game info rather than reloading the last URL.
		if(v == retryButton){
			sendEmptyBackgroundMessage(MSG_FETCH_APP_INFO);
		}
	}
}
