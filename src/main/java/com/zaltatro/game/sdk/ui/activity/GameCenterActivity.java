/*
 * Hosts the game center web page in a WebView and keeps it in step with native download, install
 * and account events. onCreate picks the page URL (the "url" extra, else the built-in default),
 * sets up the window and WebView, then loads the page behind a loading overlay. Page callbacks set
 * loadError, and refreshLoadingState then either hides the overlay or swaps in a retry view.
 * Download progress and errors come in through a listener registered in initWindow, move to the
 * main thread through handler, and are passed to page JavaScript functions; the broadcasts listed
 * in setupActions are forwarded the same way.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.v4.ViewCompat;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.download.DownloadManager;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.widget.TipsLayout;
import com.zaltatro.game.sdk.utils.AndroidMethodProvider;
import com.zaltatro.game.sdk.utils.DownloadUtils;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * 游戏中心
 *
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class GameCenterActivity extends BaseCommonTitleFragmentActivity {
	
	// Built once when the class is first initialized, so the device and channel values are
	// whatever SdkCore returns at that moment, which comes before initWindow checks
	// SdkCore.isInitialized().
	public static final String gameCenterUrl = "https://center.game.example/m/?plat=5&imei=" + 
			SdkCommonUtils.getMachineSn(SdkCore.getAppContext()) + "&mid=" + SdkCommonUtils.getDecimalDeviceId(SdkCore.getAppContext()) + "&uuid=" + SdkCommonUtils.getOrCreateUuid(SdkCore.getAppContext()) + 
			"&channelid=" + SdkCore.getChannelId();
	private WebView webView;
	private FrameLayout contentLayout;
	private TipsLayout tipsLayout;
	private View backButton;
	private View loadingLayout;
	private WebSettings webSettings;
	// Passed back to the page as the first argument of the login and register callbacks; it
	// changes only through setSource.
	private String source = "";
	private String url = "";
	// Set by onReceivedError or by an error-looking page title; it decides whether
	// refreshLoadingState hides the overlay or shows the retry view, and it makes back leave the
	// screen instead of walking the web history.
	private boolean loadError = false; // 加载失败
	// Set in onDestroy and checked by handler so that queued download messages are dropped once
	// the WebView is released.
	private boolean destroyed;
	// Keeps showErrorView from inflating a second retry view during one load; loadHomePage resets
	// it so that a retry can fail visibly again.
	private boolean errorViewShown = false; // 是否显示了错误界面
	// True only when the intent carried no URL; page-finish and Wi-Fi broadcasts resume paused
	// downloads only in that case.
	private boolean defaultUrlUsed = false;
	private AndroidMethodProvider jsBridge;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView because requestWindowFeature must be called before any
		// content is added.
		initWindow();
		url = getIntent().getStringExtra("url");
		// A missing or empty extra both fall back to the default page and report a game-center
		// stat.
		if(TextUtils.isEmpty(url)){
			this.defaultUrlUsed = true;
			url = gameCenterUrl;
			StatTasks.reportGameCenter(this);
		}
		setContentView(ResourceIds.getLayoutId(this, "kg_activity_gamecenter"));
		initViews();
		loadHomePage();
	}
	
	private void initWindow(){
		if(!SdkCore.isInitialized()){
			// Throws instead of returning, so the activity cannot start before the SDK is
			// initialized.
			throw new RuntimeException("AppCenter还没有初始化.");
		}
		if(SdkCore.isFullScreen()){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(ResourceIds.getStyleId(this, "kg_MyActivity"));
		// Registered here and removed in onDestroy, so progress events are delivered only while
		// the activity lives.
		DownloadManager.addListener(progressListener);
	}
	
	@SuppressLint("NewApi")
	private void initViews(){
		contentLayout = (FrameLayout) findViewById(ResourceIds.getIdId(this, "kg_gamecenter_layout"));
		webView = (WebView) findViewById(ResourceIds.getIdId(this, "kg_gamecenter_web"));
		webView.setHorizontalScrollBarEnabled(false);
		webView.setBackgroundColor(0);
		if (Build.VERSION.SDK_INT <= 10) {  
            webView.setVerticalScrollBarEnabled(false);
        }
		loadingLayout = findViewById(ResourceIds.getIdId(this, "kg_gamecenter_loading_layout"));
		backButton = findViewById(ResourceIds.getIdId(this, "kg_common_btn_back"));
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 关闭当前游戏中心Activity
				if(!GameCenterActivity.this.isFinishing()){
					finish();
				}
			}
		});
		tipsLayout = (TipsLayout) findViewById(ResourceIds.getIdId(this, "kg_tips_layout"));
		tipsLayout.setLoadingText("");
		tipsLayout.setLoadingViewBackground(ResourceIds.getDrawableId(this, "kg_gamecenter_loading"));
		
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		// A failing cache setter only prints its trace, and the rest of the WebView setup still
		// runs.
		try {
			webSettings.setAppCacheEnabled(true);
			String appCachePath = getApplication().getDir("cache", Context.MODE_PRIVATE)
					.getAbsolutePath();
			webSettings.setAppCachePath(appCachePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			webSettings.setDatabaseEnabled(true);
			String appDatabasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getAbsolutePath();
			webSettings.setDatabasePath(appDatabasePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Below API 19 images start off and onPageFinished turns them on, so the page text can
		// render before its images.
		if(Build.VERSION.SDK_INT >= 19){
			webSettings.setLoadsImagesAutomatically(true);
		}else{
			webSettings.setLoadsImagesAutomatically(false);
		}
		// The cache mode is chosen once, at setup: when offline, the cached copy is used even if
		// stale.
		if(!NetworkUtil.isNetworkAvailable(this)){
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}else{
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		jsBridge = new AndroidMethodProvider(this, webView);
		// Page script reaches the native bridge through the global name "android".
		webView.addJavascriptInterface(jsBridge, "android");
		webView.setWebViewClient(new GameCenterWebViewClient());
		webView.setWebChromeClient(new ErrorPageChromeClient());
		ViewCompat.setLayerType(webView, View.LAYER_TYPE_NONE, null);
	}
	
	// Called from onCreate and from the retry view's click. It clears both flags so that a fresh
	// load starts with no error state.
	private void loadHomePage(){
		this.loadError = false;
		this.errorViewShown = false;
		loadingLayout.setVisibility(View.VISIBLE);
		// 1: 加载中
		tipsLayout.show(1);
		LogUtil.d("AndroidMethodProvider", "url-->"+url);
		webView.loadUrl(url);
	}
	
	@Override
	public void handleBackgroundMessage(Message msg) {
		switch(msg.what){
			case MSG_CONTINUE_ABNORMAL_PAUSE:
				
				continueAbnormalPauseDownloads();
				break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch(msg.what){
		case MSG_SHOW_ERROR_VIEW:
			refreshLoadingState();
			break;
		}
	}
	
	// Runs after each page finish and after the delayed MSG_SHOW_ERROR_VIEW, so the overlay
	// reflects the latest loadError.
	private void refreshLoadingState(){
		if(!loadError){
			loadingLayout.setVisibility(View.GONE);
		}else{
			showErrorView();
		}
	}
	
	// Checks the loading state 200 ms later on the UI thread rather than at once.
	public void showPage(){
		this.sendEmptyUiMessageDelayed(MSG_SHOW_ERROR_VIEW, 200L);
	}
	
	@SuppressLint("NewApi")
	private void showErrorView(){
		if(!errorViewShown){
			View view = LayoutInflater.from(this).inflate(ResourceIds.getLayoutId(this, "kg_layout_load_faile_two"), null);
			view.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					loadHomePage();
				}
			});
			// Replaces the failed page's content in the WebView with an empty document while the
			// retry view covers it.
			webView.loadData("<html><p></p></html>", "text/html", "utf-8");
			loadingLayout.setVisibility(View.VISIBLE);
			tipsLayout.setCustomView(view);
			// 3: 自定义界面
			tipsLayout.show(3);
			errorViewShown = true;
		}
	}
	
	// Callbacks may arrive off the main thread, so each one is packed into a message (what 1 for
	// progress, 2 for error, value in arg1) and posted to handler.
	private IProgressListener progressListener = new IProgressListener() {
		
		@Override
		public void onProgressChanged(DownloadFile downloadFile, int downloadState) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = downloadFile;
			msg.arg1 = downloadState;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onError(DownloadFile downloadFile, int errorCode) {
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.obj = downloadFile;
			msg.arg1 = errorCode;
			handler.sendMessage(msg);
		}
	};
	
	// Maps the download state to the code the page expects: 3 stays 3; otherwise a file still in
	// the waiting queue is 4 whatever its state; then 4 becomes 5, 5 becomes 7, and anything else
	// is 0. For example, state 4 with the key still queued yields 4, not 5.
	private void onDownloadProgress(DownloadFile downloadFile, int downloadState){
		try {
			LogUtil.d("AndroidMethodProvider", "onProgressChanged()--->"+downloadState);
			if(downloadFile != null){
				// 转换为页面使用的下载状态
				int stateCode = 0;
				if(downloadState == 3){
					stateCode = 3;
				}else if(DownloadManager.isInWaitingQueue(downloadFile.getKey())){
					stateCode = 4;
				}else if(downloadState == 4){
					stateCode = 5;
				}else if(downloadState == 5){
					stateCode = 7;
				}
				JSONObject drawerJson = new JSONObject();
				drawerJson.put("filehash", downloadFile.getKey());
				drawerJson.put("filesize", downloadFile.getFileSize());
				drawerJson.put("readsize", downloadFile.getHaveRead());
				drawerJson.put("lefttime", getLeftTime(downloadFile));
				drawerJson.put("progress", DownloadUtils.getProgressPercent(downloadFile));
				drawerJson.put("speed", downloadFile.getStatis().getCurrentSpeed());
				drawerJson.put("state", stateCode);
				// Every backslash is removed from the JSON before it is placed inside the
				// single-quoted script argument.
				String param = drawerJson.toString().replace("\\", "");
				webView.loadUrl("javascript:progressChangeCallBack('"+param+"')");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Remaining bytes are divided by 1024 and then by the current speed, with integer division.
	// For example, 10485760 total and 5242880 read leaves 5120; at speed 512 that gives 10,
	// formatted as 10000 ms. A speed of 0 returns an empty string, which avoids dividing by zero.
	private String getLeftTime(DownloadFile downloadFile){
		int speed = downloadFile.getStatis().getCurrentSpeed();
		long leftsize = (downloadFile.getFileSize() - downloadFile.getHaveRead()) / 1024L;
		String leftTime = "";
		if(speed == 0){
			leftTime = "";
		}else{
			long time = leftsize / speed;
			leftTime = SdkCommonUtils.formatDuration(time * 1000L);
		}
		return leftTime;
	}
	
	// The page hears only the file key; the error code is only logged.
	private void onDownloadError(DownloadFile downloadFile, int errorCode){
		LogUtil.d("AndroidMethodProvider", "onError()--->"+errorCode);
		String filehash = null;
		if(downloadFile != null){
			filehash = downloadFile.getKey();
			webView.loadUrl("javascript: downloadErrorCallBack ('"+filehash+"')"); 
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// The listener is removed first so no new progress messages are queued. Teardown errors
		// are only printed, and webView is null afterwards.
		super.onDestroy();
		destroyed = true;
		try {
			DownloadManager.removeListener(progressListener);
			contentLayout.removeAllViews();
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// After a load error, back closes the screen rather than returning to a history entry.
		if(webView.canGoBack() && !loadError){
			webView.goBack();
		}else{
			super.onBackPressed();
		}
	}
	
	class GameCenterWebViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d("AndroidMethodProvider", "shouldOverrideUrlLoading()--->"+url);
			// Only pages on the host of the page this screen opened get the script bridge.
			SdkCommonUtils.loadOnHost(view, url, Uri.parse(GameCenterActivity.this.url).getHost());
			// Returning true keeps the WebView from loading the URL itself; loadOnHost does the
			// loading against the opening page's host.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			LogUtil.d("AndroidMethodProvider", "onReceivedError()---->"+errorCode);
			// Only sets the flag; the overlay is updated later, when onPageFinished calls
			// refreshLoadingState.
			loadError = true;
		}

		@SuppressLint("NewApi")
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Completes the image deferral set up in initViews for API levels below 19.
			if(!webSettings.getLoadsImagesAutomatically()){
				webSettings.setLoadsImagesAutomatically(true);
			}
			refreshLoadingState();
			// Resuming downloads runs on the background thread through a message, and only for the
			// default page on Wi-Fi.
			if(defaultUrlUsed && NetworkUtil.isNetworkAvailable(GameCenterActivity.this) && NetworkUtil.getNetworkType(GameCenterActivity.this).equals("wifi")){
				// 默认页面且在WIFI下，继续下载异常暂停的下载任务
				sendEmptyBackgroundMessage(MSG_CONTINUE_ABNORMAL_PAUSE);
			}
			super.onPageFinished(view, url);
		}
	}
	
	class ErrorPageChromeClient extends WebChromeClient{
		/**
		 * Titles are uppercased and then matched by substring, so "Page Not Found" becomes "PAGE
		 * NOT FOUND" and matches "NOT FOUND".
		 */
		String[] errorKeywords = new String[]{"404", "NOT FOUND","ERROR PAGE", "400", "403", "408", "500", "501","502", "503"};
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if(!TextUtils.isEmpty(title)){
				title = title.toUpperCase();
				LogUtil.d("AndroidMethodProvider", "onReceivedTitle()--->"+title);
				for(String key : errorKeywords){
					if(title.contains(key)){
						loadError = true;
						// Shows the retry view at once instead of waiting for the page to finish.
						showErrorView();
						break;
					}
				}
			}
		}
	}
	
	// These actions decide which broadcasts reach handleBroadcast.
	@Override
	public void setupActions(ArrayList<String> actions) {
		actions.add("com.zaltatro.game.sdk.action_app_install");
		actions.add("com.zaltatro.game.sdk.action_app_remove");
		actions.add("com.zaltatro.game.sdk.action_download_state_changed");
		actions.add("com.zaltatro.game.sdk.action_install_state_changed");
		actions.add("com.zaltatro.game.sdk.action_delete_downloadfile");
		actions.add("com.zaltatro.game.sdk.action_close_game_center");
		actions.add(ConnectivityManager.CONNECTIVITY_ACTION);
		actions.add("com.zaltatro.game.sdk.action_login_success");
		actions.add("com.zaltatro.game.sdk.action_register_success");
	}

	// Install, remove and delete events call page functions with the package name or file key;
	// close finishes the screen; login and register pass source and the bridge's user info.
	@Override
	public void handleBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.zaltatro.game.sdk.action_app_install".equals(action)){// 游戏安装回调
			String pakageName = intent.getStringExtra("packageName");
			LogUtil.d("AndroidMethodProvider", "onReceive()---安装游戏回调->"+pakageName);
			webView.loadUrl("javascript:installAppCallBack('"+pakageName+"')");
		}else if("com.zaltatro.game.sdk.action_app_remove".equals(action)){// 卸载游戏回调
			String pakageName = intent.getStringExtra("packageName");
			LogUtil.d("AndroidMethodProvider", "onReceive()---卸载游戏回调->"+pakageName);
			webView.loadUrl("javascript:uninstallAppCallBack('"+pakageName+"')");
		}else if("com.zaltatro.game.sdk.action_delete_downloadfile".equals(action)){// 删除下载
			String key = intent.getStringExtra("downloadfile_key");
			LogUtil.d("AndroidMethodProvider", "onReceive()---删除下载回调->"+key);
			webView.loadUrl("javascript:deleteDownloadCallBack('"+key+"')");
		}else if("com.zaltatro.game.sdk.action_close_game_center".equals(action)){
			finish();
		}else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){// 监听网络连接改变广播
			if(NetworkUtil.isNetworkAvailable(this) && NetworkUtil.getNetworkType(this).equals("wifi")){
				LogUtil.d("AndroidMethodProvider", "onReceive()---网络切换/WIFI可用->");
				// 网络已切换至WiFi
				if(defaultUrlUsed){
					// 2秒后继续下载
					removeBackgroundMessages(MSG_CONTINUE_ABNORMAL_PAUSE);
					sendEmptyBackgroundMessageDelayed(MSG_CONTINUE_ABNORMAL_PAUSE, 2000L);
				}
			}
		}else if("com.zaltatro.game.sdk.action_login_success".equals(action)){// 登陆成功广播
			if(jsBridge != null){
				webView.loadUrl("javascript:invokeLoginCallBack('"+getSource()+"','"+jsBridge.getUserInfo()+"')");
				LogUtil.d("AndroidMethodProvider", "onReceive()---登录成功:source-->"+getSource() + "--userinfo-->" + jsBridge.getUserInfo());
			}
		}else if("com.zaltatro.game.sdk.action_register_success".equals(action)){// 注册成功广播
			if(jsBridge != null){
				webView.loadUrl("javascript:invokeRegisterCallBack('"+getSource()+"','"+jsBridge.getUserInfo()+"')");
				LogUtil.d("AndroidMethodProvider", "onReceive()---注册成功:source-->"+getSource() + "--userinfo-->" + jsBridge.getUserInfo());
			}
		}
	}
	
	/**
	 * 继续异常暂停的下载任务
	 */
	private synchronized void continueAbnormalPauseDownloads(){
		// Null entries and files in state 5 are skipped; a file is restarted only when ext9 equals
		// "1". This is synchronized on the activity together with stopDownload.
		ArrayList<DownloadFile> downloadFiles = DownloadManager.getDownloadFilesFromCache();
		if(downloadFiles != null){
			for(DownloadFile file : downloadFiles){
				if(file == null){
					continue;
				}
				// 5: 已完成
				if(file.getState() == 5){
					continue;
				}
				String flag = file.getExt9();
				if(!TextUtils.isEmpty(flag) && flag.equals("1")){
					LogUtil.d("111", "--------------continueAbnormalPauseDownload()---开启继续下载->"+file.getFileName());
					DownloadUtils.startDownload(DownloadUtils.buildParamsFromFile(file), null);
				}
			}
		}
	}
	
	public boolean wasDestroyed(){
		return destroyed;
	}

	/**
	 * 停止下载
	 * @param filehash
	 */
	public synchronized void stopDownload(String filehash){
		// The cache lookup only feeds the log; the flag update and the pause run even when the key
		// is not cached.
		DownloadFile downloadFile = DownloadManager.getDownloadFileFromCache(filehash);
		if(downloadFile != null){
			LogUtil.d("111", "stopDownload()--->"+downloadFile.getFileName());
		}
		DownloadUtils.updateAutoDownload(filehash, 0);// 去自动重试
		// The auto flag is reset before pausing, so the file is not picked up again by
		// continueAbnormalPauseDownloads.
		DownloadUtils.pauseDownload(filehash);
	}
	
	private static final int MSG_CONTINUE_ABNORMAL_PAUSE = 0x01;
	private static final int MSG_SHOW_ERROR_VIEW = 0x02;
	
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
	// Created on the main thread during field initialization, so it uses the main looper and its
	// download callbacks can touch the WebView.
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A message handled after onDestroy is dropped: the web view is gone.
			if(!destroyed && msg.obj != null && msg.obj instanceof DownloadFile){
				DownloadFile downloadFile = (DownloadFile) msg.obj;
				// Message codes match those set in progressListener: 1 for progress, 2 for error.
				switch(msg.what){
				case 1:
					int downloadState = msg.arg1;
					onDownloadProgress(downloadFile, downloadState);
					break;
				case 2:
					int errorCode = msg.arg1;
					onDownloadError(downloadFile, errorCode);
					break;
				}
			}
		}
	};

}
