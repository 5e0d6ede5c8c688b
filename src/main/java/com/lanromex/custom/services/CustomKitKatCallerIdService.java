/*
 * Draws a full-screen overlay window for an incoming call: a background (looping video, cropped
 * photo or the blur_bg fallback), plus the caller photo, name, number, a call indicator text and
 * an info panel, each placed from integer JSON arrays saved in preferences. onCreate builds the
 * whole view tree from shared state in Global (call number, background mode and path) and adds it
 * to the WindowManager as its last step; onDestroy removes it and writes back two stream volumes.
 * A GlowPadView has two handled targets: one ends the call through reflection on the telephony
 * service, the other answers it, and both then stop this service. Text views are positioned in
 * runnables posted 200 ms later, which use each view's measured width for centering.
 */
package com.lanromex.custom.services;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.internal.telephony.ITelephony;
import com.fima.glowpadview.GlowPadView;
import com.lanromex.callerd.Global;
import com.lanromex.callerd.R;
import com.lansanix.callerd.setting.Pref;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Runs only as a started service; stopping it is what removes the overlay, through onDestroy.
 */
public class CustomKitKatCallerIdService extends Service {

	private WindowManager windowManager;

	/**
	 * Root of the overlay; the only view handed to the WindowManager, and the one onDestroy
	 * removes when it is non-null.
	 */
	RelativeLayout layout;
	TextView nameTextView;
	TextView numTextView;
	TextView mCallIndiTextView;

	ImageView contactPhotoImageView;

	View mInfobgView;
	/**
	 * Always created, even when no video plays: photo and fallback backgrounds are set as its
	 * background drawable, so it serves as the background layer in every case.
	 */
	VideoView videoView;
	TranslateAnimation mAnim_PathAnimation;
	/**
	 * Display size in pixels, read once in onCreate; used to crop the background photo and in the
	 * text-centering formula.
	 */
	int windowwidth, windowheight;
	private RelativeLayout mReceiverLayout;

	Display display;
	int callReceiverMargin = 0;
	GlowPadView mGlowPadView;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service can only be started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

		display = windowManager.getDefaultDisplay();

		// Fills the screen as a system-level window; FLAG_SHOW_WHEN_LOCKED and
		// FLAG_DISMISS_KEYGUARD let it appear over the lock screen during a call.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,

				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,

