/*
 * Lists every contact number on the phone and keeps, for each, a chosen video or photo in
 * DatabaseHandler. onCreate reads the numbers once, sorted by display name, into mContacts, which
 * backs the list adapter. A row's Video or Photo button records its position in mPickPosition and
 * opens the gallery. onActivityResult then turns the returned URI into a file path with getPath,
 * stores it under getKey of that row's number, and refreshes the list, so that getView reads the
 * saved choice again. The static pick and getPath are also used by the customise screen and the
 * default background screen for their own gallery picks.
 */
package com.lanromex.callerd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lansanix.callerd.setting.SettingActivity;

import java.util.ArrayList;

/**
 * The phone's contacts that have a number. For each one the user picks a video or a photo from
 * the gallery as its caller ID, and plays a chosen video.
 */
public class MainActivity extends Activity {

	/**
	 * Only tells onActivityResult what was picked: any request code other than PICK_VIDEO is
	 * stored as a photo.
	 */
	private static final int PICK_VIDEO = 1;
	private static final int PICK_PHOTO = 2;

	/**
	 * Each entry is {display name, number}. An entry's index is both the adapter position and the
	 * value kept in mPickPosition.
	 */
	private final ArrayList<String[]> mContacts = new ArrayList<String[]>();
	private DatabaseHandler mDatabaseHandler;
	private ContactAdapter mAdapter;
	/** The row whose gallery pick is awaited. */
	private int mPickPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mDatabaseHandler = new DatabaseHandler(this);

		Cursor cursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		// A null cursor leaves the list empty instead of failing.
		if (cursor != null) {
			while (cursor.moveToNext())
				mContacts.add(new String[] { cursor.getString(0), cursor.getString(1) });
			cursor.close();
		}
		mAdapter = new ContactAdapter();
		((ListView) findViewById(R.id.ContactListView)).setAdapter(mAdapter);
		findViewById(R.id.SettingsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SettingActivity.class));
			}
		});
	}

	/** The key that IncommingCallReceiver2 looks a ringing number up by. */
	private static String getKey(String number) {
		// getStrippedReversed drops formatting characters and reverses the digits, so "555-1234"
		// and "5551234" give the same input and share one saved caller ID.
		return IncommingCallReceiver2.getRevNo(PhoneNumberUtils.getStrippedReversed(number));
	}

	private void pick(int position, String type, int requestCode) {
		// The result arrives later with only the request code, so the row has to be remembered
		// here, before the gallery opens.
		mPickPosition = position;
		pick(this, type, requestCode);
	}

	/** Opens the device's gallery for a file of the given type; the pick comes back as a result. */
	public static void pick(Activity activity, String type, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(type);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = getPath(this, resultCode, data);
		// A null path covers a cancelled or unresolvable pick. mPickPosition is -1 until a row's
		// button has been used in this instance.
		if (path == null || mPickPosition < 0)
			return;
		// addContact replaces any earlier choice for the key, so picking a photo for a row that
		// had a video switches the row to the photo.
		mDatabaseHandler.addContact(getKey(mContacts.get(mPickPosition)[1]), path,
				requestCode == PICK_VIDEO ? Global.VIDEO_ENABLE : Global.PHOTO_ENABLE);
		// Makes the list call getView again, which re-reads the database and shows the new choice.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The path of the file that the gallery gave back, or null when none was picked. A file: URI
	 * holds its path; a content: URI gives it through MediaStore's DATA column.
	 */
	public static String getPath(Context context, int resultCode, Intent data) {
		// A cancel comes back as RESULT_CANCELED, usually with no data, and gives null here.
		if (resultCode != RESULT_OK || data == null || data.getData() == null)
			return null;
		Uri uri = data.getData();
		// Other schemes are read through the content resolver. The DATA column may itself be null,
		// and then null is returned.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null)
			return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Rows come from mContacts. Every getView call runs one database lookup for its row.
	 */
	private class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return mContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View row, ViewGroup parent) {
			// A recycled row still holds the previous contact's texts and listeners, so everything
			// below is set again each time.
			if (row == null)
				row = getLayoutInflater().inflate(R.layout.contact_row, parent, false);
			String[] contact = mContacts.get(position);
			// For a number with nothing saved, path and enable are "", so the row shows the
			// default text and hides Play.
			final DatabaseHandler.Contact saved = mDatabaseHandler.getContact(getKey(contact[1]));
			((TextView) row.findViewById(R.id.ContactNameTextView)).setText(contact[0]);
			((TextView) row.findViewById(R.id.ContactNumTextView)).setText(contact[1]);
			TextView state = (TextView) row.findViewById(R.id.CallerIdTextView);
			Button play = (Button) row.findViewById(R.id.PlayButton);
			boolean video = saved.getEnable().equals(Global.VIDEO_ENABLE);
			state.setText(video ? "Video: " + saved.getPath()
					: saved.getEnable().equals(Global.PHOTO_ENABLE) ? "Photo: " + saved.getPath()
							: "Default caller ID");
			// GONE, unlike INVISIBLE, also frees the button's space in the row.
			play.setVisibility(video ? View.VISIBLE : View.GONE);
			row.findViewById(R.id.VideoButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pick(position, "video/*", PICK_VIDEO);
				}
			});
			row.findViewById(R.id.PhotoButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pick(position, "image/*", PICK_PHOTO);
				}
			});
			play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The final saved object is captured, so Play opens the path read when this
					// row was last bound.
					startActivity(new Intent(MainActivity.this, VideoPreviewActivity.class)
							.putExtra("PATH", saved.getPath()));
				}
			});
			return row;
		}
	}
}
