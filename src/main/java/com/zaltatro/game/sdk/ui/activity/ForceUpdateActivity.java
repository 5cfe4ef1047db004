/*
 * Shows a forced-update prompt built from the ForceUpdateInfo passed in the intent, with a banner,
 * the update text and one action button. On creation it sizes the dialog to the screen, loads the
 * banner through ImageLoader, and checks the download table for an already finished APK of the
 * same URL. The button's text doubles as the mode flag: in download mode it starts a download
 * keyed by the URL hash, in install mode it hands that same key to checkDownloadedApk. A global
 * download listener filters events by URL and forwards them through a Handler, so view updates run
 * on the handler's looper thread. Back presses are swallowed.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.base.BaseSDKWorkerFragmentActivity;
import com.zaltatro.game.sdk.core.AppPaths;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.download.DownloadDbTable;
import com.zaltatro.game.sdk.download.DownloadManager;
import com.zaltatro.game.sdk.entity.ForceUpdateInfo;
import com.zaltatro.game.sdk.entity.GameDownloadInfo;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.utils.DownloadUtils;
import com.zaltatro.game.sdk.utils.FileUtils;
import com.zaltatro.game.sdk.utils.ImageLoader;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;
import com.zaltatro.game.sdk.utils.SignUtil;

public class ForceUpdateActivity extends BaseSDKWorkerFragmentActivity implements View.OnClickListener,ImageLoader.ImageLoadListener{
	
	/**
	 * Taken from the runtime class, so a subclass logs under its own simple name.
	 */
	private final String logTag = this.getClass().getSimpleName();
	
	private Context context;
	private View layoutDownloading, layoutContent, layoutRoot;
	private TextView tvUpdateContent, btnUpdateNow, tvAppName, tvDownloadedNum,tvDownloadSpeed,tvDownloadPercent,tvDownloadLeftTime;
	private ImageView ivBanner;
	private ProgressBar progressBar;
	
	/**
	 * Read from the "checkUpdateInfo" extra; initViews, loadBanner and checkDownloaded dereference
	 * it directly, so the intent must carry it.
	 */
	private ForceUpdateInfo updateInfo;
	protected ImageLoader imageLoader;

	
	@Override protected void onCreate(Bundle savedInstanceState){  
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(ResourceIds.getColorId(this,"kg_common_translucence_lighter"));
		context = this;
		setContentView(ResourceIds.getLayoutId(this,"kg_activity_force_update"));
		updateInfo = (ForceUpdateInfo) getIntent().getParcelableExtra("checkUpdateInfo");
		
		initViews();
		imageLoader = new ImageLoader();
		// Registered here and removed in onDestroy; the listener is shared by all downloads, hence
		// the URL filter inside it.
		DownloadManager.addListener(progressListener);
		
		// Runs after initViews and after imageLoader exists because it needs ivBanner;
		// checkDownloaded runs last so its text can overwrite what initViews set.
		loadBanner();
		
		//检查是否已经下载完成
		checkDownloaded();
    }
	
	private void initViews(){
		layoutDownloading = findViewById(ResourceIds.getIdId(context,"kg_layout_downloading"));
		layoutContent = findViewById(ResourceIds.getIdId(context,"kg_layout_update_content"));
		layoutRoot = findViewById(ResourceIds.getIdId(context, "kg_layout_rootview"));
		
		int[] screenSize = SdkCommonUtils.getScreenSize(this);
		//竖屏80%,横屏50%
		int rootWidth,rootHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Landscape takes half the screen width and any other orientation 80%, e.g. 1080 px gives
		// 540 or 864; multiplying before dividing keeps 8/10 from truncating to zero.
		if ((SdkCore.getActivityOrientation()) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			rootWidth = screenSize[0]*1/2;
		}else{//PORTRAIT
			rootWidth = screenSize[0]*8/10;
		}
		ViewGroup.LayoutParams params = layoutRoot.getLayoutParams();
		params.height = rootHeight;
		params.width = rootWidth;
		layoutRoot.setLayoutParams(params);
		
		//设置banner，宽高比16:52
		ivBanner = (ImageView) findViewById(ResourceIds.getIdId(context, "kg_iv_banner"));
		ivBanner.setOnClickListener(this);
		
		params = ivBanner.getLayoutParams();
		params.width = rootWidth-SdkCommonUtils.dpToPx(this, 10.0F);
		// Fixed 16:52 ratio, e.g. a width of 834 px gives 834*16/52 = 256 px high after integer
		// truncation.
		params.height = params.width*16/52;
		ivBanner.setLayoutParams(params);
		
		tvUpdateContent = (TextView) findViewById(ResourceIds.getIdId(context, "kg_tv_update_content"));
		btnUpdateNow = (TextView) findViewById(ResourceIds.getIdId(context, "kg_tv_update_now"));
		// onClick compares the button text against "安装游戏" to pick between downloading and
		// installing, so this initial text selects download mode.
		btnUpdateNow.setText("立即更新");
		
		tvAppName = (TextView) findViewById(ResourceIds.getIdId(context, "kg_tv_app_name"));
		tvDownloadedNum = (TextView) findViewById(ResourceIds.getIdId(context, "kg_tv_downloaded_num"));
		tvDownloadSpeed = (TextView) findViewById(ResourceIds.getIdId(context, "kg_tv_download_speed"));
		
		tvDownloadPercent = (TextView) findViewById(ResourceIds.getIdId(context,"kg_tv_download_percent"));
		tvDownloadLeftTime = (TextView) findViewById(ResourceIds.getIdId(context,"kg_tv_download_left_time"));
		
		progressBar = (ProgressBar)findViewById(ResourceIds.getIdId(context, "kg_progressbar"));
		
		btnUpdateNow.setOnClickListener(this);
		
		// Concatenating "" turns a null getter result into the text "null" instead of passing null
		// to setText.
		tvUpdateContent.setText(updateInfo.getUpdateContent() + "");
		tvAppName.setText(updateInfo.getAppName() + "");
	}
	
	private void loadBanner(){
		String url = updateInfo.getIconUrl();
		// The key includes the version code, so a new version gets a distinct cache key; it is
		// also the view tag that onBitmapLoaded searches for.
		String key = url + "-" + updateInfo.getVersionCode();
		String savePath = AppPaths.IMAGE_DIR + SdkCommonUtils.getFileNameFromUrl(url);
		
		ivBanner.setTag(key);
		Bitmap bm = imageLoader.loadImage(this, key, url, savePath, this);
		// A null result shows the default drawable; onBitmapLoaded replaces it if a bitmap for
		// this tag arrives later.
		if (bm == null) {
			ivBanner.setImageResource(ResourceIds.getDrawableId(this, "kg_force_update_banner_default"));
		}else{
			ivBanner.setImageBitmap(bm);
			StatTasks.reportItemStatNoNickname(this, 18);
		}
		SdkCommonUtils.fadeInView(this, ivBanner, 300L);
	}
	
	private void checkDownloaded(){
		// Same hash of the download URL that onClick uses to start the download and to install, so
		// the table record and the download line up.
		String fileKey = SignUtil.hash(updateInfo.getDownloadUrl());
		DownloadFile downloadFile = DownloadDbTable.getInstance().queryByKey(fileKey);
		
		if (downloadFile != null) {
			String filePath = downloadFile.getFilePath();
			boolean hasFile = FileUtils.isFileExists(filePath);
			
			if (!hasFile) {
				// A record whose file no longer exists is dropped from both the table and the
				// manager's cache.
				DownloadDbTable.getInstance().deleteByKey(fileKey);
				DownloadManager.removeDownloadFileFromCache(fileKey);
			}else if (filePath.endsWith(".temp")) {
				
			}else if (context.getPackageManager().getPackageArchiveInfo(filePath, 0) != null) {
				// Reached only when the file exists, does not end in ".temp" and the package
				// manager can parse it as an archive; the button switches to install mode.
				layoutDownloading.setVisibility(View.GONE);
				layoutContent.setVisibility(View.VISIBLE);
				tvUpdateContent.setText("主人，你已下载安装包，安装游戏不消耗任何流量啊~~");
				btnUpdateNow.setText("安装游戏");
			}
		}
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
		DownloadManager.removeListener(progressListener);
    }
	
	private IProgressListener progressListener = new IProgressListener() {
		@Override
		public void onProgressChanged(DownloadFile downloadFile, int state) {
			// Events for other downloads are ignored; matching ones go to the handler, where arg1
			// carries the state or error type.
			if(updateInfo.getDownloadUrl().equals(downloadFile.getResUrl())){
				android.os.Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = downloadFile;
				msg.arg1 = state;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onError(DownloadFile downloadFile, int errorType) {
			if(updateInfo.getDownloadUrl().equals(downloadFile.getResUrl())){
				android.os.Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = downloadFile;
				msg.arg1 = errorType;
				handler.sendMessage(msg);
			}
		}
	};
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Messages without a DownloadFile payload are dropped; what 1 routes to progress, 2 to
			// error.
			if (msg.obj != null && msg.obj instanceof DownloadFile){
				DownloadFile downloadFile = (DownloadFile)msg.obj;
				int state;
				switch (msg.what) {
				case 1://onProgressChanged
					state = msg.arg1;
					onDownloadProgress(downloadFile, state);
					break;

				case 2://onError
					int errorType = msg.arg1;
					onDownloadError(downloadFile, errorType);
					break;
				}
			}
		};
	};
	
	
	private void onDownloadProgress(DownloadFile downloadFile, int state){
		try {
			LogUtil.d(logTag, "onProgressChanged()--->"+state);
			if(downloadFile != null) {
				// State 3 refreshes the progress views; state 5, when the key is not in the
				// waiting queue, switches to install mode and runs checkDownloadedApk; every other
				// state, including 4, changes nothing.
				if(state == 3){
					layoutDownloading.setVisibility(View.VISIBLE);
					layoutContent.setVisibility(View.GONE);
					
					tvDownloadedNum.setText(SdkCommonUtils.formatFileSize(downloadFile.getHaveRead())+"/"+SdkCommonUtils.formatFileSize(downloadFile.getFileSize()));
					
					String leftTime = formatLeftTime(downloadFile);
					if (!TextUtils.isEmpty(leftTime)) {
						// When the speed is zero the left-time text is not updated and keeps its
						// previous value.
						tvDownloadLeftTime.setText("-"+formatLeftTime(downloadFile));
					}
					
					tvDownloadPercent.setText(DownloadUtils.getProgressPercent(downloadFile)+"%");
					tvDownloadSpeed.setText(downloadFile.getStatis().getCurrentSpeed()+"KB/S");
					progressBar.setProgress(DownloadUtils.getProgressPercent(downloadFile));
				}else{
					if(!DownloadManager.isInWaitingQueue(downloadFile.getKey())){
						if(state != 4){
							if(state == 5){
								layoutDownloading.setVisibility(View.GONE);
								layoutContent.setVisibility(View.VISIBLE);
								btnUpdateNow.setText("安装游戏");
								tvUpdateContent.setText("主人，你已下载安装包，安装游戏不消耗任何流量啊~~");
								SdkCommonUtils.checkDownloadedApk(this, downloadFile.getKey());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String formatLeftTime(DownloadFile downloadFile){
		int kbPerSec = downloadFile.getStatis().getCurrentSpeed();
		// Remaining size in KB; the division by speed happens before multiplying by 1000, e.g.
		// 5000 KB at 300 KB/s gives 16*1000 = 16000 ms, truncating whole seconds.
		long remainderSize = (downloadFile.getFileSize() - downloadFile.getHaveRead())/ 1024;
		
		String leftTime;
		// Zero speed returns an empty string so no division by zero occurs.
		if (kbPerSec == 0) {
			leftTime = "";
		}else{
			leftTime =  SdkCommonUtils.formatDuration(remainderSize/kbPerSec*1000);
		}
		return leftTime;
	}
	
	private void onDownloadError(DownloadFile downloadFile, int errorType){
		LogUtil.d(logTag, "onError()--->"+errorType);
		if(downloadFile != null) {
			String fileKey = downloadFile.getKey();
			// Only the layouts are restored; the button text stays in download mode, so a tap
			// starts the download again.
			layoutDownloading.setVisibility(View.GONE);
			layoutContent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		if (v == btnUpdateNow) {
			if (updateInfo != null) {
				
				// Any text other than "安装游戏" means download mode.
				if (!"安装游戏".equals(btnUpdateNow.getText())) {
					//开始下载
					String url = updateInfo.getDownloadUrl();
					String key = SignUtil.hash(url);
					GameDownloadInfo appInfo = new GameDownloadInfo();
					appInfo.setFileHash(key);
					appInfo.setPackageName(updateInfo.getPackageName());
					appInfo.setDownloadUrl(updateInfo.getDownloadUrl());
					appInfo.setFileSize(updateInfo.getFileSize());
					appInfo.setVersionName(updateInfo.getVersionName());
					appInfo.setVersionCode(updateInfo.getVersionCode());

					// The download record is keyed by the URL hash, matching checkDownloaded and
					// the listener's later events.
					DownloadUtils.startDownload(DownloadUtils.buildParams(appInfo),null);
				}else{
					//已下载完毕，直接安装
					SdkCommonUtils.checkDownloadedApk(this, SignUtil.hash(updateInfo.getDownloadUrl()));
				}
			}
		}else if (v == ivBanner) {
			String url = updateInfo.getLinkUrl();
			if (!TextUtils.isEmpty(url)) {
				// The same getOrCreateUuid value is appended as both uuid and uid.
				url = url + "&uuid=" + SdkCommonUtils.getOrCreateUuid(this) + "&uid=" + SdkCommonUtils.getOrCreateUuid(this);
				Intent intent = new Intent();
				// The system picks the app that handles this view intent for the parsed URI.
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
				
				StatTasks.reportItemStatNoNickname(this, 17);
			}
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String tag) {
		// The tag lookup finds the banner only while its tag still equals the key this bitmap was
		// requested for; otherwise the bitmap is dropped.
		View view = getWindow().getDecorView().findViewWithTag(tag);
		if (view != null && view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
				SdkCommonUtils.fadeInView(this, view, 300L);
				StatTasks.reportItemStatNoNickname(this, 18);
			}
		}
	}
	
	/**
	 * Empty and without calling super, so Back never closes this prompt.
	 */
	@Override
	public void onBackPressed() {
	}
}
