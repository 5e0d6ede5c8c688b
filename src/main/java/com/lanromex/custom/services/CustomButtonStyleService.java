/*
 * Shows an incoming-call screen as a full-screen overlay window. The background is a looping
 * video, a scaled photo or a blur drawable, and on top sits an inflated layout with caller photo,
 * name, number, call indicator, info panel and answer/reject buttons. onCreate does all the
 * building. It reads the background choice and one JSON integer array per element from Pref, sizes
 * and styles each element from its array, and then adds the root layout to the WindowManager.
 * Name, number and indicator are positioned 200 ms later by posted runnables, which use widths
 * from an earlier measure pass. Both buttons act on the call and stop the service, and onDestroy
 * removes the overlay.
 */
package com.lanromex.custom.services;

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
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.internal.telephony.ITelephony;
import com.lanromex.callerd.Global;
import com.lanromex.callerd.R;
import com.lansanix.callerd.setting.Pref;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Started rather than bound, since onBind returns null; all views and state are created in
 * onCreate and released in onDestroy.
 */
public class CustomButtonStyleService extends Service {
	/**
	 * Root view handed to the WindowManager; onDestroy removes it only when it is non-null.
	 */
	RelativeLayout layout;
	private WindowManager windowManager;

	Display display;
	/**
	 * Holds the most recent animation built by TranslateAnim.
	 */
	private TranslateAnimation mAnim_PathAnimation;
	/**
	 * Screen size in pixels, read once in onCreate; it sets the background bitmap's scale target,
	 * the centring of text and the start offset of every slide-in animation.
	 */
	int windowwidth, windowheight;
	/**
	 * Serves as the background holder: it either plays a looping video or carries a photo or blur
	 * drawable as its background.
	 */
	VideoView videoView;

	private LinearLayout mReceiverLayout;
	private TextView mUserNameTextView, mUserNumTextView, mCallIndiTextView;
	private ImageView mUserPhotoImageView;
	private Button mCallReceiveButton, mCallRejectButton;
	private RelativeLayout.LayoutParams mCallReceiveLp;
	private RelativeLayout.LayoutParams mCallRejectLp;
	View mInfobgView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Width and height are read before the windowManager field is set, so each fetches the
		// window service on its own.
		windowwidth = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();

		windowheight = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay().getHeight();

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();

		// A full-screen, translucent window of system-error type that is shown over the lock
		// screen and dismisses the keyguard, so it sits above other app windows.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				PixelFormat.TRANSLUCENT);

		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;

		videoView = new VideoView(this);

