/*
 * Exposes four SQLite tables (sleep history, custom aids, custom hindrances and custom tags)
 * through a content provider. Each table is reachable as a whole-table path or as a path ending in
 * a numeric row id. onCreate must run first: it obtains the shared DatabaseHelper and registers
 * the eight URI patterns under the authority returned by IconResolver.getProviderPackage. Every
 * operation matches the URI to one of the eight codes, maps it to a table, and throws
 * IllegalArgumentException for anything else. Writes notify the resolver, and query cursors watch
 * the request URI, so open cursors see later changes.
 */
package com.rennotec.android.applications.sleepmeter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.sleep.DatabaseHelper;
import app.sleep.IconResolver;

public class SleepContentProvider extends ContentProvider {
	
	/**
	 * Assigned in onCreate only when a context exists; every query, insert, update and delete
	 * dereferences it without a null check.
	 */
	public DatabaseHelper dbHelper;
	
	/**
	 * Built with NO_MATCH, so an unregistered URI matches as -1 and falls to the default branch of
	 * each switch.
	 */
	public UriMatcher uriMatcher;
	
	/**
	 * Match codes: each odd value is a whole-table path, and the even value after it is the same
	 * table with a trailing numeric id.
	 */
	private static final int HISTORY = 1;
	private static final int HISTORY_ID = 2;
	private static final int CUSTOM_AIDS = 3;
	private static final int CUSTOM_AID_ID = 4;
	private static final int CUSTOM_HINDRANCES = 5;
	private static final int CUSTOM_HINDRANCE_ID = 6;
	private static final int CUSTOM_TAGS = 7;
	private static final int CUSTOM_TAG_ID = 8;
	
