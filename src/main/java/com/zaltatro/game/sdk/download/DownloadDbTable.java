/*
 * Maps DownloadFile objects to rows of the Download table and back. A lazily built singleton opens
 * databases through DownloadDbHelper. Writes build ContentValues from the file's getters and go
 * through insertDownloadFile, update or delete, and each of these notifies contentObserver when
 * one is set. Reads run a query and turn the cursor into DownloadFile objects with cursorToFiles.
 * Key helpers select with "key = ?" and id helpers with "_id = ?", and every helper funnels into
 * those same few methods.
 */
package com.zaltatro.game.sdk.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.framework.db.BaseDbTableOperator;
import com.zaltatro.framework.db.IContentObserver;
import com.zaltatro.game.sdk.core.SdkCore;

import java.util.ArrayList;
import java.util.List;

public class DownloadDbTable extends BaseDbTableOperator{
	
	private static DownloadDbTable instance;
	
	/**
	 * 监听下载内容的变化
	 */
	private IContentObserver<DownloadFile> contentObserver;
	
	private DownloadDbTable(Context context){
		super(context);
	}
	
	/**
	 * The instance is built from SdkCore.getAppContext(), so that context must already be set on
	 * the first call. DownloadService.onCreate sets it before anything else.
	 */
	public synchronized static DownloadDbTable getInstance(){
		if(instance==null){
			instance = new DownloadDbTable(SdkCore.getAppContext());
		}
		return instance;
	}

	@Override
	protected SQLiteDatabase getReadableDatabase() {
		// Each call fetches the helper singleton, and the helper opens and caches the database.
		DownloadDbHelper help = DownloadDbHelper.getInstance(getContext());
		return help.getReadableDatabase();
	}

	@Override
	protected SQLiteDatabase getWritableDatabase() {
		DownloadDbHelper help = DownloadDbHelper.getInstance(getContext());
		return help.getWritableDatabase();
	}

	@Override
	public long insert(Object data) {
		return insertDownloadFile((DownloadFile)data);
	}
	
	/**
	 * 插入下载文件
	 * 
	 * @param file
	 * @return
	 */
	public long insertDownloadFile(DownloadFile file) {
		// _id is not put, so SQLite assigns it. The returned row id is not written back into the
		// file object.
		ContentValues cv = new ContentValues();
		cv.put("resUrl", file.getResUrl());
		cv.put("filePath", file.getFilePath());
		cv.put("fileName", file.getFileName());
		cv.put("fileSize", file.getFileSize());
		cv.put("mimeType", file.getMimeType());
		cv.put("haveRead", file.getHaveRead());
		cv.put("state", file.getState());
		cv.put("key", file.getKey());
		cv.put("classid", file.getClassId());
		cv.put("isDelete", file.isDelete());
		cv.put("ext1", file.getExt1());
		cv.put("ext2", file.getExt2());
		cv.put("ext3", file.getExt3());
		cv.put("ext4", file.getExt4());
		cv.put("ext5", file.getExt5());
		cv.put("ext6", file.getExt6());
		cv.put("ext7", file.getExt7());
		cv.put("ext8", file.getExt8());
		cv.put("ext9", file.getExt9());
		cv.put("ext10", file.getExt10());
		cv.put("ext11", file.getExt11());
		cv.put("ext12", file.getExt12());
		cv.put("ext13", file.getExt13());
		cv.put("ext14", file.getExt14());
		cv.put("ext15", file.getExt15());
		cv.put("ext16", file.getExt16());

		// SQLiteDatabase.insert returns -1 on failure. The observer below is notified either way.
		long id = getWritableDatabase().insert("Download", null, cv);

		if (null != contentObserver) {
			// Passes the inserted file with code 16. update and delete pass null with codes 17 and
			// 18, because they work from a selection, not from a file.
			contentObserver.onChange(file, 16);
		}
		return id;
	}
	
	@Override
	public long update(ContentValues cv, String selection, String[] selectionArgs) {
		// Returns the number of rows changed. The observer fires even when that number is 0.
		long count = getWritableDatabase().update("Download", cv, selection, selectionArgs);
		if(null!=contentObserver){
			contentObserver.onChange(null, 17);
		}
		return count;
	}