		// In the preference path this value selects video, photo or, for any other value, the blur
		// drawable.
		int defaultBg = Pref.loadIntPref(this, Global.PREF_CUSTOM_BG_KEY);
		// When CONTACT_NUM equals this fixed literal, only the stored preferences decide the
		// background. For any other number, Global.VIDEO_OR_PHOTO is checked first and the
		// preferences are used only in its final else.
		if (Global.CONTACT_NUM.equals("123456789")) {
			try {
				final String path = Pref.loadStringPref(this,
						Global.PREF_CUSTOM_BG_PATH_KEY);
				if (defaultBg == Global.PREF_CUSTOM_BG_VIDEO) {
					playVideo(path);
				} else if (defaultBg == Global.PREF_CUSTOM_BG_PHOTO) {
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth,
							windowheight);
					Drawable d = new BitmapDrawable(getResources(), newBitmap);
					videoView.setBackgroundDrawable(d);
				} else {
					videoView.setBackgroundResource(R.drawable.blur_bg);
				}
			} catch (Exception e) {
				videoView.setBackgroundResource(R.drawable.blur_bg);
			}
		} else {
			// Global.VIDEO_PATH is read as a video URI or as an image file, depending on
			// VIDEO_OR_PHOTO.
			if (Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE) {
				try {

					Uri video = Uri.parse(Global.VIDEO_PATH);
					videoView.setVideoURI(video);

					videoView.start();
					// Restarting on completion makes the video loop for as long as the overlay is
					// shown.
					videoView
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									videoView.start();
								}
							});

				} catch (Exception e) {
					videoView.setBackgroundResource(R.drawable.blur_bg);
				}
			} else if (Global.VIDEO_OR_PHOTO == Global.PHOTO_ENABLE) {
				try {
					Bitmap bitmap = BitmapFactory
							.decodeFile(Global.VIDEO_PATH);
					Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth,
							windowheight);
					Drawable d = new BitmapDrawable(getResources(), newBitmap);
					videoView.setBackgroundDrawable(d);

				} catch (Exception e) {
					videoView.setBackgroundResource(R.drawable.blur_bg);
				}
			} else {
				try {
					final String path = Pref.loadStringPref(this,
							Global.PREF_CUSTOM_BG_PATH_KEY);
					if (defaultBg == Global.PREF_CUSTOM_BG_VIDEO) {
						playVideo(path);
					} else if (defaultBg == Global.PREF_CUSTOM_BG_PHOTO) {
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth,
								windowheight);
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

		// Each flag turns one overlay element on; a disabled element is set to GONE so it takes no
		// space.
		final boolean isPhotoEnable = Pref.loadCustomThemeBooleanPref(this,
				Global.PREF_CUSTOM_PHOTO_ENABLE_KEY);
		final boolean isNameEnable = Pref.loadCustomThemeBooleanPref(this,
				Global.PREF_CUSTOM_NAME_ENABLE_KEY);
		final boolean isNumEnable = Pref.loadCustomThemeBooleanPref(this,
				Global.PREF_CUSTOM_NUMBER_ENABLE_KEY);
		final boolean isIndicatorEnable = Pref.loadCustomThemeBooleanPref(this,
				Global.PREF_CUSTOM_CALL_INDICATOR_KEY);
		final boolean isInfoBgEnable = Pref.loadCustomThemeBooleanPref(this,
				Global.PREF_CUSTOM_INFO_BG_KEY);

		layout = new RelativeLayout(this);
		// Black fills whatever the video or background does not cover.
		layout.setBackgroundColor(Color.BLACK);
		layout.setLayoutParams(params);

		// The video spans the full width with wrapped height, pinned to both side edges.
		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoView.setLayoutParams(videoParams);
		layout.addView(videoView, videoParams);

		LayoutInflater li = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; it is attached to the root layout only near the end of
		// onCreate.
		View myview = li.inflate(R.layout.custom_button_style, null);
		mReceiverLayout = (LinearLayout) myview
				.findViewById(R.id.receiverLayout);
		mUserNameTextView = (TextView) myview
				.findViewById(R.id.AndroidCallReceiverNameTxt);
		mUserNumTextView = (TextView) myview
				.findViewById(R.id.AndroidCallReceiverNumTxt);
		mUserPhotoImageView = (ImageView) myview
				.findViewById(R.id.AndroidCallReciverUserImage);
		mCallReceiveButton = (Button) myview
				.findViewById(R.id.AndroidCallReceiveImageView);
		mCallRejectButton = (Button) myview
				.findViewById(R.id.AndroidCallRejectImageView);
		mCallIndiTextView = (TextView) myview.findViewById(R.id.CallIndicator);
		mInfobgView = myview.findViewById(R.id.infoBg);

		// The receiver layout's top margin comes from index 2 of this array, so the stored array
		// must hold at least three integers; getPositions returns an empty list for missing or
		// malformed JSON.
		String json2 = Pref.loadStringPref(this, Global.CALL_THEME_KEY);
		final ArrayList<Integer> posList2 = getPositions(json2);
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mReceiverLayout
				.getLayoutParams();
		lp2.setMargins(0, posList2.get(2), 0, 0);
		mReceiverLayout.setLayoutParams(lp2);

		if (isPhotoEnable) {
			// Photo array layout is left margin, top margin, width, height; for example, 40, 300,
			// 200, 200 puts a 200 by 200 photo at 40,300.
			String json = Pref.loadStringPref(this, Global.USER_PHOTO_KEY);
			final ArrayList<Integer> posList = getPositions(json);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mUserPhotoImageView
					.getLayoutParams();
			lp.setMargins(posList.get(0), posList.get(1), 0, 0);
			lp.width = posList.get(2);
			lp.height = posList.get(3);
			mUserPhotoImageView.setLayoutParams(lp);
			mUserPhotoImageView.setVisibility(View.VISIBLE);
			// The fixed literal number shows the bundled user icon; any other number shows the
			// contact's photo, or the platform placeholder when none is found.
			if (Global.CONTACT_NUM.equals("123456789")) {
				mUserPhotoImageView.setImageResource(R.drawable.user_icon);
			} else {
				mUserPhotoImageView
						.setImageBitmap(getContactPhoto(Global.contact_number));
			}
			photoTranslateAnim(mUserPhotoImageView);
		} else {
			mUserPhotoImageView.setVisibility(View.GONE);
		}

		if (isNameEnable) {
			mUserNameTextView.setVisibility(View.VISIBLE);
			if (Global.CONTACT_NUM.equals("123456789")) {
				mUserNameTextView.setText(Global.CONTACT_NAME);
			} else {
				String name = getContactName(Global.contact_number);
				// getContactName returns an empty string when nothing matches, which is shown as
				// Unknown.
				if (name.length() <= 0) {
					mUserNameTextView.setText("Unknown");
				} else {
					mUserNameTextView.setText(name);
				}
			}
			// Text arrays use index 0 as horizontal margin, 1 as top margin, 3 as colour, 4 as
			// text size, 5 as an index into Global.FONTS and 6 as the alignment code; index 2 is
			// not read for text.
			String json = Pref.loadStringPref(this, Global.USER_NAME_KEY);
			final ArrayList<Integer> posList = getPositions(json);

			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/"
					+ Global.FONTS[posList.get(5)]);
			mUserNameTextView.setTextColor(posList.get(3));
			mUserNameTextView.setTextSize(posList.get(4));
			mUserNameTextView.setTypeface(typeface);

			// measure(0, 0) uses unspecified constraints, giving the text's natural width, which
			// the runnable then uses for centring.
			mUserNameTextView.measure(0, 0);

			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mUserNameTextView
							.getLayoutParams();
					int mll = 0, mrl = 0;
					// Centre puts the left margin at half the screen minus half the text; for
					// example, width 1080 and text 300 gives 540 - 150 = 390. Right alignment uses
					// index 0 as the right margin against the parent's right edge. Any other code
					// leaves both margins at 0.
					if (posList.get(6) == Global.TEXT_ALIGNMENT_CENTER) {
						mll = (windowwidth / 2)
								- (mUserNameTextView.getMeasuredWidth() / 2);
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_LEFT) {
						mll = posList.get(0);
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_RIGHT) {
						mll = 0;
						mrl = posList.get(0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
					Log.e("MARGINS", "== " + posList.get(1) + "  " + mrl
							+ "  " + mll + "  " + posList.get(4));
					lp.setMargins(mll, posList.get(1), mrl, 0);
					mUserNameTextView.setLayoutParams(lp);
					// The slide-in starts only after the final margins are set, so it ends at the
					// configured spot.
					NameTranslateAnim(mUserNameTextView);
				}
			};
			Handler handler = new Handler();
			// The Handler is tied to the thread running onCreate, so the layout change runs 200 ms
			// later on that same thread.
			handler.postDelayed(runnable, 200);

		} else {
			mUserNameTextView.setVisibility(View.GONE);
		}

		if (isNumEnable) {
			String json = Pref.loadStringPref(this, Global.USER_NUM_KEY);
			final ArrayList<Integer> posList = getPositions(json);
			// Uses the same array layout as the name but slides in over 700 ms, so it trails the
			// name.
			mUserNumTextView.setTextColor(posList.get(3));
			mUserNumTextView.setTextSize(posList.get(4));
			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/"
					+ Global.FONTS[posList.get(5)]);
			mUserNumTextView.setTypeface(typeface);

			mUserNumTextView.measure(0, 0);
			mUserNumTextView.setVisibility(View.VISIBLE);
			// The fixed literal is shown as the number itself; otherwise Global.contact_number is
			// shown unchanged.
			if (Global.CONTACT_NUM.equals("123456789")) {
				mUserNumTextView.setText(Global.CONTACT_NUM);
			} else {
				mUserNumTextView.setText(Global.contact_number);
			}

			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mUserNumTextView
							.getLayoutParams();
					int mll = 0, mrl = 0;
					if (posList.get(6) == Global.TEXT_ALIGNMENT_CENTER) {
						mll = (windowwidth / 2)
								- (mUserNumTextView.getMeasuredWidth() / 2);
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_LEFT) {
						mll = posList.get(0);
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_RIGHT) {
						mll = 0;
						mrl = posList.get(0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}

					lp.setMargins(mll, posList.get(1), mrl, 0);

					mUserNumTextView.setLayoutParams(lp);
					NumTranslateAnim(mUserNumTextView);
				}
			};
			Handler handler = new Handler();
			handler.postDelayed(runnable, 200);

		} else {
			mUserNumTextView.setVisibility(View.GONE);
		}

		// The indicator is positioned like the name and number but is not animated.
		if (isIndicatorEnable) {
			mCallIndiTextView.setVisibility(View.VISIBLE);
			String json = Pref.loadStringPref(this, Global.CALL_INDI_KEY);
			final ArrayList<Integer> posList = getPositions(json);
			mCallIndiTextView.setTextColor(posList.get(3));
			mCallIndiTextView.setTextSize(posList.get(4));
			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/"
					+ Global.FONTS[posList.get(5)]);
			mCallIndiTextView.setTypeface(typeface);

			mCallIndiTextView.measure(0, 0);

			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCallIndiTextView
							.getLayoutParams();
					int mll = 0, mrl = 0;
					if (posList.get(6) == Global.TEXT_ALIGNMENT_CENTER) {
						mll = (windowwidth / 2)
								- (mCallIndiTextView.getMeasuredWidth() / 2);
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_LEFT) {
						mll = posList.get(0);
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_RIGHT) {
						mll = 0;
						mrl = posList.get(0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
					lp.setMargins(mll, posList.get(1), mrl, 0);
					mCallIndiTextView.setLayoutParams(lp);
				}
			};
			Handler handler = new Handler();
			handler.postDelayed(runnable, 200);
		} else {
			mCallIndiTextView.setVisibility(View.GONE);
		}

		// Info-panel array is left, top, width, height, colour, alpha 0 to 255; for example, alpha
		// 128 gives 128 / 255 ≈ 0.50 opacity.
		if (isInfoBgEnable) {
			String json = Pref.loadStringPref(this, Global.INFO_BG_KEY);
			final ArrayList<Integer> posList = getPositions(json);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mInfobgView
					.getLayoutParams();
			lp.setMargins(posList.get(0), posList.get(1), 0, 0);
			lp.width = posList.get(2);
			lp.height = posList.get(3);
			mInfobgView.setBackgroundColor(posList.get(4));
			mInfobgView.setAlpha(posList.get(5) / 255f);
			mInfobgView.setLayoutParams(lp);
			mInfobgView.setVisibility(View.VISIBLE);
		} else {
			mInfobgView.setVisibility(View.GONE);
		}

		// On Lollipop and newer, answering is handed to AcceptCallActivity, started in a new,
		// cleared task that is kept out of recents. Older versions simulate a headset button
		// instead. Either way the service stops itself, and onDestroy then removes the overlay.
		mCallReceiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Intent answerCalintent = new Intent(
							CustomButtonStyleService.this,
							AcceptCallActivity.class);
					answerCalintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(answerCalintent);
				} else {
					try {
						answerPhoneHeadsethook(CustomButtonStyleService.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				stopService(new Intent(CustomButtonStyleService.this,
						CustomButtonStyleService.class));
			}
		});

		// LinkageError is caught along with Exception because ITelephony is a hidden interface
		// that may fail to link at run time; the service stops whether or not ending the call
		// worked.
		mCallRejectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					endPhoneAidl(CustomButtonStyleService.this);
				} catch (Exception | LinkageError e) {
					e.printStackTrace();
				}
				stopService(new Intent(CustomButtonStyleService.this,
						CustomButtonStyleService.class));
			}
		});

		// Added after the video view, so the caller details and buttons draw above the background.
		layout.addView(myview);

		// The window is shown once every child is configured; the delayed runnables still
		// reposition text afterwards.
		windowManager.addView(layout, params);
	}

	/**
	 * Parses a JSON array of integers and never returns null. If parsing fails, it returns
	 * whatever was added before the failure. For example, "[10,20]" gives 10 and 20, while null or
	 * malformed text gives an empty list.
	 */
	private ArrayList<Integer> getPositions(String json) {
		ArrayList<Integer> posList = new ArrayList<Integer>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				posList.add(array.getInt(i));
			}
			return posList;
		} catch (Exception e) {
			return posList;
		}
	}

	/**
	 * Same looping playback as the inline video branch; any failure falls back to the blur
	 * drawable.
	 */
	private void playVideo(String videoPath) {
		try {
			Uri video = Uri.parse(videoPath);
			videoView.setVideoURI(video);

			videoView.start();
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					videoView.start();
				}
			});
		} catch (Exception e) {
			videoView.setBackgroundResource(R.drawable.blur_bg);
		}
	}

	/**
	 * Slides the view horizontally from x1 to x2 over 500 ms and keeps it at x2 afterwards.
	 */
	private void TranslateAnim(ImageView mIv_AnimImageView, int x1, int x2) {
		mAnim_PathAnimation = new TranslateAnimation(x1, x2, 0, 0);
		mAnim_PathAnimation.setDuration(500);
		mAnim_PathAnimation.setFillAfter(true);
		mIv_AnimImageView.startAnimation(mAnim_PathAnimation);
	}

	/**
	 * Starts one screen width to the right and slides into place over 500 ms, ahead of the
	 * number's 700 ms and the photo's 1000 ms.
	 */
	private void NameTranslateAnim(TextView textView) {
		TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth,
				0, 0, 0);
		PathAnimation.setDuration(500);
		PathAnimation.setFillAfter(true);
		textView.startAnimation(PathAnimation);
	}

	private void NumTranslateAnim(TextView textView) {
		TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth,
				0, 0, 0);
		PathAnimation.setDuration(700);
		PathAnimation.setFillAfter(true);
		textView.startAnimation(PathAnimation);
	}

	/**
	 * The photo enters from the left, one screen width off-screen, opposite to the text elements.
	 */
	private void photoTranslateAnim(ImageView imageView) {
		TranslateAnimation PathAnimation = new TranslateAnimation(-windowwidth,
				0, 0, 0);
		PathAnimation.setDuration(1000);
		PathAnimation.setFillAfter(true);
		imageView.startAnimation(PathAnimation);
	}

	// Answers the call on older devices by simulating a headset button press.
	public void answerPhoneHeadsethook(Context context) {
		// Music and ring volumes are set to the Global values before the simulated key press.
		AudioManager audiomanager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
				Global.MEDIA_VOLUME, 0);
		audiomanager.setStreamVolume(AudioManager.STREAM_RING,
				Global.RINGER_VOLUME, 0);

		// Only a key-up headset-hook event is sent, as an ordered broadcast that only receivers
		// holding CALL_PRIVILEGED receive.
		Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
		KeyEvent buttonUpEvent = new KeyEvent(KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_HEADSETHOOK);
		buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, buttonUpEvent);
		try {
			context.sendOrderedBroadcast(buttonUp,
					"android.permission.CALL_PRIVILEGED");
			Log.d("fgsdgsd", "ACTION_MEDIA_BUTTON broadcasted...");
		} catch (Exception e) {
			Log.d("fgsdgsd", "Catch block of ACTION_MEDIA_BUTTON broadcast !");
		}
		// The second broadcast reports a headset with state 1 and goes only to dynamically
		// registered receivers. It has its own try block, so a failure of the first broadcast does
		// not skip it.
		Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
		headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		headSetUnPluggedintent.putExtra("state", 1);
		headSetUnPluggedintent.putExtra("name", "Headset");
		try {
			context.sendOrderedBroadcast(headSetUnPluggedintent, null);
			Log.d("fgsdgsd", "ACTION_HEADSET_PLUG broadcasted ...");
		} catch (Exception e) {
			Log.d("fgsdgsd", "Catch block of ACTION_HEADSET_PLUG broadcast");
			Log.d("fgsdgsd", "Call Answered From Catch Block !!");
		}
	}

	// Ends the call through the hidden ITelephony interface obtained by reflection.
	private void endPhoneAidl(Context context) throws Exception {
		// Volumes are set to the Global values before the call is ended.
		AudioManager audiomanager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
				Global.MEDIA_VOLUME, 0);
		audiomanager.setStreamVolume(AudioManager.STREAM_RING,
				Global.RINGER_VOLUME, 0);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeclaredMethod looks only on the TelephonyManager's runtime class. setAccessible is
		// needed because the method is not public, and every reflection failure propagates to the
		// reject handler.
		Class<?> c = Class.forName(tm.getClass().getName());
		Method m = c.getDeclaredMethod("getITelephony");
		m.setAccessible(true);
		ITelephony telephonyService = (ITelephony) m.invoke(tm);
		telephonyService.endCall();
	}

	/**
	 * Looks up the number with PhoneLookup, takes the first contact _ID and decodes that contact's
	 * photo stream through Global.decodeAndClose. No match or no photo yields the platform
	 * ic_menu_report_image bitmap. The cursor is closed before returning on each path that does
	 * not throw.
	 */
	public Bitmap getContactPhoto(String number) {
		Bitmap photo = null;

		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(uri, new String[] { ContactsContract.Contacts._ID },
				null, null, null);
		if (cursor.moveToFirst()) {
			long contactId = cursor.getLong(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			Uri contactUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contactId);
			if (contactUri != null) {
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(cr, contactUri);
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

		cursor.close();
		return photo;

	}

	/**
	 * Starts with the older Contacts.Phones filter URI and People.NAME column. It returns the
	 * first column of the first matching row, or an empty string when there is no match.
	 */
	public String getContactName(String phoneNumber) {
		Uri mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
		String[] projection = new String[] { Contacts.People.NAME };
		try {

			// If ContactsContract.PhoneLookup and its field can be reached, its URI and the
			// display_name column replace the defaults; otherwise the defaults stay.
			Class<?> c = Class
					.forName("android.provider.ContactsContract$PhoneLookup");
			// The field is static, so the argument passed to get is ignored.
			mBaseUri = (Uri) c.getField("CONTENT_FILTER_URI").get(mBaseUri);
			projection = new String[] { "display_name" };

		} catch (Exception e) {

		}

		Uri nameUri = Uri.withAppendedPath(mBaseUri, Uri.encode(phoneNumber));
		Cursor cursor = getContentResolver().query(nameUri, projection, null,
				null, null);

		String contactName = "";
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(0);
		}

		cursor.close();

		return contactName;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Taking the overlay off the screen ends the call UI shown by onCreate.
		if (layout != null)
			windowManager.removeView(layout);

		// Volumes are set again only when the video background from Global.VIDEO_PATH was chosen
		// for a number other than the fixed literal.
		if (Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE
				&& !Global.CONTACT_NUM.equals("123456789")) {
			AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
					Global.MEDIA_VOLUME, 0);
			audiomanager.setStreamVolume(AudioManager.STREAM_RING,
					Global.RINGER_VOLUME, 0);
		}

	}

}
