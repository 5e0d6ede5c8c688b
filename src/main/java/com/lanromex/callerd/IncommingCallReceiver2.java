/*
 * Starts a caller-screen service when a call starts ringing and stops it on any other phone state.
 * On ringing it looks the caller up in DatabaseHandler by a trimmed, reversed form of the number,
 * writes the contact's path, number and video-or-photo choice into Global, adjusts stream volumes,
 * then starts the service chosen by the style index saved in the database. Style 100 instead uses
 * the first entry of a JSON theme list kept in preferences. The style index is held in a static
 * field, so a later non-ringing broadcast stops the service chosen by the last ringing one. Any
 * exception is logged and dropped.
 */
package com.lanromex.callerd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanromex.custom.services.CustomButtonStyleService;
import com.lanromex.custom.services.CustomFroyoStyleService;
import com.lanromex.custom.services.CustomIos7NewStyleService;
import com.lanromex.custom.services.CustomIos7StyleService;
import com.lanromex.custom.services.CustomIphoneButtonStyleService;
import com.lanromex.custom.services.CustomIphoneSlideStyleServide;
import com.lanromex.custom.services.CustomKitKatCallerIdService;
import com.lansanix.callerd.services.AndroidFroyoStyleService;
import com.lansanix.callerd.services.ButtonStyleService;
import com.lansanix.callerd.services.FlowerStyleService;
import com.lansanix.callerd.services.HorrorStyleService;
import com.lansanix.callerd.services.Ios7NewStyleService;
import com.lansanix.callerd.services.Ios7StyleService;
import com.lansanix.callerd.services.IphoneButtonStyleServide;
import com.lansanix.callerd.services.IphoneSlideStyleServide;
import com.lansanix.callerd.services.MyCallerIdStyleService;
import com.lansanix.callerd.setting.Pref;

import java.util.ArrayList;

import org.json.JSONArray;

public class IncommingCallReceiver2 extends BroadcastReceiver {

	/**
	 * Ringer mode captured on each ringing broadcast, before this receiver changes any volume.
	 */
	public static int RINGER_MODE;
	/**
	 * Style index read at the last ringing broadcast; the stop branch reads it, so it keeps the
	 * default 1 until a ringing broadcast has been handled in this process.
	 */
	public static int caller_style_pos = 1;

