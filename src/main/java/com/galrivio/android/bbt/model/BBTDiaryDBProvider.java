/*
 * Exposes one SQLite table of diary rows through the ContentProvider interface. Each row holds an
 * id plus text date, temperature and note. A static UriMatcher maps each incoming URI to the whole
 * table or to a single row, and each operation checks that code before touching the database. The
 * helper is built in onCreate and opens the database lazily on first use. Writes notify observers
 * of a URI, and query cursors register on the URI they were queried with.
 */
package com.galrivio.android.bbt.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.HashMap;

public class BBTDiaryDBProvider extends ContentProvider {
	private static final String BBTDIARY_TABLE = "bbt_diary";
	/**
	 * Identity map for the query builder; only these four columns are mapped.
	 */
	private static HashMap<String, String> BBTDIARY_PROJECTION_MAP;

	private static final int BBTDIARY = 1;
	private static final int BBTDIARY_ID = 2;

	private static final UriMatcher URI_MATCHER;
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(BBTDiaryDBManager.Authority, "bbtdiary", BBTDIARY);
		// "#" matches only a numeric segment, so .../bbtdiary/5 yields BBTDIARY_ID with path
		// segment 1 equal to "5". The id-based where clauses below rely on this.
		URI_MATCHER.addURI(BBTDiaryDBManager.Authority, "bbtdiary/#", BBTDIARY_ID);

