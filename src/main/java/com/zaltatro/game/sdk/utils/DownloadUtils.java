/*
 * Helpers around the download manager for game APK files: they check conditions before a download
 * starts, pause or dequeue by key, turn progress into a percentage, and convert between a
 * GameDownloadInfo and the ParamsWrapper the manager takes. App data with no dedicated field
 * travels in the wrapper's ten extension slots as strings. buildParams, buildParamsFromFile and
 * updateAutoDownload all rely on one slot layout, with ext9 holding the auto-download flag. The
 * file hash is used both as the download key and to find cached records.
 */
package com.zaltatro.game.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.download.manager.ParamsWrapper;
import com.zaltatro.framework.utils.SDCardUtil;
import com.zaltatro.game.sdk.core.AppPaths;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.download.DownloadDbTable;
import com.zaltatro.game.sdk.download.DownloadManager;
import com.zaltatro.game.sdk.entity.GameDownloadInfo;

import java.util.Hashtable;

public class DownloadUtils {

    private static Hashtable<String, Boolean> pendingFlags = new Hashtable<String, Boolean>();

    /**
     * Builds an intent with a fixed action that carries key, notifyType and state as extras under
     * those exact names, so any receiver must use the same action and extra names.
     */
    public static Intent createStateIntent(String key, int notifyType, int state) {
        Intent intent = new Intent("com.zaltatro.game.sdk.action_download_state_changed");
        intent.putExtra("key", key);
        intent.putExtra("notifyType", notifyType);
        intent.putExtra("state", state);
        return intent;
    }

    /**
     * Checks run in order: network, then SD card, then free space. The first failure shows a toast
     * and returns, so the listener is never called and nothing reaches DownloadManager. The space
     * check uses the size declared in the wrapper, not a measured one.
     */
    public static void startDownload(ParamsWrapper paramsWrapper, IProgressListener listener) {
        Context context = SdkCore.getAppContext();
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastHelper.showToast("请检查您的网络连接");
            return;
        }

        if (!SDCardUtil.hasSDCard()) {
            ToastHelper.showToast("SD卡未挂载");
            return;
        }

        long needSpace = paramsWrapper.getFileSize();
        if (!SDCardUtil.hasEnoughSpace(needSpace)) {
            ToastHelper.showToast("SD卡空间不足");
            return;
        }