	@Override
	public void onReceive(Context mContext, Intent intent) {
		// An intent without EXTRA_STATE makes state null, so the equals call below throws and the
		// catch logs it.
		try {
			AudioManager audiomanager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			String state = intent
					.getStringExtra(TelephonyManager.EXTRA_STATE);
			// Only the ringing state starts a service; idle, off-hook and any other value all take
			// the stop branch.
			if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

				Bundle bundle = intent.getExtras();
				String number = bundle
						.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
				Global.contact_number = number;
				String revNo = PhoneNumberUtils.getStrippedReversed(number);
				DatabaseHandler db = new DatabaseHandler(mContext);
				// The contact is fetched by the trimmed reversed number; the length check below
				// calls length() on this path directly.
				Global.VIDEO_PATH = db.getContact(getRevNo(revNo)).getPath();

				// Stored before the early return below, so the stop branch uses this index even
				// when no service was started.
				caller_style_pos = db.getCallerStyle();
				Log.e("Caller Style Pos", "== " + caller_style_pos);

				RINGER_MODE = audiomanager.getRingerMode();
				// A path of 15 characters or fewer, with the default caller-id preference off,
				// ends handling here: no volume is saved or changed and no service starts.
				if (Global.VIDEO_PATH.length() <= 15) {

					if (!Pref.loadContactBooleanPref(mContext,
							Global.DEFAULT_CALLER_ID_PREF))
						return;
				}

				// The volumes are saved to Global before being overridden, in either branch, so
				// the values from before this call are kept there for the end of every video call.
				Global.MEDIA_VOLUME = audiomanager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				Global.RINGER_VOLUME = audiomanager
						.getStreamVolume(AudioManager.STREAM_RING);

				// With the preference off, anything not marked as video is shown as photo, and
				// volumes are untouched but for the video sound switch below. Only the branch
				// below can fall back to DEFAULT_ENABLE.
				if (!Pref.loadContactBooleanPref(mContext,
						Global.DEFAULT_CALLER_ID_PREF)) {
					if (db.getContact(getRevNo(revNo)).getEnable()
							.equals(Global.VIDEO_ENABLE)) {

						Global.VIDEO_OR_PHOTO = Global.VIDEO_ENABLE;

					} else {
						Global.VIDEO_OR_PHOTO = Global.PHOTO_ENABLE;

					}

				} else {
					if (db.getContact(getRevNo(revNo)).getEnable()
							.equals(Global.VIDEO_ENABLE)) {

						// A stored value of -1 leaves the stream as it is; otherwise the saved
						// level is applied with flags 0, so no volume UI is shown.
						if (Pref.loadIntPref(mContext, Pref.VIDEO_MEDIA_VOLUME) != -1)
							audiomanager.setStreamVolume(
									AudioManager.STREAM_MUSIC,
									Pref.loadIntPref(mContext,
											Pref.VIDEO_MEDIA_VOLUME), 0);

						if (Pref.loadIntPref(mContext, Pref.VIDEO_RINGER_VOLUME) != -1)
							audiomanager.setStreamVolume(
									AudioManager.STREAM_RING,
									Pref.loadIntPref(mContext,
											Pref.VIDEO_RINGER_VOLUME), 0);

						Global.VIDEO_OR_PHOTO = Global.VIDEO_ENABLE;

					} else if (db.getContact(getRevNo(revNo)).getEnable()
							.equals(Global.PHOTO_ENABLE)) {
						Global.VIDEO_OR_PHOTO = Global.PHOTO_ENABLE;

					} else {

						// Reached only with the default preference on and a contact marked neither
						// video nor photo.
						Global.VIDEO_OR_PHOTO = Global.DEFAULT_ENABLE;

					}

				}
				// With the video sound switch off, every video call plays muted.
				if (Global.VIDEO_OR_PHOTO.equals(Global.VIDEO_ENABLE)
						&& !Pref.loadContactBooleanPref(mContext, Global.PREF_VIDEO_SOUND_ENABLE_KEY))
					audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

				// Concatenation turns a null number into the text "null" rather than leaving a
				// null.
				Global.CONTACT_NUM = number + "";

				// start caller id style services accordingly
				switch (caller_style_pos) {
				// Indexes outside 0 to 13 and 100 start nothing.
				case 0:
					Intent service0 = new Intent(mContext,
							KitKatCallerIdService.class);
					mContext.startService(service0);
					break;
				// Style 1 starts the same service as styles 10 to 13; only the STYLE extra
				// differs.
				case 1:
					Intent service = new Intent(mContext,
							AndroidFroyoStyleService.class);
					service.putExtra("STYLE", 1);
					mContext.startService(service);
					break;

				case 2:
					Intent service1 = new Intent(mContext,
							ButtonStyleService.class);
					mContext.startService(service1);
					break;

				case 3:
					Intent service2 = new Intent(mContext,
							Ios7NewStyleService.class);
					mContext.startService(service2);
					break;

				case 4:
					Intent service3 = new Intent(mContext,
							Ios7StyleService.class);
					mContext.startService(service3);
					break;

				case 5:
					Intent service4 = new Intent(mContext,
							IphoneSlideStyleServide.class);

					mContext.startService(service4);
					break;

				case 6:
					Intent service5 = new Intent(mContext,
							HorrorStyleService.class);

					mContext.startService(service5);
					break;

				case 7:
					Intent service14 = new Intent(mContext,
							FlowerStyleService.class);
					mContext.startService(service14);
					break;

				case 8:
					Intent service13 = new Intent(mContext,
							IphoneButtonStyleServide.class);
					mContext.startService(service13);
					break;

				case 9:
					Intent service7 = new Intent(mContext,
							MyCallerIdStyleService.class);
					mContext.startService(service7);
					break;
				// Styles 10 to 13 pass STYLE values 8 to 11, one lower than the index.
				case 10:
					Intent service8 = new Intent(mContext,
							AndroidFroyoStyleService.class);
					service8.putExtra("STYLE", 8);
					mContext.startService(service8);
					break;
				case 11:
					Intent service9 = new Intent(mContext,
							AndroidFroyoStyleService.class);
					service9.putExtra("STYLE", 9);
					mContext.startService(service9);
					break;
				case 12:
					Intent service10 = new Intent(mContext,
							AndroidFroyoStyleService.class);
					service10.putExtra("STYLE", 10);
					mContext.startService(service10);
					break;
				case 13:
					Intent service11 = new Intent(mContext,
							AndroidFroyoStyleService.class);
					service11.putExtra("STYLE", 11);
					mContext.startService(service11);
					break;

				// Index 100 reads the theme list from preferences.
				case 100:
					startCustomCallerID(mContext);
					break;
				}
			} else {
				// stop caller id style services accordingly
				switch (caller_style_pos) {
				// stopService matches by component class, so each case only needs the class and no
				// extras.
				case 0:
					Intent service0 = new Intent(mContext,
							KitKatCallerIdService.class);
					mContext.stopService(service0);
					break;
				case 1:
					Intent service = new Intent(mContext,
							AndroidFroyoStyleService.class);
					mContext.stopService(service);
					break;

				case 2:
					Intent service1 = new Intent(mContext,
							ButtonStyleService.class);
					mContext.stopService(service1);
					break;

				case 3:
					Intent service2 = new Intent(mContext,
							Ios7NewStyleService.class);
					mContext.stopService(service2);
					break;

				case 4:
					Intent service3 = new Intent(mContext,
							Ios7StyleService.class);

					mContext.stopService(service3);
					break;

				case 5:
					Intent service4 = new Intent(mContext,
							IphoneSlideStyleServide.class);
					mContext.stopService(service4);
					break;

				case 6:
					Intent service5 = new Intent(mContext,
							HorrorStyleService.class);
					mContext.stopService(service5);
					break;

				case 7:
					Intent service14 = new Intent(mContext,
							FlowerStyleService.class);
					mContext.stopService(service14);
					break;

				case 8:
					Intent service13 = new Intent(mContext,
							IphoneButtonStyleServide.class);

					mContext.stopService(service13);
					break;

				case 9:
					Intent service7 = new Intent(mContext,
							MyCallerIdStyleService.class);

					mContext.stopService(service7);
					break;

				// Styles 1 and 10 to 13 all stop the same service class, so the STYLE extra used
				// at start does not matter here.
				case 10:
					Intent serivce8 = new Intent(mContext,
							AndroidFroyoStyleService.class);
					mContext.stopService(serivce8);
					break;

				case 11:
					Intent serivce9 = new Intent(mContext,
							AndroidFroyoStyleService.class);
					mContext.stopService(serivce9);
					break;

				case 12:
					Intent serivce10 = new Intent(mContext,
							AndroidFroyoStyleService.class);
					mContext.stopService(serivce10);
					break;

				case 13:
					Intent serivce11 = new Intent(mContext,
							AndroidFroyoStyleService.class);
					mContext.stopService(serivce11);
					break;
				// The theme list is read again here, so a theme changed between ringing and this
				// broadcast stops a different service than the one started.
				case 100:
					stopCustomCallerID(mContext);
					break;

				}

			}

		} catch (Exception e) {
			Log.e("IncommingCallReceiver2", "Call state not handled", e);
		}

	}

	/**
	 * Works on the stripped, reversed number. If it is longer than nine characters the first nine
	 * are kept, i.e. the last nine digits: "0123456789" reverses to "9876543210" and gives
	 * "987654321". Otherwise the last two are dropped, i.e. the first two digits: "87654321" gives
	 * "876543". A string shorter than two characters makes substring throw, and onReceive's catch
	 * logs it.
	 */
	static String getRevNo(String no) {
		if (no.length() > 9)
			return no.substring(0, 9);
		else
			return no.substring(0, no.length() - 2);
	}

	/**
	 * Themes 0 to 6 each map to one custom service; any other first value starts nothing.
	 */
	private void startCustomCallerID(Context context) {
		String data = Pref.loadStringPref(context, Global.CALL_THEME_KEY);
		// An empty or unparseable theme list gives an empty list, so get(0) throws and the
		// exception reaches onReceive's catch.
		int themePosition = getPositions(data).get(0);

		switch (themePosition) {
		case 0:
			Intent service0 = new Intent(context,
					CustomFroyoStyleService.class);
			context.startService(service0);
			break;
		case 1:
			Intent service1 = new Intent(context,
					CustomButtonStyleService.class);
			context.startService(service1);
			break;
		case 2:
			Intent service2 = new Intent(context,
					CustomIos7NewStyleService.class);
			context.startService(service2);
			break;
		case 3:
			Intent service3 = new Intent(context, CustomIos7StyleService.class);

			context.startService(service3);
			break;
		case 4:
			Intent service4 = new Intent(context,
					CustomIphoneButtonStyleService.class);
			context.startService(service4);
			break;
		case 5:
			Intent service5 = new Intent(context,
					CustomIphoneSlideStyleServide.class);

			context.startService(service5);
			break;
		case 6:
			Intent service6 = new Intent(context,
					CustomKitKatCallerIdService.class);
			context.startService(service6);
			break;
		}

	}

	/**
	 * Must map themes to the same classes as startCustomCallerID so that stopService finds the
	 * running service.
	 */
	private void stopCustomCallerID(Context context) {
		String data = Pref.loadStringPref(context, Global.CALL_THEME_KEY);
		int themePosition = getPositions(data).get(0);

		switch (themePosition) {
		case 0:
			Intent service0 = new Intent(context,
					CustomFroyoStyleService.class);
			context.stopService(service0);
			break;
		case 1:
			Intent service1 = new Intent(context,
					CustomButtonStyleService.class);
			context.stopService(service1);
			break;
		case 2:
			Intent service2 = new Intent(context,
					CustomIos7NewStyleService.class);
			context.stopService(service2);
			break;
		case 3:
			Intent service3 = new Intent(context, CustomIos7StyleService.class);

			context.stopService(service3);
			break;
		case 4:
			Intent service4 = new Intent(context,
					CustomIphoneButtonStyleService.class);
			context.stopService(service4);
			break;
		case 5:
			Intent service5 = new Intent(context,
					CustomIphoneSlideStyleServide.class);

			context.stopService(service5);
			break;
		case 6:
			Intent service6 = new Intent(context,
					CustomKitKatCallerIdService.class);
			context.stopService(service6);
			break;
		}

	}

	/**
	 * Parses a JSON array of integers; on any parse error it returns the values read before the
	 * failure, which can be an empty list.
	 */
	private ArrayList<Integer> getPositions(String data) {
		ArrayList<Integer> arrayList = new ArrayList<Integer>();
		try {
			JSONArray jArray = new JSONArray(data);
			for (int i = 0; i < jArray.length(); i++) {
				// getInt throws on an element it cannot read as a number, which ends the loop and
				// keeps only the earlier elements.
				arrayList.add(jArray.getInt(i));
			}
		} catch (Exception e) {

		}
		return arrayList;
	}
}
