package com.zaltatro.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * The operations of one table holding rows of type T.
 */
public abstract class BaseDbTableOperator<T> {

	private final Context context;

	public BaseDbTableOperator(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Which database holds the table is up to the subclass.
	 */
	protected abstract SQLiteDatabase getReadableDatabase();

	protected abstract SQLiteDatabase getWritableDatabase();

	/** Returns the new row id. */
	public abstract long insert(T data);

	/** Returns the number of rows changed. */
	public abstract long update(ContentValues values, String selection, String[] selectionArgs);

	/** Returns the number of rows deleted. */
	public abstract long delete(String selection, String[] selectionArgs);

	public abstract List<T> query(String selection, String[] selectionArgs, String orderBy);

	/**
	 * Like the query above, returning no more than limit rows.
	 */
	public abstract List<T> query(String selection, String[] selectionArgs, String orderBy, int limit);

	/** The first matching row, or null. */
	public abstract T query(String selection, String[] selectionArgs);

	/**
	 * The number of rows the selection matches.
	 */
	public abstract int getCount(String selection, String[] selectionArgs);
}