	@Override
	public final int delete(Uri uri, String where, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = 0;
		switch (uriMatcher.match(uri)) {
		// A table path passes the caller's where through unchanged, so a null where removes every
		// row of that table.
		case HISTORY:
			result = db.delete("sleep_history", where, selectionArgs);
			break;
		case HISTORY_ID:
			// For id paths the row id is the second path segment, e.g. history/42 gives "42". It
			// is ANDed with any caller where in parentheses, so an OR inside it cannot widen the
			// match: _id=42 AND (a OR b). An empty where gives just _id=42.
			String historyId = uri.getPathSegments().get(1);
			result = db.delete("sleep_history", "_id=" + historyId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), selectionArgs);
			break;
		case CUSTOM_AIDS:
			result = db.delete("custom_aids", where, selectionArgs);
			break;
		case CUSTOM_AID_ID:
			String aidId = uri.getPathSegments().get(1);
			result = db.delete("custom_aids", "_id=" + aidId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), selectionArgs);
			break;
		case CUSTOM_HINDRANCES:
			result = db.delete("custom_hindrances", where, selectionArgs);
			break;
		case CUSTOM_HINDRANCE_ID:
			String hindranceId = uri.getPathSegments().get(1);
			result = db.delete("custom_hindrances", "_id=" + hindranceId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), selectionArgs);
			break;
		case CUSTOM_TAGS:
			result = db.delete("custom_tags", where, selectionArgs);
			break;
		case CUSTOM_TAG_ID:
			String tagId = uri.getPathSegments().get(1);
			result = db.delete("custom_tags", "_id=" + tagId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The change is announced on the URI as given, even when result is 0.
		Context context = getContext();
		if (context != null) {
			context.getContentResolver().notifyChange(uri, null);
		}
		return result;
	}
	
	@Override
	public final String getType(Uri uri) {
		// Table paths get the Android "cursor.dir" MIME type and id paths get "cursor.item", both
		// with a per-table subtype.
		switch(uriMatcher.match(uri)) {
		case HISTORY:
			return "vnd.android.cursor.dir/vnd.rennotec.sleepmeter.history";
		case HISTORY_ID:
			return "vnd.android.cursor.item/vnd.rennotec.sleepmeter.history";
		case CUSTOM_AIDS:
			return "vnd.android.cursor.dir/vnd.rennotec.sleepmeter.custom_aids";
		case CUSTOM_AID_ID:
			return "vnd.android.cursor.item/vnd.rennotec.sleepmeter.custom_aids";
		case CUSTOM_HINDRANCES:
			return "vnd.android.cursor.dir/vnd.rennotec.sleepmeter.custom_hindrances";
		case CUSTOM_HINDRANCE_ID:
			return "vnd.android.cursor.item/vnd.rennotec.sleepmeter.custom_hindrances";
		case CUSTOM_TAGS:
			return "vnd.android.cursor.dir/vnd.rennotec.sleepmeter.custom_tags";
		case CUSTOM_TAG_ID:
			return "vnd.android.cursor.item/vnd.rennotec.sleepmeter.custom_tags";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
	
	@Override
	public final Uri insert(Uri uri, ContentValues values) {
		// Only table paths are accepted, so an id path such as history/5 reaches default and
		// throws. Each table demands its own keys before the database is touched.
		long rowID = -1;
		String tableName = null;
		switch (uriMatcher.match(uri)) {
		case HISTORY:
			// The null check must come first so containsKey is never called on null values;
			// history rows need sleep, wake and type.
			if (values == null || !values.containsKey("sleep") || !values.containsKey("wake") || !values.containsKey("type")) {
				throw new IllegalArgumentException("Invalid values" + values);
			}
			tableName = "sleep_history";
			break;
		case CUSTOM_AIDS:
			if (values == null || !values.containsKey("name") || !values.containsKey("class")) {
				throw new IllegalArgumentException("Invalid values" + values);
			}
			tableName = "custom_aids";
			break;
		case CUSTOM_HINDRANCES:
			if (values == null || !values.containsKey("name") || !values.containsKey("class")) {
				throw new IllegalArgumentException("Invalid values" + values);
			}
			tableName = "custom_hindrances";
			break;
		case CUSTOM_TAGS:
			if (values == null || !values.containsKey("name")) {
				throw new IllegalArgumentException("Invalid values" + values);
			}
			tableName = "custom_tags";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure, so only a positive id yields a row URI,
		// e.g. history plus 17 gives .../history/17. Any other result throws SQLException.
		rowID = db.insert(tableName, null, values);
		if (rowID > 0) {
			Uri rowUri = ContentUris.withAppendedId(uri, rowID);
			Context context = getContext();
			if (context != null) {
				// Observers are notified on the new row's URI rather than the table URI.
				context.getContentResolver().notifyChange(rowUri, null);
			}
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}
	
	@Override
	public final boolean onCreate() {
		Context context = getContext();
		if (context != null) {
			dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
		}
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The authority comes from IconResolver at runtime, and every pattern is registered under
		// it; "#" matches only numeric segments.
		String provider = IconResolver.getProviderPackage(getContext());
		uriMatcher.addURI(provider, "history", HISTORY);
		uriMatcher.addURI(provider, "history/#", HISTORY_ID);
		uriMatcher.addURI(provider, "custom_aids", CUSTOM_AIDS);
		uriMatcher.addURI(provider, "custom_aids/#", CUSTOM_AID_ID);
		uriMatcher.addURI(provider, "custom_hindrances", CUSTOM_HINDRANCES);
		uriMatcher.addURI(provider, "custom_hindrances/#", CUSTOM_HINDRANCE_ID);
		uriMatcher.addURI(provider, "custom_tags", CUSTOM_TAGS);
		uriMatcher.addURI(provider, "custom_tags/#", CUSTOM_TAG_ID);
		return true;
	}
	
	@Override
	public final Cursor query(Uri uri, String[] projection, String where, String[] selectionArgs, String sort) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		// History defaults to newest first by passing the sleep column through SQLite's datetime
		// with 'unixepoch', which reads it as epoch seconds. The custom tables switch to name ASC
		// below.
		String defaultSort = "datetime(sleep, 'unixepoch') DESC";
		switch (uriMatcher.match(uri)) {
		case HISTORY:
			builder.setTables("sleep_history");
			break;
		case HISTORY_ID:
			builder.setTables("sleep_history");
			// SQLiteQueryBuilder combines this id clause with the caller's where using AND when
			// the query runs.
			builder.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case CUSTOM_AIDS:
			builder.setTables("custom_aids");
			defaultSort = "name ASC";
			break;
		case CUSTOM_AID_ID:
			builder.setTables("custom_aids");
			builder.appendWhere("_id=" + uri.getPathSegments().get(1));
			defaultSort = "name ASC";
			break;
		case CUSTOM_HINDRANCES:
			builder.setTables("custom_hindrances");
			defaultSort = "name ASC";
			break;
		case CUSTOM_HINDRANCE_ID:
			builder.setTables("custom_hindrances");
			builder.appendWhere("_id=" + uri.getPathSegments().get(1));
			defaultSort = "name ASC";
			break;
		case CUSTOM_TAGS:
			builder.setTables("custom_tags");
			defaultSort = "name ASC";
			break;
		case CUSTOM_TAG_ID:
			builder.setTables("custom_tags");
			builder.appendWhere("_id=" + uri.getPathSegments().get(1));
			defaultSort = "name ASC";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String orderBy;
		// A null or empty sort falls back to the table default; a caller's sort replaces it
		// completely.
		if (TextUtils.isEmpty(sort)) {
			orderBy = defaultSort;
		} else {
			orderBy = sort;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = builder.query(db, projection, where, selectionArgs, null, null, orderBy);
		Context context = getContext();
		if (context != null) {
			// The cursor registers on the request URI, so notifyChange calls from the write
			// methods on that URI or on a row below it reach the cursor. For example, a cursor on
			// history hears an insert at history/17.
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		return cursor;
	}
	
	@Override
	public final int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
		// Mirrors delete: table paths apply the where as given, and id paths prepend _id=<segment>
		// and wrap the caller's where in parentheses.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = 0;
		switch (uriMatcher.match(uri)) {
		case HISTORY:
			result = db.update("sleep_history", values, where, selectionArgs);
			break;
		case HISTORY_ID:
			String historyId = uri.getPathSegments().get(1);
			result = db.update("sleep_history", values, "_id=" + historyId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), selectionArgs);
			break;
		case CUSTOM_AIDS:
			result = db.update("custom_aids", values, where, selectionArgs);
			break;
		case CUSTOM_AID_ID:
			String aidId = uri.getPathSegments().get(1);
			result = db.update("custom_aids", values, "_id=" + aidId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), selectionArgs);
			break;
		case CUSTOM_HINDRANCES:
			result = db.update("custom_hindrances", values, where, selectionArgs);
			break;
		case CUSTOM_HINDRANCE_ID:
			String hindranceId = uri.getPathSegments().get(1);
			result = db.update("custom_hindrances", values, "_id=" + hindranceId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), selectionArgs);
			break;
		case CUSTOM_TAGS:
			result = db.update("custom_tags", values, where, selectionArgs);
			break;
		case CUSTOM_TAG_ID:
			String tagId = uri.getPathSegments().get(1);
			result = db.update("custom_tags", values, "_id=" + tagId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Notifies on the request URI even when no rows changed.
		Context context = getContext();
		if (context != null) {
			context.getContentResolver().notifyChange(uri, null);
		}
		return result;
	}
	
}
