/*
 * Keeps inserted name and number rows in memory and answers queries from them.
 */
package com.devicestub.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;

/**
 * Stand-in for the device's contacts app (not part of this app): a ContentProvider for
 * ContactsContract.AUTHORITY, registered by the start and the tests. Contacts are inserted with
 * display_name and data1 (the number) into Phone.CONTENT_URI; it answers the phone list and
 * PhoneLookup by number from those rows. No contact has a photo.
 */
public class ContactsStandIn extends ContentProvider {

	private final ArrayList<String[]> rows = new ArrayList<String[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows.add(new String[] { values.getAsString(ContactsContract.Contacts.DISPLAY_NAME),
				values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER) });
		return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rows.size());
	}

	/**
	 * Selection and its arguments are ignored, and any non-null sortOrder sorts by name, unlike
	 * the device's contacts provider, which filters and orders as asked.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String lookup = null;
		if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString()))
			lookup = uri.getLastPathSegment();
		else if (!uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI))
			return new MatrixCursor(projection == null ? new String[] { "_id" } : projection);
		String[] columns = projection == null ? new String[] { "_id",
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER } : projection;
		ArrayList<Integer> found = new ArrayList<Integer>();
		for (int i = 0; i < rows.size(); i++)
			if (lookup == null || PhoneNumberUtils.compare(rows.get(i)[1], lookup))
				found.add(i);
		if (sortOrder != null)
			found.sort((a, b) -> rows.get(a)[0].compareToIgnoreCase(rows.get(b)[0]));
		MatrixCursor cursor = new MatrixCursor(columns);
		for (int i : found) {
			Object[] values = new Object[columns.length];
			for (int c = 0; c < columns.length; c++)
				values[c] = columns[c].equals("_id") ? Integer.valueOf(i + 1)
						: columns[c].equals(ContactsContract.Contacts.DISPLAY_NAME) ? rows.get(i)[0]
								: columns[c].equals(ContactsContract.CommonDataKinds.Phone.NUMBER)
										? rows.get(i)[1] : null;
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