				PixelFormat.TRANSLUCENT);

		// Pins the window to the top-left corner with no offset, so child margins read from
		// preferences are effectively screen coordinates.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;

		windowwidth = ((WindowManager) CustomKitKatCallerIdService.this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
		windowheight = ((WindowManager) CustomKitKatCallerIdService.this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getHeight();

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		sharedPrefs.getString(Global.VIDEO_PATH, null);
		videoView = new VideoView(CustomKitKatCallerIdService.this);

		// Fallback background choice: PREF_CUSTOM_BG_VIDEO plays the saved path,
		// PREF_CUSTOM_BG_PHOTO shows it as a cropped image, and any other value gives blur_bg.
		int defaultBg = Pref.loadIntPref(this, Global.PREF_CUSTOM_BG_KEY);

		// "123456789" marks a preview call rather than a real incoming one
		if (Global.CONTACT_NUM.equals("123456789")) {
			// Any exception thrown while loading the saved background falls back to blur_bg
			// instead of failing onCreate.
			try {
				String path = Pref.loadStringPref(this,
						Global.PREF_CUSTOM_BG_PATH_KEY);
				if (defaultBg == Global.PREF_CUSTOM_BG_VIDEO) {
					playVideo(path);
				} else if (defaultBg == Global.PREF_CUSTOM_BG_PHOTO) {
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					Bitmap newBitmap = Global.scaleCropToFit(bitmap,
							windowwidth, windowheight);
					Drawable d = new BitmapDrawable(getResources(), newBitmap);
					videoView.setBackgroundDrawable(d);
				} else {
					videoView.setBackgroundResource(R.drawable.blur_bg);
				}
			} catch (Exception e) {
				videoView.setBackgroundResource(R.drawable.blur_bg);
			}
		} else {
			// For a real call, Global.VIDEO_OR_PHOTO picks the per-call background and
			// Global.VIDEO_PATH holds its path, which is also used as an image path in the photo
			// case.
			if (Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE) {

				try {
					// Same looping playback as playVideo, inline; the catch covers only exceptions
					// raised during setup, not errors that occur later during playback.
					Uri video = Uri.parse(Global.VIDEO_PATH);

					videoView.setVideoURI(video);
					videoView.start();
					videoView
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									videoView.start();

								}
							});
				} catch (Exception e) {
					videoView.setBackgroundResource(R.drawable.blur_bg);
				}
			} else {
				if (Global.VIDEO_OR_PHOTO == Global.PHOTO_ENABLE) {

					try {
						Bitmap bitmap = BitmapFactory.decodeFile(Global.VIDEO_PATH);
						Bitmap newBitmap = Global.scaleCropToFit(bitmap,
								windowwidth, windowheight);
						Drawable d = new BitmapDrawable(getResources(),
								newBitmap);
						videoView.setBackgroundDrawable(d);
					} catch (Exception e) {
						videoView.setBackgroundResource(R.drawable.blur_bg);
					}

				}

				else {
					// Neither video nor photo is set for this call, so the saved default
					// background is applied, exactly as in the preview branch.
					try {
						String path = Pref.loadStringPref(this,
								Global.PREF_CUSTOM_BG_PATH_KEY);
						if (defaultBg == Global.PREF_CUSTOM_BG_VIDEO) {
							playVideo(path);
						} else if (defaultBg == Global.PREF_CUSTOM_BG_PHOTO) {
							Bitmap bitmap = BitmapFactory.decodeFile(path);
							Bitmap newBitmap = Global.scaleCropToFit(bitmap,
									windowwidth, windowheight);
							Drawable d = new BitmapDrawable(getResources(),
									newBitmap);
							videoView.setBackgroundDrawable(d);
						} else {
							videoView.setBackgroundResource(R.drawable.blur_bg);
						}
					} catch (Exception e) {
						videoView.setBackgroundResource(R.drawable.blur_bg);
					}
				}

			}
		}

		// Five toggles decide which overlay parts are shown; each enabled part then reads its own
		// JSON array of integers.
		boolean isPhotoEnable = Pref.loadCustomThemeBooleanPref(
				CustomKitKatCallerIdService.this,
				Global.PREF_CUSTOM_PHOTO_ENABLE_KEY);
		boolean isNameEnable = Pref.loadCustomThemeBooleanPref(
				CustomKitKatCallerIdService.this,
				Global.PREF_CUSTOM_NAME_ENABLE_KEY);
		boolean isNumEnable = Pref.loadCustomThemeBooleanPref(
				CustomKitKatCallerIdService.this,
				Global.PREF_CUSTOM_NUMBER_ENABLE_KEY);
		boolean isIndicatorEnable = Pref.loadCustomThemeBooleanPref(
				CustomKitKatCallerIdService.this,
				Global.PREF_CUSTOM_CALL_INDICATOR_KEY);
		boolean isInfoBgEnable = Pref.loadCustomThemeBooleanPref(
				CustomKitKatCallerIdService.this,
				Global.PREF_CUSTOM_INFO_BG_KEY);

		// Any area not covered by the background view shows black.
		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		layout.setLayoutParams(params);

		// Stretches the background view across the root; it is added before the inflated layout so
		// that layout draws on top of it.
		RelativeLayout.LayoutParams relparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		relparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoView.setLayoutParams(relparams);

		layout.addView(videoView, relparams);
		LayoutInflater li = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myview = null;
		// Inflating with a null parent ignores the root element's layout attributes; the view is
		// later added to the root with default parameters.
		myview = li.inflate(R.layout.custom_kitkat_style, null);
		contactPhotoImageView = (ImageView) myview
				.findViewById(R.id.AndroidCallReciverUserImage);
		// Replaces the resource id; this class reaches the view through its field afterwards.
		contactPhotoImageView.setId(1999);

		mReceiverLayout = (RelativeLayout) myview
				.findViewById(R.id.ReceiverLayout);
		mCallIndiTextView = (TextView) myview.findViewById(R.id.CallIndicator);

		nameTextView = (TextView) myview
				.findViewById(R.id.AndroidCallReceiverNameTxt);
		nameTextView.setId(1888);

		numTextView = (TextView) myview
				.findViewById(R.id.AndroidCallReceiverNumTxt);
		mInfobgView = myview.findViewById(R.id.infoBg);

		String receiverJson = Pref.loadStringPref(
				CustomKitKatCallerIdService.this, Global.CALL_THEME_KEY);

		// The saved array needs at least three entries; only the third is read, as the receiver
		// layout's top margin. Example: [0, 0, 900] places it 900 px below the top.
		ArrayList<Integer> receiverPosList = getPositions(receiverJson);

		RelativeLayout.LayoutParams receiverLp = (RelativeLayout.LayoutParams) mReceiverLayout
				.getLayoutParams();
		receiverLp.setMargins(0, receiverPosList.get(2), 0, 0);
		mReceiverLayout.setLayoutParams(receiverLp);

		if (isPhotoEnable) {

			String json = Pref.loadStringPref(
					CustomKitKatCallerIdService.this, Global.USER_PHOTO_KEY);

			// Photo array layout is [left, top, width, height]; for example [40, 300, 200, 200]
			// gives a 200×200 photo 40 px from the left and 300 px down.
			final ArrayList<Integer> posList = getPositions(json);
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contactPhotoImageView
					.getLayoutParams();
			lp.setMargins(posList.get(0), posList.get(1), 0, 0);
			lp.width = posList.get(2);
			lp.height = posList.get(3);
			contactPhotoImageView.setLayoutParams(lp);

			contactPhotoImageView.setVisibility(ImageView.VISIBLE);
			// A preview shows the bundled user icon; a real call looks up the photo by
			// Global.contact_number, a different field from the one tested here.
			if (Global.CONTACT_NUM.equals("123456789")) {
				contactPhotoImageView.setImageResource(R.drawable.user_icon);
			} else {
				contactPhotoImageView
						.setImageBitmap(getContactPhoto(Global.contact_number));
			}
			photoTranslateAnim(contactPhotoImageView);

		} else {
			contactPhotoImageView.setVisibility(ImageView.GONE);
		}
		final Runnable runnable;
		if (isNameEnable) {
			nameTextView.setVisibility(TextView.VISIBLE);
			if (Global.CONTACT_NUM.equals("123456789")) {
				nameTextView.setText(Global.CONTACT_NAME);
			} else {
				String name = getContactName(Global.contact_number);
				// getContactName returns an empty string when no contact matches, which is shown
				// as "Unknown".
				if (name.length() <= 0) {
					nameTextView.setText("Unknown");
				} else {
					nameTextView.setText(name);
				}
			}
			String json = Pref.loadStringPref(
					CustomKitKatCallerIdService.this, Global.USER_NAME_KEY);

			// Text arrays read [x, y, -, color, size, fontIndex, alignment]; index 2 is not read
			// for text. Color is an ARGB int, size is in sp, and the font index selects a file
			// name from Global.FONTS under assets/fonts.
			final ArrayList<Integer> posList = getPositions(json);
			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/"
					+ Global.FONTS[posList.get(5)]);
			nameTextView.setTextColor(posList.get(3));
			nameTextView.setTextSize(posList.get(4));
			nameTextView.setTypeface(typeface);
			// Measuring with unspecified width and height gives the text's natural width, which
			// the centering branch of the runnable reads through getMeasuredWidth.
			nameTextView.measure(0, 0); // must call measure!

			// Alignment picks the margins. Center: left = windowwidth/2 − width/2, so a 300 px
			// name on a 1080 px screen gets left 540 − 150 = 390. Left: x is the left margin.
			// Right: x becomes the right margin and the view is pinned to the parent's right edge.
			// Any other alignment value leaves both horizontal margins at 0.
			runnable = new Runnable() {
				public void run() {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nameTextView
							.getLayoutParams();
					int left = 0;
					int right = 0;
					if (posList.get(6) == Global.TEXT_ALIGNMENT_CENTER) {
						left = (windowwidth / 2)
								- nameTextView.getMeasuredWidth() / 2;
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_LEFT) {
						left = posList.get(0);
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_RIGHT) {
						left = 0;
						right = posList.get(0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
					// The top margin always comes from index 1, whatever the alignment.
					lp.setMargins(left, posList.get(1), right, 0);
					nameTextView.setLayoutParams(lp);
					// The slide-in starts only after the final position is set, since the
					// animation ends at the laid-out position.
					NameTranslateAnim(nameTextView);
				}
			};
			// A Handler built without a Looper binds to the current thread, here the service's
			// main thread, so the posted runnable may touch views.
			Handler handler = new Handler();
			handler.postDelayed(runnable, 200);

		} else {
			nameTextView.setVisibility(TextView.GONE);
		}

		if (isNumEnable) {

			String json = Pref.loadStringPref(
					CustomKitKatCallerIdService.this, Global.USER_NUM_KEY);

			// Same array layout and alignment rules as the name.
			final ArrayList<Integer> posList = getPositions(json);
			numTextView.setTextColor(posList.get(3));
			numTextView.setTextSize(posList.get(4));
			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/"
					+ Global.FONTS[posList.get(5)]);
			numTextView.setTypeface(typeface);
			numTextView.measure(0, 0); // must call measure!

			numTextView.setVisibility(TextView.VISIBLE);

			// A preview displays the preview number itself; a real call displays
			// Global.contact_number.
			if (Global.CONTACT_NUM.equals("123456789")) {
				numTextView.setText(Global.CONTACT_NUM);
			} else {
				numTextView.setText(Global.contact_number);
			}

			// Placed like the name, but NumTranslateAnim slides over 700 ms against the name's 500
			// ms, so the number arrives after the name.
			Runnable runnable2 = new Runnable() {
				public void run() {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) numTextView
							.getLayoutParams();
					int left = 0;
					int right = 0;
					if (posList.get(6) == Global.TEXT_ALIGNMENT_CENTER) {
						left = (windowwidth / 2)
								- numTextView.getMeasuredWidth() / 2;
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_LEFT) {
						left = posList.get(0);
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_RIGHT) {
						left = 0;
						right = posList.get(0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
					lp.setMargins(left, posList.get(1), right, 0);
					numTextView.setLayoutParams(lp);
					NumTranslateAnim(numTextView);
				}
			};
			Handler handler2 = new Handler();
			handler2.postDelayed(runnable2, 200);

		} else {
			numTextView.setVisibility(TextView.GONE);
		}

		if (isIndicatorEnable) {
			mCallIndiTextView.setVisibility(TextView.VISIBLE);
			String json = Pref.loadStringPref(
					CustomKitKatCallerIdService.this, Global.CALL_INDI_KEY);

			// Same array layout as the other texts; the indicator is repositioned but not
			// animated.
			final ArrayList<Integer> posList = getPositions(json);

			mCallIndiTextView.setTextColor(posList.get(3));
			mCallIndiTextView.setTextSize(posList.get(4));

			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/"
					+ Global.FONTS[posList.get(5)]);
			mCallIndiTextView.setTypeface(typeface);
			mCallIndiTextView.measure(0, 0); // must call measure!

			Runnable runnable3 = new Runnable() {
				public void run() {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCallIndiTextView
							.getLayoutParams();
					int left = 0;
					int right = 0;
					if (posList.get(6) == Global.TEXT_ALIGNMENT_CENTER) {
						left = (windowwidth / 2)
								- mCallIndiTextView.getMeasuredWidth() / 2;
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_LEFT) {
						left = posList.get(0);
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_RIGHT) {
						left = 0;
						right = posList.get(0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
					lp.setMargins(left, posList.get(1), right, 0);
					mCallIndiTextView.setLayoutParams(lp);
				}
			};
			Handler handler3 = new Handler();
			handler3.postDelayed(runnable3, 200);

		} else {
			mCallIndiTextView.setVisibility(TextView.GONE);
		}

		if (isInfoBgEnable) {
			String json = Pref.loadStringPref(
					CustomKitKatCallerIdService.this, Global.INFO_BG_KEY);

			// Info panel array is [left, top, width, height, color, alpha], with alpha in 0–255;
			// for example 128 gives setAlpha(128/255f) ≈ 0.5, applied on top of the color's own
			// alpha.
			final ArrayList<Integer> posList = getPositions(json);
			RelativeLayout.LayoutParams infolp = (RelativeLayout.LayoutParams) mInfobgView
					.getLayoutParams();
			infolp.setMargins(posList.get(0), posList.get(1), 0, 0);
			infolp.width = posList.get(2);
			infolp.height = posList.get(3);
			mInfobgView.setBackgroundColor(posList.get(4));
			mInfobgView.setAlpha(posList.get(5) / 255f);
			mInfobgView.setLayoutParams(infolp);

			mInfobgView.setVisibility(View.VISIBLE);

		} else {
			mInfobgView.setVisibility(View.GONE);
		}

		// Targets are told apart by the drawable resource id of the target, not by its index.
		mGlowPadView = (GlowPadView) myview.findViewById(R.id.glow_pad_view);
		mGlowPadView.setOnTriggerListener(new GlowPadView.OnTriggerListener() {

			@Override
			public void onTrigger(View v, int target) {
				// Only two drawable ids are handled; triggering any other target does nothing and
				// leaves the overlay up.
				final int resId = mGlowPadView.getResourceIdForTarget(target);
				switch (resId) {
				case R.drawable.ic_item_google:
					try {
						// LinkageError is caught as well, since the hidden telephony interface may
						// be missing at run time; the service stops whether or not ending the call
						// succeeded.
						endPhoneAidl(CustomKitKatCallerIdService.this);
					} catch (Exception | LinkageError e) {
						e.printStackTrace();
					}
					stopService(new Intent(CustomKitKatCallerIdService.this,
							CustomKitKatCallerIdService.class));
					break;

				case R.drawable.ic_item_camera:
					// On Lollipop and newer, answering is delegated to AcceptCallActivity;
					// NEW_TASK is required when starting an activity from a service context.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						Intent answerCalintent = new Intent(
								CustomKitKatCallerIdService.this,
								AcceptCallActivity.class);
						answerCalintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(answerCalintent);
					} else {
						try {
							answerPhoneHeadsethook(CustomKitKatCallerIdService.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					stopService(new Intent(CustomKitKatCallerIdService.this,
							CustomKitKatCallerIdService.class));
					break;
				}

			}

			@Override
			public void onGrabbed(View v, int handle) {
			}

			@Override
			public void onReleased(View v, int handle) {
				// Calling ping on release replays the pad's prompt when the handle is dropped
				// without reaching a target.
				mGlowPadView.ping();
			}

			@Override
			public void onGrabbedStateChange(View v, int handle) {
			}

			@Override
			public void onFinishFinalAnimation() {

			}
		});
		// Targets stay hidden until the handle is grabbed.
		mGlowPadView.setShowTargetsOnIdle(false);
		layout.addView(myview);

		// The overlay appears only at this point, after the whole tree is built; onDestroy undoes
		// it with removeView.
		windowManager.addView(layout, params);

	}

	/**
	 * Parses a JSON array of integers. Failures are swallowed: null or malformed text yields an
	 * empty list, and an element that is not an integer stops parsing, returning only the entries
	 * before it, e.g. [10, 20, "x"] gives [10, 20]. Callers then index into the list directly.
	 */
	private ArrayList<Integer> getPositions(String json) {

		ArrayList<Integer> posList = new ArrayList<Integer>();

		try {
			JSONArray posArray = new JSONArray(json);
			for (int i = 0; i < posArray.length(); i++) {
				posList.add(posArray.getInt(i));
			}
			return posList;
		} catch (Exception e) {
			return posList;
		}

	}

	/**
	 * Loops by restarting on completion; exceptions during setup fall back to blur_bg.
	 */
	private void playVideo(String path) {
		try {
			Uri video = Uri.parse(path);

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

	/**
	 * Removes the overlay, then, only for a real call with a video background, sets the music and
	 * ring streams to the volumes held in Global; flag 0 shows no volume UI.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		if (layout != null)
			windowManager.removeView(layout);

		if (Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE && !Global.CONTACT_NUM.equals("123456789")) {
			AudioManager audiomanager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);

			audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
					Global.MEDIA_VOLUME, 0);
			audiomanager.setStreamVolume(AudioManager.STREAM_RING,
					Global.RINGER_VOLUME, 0);
		}

	}

	/**
	 * Answers by broadcasts rather than an API: first an ordered headset-hook key-up broadcast
	 * that only receivers holding CALL_PRIVILEGED may get, then a headset-plug broadcast with
	 * state 1 sent to registered receivers only. Failures are logged, never thrown to the caller.
	 */
	public void answerPhoneHeadsethook(Context context) {
		Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
		buttonUp.putExtra(
				Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_HEADSETHOOK));
		try {
			context.sendOrderedBroadcast(buttonUp,
					"android.permission.CALL_PRIVILEGED");
			Log.d("fgsdgsd", "ACTION_MEDIA_BUTTON broadcasted...");
		} catch (Exception e1) {
			Log.d("fgsdgsd", "Catch block of ACTION_MEDIA_BUTTON broadcast !");
		}

		Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
		headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		headSetUnPluggedintent.putExtra("state", 1);
		// Inject a dummy name for the headset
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

	/**
	 * Uses reflection to call the private getITelephony method on the TelephonyManager's runtime
	 * class, then calls endCall on the result; any missing method or failure propagates to the
	 * caller, which catches it.
	 */
	private void endPhoneAidl(Context context) throws Exception {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		Class<?> c = Class.forName(tm.getClass().getName());
		Method m = c.getDeclaredMethod("getITelephony");
		m.setAccessible(true);

		ITelephony telephonyService = (ITelephony) m.invoke(tm);
		telephonyService.endCall();

	}

	/**
	 * Starts with the older Contacts API URI and column, then switches to PhoneLookup via
	 * reflection when that class and field exist. The number is URL-encoded into the filter URI;
	 * the first row's first column is the name, and "" is returned when nothing matches.
	 */
	public String getContactName(final String phoneNumber) {
		Uri mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
		String[] projection = { Contacts.People.NAME };
		try {
			Class<?> c = Class
					.forName("android.provider.ContactsContract$PhoneLookup");
			// CONTENT_FILTER_URI is static, so the argument passed to get is ignored.
			mBaseUri = (Uri) c.getField("CONTENT_FILTER_URI").get(mBaseUri);
			projection = new String[] { android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME };
		} catch (Exception e) {
		}

		Uri uri = Uri.withAppendedPath(mBaseUri, Uri.encode(phoneNumber));
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);

		String contactName = "";
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(0);
		}

		cursor.close();

		return contactName;
	}

	/**
	 * Looks up the contact id for the number, builds its contact URI and opens the photo stream;
	 * when there is no match or no photo, it returns the system ic_menu_report_image bitmap
	 * instead of null.
	 */
	public Bitmap getContactPhoto(final String phoneNumber) {
		Uri phoneUri = Uri
				.withAppendedPath(
						android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(phoneNumber));

		ContentResolver cr = getContentResolver();
		Cursor contact = cr.query(phoneUri, new String[] { ContactsContract.Contacts._ID },
				null, null, null);

		Bitmap photo = null;

		if (contact.moveToFirst()) {
			// Reads the _ID column by name from the single-column projection requested above.
			long userId = contact.getLong(contact
					.getColumnIndex(android.provider.ContactsContract.Contacts._ID));
			Uri photoUri = ContentUris
					.withAppendedId(
							android.provider.ContactsContract.Contacts.CONTENT_URI,
							userId);

			if (photoUri != null) {
				InputStream input = android.provider.ContactsContract.Contacts
						.openContactPhotoInputStream(cr, photoUri);
				if (input != null) {
					photo = Global.decodeAndClose(input);
				} else {

					photo = BitmapFactory.decodeResource(getResources(),
							android.R.drawable.ic_menu_report_image);
				}
			} else {

				photo = BitmapFactory.decodeResource(getResources(),
						android.R.drawable.ic_menu_report_image);
			}
		} else {
			photo = BitmapFactory.decodeResource(getResources(),
					android.R.drawable.ic_menu_report_image);
		}
		contact.close();
		return photo;
	}

	/**
	 * Slides the name in from one screen width to the right over 500 ms; fillAfter keeps it at its
	 * final place.
	 */
	private void NameTranslateAnim(TextView nameTextView) {
		TranslateAnimation PathAnimation = new TranslateAnimation(
				display.getWidth(), 0, 0.0f, 0);
		PathAnimation.setDuration(500);
		PathAnimation.setFillAfter(true);
		nameTextView.startAnimation(PathAnimation);
	}

	private void NumTranslateAnim(TextView numTextView) {
		TranslateAnimation PathAnimation = new TranslateAnimation(
				display.getWidth(), 0, 0.0f, 0);
		PathAnimation.setDuration(700);
		PathAnimation.setFillAfter(true);
		numTextView.startAnimation(PathAnimation);
	}

	/**
	 * Slides the photo in from one screen width to the left over 1000 ms, the slowest of the three
	 * entrances.
	 */
	private void photoTranslateAnim(ImageView imageView) {

		TranslateAnimation PathAnimation = new TranslateAnimation(
				-display.getWidth(), 0, 0.0f, 0);
		PathAnimation.setDuration(1000);
		PathAnimation.setFillAfter(true);
		imageView.startAnimation(PathAnimation);

	}

}