	@Override
	public long delete(String selection, String[] selectionArgs) {
		long count = getWritableDatabase().delete("Download", selection, selectionArgs);
		if(null!=contentObserver){
			contentObserver.onChange(null, 18);
		}
		return count;
	}

	@Override
	public List<DownloadFile> query(String selection, String[] selectionArgs, String orderby) {
		// Passing null for the columns returns all of them, which cursorToFiles needs because it
		// looks up every column by name.
		Cursor c = getReadableDatabase().query("Download", null, selection, selectionArgs, null, null, orderby);
		return cursorToFiles(c);
	}
	
	@Override
	public List<DownloadFile> query(String selection, String[] selectionArgs, String orderby, int limit){
		// The limit goes to SQLite as a string, so 5 becomes the clause LIMIT "5".
		Cursor c = getReadableDatabase().query("Download", null, selection, selectionArgs, null, null, orderby, String.valueOf(limit));
		return cursorToFiles(c);
	}

	@Override
	public Object query(String selection, String[] selectionArgs) {
		return queryFirst(selection, selectionArgs);
	}
	
	public DownloadFile queryFirst(String selection, String[] selectionArgs){
		// Loads every matching row and keeps the first. With no ORDER BY, which row comes first
		// among rows sharing a key is left to SQLite.
		List<DownloadFile> list = query(selection, selectionArgs, null);
		if(list!=null && list.size()>0){
			return list.get(0);
		}
		return null;
	}
	
	@Override
	public int getCount(String selection, String[] selectionArgs){
		// count(*) yields one row with one column, so the count is read from column 0 of the first
		// row.
		String[] columns = new String[]{" count(*) "};
		int count = 0;
		Cursor c = getReadableDatabase().query("Download", columns, selection, selectionArgs, null, null, "_id");
		// Returns 0 when the cursor is null or has no rows.
		if(c!=null){
			if(c.moveToFirst()){
				count = c.getInt(0);
			}
			c.close();
		}
		return count;
	}

	/**
	 * Returns null for a null cursor and an empty list for a cursor with no rows, since
	 * isAfterLast is true right after moveToFirst on an empty cursor. The cursor is closed here,
	 * so callers must not use it afterwards. createAt and modifiedAt are not read.
	 */
	public static  List<DownloadFile> cursorToFiles(Cursor c) {
		if (null != c) {
			List<DownloadFile> list = new ArrayList<DownloadFile>(c.getCount());
			c.moveToFirst();
			while (!c.isAfterLast()) {
				DownloadFile file = new DownloadFile();
				file.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
				file.setResUrl(c.getString(c.getColumnIndexOrThrow("resUrl")));
				file.setFilePath(c.getString(c.getColumnIndexOrThrow("filePath")));
				file.setFileName(c.getString(c.getColumnIndexOrThrow("fileName")));
				file.setFileSize(c.getLong(c.getColumnIndexOrThrow("fileSize")));
				file.setHaveRead(c.getLong(c.getColumnIndexOrThrow("haveRead")));
				file.setMimeType(c.getString(c.getColumnIndexOrThrow("mimeType")));
				file.setState(c.getInt(c.getColumnIndexOrThrow("state")));
				file.setKey(c.getString(c.getColumnIndexOrThrow("key")));
				file.setClassId(c.getInt(c.getColumnIndexOrThrow("classid")));
				file.setDelete(c.getInt(c.getColumnIndexOrThrow("isDelete")));
				file.setExt1(c.getString(c.getColumnIndexOrThrow("ext1")));
				file.setExt2(c.getString(c.getColumnIndexOrThrow("ext2")));
				file.setExt3(c.getString(c.getColumnIndexOrThrow("ext3")));
				file.setExt4(c.getString(c.getColumnIndexOrThrow("ext4")));
				file.setExt5(c.getString(c.getColumnIndexOrThrow("ext5")));
				file.setExt6(c.getString(c.getColumnIndexOrThrow("ext6")));
				file.setExt7(c.getString(c.getColumnIndexOrThrow("ext7")));
				file.setExt8(c.getString(c.getColumnIndexOrThrow("ext8")));
				file.setExt9(c.getString(c.getColumnIndexOrThrow("ext9")));
				file.setExt10(c.getString(c.getColumnIndexOrThrow("ext10")));
				file.setExt11(c.getString(c.getColumnIndexOrThrow("ext11")));
				file.setExt12(c.getString(c.getColumnIndexOrThrow("ext12")));
				file.setExt13(c.getString(c.getColumnIndexOrThrow("ext13")));
				file.setExt14(c.getString(c.getColumnIndexOrThrow("ext14")));
				file.setExt15(c.getString(c.getColumnIndexOrThrow("ext15")));
				file.setExt16(c.getString(c.getColumnIndexOrThrow("ext16")));
				list.add(file);
				c.moveToNext();
			}
			c.close();
			return list;
		}
		return null;
	}
	
