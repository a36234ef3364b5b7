// Stand-in for the device's media store before scoped storage: a SQLite table each for images, audio
// and video, as content://media/external/<table>/media names it.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaProvider extends ContentProvider
{
	private SQLiteDatabase db;

	@Override
	public boolean onCreate()
	{
		// Rows live in an in-memory database and are lost with it, unlike Android's media
		// provider, which keeps them on disk.
		db = SQLiteDatabase.create(null);
		for (String table : new String[] { "images", "audio", "video" })
		{
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, title, _data, _size, date_added, date_modified, "
				+ (table.equals("images") ? "orientation" : "duration") + ")");
		}
		return true;
	}

	private static String table(Uri uri)
	{
		return uri.getPathSegments().get(1);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri)
	{
		// Always null in this stub. Android's media provider reports a MIME type for media URIs.
		return null;
	}
}
