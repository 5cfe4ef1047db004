/*
 * Static client-side front end for DownloadService. bind starts and binds the service and records
 * each connection by its ContextWrapper in tokens. When the binder arrives, the shared static
 * service field is set, the caller's callback runs, and listeners queued while unbound are handed
 * over. Every other method forwards to service while it is set, and otherwise does nothing or
 * returns false or null. unbind drops the connection and clears service once no token remains.
 */
package com.zaltatro.game.sdk.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.download.manager.ParamsWrapper;
import com.zaltatro.framework.download.IDownloadService;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadManager {
	/**
	 * Keyed by the wrapper created in bind; the Token holds that same wrapper object so unbind can
	 * find its connection.
	 */
	private static HashMap<Context, DownloadServiceConnection> tokens = new HashMap<Context, DownloadServiceConnection>();
	private static IDownloadService service;

	/**
	 * Listeners given to addListener or setGlobalListener before the service connects; they are
	 * flushed in onServiceConnected.
	 */
	private static ArrayList<IProgressListener> pendingListeners = new ArrayList<IProgressListener>();

	/**
	 * 用于绑定到DownloadService
	 *
	 * @param context
	 * @param callback
	 */
	public static Token bind(Context context, ServiceCallback callback) {
		ContextWrapper contextWrapper = new ContextWrapper(context);
		// bindService below uses flags 0, without BIND_AUTO_CREATE, so it does not create the
		// service; this startService call is what brings it up.
		contextWrapper.startService(new Intent(contextWrapper, DownloadService.class));
		DownloadServiceConnection conn = new DownloadServiceConnection(callback);
		// Stays null when bindService returns false, and in that case the connection is not
		// stored.
		Token token = null;
		if (contextWrapper.bindService((new Intent()).setClass(contextWrapper, DownloadService.class), conn,
				0)) {
			tokens.put(contextWrapper, conn);
			token = new Token(contextWrapper);
		}
		return token;
	}

	/**
	 * 请在适当的时候引用此方法
	 *
	 * @param token
	 */
	public static void unbind(Token token) {
		if(null==token){
			return;
		}
		ContextWrapper contextWrapper = token.context;
		// A token that was already unbound finds no connection here, so a second unbind does
		// nothing.
		DownloadServiceConnection connection = tokens.remove(contextWrapper);

		if (connection != null) {
			contextWrapper.unbindService(connection);
			// service is cleared only after the last token goes, so other bound contexts keep
			// using it.
			if (tokens.isEmpty()) {
				service = null;
			}
		}
	}

	private static boolean isServiceBound() {
		return service != null;
	}

	public static boolean download(ParamsWrapper paramsWrapper, IProgressListener listener) {
		if (isServiceBound()) {
			return service.download(paramsWrapper, listener);
		} else {
			return false;
		}
	}

	/**
	 * 停止下载
	 *
	 * @param key
	 */
	public static void stopDownload(String key) {
		if (isServiceBound()) {
			service.stopDownload(key);
		}
	}

	public static void removeFromWaitingQueue(String key) {
		if (isServiceBound()) {
			service.removeFromWaittingQueue(key);
		}
	}

	/**
	 * 判断该URL是否正在下载
	 *
	 * @param key
	 * @return
	 */
	public static boolean isDownloading(String key) {
		if (isServiceBound()) {
			return service.isDownloading(key);
		} else {
			return false;
		}
	}

	/**
	 * 判断该URL是否在等待队列
	 *
	 * @param key
	 * @return
	 */
	public static boolean isInWaitingQueue(String key) {
		if (isServiceBound()) {
			return service.isInWaittingQueue(key);
		} else {
			return false;
		}
	}

	/**
	 * 删除指定的监听
	 *
	 * @param listener
	 */
	public static void removeListener(IProgressListener listener) {
		if (isServiceBound()) {
			service.removeListener(listener);
		}
	}

	/**
	 * 添加一个监听
	 *
	 * @param listener
	 */
	public static void addListener(IProgressListener listener) {
		if (isServiceBound()) {
			service.addListener(listener);
		} else {
			if (!pendingListeners.contains(listener)) {
				pendingListeners.add(listener);
			}
		}
	}

	/**
	 * 设置一个全局的监听
	 *
	 * @param listener
	 */
	public static void setGlobalListener(IProgressListener listener) {
		if (isServiceBound()) {
			service.setGolbalListener(listener);
		} else {
			// This shares the pending list with addListener, so a listener queued here is later
			// added with addListener rather than setGolbalListener.
			if (!pendingListeners.contains(listener)) {
				pendingListeners.add(listener);
			}
		}
	}

	/**
	 * 停止下载所有
	 */
	public static void stopAll() {
		if (isServiceBound()) {
			service.stopAll();
		}
	}

	/**
	 * 根据Key来获取下载文件信息
	 * 文件下载续点等信息
	 *
	 * @param key
	 * @return
	 */
	public static DownloadFile getDownloadFileFromCache(String key) {
		if (isServiceBound()) {
			return service.getDownloadFileFromCache(key);
		} else {
			return null;
		}
	}

	/**
	 * 返回所有下载的文件信息实体。
	 *
	 * @return
	 */
	public static ArrayList<DownloadFile> getDownloadFilesFromCache() {
		if (isServiceBound()) {
			return service.getDownloadFilesFromCache();
		}
		return null;
	}

	public static void removeDownloadFileFromCache(String key) {
		if (isServiceBound()) {
			service.removeDownloadFileFromCache(key);
		}
	}

	public static interface ServiceCallback {
		void onConnected();
	}

	private static class DownloadServiceConnection implements ServiceConnection {
		private ServiceCallback listener;

		public DownloadServiceConnection(ServiceCallback callback) {
			this.listener = callback;
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder must itself implement IDownloadService; any other binder is ignored and
			// service stays null.
			if (null != binder && binder instanceof IDownloadService) {
				service = (IDownloadService) binder;
				if (listener != null) {
					// The callback runs after service is set, so calls made inside onConnected go
					// straight to the service.
					listener.onConnected();
				}
				// Each pending listener is added with addListener, and then the queue is emptied.
				if (pendingListeners != null && pendingListeners.size() > 0) {
					for (IProgressListener listener : pendingListeners) {
						service.addListener(listener);
					}
					pendingListeners.clear();
				}

			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only service is cleared; tokens stay, so calls fall back to their defaults until the
			// service reconnects.
			service = null;
		}

	}

	/**
	 * Returned by bind and passed back to unbind; it holds the wrapper that keys the connection in
	 * tokens.
	 */
	public static class Token {
		ContextWrapper context;

		Token(ContextWrapper context) {
			this.context = context;
		}
	}

}
