package com.zaltatro.download;

/**
 * Told of a download's states and errors, on the download's own thread.
 * States: 1 prepare, 2 ready, 3 downloading, 4 stopped, 5 finished, 6 cancelled.
 * Errors: see BaseDownloadService.
 */
public interface IProgressListener {

	void onProgressChanged(DownloadFile file, int state);

	/**
	 * The download is already recorded as stopped (state 4); no state-4 change is heard along with
	 * the error.
	 */
	void onError(DownloadFile file, int errorCode);
}
