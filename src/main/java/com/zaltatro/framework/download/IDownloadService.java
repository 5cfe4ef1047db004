package com.zaltatro.framework.download;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.download.manager.ParamsWrapper;

import java.util.ArrayList;

/**
 * The calls of a bound download service; its binder implements this in the same process.
 */
public interface IDownloadService {

	/**
	 * Starts or queues the download of the params' key, resuming what an earlier run has read.
	 * The listener, if any, is told of this download only. False when the key is already
	 * downloading or waiting.
	 */
	boolean download(ParamsWrapper params, IProgressListener listener);

	/**
	 * Stops the key's download; a later download() of the same key resumes from what was read.
	 */
	void stopDownload(String key);

	void removeFromWaittingQueue(String key);

	/**
	 * download() refuses a key for which this or isInWaittingQueue is true.
	 */
	boolean isDownloading(String key);

	boolean isInWaittingQueue(String key);

	void addListener(IProgressListener listener);

	void removeListener(IProgressListener listener);

	/** The listener told of every download, next to the added ones. */
	void setGolbalListener(IProgressListener listener);

	void stopAll();

	DownloadFile getDownloadFileFromCache(String key);

	ArrayList<DownloadFile> getDownloadFilesFromCache();

	/** Forgets the key's download, stopping it first; its record stays. */
	void removeDownloadFileFromCache(String key);
}
