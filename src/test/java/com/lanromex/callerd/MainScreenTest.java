/*
 * Tests of the main screen, plus helpers that the other test classes reuse. contacts() fills the
 * contacts provider, and choose() lays out the contact list, presses a row's Video or Photo button
 * and returns the picked URI as the activity result. Saved choices are read back through
 * DatabaseHandler under the key that key() builds from a number. The remaining tests cover the
 * splash launch, the looping preview video, lookups of unknown numbers, and preference defaults.
 */
package com.lanromex.callerd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.devicestub.contacts.ContactsStandIn;
import com.lansanix.callerd.setting.Pref;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	public static final String ANN = "+15551230001";

	/** Registers the contacts stand-in with the given name:number pairs. */
	public static void contacts(String... pairs) {
		// Called with no pairs, this only registers the provider, so the list has no contacts and
		// no number has a name.
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		for (String pair : pairs) {
			ContentValues values = new ContentValues();
			// Each pair is split at ':' into name and number; a pair with no ':' throws
			// ArrayIndexOutOfBoundsException.
			values.put(ContactsContract.Contacts.DISPLAY_NAME, pair.split(":")[0]);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, pair.split(":")[1]);
			RuntimeEnvironment.getApplication().getContentResolver()
					.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
		}
	}

	/** Picks a file for the main screen's first row with its Video or Photo button. */
	public static void choose(MainActivity main, int button, String path) {
		ListView list = main.findViewById(R.id.ContactListView);
		// Nothing lays out the ListView in a test, so it is measured and laid out by hand; without
		// this, getChildAt(0) returns null.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		list.getChildAt(0).findViewById(button).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Strings starting with "content:" are parsed as they are, and any other string is taken
		// as a file path and wrapped in a file: URI.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
				path.startsWith("content:") ? Uri.parse(path) : Uri.fromFile(new File(path))));
	}

	/** The device's gallery: a content: URI's DATA column holds the picked file's path. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String order) {
			// Builds the cursor over the requested projection but fills exactly one value, so a
			// query must ask for one column. For example, media/42 gives
			// /sdcard/DCIM/Camera/IMG_42.jpg.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "/sdcard/DCIM/Camera/IMG_" + uri.getLastPathSegment() + ".jpg" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPhotoPickedAsAContentUriIsSavedByItsFilePath() {
		contacts("Ann:" + ANN);
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		choose(main, R.id.PhotoButton, "content://media/external/images/media/42");
		DatabaseHandler.Contact saved = new DatabaseHandler(main).getContact(key(ANN));
		// The saved path is the file path from the gallery's DATA column, not the content: URI
		// that was picked.
		assertEquals("/sdcard/DCIM/Camera/IMG_42.jpg", saved.getPath());
		assertEquals(Global.PHOTO_ENABLE, saved.getEnable());
	}

	@Test
	public void startOpensTheMainScreenAfterTheSplash() throws Exception {
		contacts("Ann:" + ANN);
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();
		Intent next = null;
		// The splash starts the main screen only after a delay, so this polls up to 100 times at
		// 100 ms, about ten seconds of real time.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView list = main.findViewById(R.id.ContactListView);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aVideoChosenOnTheMainScreenIsSavedForCallsFromThatNumber() {
		contacts("Ann:" + ANN);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		choose(main, R.id.VideoButton, "/sdcard/Movies/ann_caller_video.mp4");
		DatabaseHandler.Contact saved = new DatabaseHandler(main)
				.getContact(key("+1 555 123 0001"));
		assertEquals("/sdcard/Movies/ann_caller_video.mp4", saved.getPath());
		assertEquals(Global.VIDEO_ENABLE, saved.getEnable());
		ListView list = main.findViewById(R.id.ContactListView);
		// Idling lets the adapter refresh after the save, and the second layout rebuilds the row
		// so its caller ID text shows the saved video.
		shadowOf(Looper.getMainLooper()).idle();
		list.layout(0, 0, 1000, 2000);
		assertEquals("Video: /sdcard/Movies/ann_caller_video.mp4",
				((TextView) list.getChildAt(0).findViewById(R.id.CallerIdTextView)).getText());
	}

	@Test
	public void thePreviewPlaysTheChosenPathAndLoops() {
		VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class,
				new Intent().putExtra("PATH", "/sdcard/Movies/ann_caller_video.mp4")).setup().get();
		VideoView video = preview.findViewById(R.id.PreviewVideoView);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals("/sdcard/Movies/ann_caller_video.mp4", shadow.getVideoPath());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		video.pause();
		// Calling the completion listener after a pause puts the state back to START, which shows
		// the preview restarts at the end of each play.
		shadow.getOnCompletionListener().onCompletion(null);
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
	}

	private static String key(String number) {
		// The key is formed by reversing the number's digits, stripped of separators, and passing
		// the result through getRevNo.
		return IncommingCallReceiver2.getRevNo(PhoneNumberUtils.getStrippedReversed(number));
	}

	@Test
	public void lookupKeysAndUnknownNumbers() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		db.addContact(key("12345"), "/sdcard/DCIM/short_number_photo.jpg", Global.PHOTO_ENABLE);
		assertEquals("543", key("12345"));
		assertEquals("100032155", key(ANN));
		assertEquals(Global.PHOTO_ENABLE, db.getContact("543").getEnable());
		// An unknown number yields a Contact with empty path and enable strings rather than null,
		// so callers can read it without a null check.
		assertEquals("", db.getContact(key("+15559999999")).getPath());
		assertEquals("", db.getContact(key("+15559999999")).getEnable());
		// A fresh database reports caller style 1.
		assertEquals(1, db.getCallerStyle());
	}

	@Test
	public void prefDefaults() {
		Context app = RuntimeEnvironment.getApplication();
		assertFalse(Pref.loadBooleanPref(app, Global.PREF_DEFAULT_BG_KEY));
		assertTrue(Pref.loadContactBooleanPref(app, Global.PREF_NAME_ENABLE_KEY));
		assertTrue(Pref.loadCustomThemeBooleanPref(app, Global.PREF_CUSTOM_NAME_ENABLE_KEY));
		assertEquals(-1, Pref.loadIntPref(app, Pref.VIDEO_MEDIA_VOLUME));
		assertEquals(null, Pref.loadStringPref(app, Global.DEFAULT_BG_PATH));
		Pref.saveContactBooleanPref(app, Global.PREF_NAME_ENABLE_KEY, false);
		// Loading the same key with loadBooleanPref reads false, so saveContactBooleanPref and
		// loadBooleanPref use the same storage.
		assertFalse(Pref.loadBooleanPref(app, Global.PREF_NAME_ENABLE_KEY));
	}
}
