/*
 * Shows a full-screen overlay window over the lock screen as soon as the service is created. The
 * overlay holds a background video or image and an inflated layout with the caller's name, number
 * and call indicator, each shown or hidden by stored preferences. Static fields in Global and
 * stored preferences pick the background: a video loops through playVideo, an image is scaled to
 * the screen and set as the VideoView's background, and blur_bg is used when decoding or lookup
 * throws. The accept and reject buttons act on the call and then stop this service. onDestroy then
 * removes the overlay and, in video mode, resets the media and ring volumes.
 */
package com.lansanix.callerd.services;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.internal.telephony.ITelephony;
import com.lanromex.callerd.Global;
import com.lanromex.callerd.R;
import com.lanromex.custom.services.AcceptCallActivity;
import com.lansanix.callerd.setting.Pref;

import java.io.InputStream;
import java.lang.reflect.Method;

public class IphoneButtonStyleServide extends Service {

	/**
	 * Screen size in pixels, read once in onCreate. It is used to scale background bitmaps and as
	 * the start offset of the slide-in animations.
	 */
	int windowwidth;
	int windowheight;
	/**
	 * Root view handed to the WindowManager. onDestroy removes it only when it is non-null.
	 */
	RelativeLayout layout;
	private WindowManager windowManager;
	Display display;

	private ImageView mUserPhotoImageView;
	private TextView mUserNameTextView;
	private TextView mUserNumTextView;
	private TextView mCallIndiTextView;

	private ImageView mCallReceiveButton;
	private ImageView mCallRejectButton;
	private LinearLayout.LayoutParams mCallReceiveLp;
	private LinearLayout.LayoutParams mCallRejectLp;
	/**
	 * Holds only the most recent animation built by TranslateAnim.
	 */
	private TranslateAnimation mAnim_PathAnimation;
	/**
	 * Serves both as the video player and as the holder of a static background drawable. It is
	 * added to layout first, so the inflated controls draw on top of it.
	 */
	VideoView videoView;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind. The service is driven only by start and stop
		// calls.
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();

		// The deprecated getWidth and getHeight give the default display size in pixels, for
		// example 1080 by 1920, which later becomes the crop target for background bitmaps.
		windowwidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		windowheight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getHeight();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();