	public long updateFileByKey(DownloadFile file, String key){
		// Writes every column except key and _id, so the row keeps its key. Every row sharing that
		// key receives the same values.
		String selection = "key = ? ";
		String[] selectionArgs = new String[]{key};
		ContentValues cv = new ContentValues();
		cv.put("resUrl", file.getResUrl());
		cv.put("filePath", file.getFilePath());
		cv.put("fileName", file.getFileName());
		cv.put("fileSize", file.getFileSize());
		cv.put("mimeType", file.getMimeType());
		cv.put("haveRead", file.getHaveRead());
		cv.put("state", file.getState());
		cv.put("classid", file.getClassId());
		cv.put("isDelete", file.isDelete());
		cv.put("ext1", file.getExt1());
		cv.put("ext2", file.getExt2());
		cv.put("ext3", file.getExt3());
		cv.put("ext4", file.getExt4());
		cv.put("ext5", file.getExt5());
		cv.put("ext6", file.getExt6());
		cv.put("ext7", file.getExt7());
		cv.put("ext8", file.getExt8());
		cv.put("ext9", file.getExt9());
		cv.put("ext10", file.getExt10());
		cv.put("ext11", file.getExt11());
		cv.put("ext12", file.getExt12());
		cv.put("ext13", file.getExt13());
		cv.put("ext14", file.getExt14());
		cv.put("ext15", file.getExt15());
		cv.put("ext16", file.getExt16());
		return update(cv, selection, selectionArgs);
	}
	
	/**
	 * Deletes every row with this key, not just the first one.
	 */
	public long deleteByKey(String key){
		String selection = "key = ? ";
		String[] selectionArgs = new String[]{key};
		return delete(selection, selectionArgs);
	}
	
	public long deleteById(long id){
		String selection = "_id = ? ";
		// The id is passed as text, for example 42 becomes "42", and SQLite compares it against
		// the integer _id column.
		String[] selectionArgs = new String[]{String.valueOf(id)};
		return delete(selection, selectionArgs);
	}
	
	public DownloadFile queryByKey(String key){
		String selection = "key = ? ";
		String[] selectionArgs = new String[]{key};
		return queryFirst(selection, selectionArgs);
	}
	
	public DownloadFile queryById(long id){
		String selection = "_id = ? ";
		String[] selectionArgs = new String[]{String.valueOf(id)};
		return queryFirst(selection, selectionArgs);
	}
	
	public long updateCompleteTime(long id, long downloadCompleteTime){
		String selection = "_id = ? ";
		String[] selectionArgs = new String[]{String.valueOf(id)};
		ContentValues cv = new ContentValues();
		// The time is stored as text in ext8, for example 12345 becomes "12345".
		cv.put("ext8", String.valueOf(downloadCompleteTime));
		return update(cv, selection, selectionArgs);
	}
	
	public long updateAutoDownloadFlag(String key, int autoDownloadFlag){
		String selection = "key = ? ";
		String[] selectionArgs = new String[]{key};
		ContentValues cv = new ContentValues();
		// ext9 is a TEXT column, so SQLite stores the int as text and cursorToFiles reads it back
		// with getString, for example 1 comes back as "1".
		cv.put("ext9", autoDownloadFlag);
		return update(cv, selection, selectionArgs);
	}
}
