/*
 * Defines the SQLite schema for download records. A process-wide singleton hands the base helper
 * its database name and version, and on creation builds a single Download table with id, key, URL,
 * file path, name and size, bytes read, MIME type, state, class id, delete flag, sixteen free text
 * columns and two timestamps. DownloadDbTable reads and writes this table by these exact column
 * names.
 */
package com.zaltatro.game.sdk.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.db.BaseDbHelper;

class DownloadDbHelper extends BaseDbHelper {

	private final String databaseName = "KugouPay.db";

	private final int databaseVersion = 1;

	private static DownloadDbHelper instance;

	private DownloadDbHelper(Context context) {
		super(context);
	}

	/**
	 * Synchronized so that two threads never build two helpers; only the first caller's context is
	 * used, and later context arguments are ignored.
	 */
	public synchronized static DownloadDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDbHelper(context);
		}
		return instance;
	}

	@Override
	protected String getDatabaseName() {
		return databaseName;
	}

	@Override
	protected int getDatabaseVersion() {
		return databaseVersion;
	}

	@Override
	protected void onDatabaseCreate(SQLiteDatabase db) {
		// Each column name here must match the ContentValues keys and getColumnIndexOrThrow names
		// in DownloadDbTable. Otherwise inserts fail or reads throw.
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append("Download");
		sql.append(" ");
		sql.append("(");
		// An INTEGER PRIMARY KEY column aliases SQLite's rowid, so the id returned by insert is
		// this column's value.
		sql.append("_id INTEGER PRIMARY KEY");
		sql.append(",");
		// The key column has no UNIQUE constraint, so several rows may share a key. Key-based
		// queries then see every one of them.
		sql.append("key TEXT");
		sql.append(",");
		sql.append("resUrl TEXT");
		sql.append(",");
		sql.append("filePath TEXT");
		sql.append(",");
		sql.append("fileName TEXT");
		sql.append(",");
		sql.append("fileSize INTEGER");
		sql.append(",");
		sql.append("haveRead INTEGER");
		sql.append(",");
		sql.append("mimeType TEXT");
		sql.append(",");
		sql.append("state INTEGER");
		sql.append(",");
		sql.append("classid INTEGER");
		sql.append(",");
		sql.append("isDelete INTEGER");
		sql.append(",");
		sql.append("ext1 TEXT");
		sql.append(",");
		sql.append("ext2 TEXT");
		sql.append(",");
		sql.append("ext3 TEXT");
		sql.append(",");
		sql.append("ext4 TEXT");
		sql.append(",");
		sql.append("ext5 TEXT");
		sql.append(",");
		sql.append("ext6 TEXT");
		sql.append(",");
		sql.append("ext7 TEXT");
		sql.append(",");
		sql.append("ext8 TEXT");
		sql.append(",");
		sql.append("ext9 TEXT");
		sql.append(",");
		sql.append("ext10 TEXT");
		sql.append(",");
		sql.append("ext11 TEXT");
		sql.append(",");
		sql.append("ext12 TEXT");
		sql.append(",");
		sql.append("ext13 TEXT");
		sql.append(",");
		sql.append("ext14 TEXT");
		sql.append(",");
		sql.append("ext15 TEXT");
		sql.append(",");
		sql.append("ext16 TEXT");
		sql.append(",");
		sql.append("createAt INTEGER");
		sql.append(",");
		sql.append("modifiedAt INTEGER");
		sql.append(");");
		db.execSQL(sql.toString());
	}

	@Override
	protected void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