		// TYPE_SYSTEM_ERROR puts the overlay above ordinary windows, which needs the system alert
		// window permission. The flags show it over the keyguard, dismiss a non-secure keyguard
		// and hide the status bar.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_FULLSCREEN,
				PixelFormat.TRANSLUCENT);

		// The window is anchored at the top-left with zero offset, so the MATCH_PARENT window
		// covers the whole screen.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;

		videoView = new VideoView(this);

		boolean isDefaultBgChanged = Pref.loadBooleanPref(this,
				Global.PREF_DEFAULT_BG_KEY);

		// When CONTACT_NUM equals the literal "123456789", the background comes only from the
		// stored default background or the contact photo. Otherwise Global.VIDEO_OR_PHOTO chooses
		// video, photo, or that same default logic.
		if (Global.CONTACT_NUM.equals("123456789")) {
			try {
				if (isDefaultBgChanged) {

					String path = Pref.loadStringPref(this,
							Global.DEFAULT_BG_PATH);

					// Only a lowercase ".mp4" suffix selects video. Any other path, ".MP4"
					// included, is decoded as an image, and an exception there falls back to
					// blur_bg.
					if (path.endsWith(".mp4")) {
						playVideo(path);

					} else {

						Bitmap bitmap = null;
						bitmap = android.graphics.BitmapFactory
								.decodeFile(path);
						Bitmap newBitmap = Global.scaleCropToFit(bitmap,
								windowwidth, windowheight);

						Drawable d = new BitmapDrawable(getResources(),
								newBitmap);

						videoView.setBackgroundDrawable(d);

					}

				} else {
					// This calls Global.getContactPhoto, not the method of the same name in this
					// class. A null result leads to blur_bg.
					Bitmap bitmap = Global.getContactPhoto(this,
							Global.contact_number);
					if (bitmap != null) {

						Bitmap newBitmap = Global.scaleCropToFit(bitmap,
								windowwidth, windowheight);

						Drawable d = new BitmapDrawable(getResources(),
								newBitmap);

						videoView.setBackgroundDrawable(d);

					} else {

						videoView.setBackgroundResource(R.drawable.blur_bg);

					}
				}
			} catch (Exception e) {
				videoView.setBackgroundResource(R.drawable.blur_bg);
			}

		} else {

			// Global.VIDEO_PATH feeds both the video and the photo mode. How it is read depends
			// only on VIDEO_OR_PHOTO.
			if (Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE) {
				try {
					playVideo(Global.VIDEO_PATH);
				} catch (Exception e) {
					videoView.setBackgroundResource(R.drawable.blur_bg);
				}
			} else if (Global.VIDEO_OR_PHOTO == Global.PHOTO_ENABLE) {
				try {

					Bitmap bitmap = null;
					bitmap = android.graphics.BitmapFactory
							.decodeFile(Global.VIDEO_PATH);
					Bitmap newBitmap = Global.scaleCropToFit(bitmap,
							windowwidth, windowheight);

					Drawable d = new BitmapDrawable(getResources(), newBitmap);

					videoView.setBackgroundDrawable(d);

				} catch (Exception e) {
					videoView.setBackgroundResource(R.drawable.blur_bg);
				}

			} else {
				// Neither video nor photo mode is selected, so the default background or the
				// contact photo is used, exactly as in the first branch.
				try {
					if (isDefaultBgChanged) {

						String path = Pref.loadStringPref(this,
								Global.DEFAULT_BG_PATH);

						if (path.endsWith(".mp4")) {
							playVideo(path);

						} else {

							Bitmap bitmap = null;
							bitmap = android.graphics.BitmapFactory
									.decodeFile(path);
							Bitmap newBitmap = Global.scaleCropToFit(bitmap,
									windowwidth, windowheight);

							Drawable d = new BitmapDrawable(getResources(),
									newBitmap);

							videoView.setBackgroundDrawable(d);

						}

					} else {
						Bitmap bitmap = Global.getContactPhoto(this,
								Global.contact_number);
						if (bitmap != null) {

							Bitmap newBitmap = Global.scaleCropToFit(bitmap,
									windowwidth, windowheight);

							Drawable d = new BitmapDrawable(getResources(),
									newBitmap);

							videoView.setBackgroundDrawable(d);

						} else {

							videoView.setBackgroundResource(R.drawable.blur_bg);

						}
					}
				} catch (Exception e) {
					videoView.setBackgroundResource(R.drawable.blur_bg);
				}
			}

		}

		Pref.loadContactBooleanPref(this, Global.PREF_PHOTO_ENABLE_KEY);
		boolean name = Pref.loadContactBooleanPref(this,
				Global.PREF_NAME_ENABLE_KEY);
		boolean number = Pref.loadContactBooleanPref(this,
				Global.PREF_NUMBER_ENABLE_KEY);
		boolean indicator = Pref.loadContactBooleanPref(this,
				Global.PREF_CALL_INDICATOR_KEY);

		// The black base shows wherever the VideoView does not cover the screen.
		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		layout.setLayoutParams(params);

		// video view spans the full width
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		videoView.setLayoutParams(params2);
		layout.addView(videoView, params2);

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with a null parent, so its root layout attributes are not
		// applied. It is added after the VideoView, so it draws above the background.
		View myview = li.inflate(R.layout.iphone_button_style, null);
		mUserNameTextView = (TextView) myview
				.findViewById(R.id.AndroidCallReceiverNameTxt);
		mUserNumTextView = (TextView) myview
				.findViewById(R.id.AndroidCallReceiverNumTxt);
		mCallIndiTextView = (TextView) myview.findViewById(R.id.CallIndicator);

		mCallReceiveButton = (ImageView) myview
				.findViewById(R.id.AndroidCallReceiveImageView);
		mCallRejectButton = (ImageView) myview
				.findViewById(R.id.AndroidCallRejectImageView);

		// For the literal number, the name comes straight from Global.CONTACT_NAME. Otherwise it
		// is looked up in contacts, and an empty result is shown as "Unknown".
		if (name) {
			mUserNameTextView.setVisibility(TextView.VISIBLE);
			if (Global.CONTACT_NUM.equals("123456789")) {
				mUserNameTextView.setText(Global.CONTACT_NAME);
			} else {
				String contactName = getContactName(Global.contact_number);
				if (contactName.length() <= 0) {
					mUserNameTextView.setText("Unknown");
				} else {
					mUserNameTextView.setText(contactName);
				}
			}

			/** Path Animation */
			NameTranslateAnim(mUserNameTextView);
		} else {
			mUserNameTextView.setVisibility(TextView.GONE);
		}

		// The number text follows the same split: the literal CONTACT_NUM or the incoming
		// Global.contact_number. It slides in 200 ms slower than the name.
		if (number) {
			mUserNumTextView.setVisibility(TextView.VISIBLE);
			if (Global.CONTACT_NUM.equals("123456789")) {
				mUserNumTextView.setText(Global.CONTACT_NUM);
			} else {
				mUserNumTextView.setText(Global.contact_number);
			}
			NumTranslateAnim(mUserNumTextView);
		} else {
			mUserNumTextView.setVisibility(TextView.GONE);
		}

		if (indicator) {
			mCallIndiTextView.setVisibility(TextView.VISIBLE);
		} else {
			mCallIndiTextView.setVisibility(TextView.GONE);
		}

		mCallReceiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On Lollipop and newer, answering is handed to AcceptCallActivity. The activity
				// starts in a fresh task that stays out of recents. Older systems use the
				// headset-hook broadcasts instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Intent answerCalintent = new Intent(
							IphoneButtonStyleServide.this,
							AcceptCallActivity.class);
					answerCalintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					IphoneButtonStyleServide.this.startActivity(answerCalintent);
				} else {
					try {
						answerPhoneHeadsethook(IphoneButtonStyleServide.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// stopService triggers onDestroy, which removes the overlay window. This runs
				// whether or not answering succeeded.
				Intent i = new Intent(IphoneButtonStyleServide.this,
						IphoneButtonStyleServide.class);
				stopService(i);
			}
		});

		mCallRejectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// LinkageError is caught along with Exception because ITelephony is a hidden
					// interface that may fail to link on a device. The service is stopped either
					// way.
					endPhoneAidl(IphoneButtonStyleServide.this);
				} catch (Exception | LinkageError e) {

					e.printStackTrace();
				}
				Intent i = new Intent(IphoneButtonStyleServide.this,
						IphoneButtonStyleServide.class);
				stopService(i);
			}
		});

		layout.addView(myview);

		// The window is added last, once every child view and listener is in place.
		windowManager.addView(layout, params);
	}

	/**
	 * Playback starts at once, and the completion listener restarts it, so the video loops until
	 * the service stops. An exception while setting up falls back to blur_bg.
	 */
	private void playVideo(String urlVdo) {
		try {

			Uri video = Uri.parse(urlVdo);
			videoView.setVideoURI(video);
			videoView.start();
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					videoView.start();

				}
			});

		} catch (Exception e) {
			videoView.setBackgroundResource(R.drawable.blur_bg);
		}
	}

	/***********
	 * 
	 * Description : Translate animation
	 * 
	 * @param mIv_AnimImageView
	 * @param fromX
	 * @param toX
	 ***********/
	private void TranslateAnim(ImageView mIv_AnimImageView, int fromX, int toX) {
		// Slides horizontally from fromX to toX pixels over 500 ms with no vertical movement.
		// fillAfter keeps the view at toX afterwards.
		mAnim_PathAnimation = new TranslateAnimation(fromX, toX, 0f, 0f);
		mAnim_PathAnimation.setDuration(500);
		mAnim_PathAnimation.setFillAfter(true);
		mIv_AnimImageView.startAnimation(mAnim_PathAnimation);
	}

	private void NameTranslateAnim(TextView textView) {

		// The name starts one screen width to the right (1080 px on a 1080-wide screen) and slides
		// to its laid-out position in 500 ms. The number takes 700 ms, so the name arrives first.
		TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth,
				0f, 0f, 0f);
		PathAnimation.setDuration(500);
		PathAnimation.setFillAfter(true);
		textView.startAnimation(PathAnimation);
	}

	private void NumTranslateAnim(TextView textView) {

		TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth,
				0f, 0f, 0f);
		PathAnimation.setDuration(700);
		PathAnimation.setFillAfter(true);
		textView.startAnimation(PathAnimation);
	}

	private void photoTranslateAnim(ImageView imageView) {
		// Slides in from one screen width to the left over 1000 ms, the opposite side from the
		// name and number.
		TranslateAnimation PathAnimation = new TranslateAnimation(-windowwidth,
				0f, 0f, 0f);
		PathAnimation.setDuration(1000);
		PathAnimation.setFillAfter(true);
		imageView.startAnimation(PathAnimation);
	}

	public void answerPhoneHeadsethook(Context context) {
		// Simulates releasing a headset button. The key event is sent as an ordered broadcast,
		// limited to receivers holding CALL_PRIVILEGED. Each broadcast has its own try, so a
		// failure of the first does not stop the second.
		Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
		buttonUp.putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
		try {
			context.sendOrderedBroadcast(buttonUp,
					"android.permission.CALL_PRIVILEGED");
			Log.d("fgsdgsd", "ACTION_MEDIA_BUTTON broadcasted...");
		} catch (Exception e) {
			Log.d("fgsdgsd", "Catch block of ACTION_MEDIA_BUTTON broadcast !");
		}
		Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
		// A headset-plugged broadcast with state 1 is sent to registered receivers only, after the
		// key event.
		headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		headSetUnPluggedintent.putExtra("state", 1); // 0 = unplugged, 1 = plugged
		headSetUnPluggedintent.putExtra("name", "Headset");
		try {
			context.sendOrderedBroadcast(headSetUnPluggedintent, null);
			Log.d("fgsdgsd", "ACTION_HEADSET_PLUG broadcasted ...");
		} catch (Exception e) {
			Log.d("fgsdgsd", "Catch block of ACTION_HEADSET_PLUG broadcast");
			Log.d("fgsdgsd", "Call Answered From Catch Block !!");
		}
		Log.d("fgsdgsd", "Call Answered using headsethook");
	}

	// Ends the call through the hidden ITelephony interface via reflection
	private void endPhoneAidl(Context context) throws Exception {
		// Loads the concrete TelephonyManager class and calls its private getITelephony method
		// after making it accessible. It casts the result to ITelephony and ends the call. Any
		// reflection failure propagates to the reject listener.
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		Class<?> c = Class.forName(tm.getClass().getName());
		Method m = c.getDeclaredMethod("getITelephony");
		m.setAccessible(true);
		ITelephony telephonyService = (ITelephony) m.invoke(tm);
		telephonyService.endCall();
	}

	/**
	 * Looks up the encoded number through PhoneLookup and reads the first row's _ID. It then opens
	 * that contact's photo stream, and Global.decodeAndClose decodes it. When there is no matching
	 * contact or no photo, it returns the system ic_menu_report_image bitmap.
	 */
	public Bitmap getContactPhoto(String phoneNumber) {
		long contactId = 0;
		// look up the contact by the caller's phone number
		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		ContentResolver cr = getContentResolver();
		// query only the _ID column
		Cursor cursor = cr.query(contactUri,
				new String[] { ContactsContract.PhoneLookup._ID }, null, null,
				null);
		if (cursor.moveToFirst()) {
			contactId = cursor.getLong(cursor
					.getColumnIndex(ContactsContract.PhoneLookup._ID));
			cursor.close();
			Uri contactsUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contactId);
			if (contactsUri != null) {
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(cr, contactsUri);
				if (input != null) {
					Bitmap contactPhoto = Global.decodeAndClose(input);
					return contactPhoto;
				} else {
					// no photo set, use the default drawable
					Bitmap defaultPhoto = BitmapFactory.decodeResource(
							getResources(),
							android.R.drawable.ic_menu_report_image);
					return defaultPhoto;
				}
			} else {
				Bitmap defaultPhoto = BitmapFactory.decodeResource(
						getResources(),
						android.R.drawable.ic_menu_report_image);
				return defaultPhoto;
			}
		} else {
			// couldn't find any contact with that number
			cursor.close();
			Bitmap defaultPhoto = BitmapFactory.decodeResource(getResources(),
					android.R.drawable.ic_menu_report_image);
			return defaultPhoto;
		}
	}

	@SuppressWarnings("deprecation")
	public String getContactName(final String phoneNumber) {
		Uri uri;
		String[] projection;
		Uri mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
		projection = new String[] { android.provider.Contacts.People.NAME };
		try {
			Class<?> c = Class
					.forName("android.provider.ContactsContract$PhoneLookup");
			// CONTENT_FILTER_URI is a static field, so the object passed to get is ignored.
			mBaseUri = (Uri) c.getField("CONTENT_FILTER_URI").get(mBaseUri);
			projection = new String[] { "display_name" };
		} catch (Exception e) {
		}
		uri = Uri.withAppendedPath(mBaseUri, Uri.encode(phoneNumber));
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		String contactName = "";
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(0);
		}
		cursor.close();
		cursor = null;
		return contactName;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// layout is null if onCreate did not get as far as building it. In that case there is
		// nothing to remove.
		if (layout != null) {
			windowManager.removeView(layout);
		}

		// The music and ring streams are reset only in video mode, and not for the literal
		// "123456789" number. The values come from Global. Flags of 0 mean no volume UI or sound
		// is shown.
		if (Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE) {
			if (!Global.CONTACT_NUM.equals("123456789")) {
				AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
						Global.MEDIA_VOLUME, 0);
				audiomanager.setStreamVolume(AudioManager.STREAM_RING,
						Global.RINGER_VOLUME, 0);
			}

		}

	}

}
