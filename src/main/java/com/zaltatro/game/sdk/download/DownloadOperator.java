/*
 * Connects the download library's DefaultOperator storage hooks to DownloadDbTable. Each hook
 * delegates to one table method and turns row counts into booleans, so true means at least one row
 * was affected. The map-based updateFile copies only recognised column names into ContentValues,
 * casting each value to the type that column is written with.
 */
package com.zaltatro.game.sdk.download;

import android.content.ContentValues;
import android.content.Context;

import com.zaltatro.download.DefaultOperator;
import com.zaltatro.download.DownloadFile;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DownloadOperator extends DefaultOperator{
	
	private Context context;
	private DownloadDbTable dbTable;
	
	public DownloadOperator(Context context){
		this.context = context;
		// The table singleton gets its context from SdkCore, not from the context passed here.
		dbTable = DownloadDbTable.getInstance();
	}

	@Override
	public long insertFile(DownloadFile file) {
		return dbTable.insertDownloadFile(file);
	}

	@Override
	public boolean updateFile(DownloadFile downloadFile) {
		// Selects by the file's own key, so every row with that key is overwritten. The result is
		// false when no row matches.
		return dbTable.updateFileByKey(downloadFile, downloadFile.getKey())>0L;
	}

	@Override
	public boolean updateFile(HashMap<String, Object> updateFileds, String selection, String[] selectionArgs) {
		// A null or empty map returns false without touching the database.
		if(updateFileds!=null && updateFileds.size()>0){
			ContentValues cv = new ContentValues();
			Set<String> keys = updateFileds.keySet();
			// Unrecognised names are skipped. If every name is unrecognised, cv stays empty, and
			// SQLiteDatabase.update throws IllegalArgumentException for empty values.
			for(String key:keys){
				if("key".equals(key)){
					// Each cast needs the exact boxed type. For example, fileSize given as Integer
					// 5 throws ClassCastException, so it must be passed as 5L.
					cv.put("key", (String)updateFileds.get(key));
				}else if("classid".equals(key)){
					cv.put("classid", (Integer)updateFileds.get(key));
				}else if("fileName".equals(key)){
					cv.put("fileName", (String)updateFileds.get(key));
				}else if("filePath".equals(key)){
					cv.put("filePath", (String)updateFileds.get(key));
				}else if("fileSize".equals(key)){
					cv.put("fileSize", (Long)updateFileds.get(key));
				}else if("resUrl".equals(key)){
					cv.put("resUrl", (String)updateFileds.get(key));
				}else if("haveRead".equals(key)){
					cv.put("haveRead", (Long)updateFileds.get(key));
				}else if("mimeType".equals(key)){
					cv.put("mimeType", (String)updateFileds.get(key));
				}else if("state".equals(key)){
					cv.put("state", (Integer)updateFileds.get(key));
				}else if("isDelete".equals(key)){
					cv.put("isDelete", (Integer)updateFileds.get(key));
				}else if("ext1".equals(key)){
					cv.put("ext1", (String)updateFileds.get(key));
				}else if("ext2".equals(key)){
					cv.put("ext2", (String)updateFileds.get(key));
				}else if("ext3".equals(key)){
					cv.put("ext3", (String)updateFileds.get(key));
				}else if("ext4".equals(key)){
					cv.put("ext4", (String)updateFileds.get(key));
				}else if("ext5".equals(key)){
					cv.put("ext5", (String)updateFileds.get(key));
				}else if("ext6".equals(key)){
					cv.put("ext6", (String)updateFileds.get(key));
				}else if("ext7".equals(key)){
					cv.put("ext7", (String)updateFileds.get(key));
				}else if("ext8".equals(key)){
					cv.put("ext8", (String)updateFileds.get(key));
				}else if("ext9".equals(key)){
					// ext9 is cast to String here, while updateAutoDownloadFlag writes an int to
					// ext9. Map callers must therefore pass text such as "1".
					cv.put("ext9", (String)updateFileds.get(key));
				}else if("ext10".equals(key)){
					cv.put("ext10", (String)updateFileds.get(key));
				}else if("ext11".equals(key)){
					cv.put("ext11", (String)updateFileds.get(key));
				}else if("ext12".equals(key)){
					cv.put("ext12", (String)updateFileds.get(key));
				}else if("ext13".equals(key)){
					cv.put("ext13", (String)updateFileds.get(key));
				}else if("ext14".equals(key)){
					cv.put("ext14", (String)updateFileds.get(key));
				}else if("ext15".equals(key)){
					cv.put("ext15", (String)updateFileds.get(key));
				}else if("ext16".equals(key)){
					cv.put("ext16", (String)updateFileds.get(key));
				}
			}
			return dbTable.update(cv, selection, selectionArgs)>0;
		}else{
			return false;
		}
	}

	@Override
	public boolean deleteFile(long id) {
		return dbTable.deleteById(id)>0;
	}

	@Override
	public boolean deleteFile(String key) {
		return dbTable.deleteByKey(key)>0;
	}

	@Override
	public DownloadFile queryFile(long id) {
		return dbTable.queryById(id);
	}

	@Override
	public List<DownloadFile> queryFile(String selection, String[] selectionArgs) {
		// A null orderby leaves the row order to SQLite.
		return dbTable.query(selection, selectionArgs, null);
	}

	@Override
	public List<DownloadFile> queryFile(String selection, String[] selectionArgs, String orderby) {
		return dbTable.query(selection, selectionArgs, orderby);
	}
	
	@Override
	public int getCount(String selection, String[] selectionArgs){
		return dbTable.getCount(selection, selectionArgs);
	}

}
