/*
 * Exposes native methods to JavaScript in the game center WebView, each marked
 * @JavascriptInterface and acting on the GameCenterActivity and WebView given to the constructor.
 * Page script reads device, network and user data as JSON strings, drives downloads and installs
 * keyed by file hash through the download cache, the download table and InstallManager, and
 * triggers navigation, login and registration by starting activities. buildAppState turns install
 * status, download progress and file presence for one app into a single numeric state code.
 * initAppState computes those states and pushes them back to the page through initAppStateCallBack
 * on the UI thread. Most entry points first check isActivityDestroyed and return a neutral value
 * when the activity is gone, since script calls can arrive after teardown.
 */
package com.zaltatro.game.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.manager.ParamsWrapper;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.download.DownloadDbTable;
import com.zaltatro.game.sdk.download.DownloadManager;
import com.zaltatro.game.sdk.entity.GameDownloadInfo;
import com.zaltatro.game.sdk.ui.activity.GameCenterActivity;
import com.zaltatro.game.sdk.ui.activity.LoginActivity;
import com.zaltatro.game.sdk.ui.activity.RegisterByPhoneActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView的JavaScript生成的对象调用的本地方法，由当前GameCenterActivity的WebView注册到JavaScript端提供调用
 * 
 */
public class AndroidMethodProvider {
	/**
	 * Set once in the constructor and never reassigned; webView is used only to post the
	 * initAppStateCallBack result.
	 */
	private GameCenterActivity activity;
	private WebView webView;
	public AndroidMethodProvider(GameCenterActivity activity,WebView webView) {
		super();
		this.activity = activity;
		this.webView=webView;
	
	}
	/**
	 * activity是否已经销毁或准备销毁了
	 * @return
	 */
	private boolean isActivityDestroyed(){
		// True when the activity is null, finishing, or reports wasDestroyed(); the guards use
		// this so no method starts activities or reads services from an activity that is going
		// away.
		return activity==null || activity.isFinishing() || activity.wasDestroyed();
	}
	/**
	 * 返回手机设备基础信息json
	 * @return
	 */
	@JavascriptInterface
	public String getDeviceInfo(){
		LogUtil.d("AndroidMethodProvider","getDeviceInfo()");
		// Stays empty if any getter or put throws, so script receives "" rather than partial JSON.
		String mobjson = "";
		try {
			JSONObject deviceJsonObject = new JSONObject();
			deviceJsonObject.put("imei", SdkCommonUtils.getMachineSn(activity));
			deviceJsonObject.put("clientVer", SdkCore.getSdkVersionName());
			deviceJsonObject.put("from", 5);
			deviceJsonObject.put("model", SdkCommonUtils.getPhoneModel());
			deviceJsonObject.put("systemVer", SdkCommonUtils.getSystemVersion());
			deviceJsonObject.put("resolution", SdkCommonUtils.getScreenSizeText(activity));
			deviceJsonObject.put("spid", SdkCommonUtils.getMncCode(activity));
			deviceJsonObject.put("mid", SdkCommonUtils.getDecimalDeviceId(activity));
			deviceJsonObject.put("uuid", SdkCommonUtils.getOrCreateUuid(activity));
			mobjson = deviceJsonObject.toString().replace("\\","");// 去除\所有的\都会做转义为\\
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mobjson;
	}
	/**
	 * 返回联网方式，int值
	 */
	@JavascriptInterface
	public int getNetType(){
		LogUtil.d("AndroidMethodProvider","getNetType()");
		// Returns the integer code from SdkCommonUtils unchanged.
		return SdkCommonUtils.getNetworkTypeCode(activity);
	}
	/**
	 *  WebView加载成功后，js端调用此方法，将app信息传回给android端，再由android端将信息传回给js端，用webview的loadUrl来传，回调函数名initAppStateCallBack
	 *  js端传入的jsonAppList格式：
	 *  [
	 *  {"gameid":1,"packagename":"com.app","filehash":"aaa","versioncode":"0"},
	 *  {"gameid":2,"packagename":"com.app","filehash":"bbb","versioncode":"1"}
	 *  ]
	 * @param jsonAppList
	 */
	@JavascriptInterface
	public void initAppState(String jsonAppList){
		if (isActivityDestroyed()) {
			LogUtil.d("AndroidMethodProvider","initAppState()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider","initAppState()---传入：>"+jsonAppList);
		// Built on the calling script thread; only the loadUrl step is posted, because WebView
		// methods must run on the UI thread.
		final String appStateData = getAppState(jsonAppList);
		LogUtil.d("AndroidMethodProvider","initAppState()---返回：>"+appStateData);
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Skips the callback when getAppState returned null or "" (activity gone, empty or
				// unparsable input), so the page gets no call instead of an empty one.
				if(webView!=null && !TextUtils.isEmpty(appStateData))
					webView.loadUrl("javascript:initAppStateCallBack('"+appStateData+"')");
			}
		});
		
	}
	/**
	 * 返回app的状态信息,jsonAppList是来自js端传入的app列表
	 * @return
	 */
	@JavascriptInterface
	public String getAppState( String jsonAppList ){
		if (isActivityDestroyed()) {
			LogUtil.d("AndroidMethodProvider","getAppState()---activity has destroy.");
			// Returns null here, not "", when the activity is gone, so callers see two different
			// empty results.
			return null;
		}
		LogUtil.d("AndroidMethodProvider","getAppState()---传入：>"+jsonAppList);
		// Assigned only after the whole loop succeeds, so one entry missing gameid, packagename or
		// filehash sends control to the outer catch and leaves "" for every entry.
		String appStateData="";
		try {
			if(!TextUtils.isEmpty(jsonAppList)){
				JSONArray jsonArray = new JSONArray(jsonAppList);
				int len = jsonArray.length();
				// An empty array [] also yields "".
				if(len>0){
					JSONArray data = new JSONArray();
					for( int i = 0 ; i < len; i++ ){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int gameid = jsonObject.getInt("gameid");
						String packageName = jsonObject.getString("packagename");
						String fileHash = jsonObject.getString("filehash");
						int versioncode = -1;
						try {
							versioncode = jsonObject.getInt("versioncode");
						} catch (Exception e) {
							// versioncode缺失时保持-1
						}
						// Output keeps the input order, one state object per entry.
						JSONObject temp = buildAppState( packageName, fileHash, gameid, versioncode );
						data.put(temp);
					}
					appStateData = data.toString().replace("\\","");// 去除\所有的\都会做转义为\\
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d("AndroidMethodProvider","getAppState()---返回：>"+appStateData);
		return appStateData;
	}
	/**
	 * 构建app保持的状态信息。
	 * @return
	 */
	@SuppressLint("NewApi")
	private JSONObject buildAppState( String packageName, String fileHash ,int gameid, int versioncode){
		// Fields are put only at the end, so these defaults are what script sees unless a branch
		// changes them: state 0, versionCode -1, empty progress and speed, times "0", sizes 0.
		JSONObject appStateJsonObject = new JSONObject();
		try {
			int state = 0;
			int versionCode = -1;
			String progress = "";
			String speed = "";
			String firstInstallTime="0";
			String downloadTime="0";
			long readsize = 0;
			long filesize = 0;
			boolean installed = SdkCommonUtils.isPackageInstalled(activity, packageName);
			DownloadFile file = DownloadManager.getDownloadFileFromCache(fileHash);
			// 记录是否已安装
			if(installed){
				try {
					// If the package vanishes between the two checks, getPackageInfo throws, the
					// catch below swallows it and the state stays 0.
					PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
					if (file != null){
						if( file.getState() == 5){
							// Installed, with a cached file at state 5: 1 when script sent a
							// versioncode newer than the installed one, else 2. E.g. installed 3
							// and sent 4 gives 1; sent 3 or missing (-1) gives 2.
							state = (versioncode != -1 && versioncode > packageInfo.versionCode)?1:2;
							versionCode = packageInfo.versionCode;
							// Install time in whole seconds: 1500000000123 ms becomes
							// "1500000000".
							firstInstallTime=new StringBuilder().append(packageInfo.firstInstallTime / 1000).toString();
						}else if( file.getHaveRead() > 0){
							// A file not at state 5 with bytes already read is reported as 5 with
							// progress and sizes, and without versionCode or install time.
							state = 5;
							progress = new StringBuilder().append(DownloadUtils.getProgressPercent(file)).toString();
							readsize = file.getHaveRead();
							filesize = file.getFileSize();
						}else {
							state = 2;
							versionCode = packageInfo.versionCode;
							firstInstallTime=new StringBuilder().append(packageInfo.firstInstallTime / 1000).toString();
						}
					}else{
						state = 2;
						versionCode = packageInfo.versionCode;
						firstInstallTime=new StringBuilder().append(packageInfo.firstInstallTime / 1000).toString();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(file!=null){
				// Checked in this order, so a file that is both downloading and queued reports 3,
				// and the installing check runs only when neither applies.
				if (DownloadManager.isDownloading(fileHash)) {// 正在下载中
					state = 3;
					progress = new StringBuilder().append(DownloadUtils.getProgressPercent(file)).toString();
					speed = new StringBuilder().append(file.getStatis().getCurrentSpeed()).toString();
				} else if (DownloadManager.isInWaitingQueue(fileHash)) { // 等待下载中
					state = 4;
					progress = new StringBuilder().append(DownloadUtils.getProgressPercent(file)).toString();
				}else if(InstallManager.getInstance().isInstalling(packageName)){
					state=6;// 安装中
				} 
				else {
					if (file.getState() == 5) {// 下载完成，已保存
						// State 5 but no file on disk falls back to 0, the same as having no file.
						if(FileUtils.isFileExists(file.getFilePath())){
							state = 1;// 可安装状态
							DownloadFile downloadFile = DownloadDbTable.getInstance().queryByKey(fileHash);
							// downloadTime comes from the table row's ext8 text, not the cached
							// object, and stays "0" when it is absent.
							if(downloadFile!=null && !TextUtils.isEmpty(downloadFile.getExt8())){
								downloadTime = downloadFile.getExt8();
							}
						}
						else
							state=0;
					} else {
						state = 5;
						progress = new StringBuilder().append(DownloadUtils.getProgressPercent(file)).toString();
					}
				}
				// Sizes are copied for every non-installed cached file, whatever state was chosen,
				// including 0 and 6.
				readsize = file.getHaveRead();
				filesize = file.getFileSize();
			}
			appStateJsonObject.put("gameid", gameid);
			appStateJsonObject.put("state", state);
			appStateJsonObject.put("versionCode", versionCode);
			appStateJsonObject.put("progress", progress);
			appStateJsonObject.put("speed", speed);
			appStateJsonObject.put("firstInstallTime", firstInstallTime);
			appStateJsonObject.put("downloadTime", downloadTime);
			appStateJsonObject.put("readsize", readsize);
			appStateJsonObject.put("filesize", filesize);
			appStateJsonObject.put("filehash", fileHash);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appStateJsonObject;
	}
	/**
	 * 打开app
	 * @param packageName
	 */
	@JavascriptInterface
	public void openApp(String packageName){
		if (isActivityDestroyed()) {
			LogUtil.d("AndroidMethodProvider","openApp()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider","openApp()--->"+packageName);
		SdkCommonUtils.launchApp(activity, packageName);
	}
	/**
	 * 打开浏览器
	 * @param url
	 */
	@JavascriptInterface
	public void openBrowser(String url){
		if (isActivityDestroyed()) {
			LogUtil.d("AndroidMethodProvider","openBrowser()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider","openBrowser()--->"+url);
		SdkCommonUtils.openUrl(url, activity);
	}
	/**
	 * 安装app
	 * @param filehash
	 * @return
	 */
	@JavascriptInterface
	public int installApp(String filehash){
		if (isActivityDestroyed()) {
			LogUtil.d("AndroidMethodProvider","installApp()---activity has destroy.");
			// Return codes: 0 when install started or no table row exists for the hash, 1 when the
			// file is gone from disk, 2 when the activity is gone or the archive cannot be parsed.
			return 2;
		}
		LogUtil.d("AndroidMethodProvider","installApp()--->"+filehash);
		DownloadFile file = DownloadDbTable.getInstance().queryByKey(filehash);
		LogUtil.d("AndroidMethodProvider","installApp()--->file=null--"+(file==null));
		if(file!=null){
			String filePath = file.getFilePath();
			if(!FileUtils.isFileExists(filePath)){// 文件已删除
				// Removes both the table row and the cached entry, so later app-state queries no
				// longer see the missing file.
				DownloadDbTable.getInstance().deleteByKey(filehash);
				DownloadManager.removeDownloadFileFromCache(filehash);
				return 1;
			}
			if(filePath.endsWith(".temp")){
				// E.g. game.apk.temp becomes game.apk; the new path is saved to the row so later
				// lookups and installs use the renamed file.
				String newFilePath = filePath.replace(".temp", "");
				FileUtils.renameFile(filePath,newFilePath);
				filePath=newFilePath;
				file.setFilePath(newFilePath);
				DownloadDbTable.getInstance().updateFileByKey(file, filehash);
			}
			LogUtil.d("AndroidMethodProvider","installApp()--->filePath-"+filePath);
			// 校验apk文件完整性
			PackageManager pm = activity.getPackageManager();
			PackageInfo pi = null;
			// getPackageArchiveInfo returns null when the file is not a parsable APK, which is the
			// integrity check here.
			pi = pm.getPackageArchiveInfo(filePath, 0);
			if(pi==null){// 解析失败，文件已破损
				return 2;
			}
			InstallManager.getInstance().install(filePath);
		}
		return 0;
	}
	/**
	 * 开始下载app
	 * @param jsonAppInfo
	 * @return
	 */
	@JavascriptInterface
	public int startDownload( String jsonAppInfo ){
		// Runs without the activity check. Every key read below is required, and a missing or
		// mistyped one throws JSONException and returns 0 before anything is queued.
		LogUtil.d("AndroidMethodProvider","startDownload()--->"+jsonAppInfo);
		try {
			JSONObject jsonObject = new JSONObject(jsonAppInfo);
			GameDownloadInfo gameDownloadInfo = new GameDownloadInfo();
			gameDownloadInfo.setGameId(jsonObject.getInt("gameid"));
			gameDownloadInfo.setAppName(jsonObject.getString("gamename"));
			String fileHash = jsonObject.getString("filehash");
			gameDownloadInfo.setFileHash(fileHash);
			gameDownloadInfo.setPackageName(jsonObject.getString("packagename"));
			gameDownloadInfo.setFileSize(jsonObject.getLong("fileSize"));
			gameDownloadInfo.setDownloadUrl(jsonObject.getString("downloadUrl"));
			gameDownloadInfo.setVersionCode(jsonObject.getInt("versioncode"));
			gameDownloadInfo.setVersionName(jsonObject.getString("versionName"));
			gameDownloadInfo.setDownloadSourceId(jsonObject.getInt("positionid"));
			gameDownloadInfo.setNeedAutoDownload(1);// 自动下载
			ParamsWrapper params = DownloadUtils.buildParams(gameDownloadInfo);
			// The auto-download flag is written to the table before the download starts.
			DownloadDbTable.getInstance().updateAutoDownloadFlag(fileHash, 1);
			DownloadUtils.startDownload(params,null);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		// 1 means the request was handed to DownloadUtils, not that the download finished.
		return 1;
	}
	/**
	 * 停止app下载
	 * @param filehash
	 */
	@JavascriptInterface
	public void stopDownload(String filehash){
		if (isActivityDestroyed()) {
			LogUtil.d("AndroidMethodProvider","stopDownload()---activity has destroy.");
			return;
		}
		// A null or empty hash is ignored; the activity itself performs the stop.
		if(TextUtils.isEmpty(filehash))return;
		activity.stopDownload(filehash);
	}
	/**
	 * 删除app下载文件
	 * @param filehash
	 */
	@JavascriptInterface
	public void deleteDownload(String filehash){
		// Also runs without the activity check, and does nothing when no row exists for the hash.
		LogUtil.d("AndroidMethodProvider","deleteDownload()--->"+filehash);
		if(TextUtils.isEmpty(filehash))return;
		DownloadFile file = DownloadDbTable.getInstance().queryByKey(filehash);
		if(file!=null)
			SdkCommonUtils.deleteDownloadFile(file,true);
	}
	/**
	 * 拷贝文本到剪切板
	 * @param text
	 * @return
	 */
	@SuppressWarnings("deprecation")
	@JavascriptInterface
	public int copyText(String text){
		if (isActivityDestroyed()) {
			LogUtil.d("AndroidMethodProvider","copyText()---activity has destroy.");
			return 0;
		}
		LogUtil.d("AndroidMethodProvider","copyText()--->"+text);
		try {
			// Uses the older android.text.ClipboardManager; returns 1 on success, 0 when the
			// activity is gone or the service call throws.
			ClipboardManager cManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			cManager.setText(text);
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	/**
	 * 返回上一页
	 */
	@JavascriptInterface
	public void goBack(){
		if (isActivityDestroyed()) {
			LogUtil.d("AndroidMethodProvider","goBack()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider","goBack()");
		// Finishes this activity instead of going back in the WebView history.
		activity.finish();
	}
	/**
	 * 打开一个新页面显示。
	 * @param url
	 */
	@JavascriptInterface
	public void openUrl(String url){
		if (isActivityDestroyed()) {
			LogUtil.d("AndroidMethodProvider","openUrl()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider","openUrl()-->"+url);
		// Starts another GameCenterActivity carrying the url in the "url" extra; the current one
		// stays on the back stack.
		Intent intent = new Intent(activity,GameCenterActivity.class);
		intent.putExtra("url",url);
		activity.startActivity(intent);
	}
	/**
	 * 关闭游戏中心。
	 */
	@JavascriptInterface
	public void closeGameCenter(){
		if (isActivityDestroyed()) {
			LogUtil.d("AndroidMethodProvider","closeGameCenter()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider","closeGameCenter()");
		// Only broadcasts the close action; this method does not finish the activity itself.
		Intent intent = new Intent("com.zaltatro.game.sdk.action_close_game_center");
		activity.sendBroadcast(intent);
	}
	/**
	 * 显示平台中心充值界面。
	 */
	@JavascriptInterface
	public void showPage(){
		if (isActivityDestroyed()) {
			LogUtil.d("AndroidMethodProvider","showPage()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider","showPage()");
		activity.showPage();
	}
	/**
	 * 拨打电话
	 * @param phoneNum
	 */
	@JavascriptInterface
	public void callPhone(String phoneNum){
		if (isActivityDestroyed()) {
			LogUtil.d("AndroidMethodProvider","callPhone()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider","callPhone()-->"+phoneNum);
		// 没有可处理拨号界面的应用时忽略异常
		try{
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:" + phoneNum);
			intent.setData(data);
			activity.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 返回当前用户信息json，包含userid、username、headurl、token、userType(1-已注册，2-未注册)、clientAppid；
	 * 没有当前用户时返回空串
	 * @return
	 */
	@JavascriptInterface
	public String getUserInfo(){
		if (isActivityDestroyed()) {
			LogUtil.d("AndroidMethodProvider","getUserInfo()---activity has destroy.");
			return null;
		}
		LogUtil.d("AndroidMethodProvider","getUserInfo()");
		// Returns null when the activity is gone, which differs from the "" returned when there is
		// no user or building the JSON fails.
		User user = UserManager.getInstance().getCurrentUser();
    	String userJsonObjectStr="";
    	if(user!=null){
    		try {
    			JSONObject userJsonObject = new JSONObject();
    			userJsonObject.put("userid", user.getKugouid());
    			userJsonObject.put("username", user.getNickName());
    			// headurl is always sent as an empty string.
    			userJsonObject.put("headurl","");
    			userJsonObject.put("token", user.getKugouToken());
    			userJsonObject.put("userType", user.isRegistered()? 1:2);
    			userJsonObject.put("clientAppid", SdkCore.getAppId());
    			userJsonObjectStr = userJsonObject.toString().replace("\\/","/");// 去除/的转义\，其余转义保留
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
		return userJsonObjectStr;
	}
	/**
	 * 调用SDK登录
	 */
	@JavascriptInterface
	public void invokeLogin(String source){
		if (isActivityDestroyed()) {
			LogUtil.d("AndroidMethodProvider","invokeLogin()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider","invokeLogin()");
		Intent intent = new Intent(activity,LoginActivity.class);
		intent.putExtra("from_key",10);
		// The source is stored on the activity before the login screen starts; invokeRegister
		// passes the same from_key 10 and stores source the same way.
		activity.setSource(source);
		activity.startActivity(intent);
	}
	/**
	 * 调用SDK注册
	 */
	@JavascriptInterface
	public void invokeRegister(String source){
		if (isActivityDestroyed()) {
			LogUtil.d("AndroidMethodProvider","invokeRegister()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider","invokeRegister()");
		Intent intent = new Intent(activity,RegisterByPhoneActivity.class);
		intent.putExtra("from_key",10);
		activity.setSource(source);
		activity.startActivity(intent);
	}
}
