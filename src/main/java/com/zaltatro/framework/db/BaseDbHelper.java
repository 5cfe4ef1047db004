/*
 * Wraps one SQLiteOpenHelper that is built lazily and whose create and upgrade callbacks forward
 * to the subclass's abstract hooks. The database name and version are read only once, when that
 * helper is first built.
 */
package com.zaltatro.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a subclass's database on first use, creating or upgrading it through the subclass.
 */
public abstract class BaseDbHelper {

	private final Context context;
	private SQLiteOpenHelper openHelper;

	public BaseDbHelper(Context context) {
		this.context = context;
	}

	protected abstract String getDatabaseName();

	protected abstract int getDatabaseVersion();

	protected abstract void onDatabaseCreate(SQLiteDatabase db);

	protected abstract void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public SQLiteDatabase getReadableDatabase() {
		return openHelper().getReadableDatabase();
	}

	public SQLiteDatabase getWritableDatabase() {
		return openHelper().getWritableDatabase();
	}

	/**
	 * Synchronized so that threads racing on first use build a single helper. Building it here
	 * rather than in the constructor means the subclass's getters run after its own constructor
	 * has finished.
	 */
	private synchronized SQLiteOpenHelper openHelper() {
		if (openHelper == null) {
			openHelper = new SQLiteOpenHelper(context, getDatabaseName(), null, getDatabaseVersion()) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					onDatabaseCreate(db);
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					onDatabaseUpgrade(db, oldVersion, newVersion);
				}
			};
		}
		return openHelper;
	}
}