		BBTDIARY_PROJECTION_MAP = new HashMap<String, String>();
		BBTDIARY_PROJECTION_MAP.put(BaseColumns._ID, BaseColumns._ID);
		BBTDIARY_PROJECTION_MAP.put(BBTDiaryDBManager.BBTDiaryDB.DATE,
				BBTDiaryDBManager.BBTDiaryDB.DATE);
		BBTDIARY_PROJECTION_MAP.put(BBTDiaryDBManager.BBTDiaryDB.TEMPERATURE,
				BBTDiaryDBManager.BBTDiaryDB.TEMPERATURE);
		BBTDIARY_PROJECTION_MAP.put(BBTDiaryDBManager.BBTDiaryDB.NOTE,
				BBTDiaryDBManager.BBTDiaryDB.NOTE);
	}

	/**
	 * Assigned in onCreate; every CRUD method dereferences it.
	 */
	private DatabaseHelper dbHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String CREATE_TABLE_BBTDIARY =
			"create table " + BBTDIARY_TABLE + " ("
			+ BaseColumns._ID + " integer primary key autoincrement,"
			+ BBTDiaryDBManager.BBTDiaryDB.DATE + " text,"
			+ BBTDiaryDBManager.BBTDiaryDB.TEMPERATURE + " text,"
			+ BBTDiaryDBManager.BBTDiaryDB.NOTE + " text)";

		private static final String DROP_TABLE_BBTDIARY =
			"drop table if exists " + BBTDIARY_TABLE;

		private static final int DATABASE_VERSION = 1;

		public DatabaseHelper(Context context) {
			// The table name doubles as the database file name. Raising DATABASE_VERSION above 1
			// triggers onUpgrade.
			super(context, BBTDIARY_TABLE, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_BBTDIARY);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {
			// Drops and recreates the table, so all stored rows are lost when the version is
			// raised.
			db.execSQL(DROP_TABLE_BBTDIARY);
			onCreate(db);
		}
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		try {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			int count = 0;
			switch (URI_MATCHER.match(uri)) {
				case BBTDIARY:
					count = db.delete(BBTDIARY_TABLE, where, whereArgs);
					break;
				case BBTDIARY_ID:
					String bbtdiary_id = uri.getPathSegments().get(1);
					// The id term is ANDed with any caller clause. For example, id 7 with "note =
					// ?" becomes "_id = 7 AND (note = ?)", and whereArgs bind only the caller's
					// placeholders.
					count = db.delete(BBTDIARY_TABLE, BaseColumns._ID + " = " + bbtdiary_id
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
					break;
				default:
					throw new IllegalArgumentException("Unknown URL *** " + uri);
			}
			// Notifies even when nothing was deleted.
			this.getContext().getContentResolver().notifyChange(uri, null);
			return count;
		} catch (SQLiteException sqle) {
			throw new IllegalArgumentException("Unknown URL *** " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
			case BBTDIARY:
				return BBTDiaryDBManager.BBTDiaryDB.CONTENT_TYPE;
			case BBTDIARY_ID:
				return BBTDiaryDBManager.BBTDiaryDB.CONTENT_ITEM_TYPE;
			default:
				throw new IllegalArgumentException("Unknown URL *** " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Inserts are accepted only on the collection URI; a row URI such as .../bbtdiary/3 is
		// rejected.
		if (URI_MATCHER.match(uri) != BBTDIARY) {
			throw new IllegalArgumentException("Unknown URL *** " + uri);
		}

		ContentValues values;
		if (initialValues != null) {
			// Works on a copy; null input becomes an empty value set.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		try {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			long rowID;
			db.beginTransaction();
			try {
				// db.insert reports failure by returning -1 rather than throwing.
				rowID = db.insert(BBTDIARY_TABLE, "NULL", values);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			// Only a positive id counts as success. The result is CONTENT_URI plus the id, e.g.
			// .../bbtdiary/12, and observers of that row URI are notified.
			if (rowID > 0) {
				Uri ret = ContentUris.withAppendedId(BBTDiaryDBManager.BBTDiaryDB.CONTENT_URI,
						rowID);
				this.getContext().getContentResolver().notifyChange(ret, null);
				return ret;
			}
		} catch (IllegalStateException e)
		{
			throw new SQLException("Failed to insert row into " + uri);
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		this.dbHelper = new DatabaseHelper(this.getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(BBTDIARY_TABLE);
		qb.setProjectionMap(BBTDIARY_PROJECTION_MAP);

		switch(URI_MATCHER.match(uri)) {
			case BBTDIARY:
				break;
			case BBTDIARY_ID:
				// For a row URI the id becomes a fixed where term, which the builder combines with
				// any caller selection.
				qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
				break;
			default:
				throw new IllegalArgumentException("Unknown URL *** " + uri);
		}

		String order_by;
		// Without an explicit order, rows sort by the date column, which is text, so they sort by
		// string comparison.
		if (TextUtils.isEmpty(sortOrder)) {
			order_by = BBTDiaryDBManager.BBTDiaryDB.DATE;
		} else {
			order_by = sortOrder;
		}

		try {
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();
			Cursor cur = qb.query(db, projection, selection, selectionArgs, null, null, order_by);
			// Ties the cursor to the requested URI so that notifyChange from the write methods
			// reaches it.
			cur.setNotificationUri(this.getContext().getContentResolver(), uri);
			return cur;
		} catch (SQLiteException sqle) {
			throw new IllegalArgumentException("Unknown URL *** " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values,
			String where, String[] whereArgs) {
		try {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			int count = 0;
			switch(URI_MATCHER.match(uri)) {
				case BBTDIARY:
					count = db.update(BBTDIARY_TABLE, values, where, whereArgs);
					break;
				case BBTDIARY_ID:
					String bbtdiary_id = uri.getPathSegments().get(1);
					// Same scheme as delete, giving e.g. "_id =7 AND (where)" when a where clause
					// is given.
					count = db.update(BBTDIARY_TABLE, values, BaseColumns._ID + " ="
							+ bbtdiary_id
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
					break;
				default:
					throw new IllegalArgumentException("Unknown URL *** " + uri);
			}
			this.getContext().getContentResolver().notifyChange(uri, null);
			return count;
		} catch (SQLiteException sqle) {
			throw new IllegalArgumentException("Unknown URL *** " + uri);
		}
	}
}