        DownloadManager.download(paramsWrapper, listener);
    }

    /**
     * A key that is neither downloading nor waiting is left alone.
     */
    public static void pauseDownload(String key) {
        // The running state is checked first, so an active key is stopped rather than only being
        // removed from the queue.
        if (DownloadManager.isDownloading(key)) {
            DownloadManager.stopDownload(key);
        } else if (DownloadManager.isInWaitingQueue(key)) {
            DownloadManager.removeFromWaitingQueue(key);
        }
    }

    /**
     * Returns 0 when the size is zero or negative. Otherwise it truncates bytes read over size to
     * a whole percent and clamps the result to 100: for example, 512 of 2048 bytes gives 25, and
     * 3000 of 2048 gives 100.
     */
    public static int getProgressPercent(DownloadFile download) {
        long dataLength = download.getHaveRead();
        long fileSize = download.getFileSize();
        int percent = 0;
        if (fileSize > 0) {
            percent = (int) (((float) dataLength / fileSize) * 100);
            percent = Math.min(Math.abs(percent), 100);
        }
        return percent;
    }

    /**
     * The package name is appended so that two apps with the same display name do not share one
     * file; getApkFileName has no such suffix.
     */
    public static String getApkPath(GameDownloadInfo app) {
        return AppPaths.APKS_DIR + sanitizeFileName(app.getAppName()) + "-" + app.getPackageName() + ".apk";
    }

    public static String getApkFileName(GameDownloadInfo app) {
        return sanitizeFileName(app.getAppName()) + ".apk";
    }

    /**
     * Strips path separators and the characters * ? : < > | and the double quote so an app name
     * can serve as a file name; empty or null input gives null.
     */
    public static String sanitizeFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        } else {
            return fileName.replace("\\", "").replace("/", "").replace("*", "").replace("?", "")
                    .replace(":", "").replace("\"", "").replace("<", "").replace(">", "").replace("|", "");
        }
    }

    public static ParamsWrapper buildParams(GameDownloadInfo app) {
        long appId = app.getAppId();
        String resUrl = app.getDownloadUrl();
        String key = app.getFileHash();
        String filePath = DownloadUtils.getApkPath(app);
        String fileName = DownloadUtils.getApkFileName(app);
        long fileSize = app.getFileSize();

        String iconUrl = app.getSavePath();
        String packageName = app.getPackageName();
        String versionCode = String.valueOf(app.getVersionCode());
        String versionName = app.getVersionName();
        long gameid = app.getGameId();
        int downloadSourceId = app.getDownloadSourceId();
        int needDownload = app.getNeedAutoDownload();
        long downloadCompleteTime = app.getUpdateTime();
        String statParams = app.getTag();

        ParamsWrapper pw = new ParamsWrapper();
        pw.setKey(key);
        pw.setResUrl(resUrl);
        pw.setFilePath(filePath);
        pw.setFileName(fileName);
        pw.setFileSize(fileSize);
        // The class id is fixed at 1 here, while buildParamsFromFile carries over whatever the
        // stored record holds.
        pw.setClassId(1);
        pw.setExt1(iconUrl);
        pw.setExt2(packageName);
        pw.setExt3(versionCode);
        pw.setExt4(versionName);
        pw.setExt5(String.valueOf(appId));
        pw.setExt6(String.valueOf(gameid));
        pw.setExt7(String.valueOf(downloadSourceId));
        pw.setExt8(String.valueOf(downloadCompleteTime));
        pw.setExt9(String.valueOf(needDownload));
        pw.setExt10(statParams);
        return pw;
    }

    public static ParamsWrapper buildParamsFromFile(DownloadFile download) {
        String key = download.getKey();
        String resUrl = download.getResUrl();
        String filePath = download.getFilePath();
        String fileName = download.getFileName();
        long fileSize = download.getFileSize();
        int classId = download.getClassId();

        String iconUrl = download.getExt1();
        String packageName = download.getExt2();
        String versionCode = download.getExt3();
        String versionName = download.getExt4();
        String appId = download.getExt5();
        String gameid = download.getExt6();
        String downloadSourceId = download.getExt7();
        String uptime = download.getExt8();
        String needDownload = download.getExt9();
        String statParams = download.getExt10();

        // Copies every field and extension slot unchanged, so a stored DownloadFile can be
        // resubmitted with the same key and target path.
        ParamsWrapper pw = new ParamsWrapper();
        pw.setKey(key);
        pw.setResUrl(resUrl);
        pw.setFilePath(filePath);
        pw.setFileName(fileName);
        pw.setFileSize(fileSize);
        pw.setClassId(classId);
        pw.setExt1(iconUrl);
        pw.setExt2(packageName);
        pw.setExt3(versionCode);
        pw.setExt4(versionName);
        pw.setExt5(appId);
        pw.setExt6(gameid);
        pw.setExt7(downloadSourceId);
        pw.setExt8(uptime);
        pw.setExt9(needDownload);
        pw.setExt10(statParams);
        return pw;
    }

    /**
     * Only a record already in the manager's cache is changed. Its ext9 is set and the database
     * row with the same key is rewritten; an unknown hash is ignored.
     */
    public static void updateAutoDownload(String filehash, int needAutoDownload) {
        DownloadFile download = DownloadManager.getDownloadFileFromCache(filehash);
        if (download != null) {
            download.setExt9(String.valueOf(needAutoDownload));
            DownloadDbTable.getInstance().updateFileByKey(download, filehash);
        }
    }
}
