// Stand-in for the device's media store, which is the host's, as an app that targets SDK 28 sees
// it: it indexes images by their file path (_data). Robolectric's own refuses _data, as storage
// does for apps that target 29 and up. The start and the tests put it in place of Robolectric's:
// Robolectric.setupContentProvider(LegacyMediaStore.class, "media").
package com.garvalio.cool.wallpapers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

public class LegacyMediaStore extends ContentProvider {

	// The file paths it holds; the row id of each is its place in the list plus one.
	private final ArrayList<String> paths = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	// Answers "_data=?" with the _id of the row that holds that path, if any.
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID });
		// This stub reads only selectionArgs[0] and ignores selection and projection, unlike the
		// real media store, which applies them.
		int index = paths.indexOf(selectionArgs[0]);
		if (index != -1)
			cursor.addRow(new Object[] { index + 1 });
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
		return ContentUris.withAppendedId(uri, paths.size());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
