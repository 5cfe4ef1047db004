package com.zaltatro.download;

/**
 * Settings of the download service.
 */
public interface IConfig {

	/** How many downloads run at once; the others wait in the queue. */
	int getMaxDownloadingCount();
}
