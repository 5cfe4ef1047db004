package com.zaltatro.download;

import java.util.HashMap;
import java.util.List;

/**
 * Storage of the download records.
 */
public interface IOperator {

	/** Returns the new record's id. */
	long insertFile(DownloadFile file);

	/** Writes the file's fields to the records of its key. */
	boolean updateFile(DownloadFile file);

	boolean updateFile(HashMap<String, Object> updateFields, String selection, String[] selectionArgs);

	/**
	 * The id is the one insertFile returned.
	 */
	boolean deleteFile(long id);

	/**
	 * The key is the one the download service caches its files under.
	 */
	boolean deleteFile(String key);

	/**
	 * DefaultOperator's answer is always null.
	 */
	DownloadFile queryFile(long id);

	/** A null selection gives every record. */
	List<DownloadFile> queryFile(String selection, String[] selectionArgs);

	List<DownloadFile> queryFile(String selection, String[] selectionArgs, String orderBy);

	int getCount(String selection, String[] selectionArgs);
}
