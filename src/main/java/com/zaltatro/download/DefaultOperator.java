/*
 * Implements each IOperator storage call as a no-op: inserts give id -1, updates and deletes give
 * false, queries give null and counts give 0. BaseDownloadService checks the list query for null,
 * so with this operator its cache starts empty and records exist only in memory.
 */
package com.zaltatro.download;

import java.util.HashMap;
import java.util.List;

/**
 * An operator that stores nothing; subclasses override what they store.
 */
public class DefaultOperator implements IOperator {

	@Override
	public long insertFile(DownloadFile file) {
		return -1;
	}

	@Override
	public boolean updateFile(DownloadFile file) {
		return false;
	}

	@Override
	public boolean updateFile(HashMap<String, Object> updateFields, String selection, String[] selectionArgs) {
		return false;
	}

	@Override
	public boolean deleteFile(long id) {
		return false;
	}

	@Override
	public boolean deleteFile(String key) {
		return false;
	}

	@Override
	public DownloadFile queryFile(long id) {
		return null;
	}

	@Override
	public List<DownloadFile> queryFile(String selection, String[] selectionArgs) {
		return null;
	}

	@Override
	public List<DownloadFile> queryFile(String selection, String[] selectionArgs, String orderBy) {
		return null;
	}

	@Override
	public int getCount(String selection, String[] selectionArgs) {
		return 0;
	}
}
