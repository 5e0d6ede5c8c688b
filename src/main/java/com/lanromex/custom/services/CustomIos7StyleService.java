/*
 * Shows a full-screen overlay window for an incoming call: a background VideoView holding a
 * looping video or a scaled photo, with an inflated layout on top whose caller photo, name,
 * number, indicator and info panel are placed from JSON integer arrays stored in preferences.
 * onCreate builds the whole window and adds it; onTouch then drives two drag handles whose widths
 * follow the finger. Dragging past a dot either ends the call by reflection or answers it, and
 * then stops the service. onDestroy removes the overlay and, for a Global video background,
 * restores the volumes saved in Global. The view fields are shared by onCreate, its delayed layout
 * runnables and onTouch, so onCreate must have wired every view before touches arrive.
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
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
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
 * Also acts as the touch listener for both handle images, so one onTouch sees every drag on either
 * handle.
 */
public class CustomIos7StyleService extends Service implements
		View.OnTouchListener {

	/**
	 * Layout params of the two handles, taken in onCreate and then changed in place by onTouch,
	 * which reapplies the same objects on every event.
	 */
	private RelativeLayout.LayoutParams mCallReceiveLp, mCallRejectLp;
	private RelativeLayout mReceiverLayout;
	private ImageView mCallreceiveImage, mCallRejectImage;
	private ImageView mGreenDotImageView, mRedDotImageView;
	private ImageView mUSerPhotoImageView;
	private TextView mCallIndiTextView, mUserNameTextView, mUserNumTextView;
	/**
	 * Holds the background: either plays a looping video or carries a scaled photo as its
	 * background drawable.
	 */
	VideoView videoView;
	/**
	 * Replaced on each ACTION_DOWN by TranslateAnim.
	 */
	private TranslateAnimation mAnim_PathAnimation;
	/**
	 * Built by GreendotAnimation and ReddotAnimation and started through Starter2 and Starter.
	 */
	AnimationDrawable mRedDotAnimationDrawable, mGreenDotAnimationDrawable;
	/**
	 * Screen size in pixels, read once in onCreate and used to centre text, to set the slide-in
	 * distances and to size the reject handle.
	 */
	int windowwidth, windowheight;
	/**
	 * Root of the overlay; it stays null until onCreate runs, which onDestroy checks before
	 * removing it.
	 */
	RelativeLayout layout;
	private WindowManager windowManager;
	Display display;
	View mInfobgView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		// Both sizes are read once, so a later change in display size does not reach the layout
		// maths below.
		windowwidth = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		windowheight = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay().getHeight();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();

		// Full-screen window of a system-level type with flags to show over the lock screen and
		// dismiss the keyguard; the translucent format lets the children's alpha show through.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_FULLSCREEN,
				PixelFormat.TRANSLUCENT);

		// Pinning the window to the top-left corner with zero offsets makes child margins and raw
		// touch X share one pixel origin.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;

		videoView = new VideoView(this);
		// Compared below with PREF_CUSTOM_BG_VIDEO and PREF_CUSTOM_BG_PHOTO; any other value gives
		// the bundled blur_bg.
		int defaultBg = Pref.loadIntPref(this, Global.PREF_CUSTOM_BG_KEY);
		// When Global.CONTACT_NUM equals this fixed string, the background always comes from the
		// saved preference, never from Global.VIDEO_OR_PHOTO.
		if (Global.CONTACT_NUM.equals("123456789")) {
			try {
				String path = Pref.loadStringPref(this,
						Global.PREF_CUSTOM_BG_PATH_KEY);
				if (defaultBg == Global.PREF_CUSTOM_BG_VIDEO)
					playVideo(path);
				else if (defaultBg == Global.PREF_CUSTOM_BG_PHOTO) {
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					// Any exception while decoding or scaling drops to the catch, which shows
					// blur_bg instead.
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

		} else if (Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE) {
			try {
				// Global video path: it loops by restarting playback in the completion listener,
				// the same way playVideo does.
				Uri video = Uri.parse(Global.VIDEO_PATH);
				videoView.setVideoURI(video);
				videoView.start();

				videoView
						.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								videoView.start();
							}
						});
			} catch (Exception e) {
				videoView.setBackgroundResource(R.drawable.blur_bg);
			}
		} else if (Global.VIDEO_OR_PHOTO == Global.PHOTO_ENABLE) {
			try {
				// The photo branch also reads its file path from Global.VIDEO_PATH.
				Bitmap bitmap = BitmapFactory.decodeFile(Global.VIDEO_PATH);
				Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth,
						windowheight);
				Drawable d = new BitmapDrawable(getResources(), newBitmap);
				videoView.setBackgroundDrawable(d);

			} catch (Exception e) {
				videoView.setBackgroundResource(R.drawable.blur_bg);
			}
		} else {
			// Same preference-driven choice as the fixed-number branch above.
			try {
				String path = Pref.loadStringPref(this,
						Global.PREF_CUSTOM_BG_PATH_KEY);
				if (defaultBg == Global.PREF_CUSTOM_BG_VIDEO)
					playVideo(path);
				else if (defaultBg == Global.PREF_CUSTOM_BG_PHOTO) {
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
		}

		// Each flag turns one element on; a disabled element is set to GONE so it takes no space
		// in the layout.
		boolean isPhotoEnable = Pref.loadCustomThemeBooleanPref(this,
				Global.PREF_CUSTOM_PHOTO_ENABLE_KEY);
		boolean isNameEnable = Pref.loadCustomThemeBooleanPref(this,
				Global.PREF_CUSTOM_NAME_ENABLE_KEY);
		boolean isNumEnable = Pref.loadCustomThemeBooleanPref(this,
				Global.PREF_CUSTOM_NUMBER_ENABLE_KEY);
		boolean isIndicatorEnable = Pref.loadCustomThemeBooleanPref(this,
				Global.PREF_CUSTOM_CALL_INDICATOR_KEY);

		boolean isInfoBgEnable = Pref.loadCustomThemeBooleanPref(this,
				Global.PREF_CUSTOM_INFO_BG_KEY);

		layout = new RelativeLayout(this);
		// Black shows wherever the video view does not cover the screen.
		layout.setBackgroundColor(Color.BLACK);
		layout.setLayoutParams(params);

		final RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoView.setLayoutParams(videoParams);
		layout.addView(videoView, videoParams);

		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the children still have RelativeLayout.LayoutParams because
		// their own parent inside the inflated tree is a RelativeLayout, which the casts below
		// rely on.
		View myview = li.inflate(R.layout.custom_ios7_style, null);

		mReceiverLayout = (RelativeLayout) myview
				.findViewById(R.id.ReceiverLayout);
		mCallreceiveImage = (ImageView) myview
				.findViewById(R.id.AndroidCallReceiveImageView);
		mCallRejectImage = (ImageView) myview
				.findViewById(R.id.AndroidCallRejectImageView);
		mGreenDotImageView = (ImageView) myview
				.findViewById(R.id.AndroidGreenDotImageView);
		mRedDotImageView = (ImageView) myview
				.findViewById(R.id.AndroidRedDotImageView);
		mUSerPhotoImageView = (ImageView) myview
				.findViewById(R.id.AndroidCallReciverUserImage);
		mCallIndiTextView = (TextView) myview
				.findViewById(R.id.CallIndicator);
		mUserNameTextView = (TextView) myview
				.findViewById(R.id.AndroidCallReceiverNameTxt);
		mUserNumTextView = (TextView) myview
				.findViewById(R.id.AndroidCallReceiverNumTxt);

		mInfobgView = myview.findViewById(R.id.infoBg);

		String json2 = Pref.loadStringPref(this, Global.CALL_THEME_KEY);
		// Only index 2 of this array is used, as the top margin of the handle area; for example
		// [0, 0, 900] puts ReceiverLayout 900 px below the top.
		ArrayList<Integer> posList2 = getPositions(json2);

		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mReceiverLayout
				.getLayoutParams();
		// The array must have at least three entries, or get(2) throws and onCreate fails before
		// the window is added.
		lp2.setMargins(0, posList2.get(2), 0, 0);
		mReceiverLayout.setLayoutParams(lp2);

		if (isPhotoEnable) {

			String json = Pref.loadStringPref(this, Global.USER_PHOTO_KEY);
			// Photo array is [left, top, width, height] in pixels; [40, 200, 300, 300] gives a
			// 300×300 image at (40, 200).
			ArrayList<Integer> posList = getPositions(json);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mUSerPhotoImageView
					.getLayoutParams();
			lp.setMargins(posList.get(0), posList.get(1), 0, 0);
			lp.width = posList.get(2);
			lp.height = posList.get(3);
			mUSerPhotoImageView.setLayoutParams(lp);
			mUSerPhotoImageView.setVisibility(View.VISIBLE);

			if (Global.CONTACT_NUM.equals("123456789"))
				mUSerPhotoImageView.setImageResource(R.drawable.user_icon);
			else
				mUSerPhotoImageView.setImageBitmap(getContactPhoto(Global.contact_number));
			// Slides in from the left screen edge over 1000 ms.
			photoTranslateAnim(mUSerPhotoImageView);
		} else {
			mUSerPhotoImageView.setVisibility(View.GONE);
		}

		if (isNameEnable) {

			mUserNameTextView.setVisibility(View.VISIBLE);
			if (Global.CONTACT_NUM.equals("123456789"))
				mUserNameTextView.setText(Global.CONTACT_NAME);
			else {
				String name = getContactName(Global.contact_number);

				// getContactName returns an empty string when no contact matches, which shows
				// "Unknown".
				if (name.length() <= 0)
					mUserNameTextView.setText("Unknown");
				else
					mUserNameTextView.setText(name);
			}

			String json = Pref.loadStringPref(this, Global.USER_NAME_KEY);
			// Text arrays use index 0 as the horizontal offset, 1 as the top margin, 3 as the
			// colour, 4 as the text size, 5 as an index into Global.FONTS and 6 as the alignment;
			// index 2 is not read for text.
			ArrayList<Integer> posList = getPositions(json);
			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/"
					+ Global.FONTS[posList.get(5)]);
			NameTranslateAnim(mUserNameTextView);
			mUserNameTextView.setTextColor(posList.get(3));
			mUserNameTextView.setTextSize(posList.get(4));
			mUserNameTextView.setTypeface(typeface);
			// measure(0, 0) measures with no limits in either direction, so getMeasuredWidth gives
			// the natural width of the text, which the centring below needs.
			mUserNameTextView.measure(0, 0);
			// Runs on the main thread 200 ms later, after the text, size and typeface above are
			// set.
			Runnable runnable = new Runnable() {

				@Override
				public void run() {

					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mUserNameTextView
							.getLayoutParams();
					int left = 0, right = 0;
					if (posList.get(6) == Global.TEXT_ALIGNMENT_CENTER) {

						// Centring example: windowwidth 1080 and measured width 300 give left =
						// 540 - 150 = 390.
						left = windowwidth / 2
								- mUserNameTextView.getMeasuredWidth() / 2;

					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_LEFT) {
						left = posList.get(0);
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_RIGHT) {

						// Right alignment anchors the view to the parent's right edge and uses
						// index 0 as the right margin instead.
						left = 0;
						right = posList.get(0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
					Log.e("MARGINS", "== " + posList.get(1) + "  " + right + "  " + left + "  " + posList.get(4));
					lp.setMargins(left, posList.get(1), right, 0);

					mUserNameTextView.setLayoutParams(lp);
				}
			};
			// A Handler created here is bound to the looper of the thread running onCreate, so the
			// runnable touches the views on that thread.
			new Handler().postDelayed(runnable, 200);
		} else {
			mUserNameTextView.setVisibility(View.GONE);
		}

		if (isNumEnable) {

			String json = Pref.loadStringPref(this, Global.USER_NUM_KEY);
			ArrayList<Integer> posList = getPositions(json);
			mUserNumTextView.setTextColor(posList.get(3));
			mUserNumTextView.setTextSize(posList.get(4));

			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/"
					+ Global.FONTS[posList.get(5)]);
			mUserNumTextView.setTypeface(typeface);
			mUserNumTextView.measure(0, 0);
			mUserNumTextView.setVisibility(View.VISIBLE);
			if (Global.CONTACT_NUM.equals("123456789"))
				mUserNumTextView.setText(Global.CONTACT_NUM);
			else
				mUserNumTextView.setText(Global.contact_number);

			Runnable runnable = new Runnable() {

				@Override
				public void run() {

					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mUserNumTextView
							.getLayoutParams();
					int left = 0, right = 0;
					if (posList.get(6) == Global.TEXT_ALIGNMENT_CENTER) {

						left = windowwidth / 2
								- mUserNumTextView.getMeasuredWidth() / 2;

					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_LEFT) {
						left = posList.get(0);
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_RIGHT) {

						left = 0;
						right = posList.get(0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
					lp.setMargins(left, posList.get(1), right, 0);

					mUserNumTextView.setLayoutParams(lp);

					// The number slides in only after its margins are set, over 700 ms, so it
					// arrives after the name's 500 ms slide.
					NumTranslateAnim(mUserNumTextView);
				}
			};
			new Handler().postDelayed(runnable, 200);
		} else {
			mUserNumTextView.setVisibility(View.GONE);
		}

		if (isIndicatorEnable) {

			mCallIndiTextView.setVisibility(View.VISIBLE);
			String json = Pref.loadStringPref(this, Global.CALL_INDI_KEY);
			ArrayList<Integer> posList = getPositions(json);

			mCallIndiTextView.setTextColor(posList.get(3));
			mCallIndiTextView.setTextSize(posList.get(4));

			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/"
					+ Global.FONTS[posList.get(5)]);
			mCallIndiTextView.setTypeface(typeface);
			mCallIndiTextView.measure(0, 0);
			// Same placement rules as the name and number, read from the indicator's own array.
			Runnable runnable = new Runnable() {

				@Override
				public void run() {

					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCallIndiTextView
							.getLayoutParams();
					int left = 0, right = 0;
					if (posList.get(6) == Global.TEXT_ALIGNMENT_CENTER) {

						left = windowwidth / 2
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
			new Handler().postDelayed(runnable, 200);
		} else {
			mCallIndiTextView.setVisibility(View.GONE);
		}

		if (isInfoBgEnable) {

			String json = Pref.loadStringPref(this, Global.INFO_BG_KEY);
			// Info panel array is [left, top, width, height, colour, alpha], with alpha from 0 to
			// 255.
			ArrayList<Integer> posList = getPositions(json);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mInfobgView
					.getLayoutParams();
			lp.setMargins(posList.get(0), posList.get(1), 0, 0);
			lp.width = posList.get(2);
			lp.height = posList.get(3);
			mInfobgView.setBackgroundColor(posList.get(4));
			// Scales the 0–255 alpha to a 0–1 float; 128 gives about 0.502.
			mInfobgView.setAlpha(posList.get(5) / 255f);
			mInfobgView.setLayoutParams(lp);
			mInfobgView.setVisibility(View.VISIBLE);
		} else {
			mInfobgView.setVisibility(View.GONE);
		}

		// Both dots stay hidden until a handle is pressed.
		mRedDotImageView.setVisibility(View.GONE);
		mGreenDotImageView.setVisibility(View.GONE);

		mCallreceiveImage.setOnTouchListener(this);
		mCallRejectImage.setOnTouchListener(this);
		mCallReceiveLp = (RelativeLayout.LayoutParams) mCallreceiveImage
				.getLayoutParams();
		mCallRejectLp = (RelativeLayout.LayoutParams) mCallRejectImage
				.getLayoutParams();

		mCallReceiveLp = (RelativeLayout.LayoutParams) mCallreceiveImage
				.getLayoutParams();
		mCallRejectLp = (RelativeLayout.LayoutParams) mCallRejectImage
				.getLayoutParams();

		// Added after videoView, so the call layout draws above the background.
		layout.addView(myview);
		// The overlay becomes visible here and stays until onDestroy removes it.
		windowManager.addView(layout, params);

	}

	/**
	 * Reads a JSON array of integers; on any exception (null text, bad JSON, a non-integer entry)
	 * it returns the values collected before the failure, which may be an empty list.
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
		}
		return posList;
	}

	/**
	 * Loops the video by restarting it on completion; if setting it up throws, blur_bg is shown
	 * instead.
	 */
	private void playVideo(String videoPath) {

		try {
			Uri video = Uri.parse(videoPath);
			videoView.setVideoURI(video);
			videoView.start();

			videoView.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					videoView.start();
				}
			});
		} catch (Exception e) {
			videoView.setBackgroundResource(R.drawable.blur_bg);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true at the end consumes ACTION_DOWN, so the same view keeps receiving the
		// MOVE and UP events of the drag.
		final int eid = event.getAction();

		switch (eid) {

		case MotionEvent.ACTION_DOWN:

			// Pressing reject shows the red dot and slides the answer handle 400 px left; pressing
			// answer shows the green dot and slides the reject handle 400 px right. fillAfter
			// keeps the moved handle in place until ACTION_UP clears it.
			if (v.getId() == R.id.AndroidCallRejectImageView) {
				mRedDotImageView.setVisibility(View.VISIBLE);
				mGreenDotImageView.setVisibility(View.GONE);
				TranslateAnim(mCallreceiveImage, 0, -400);
			} else {
				mRedDotImageView.setVisibility(View.GONE);
				mGreenDotImageView.setVisibility(View.VISIBLE);
				TranslateAnim(mCallRejectImage, 0, 400);
			}

			break;

		// Releasing before a dot is reached returns both handles to their natural width and zero
		// left margin, clears the slide animations and hides both dots.
		case MotionEvent.ACTION_UP:
			mCallRejectLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			mCallReceiveLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			mCallReceiveLp.leftMargin = 0;
			mCallRejectLp.leftMargin = 0;
			mCallreceiveImage.clearAnimation();
			mCallRejectImage.clearAnimation();
			mCallreceiveImage.setLayoutParams(mCallReceiveLp);
			mCallRejectImage.setLayoutParams(mCallRejectLp);
			mRedDotImageView.setVisibility(View.GONE);
			mGreenDotImageView.setVisibility(View.GONE);

			break;
		case MotionEvent.ACTION_MOVE:

			// Raw screen X; because the window sits at x = 0, it lines up with the layout's own
			// coordinates.
			int x = (int) event.getRawX();

			if (v.getId() == R.id.AndroidCallRejectImageView) {

				// The reject handle widens as the finger moves left; windowwidth 1080, x 600 and
				// height 120 give 1080 - 600 + 60 = 540 px.
				mCallRejectLp.width = windowwidth - x + v.getHeight() / 2;
				mCallRejectImage.setLayoutParams(mCallRejectLp);
				// Triggers once the finger goes left of the red dot's right edge.
				if (x < mRedDotImageView.getLeft() + mRedDotImageView.getWidth()) {
					try {
						endPhoneAidl(CustomIos7StyleService.this);
					} catch (Exception | LinkageError e) {

						e.printStackTrace();
					}
					// Later move events of this drag must not repeat the call action.
					v.setOnTouchListener(null);
					stopService(new Intent(this,
							CustomIos7StyleService.class));
				}

			} else {

				// The answer handle widens as the finger moves right; x 700 and height 120 give 60
				// + 700 = 760 px.
				mCallReceiveLp.width = v.getHeight() / 2 + x;
				mCallreceiveImage.setLayoutParams(mCallReceiveLp);

				Log.e("Right", "" + mGreenDotImageView.getLeft());
				// Triggers once the finger goes right of the green dot's left edge.
				if (x > mGreenDotImageView.getLeft()) {
					// From Lollipop on, answering is handed to AcceptCallActivity in a fresh task
					// kept out of recents; older versions use the headset broadcasts.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						Intent answerCalintent = new Intent(
								CustomIos7StyleService.this,
								AcceptCallActivity.class);
						answerCalintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(answerCalintent);
					} else

					{

						try {
							answerPhoneHeadsethook(CustomIos7StyleService.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Stopping the service runs onDestroy, which removes the overlay.
					// Later move events of this drag must not repeat the call action.
					v.setOnTouchListener(null);
					stopService(new Intent(this,
							CustomIos7StyleService.class));
				}

			}

			break;

		}

		return true;

	}

	/**
	 * Moves the view horizontally over 500 ms; fillAfter keeps it at the end position until
	 * clearAnimation.
	 */
	private void TranslateAnim(ImageView mIv_AnimImageView, int fromX, int toX) {

		mAnim_PathAnimation = new TranslateAnimation(fromX, toX, 0, 0);
		mAnim_PathAnimation.setDuration(500);
		mAnim_PathAnimation.setFillAfter(true);
		mIv_AnimImageView.startAnimation(mAnim_PathAnimation);
	}

	private void NameTranslateAnim(TextView textView) {

		// Starts one screen width to the right and slides into place over 500 ms.
		TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth, 0, 0, 0);
		PathAnimation.setDuration(500);
		PathAnimation.setFillAfter(true);
		textView.startAnimation(PathAnimation);
	}

	private void NumTranslateAnim(TextView textView) {

		// Same slide as the name but over 700 ms, so the number lands after the name.
		TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth, 0, 0, 0);
		PathAnimation.setDuration(700);
		PathAnimation.setFillAfter(true);
		textView.startAnimation(PathAnimation);
	}

	private void photoTranslateAnim(ImageView imageView) {

		// Starts one screen width to the left of its place.
		TranslateAnimation PathAnimation = new TranslateAnimation(-windowwidth, 0, 0, 0);
		PathAnimation.setDuration(1000);
		PathAnimation.setFillAfter(true);
		imageView.startAnimation(PathAnimation);
	}

	public void answerPhoneHeadsethook(Context context) {

		// Sends a headset-hook key-up, then a headset-plug intent with state 1, as ordered
		// broadcasts. Each has its own try, so a failure of the first still lets the second go
		// out, and the final log line runs either way.
		Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);

		buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

		try {

			// Only receivers holding CALL_PRIVILEGED are allowed to get this broadcast.
			context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
			Log.d("fgsdgsd", "ACTION_MEDIA_BUTTON broadcasted...");
		} catch (Exception e) {
			Log.d("fgsdgsd", "Catch block of ACTION_MEDIA_BUTTON broadcast !");
		}

		Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
		// Only receivers registered at runtime get this intent, not ones declared in manifests.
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
		Log.d("fgsdgsd", "Call Answered using headsethook");
	}

	// Ends the call through the hidden ITelephony interface, reached by reflection.
	private void endPhoneAidl(Context context) throws Exception {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Resolves the runtime class of the TelephonyManager; getDeclaredMethod then finds the
		// method only if that exact class declares it, and setAccessible allows the call even when
		// it is not public. Any failure propagates to onTouch.
		Class<?> c = Class.forName(tm.getClass().getName());
		Method m = c.getDeclaredMethod("getITelephony");
		m.setAccessible(true);
		ITelephony telephonyService = (ITelephony) m.invoke(tm);
		telephonyService.endCall();

	}

	/**
	 * Looks up the contact _ID by phone number, builds the contact URI and reads its photo stream.
	 * When there is no match or no photo, it returns the system report-image icon.
	 */
	public Bitmap getContactPhoto(String phoneNumber) {
		Bitmap bitmap = null;
		final Uri phoneUri = Uri.withAppendedPath(
				PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		ContentResolver cr = getContentResolver();
		Cursor contact = cr.query(phoneUri, new String[] { ContactsContract.Contacts._ID },
				null, null, null);
		if (contact.moveToFirst()) {
			long userId = contact
					.getLong(contact.getColumnIndex(ContactsContract.Contacts._ID));
			Uri photoUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, userId);
			if (photoUri != null) {
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr,
						photoUri);
				if (input != null) {
					bitmap = Global.decodeAndClose(input);
				} else {
					bitmap = BitmapFactory.decodeResource(
							getResources(),
							android.R.drawable.ic_menu_report_image);
				}
			} else {
				bitmap = BitmapFactory.decodeResource(getResources(),
						android.R.drawable.ic_menu_report_image);
			}
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(),
					android.R.drawable.ic_menu_report_image);
		}
		// Closed on every path, because each branch above falls through to here.
		contact.close();
		return bitmap;
	}

	/**
	 * Starts from the legacy phone filter URL and name column; if reflection finds
	 * PhoneLookup.CONTENT_FILTER_URI, it switches to that URI and the display_name column. Returns
	 * an empty string when the cursor has no rows.
	 */
	public String getContactName(String phoneNumber) {
		@SuppressWarnings("deprecation")
		Uri mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
		String[] projection = new String[] { android.provider.Contacts.People.NAME, };
		try {
			Class<?> c = Class.forName("android.provider.ContactsContract$PhoneLookup");
			// The field is static, so the object passed to get is ignored.
			mBaseUri = (Uri) c.getField("CONTENT_FILTER_URI").get(mBaseUri);
			projection = new String[] { "display_name" };
		} catch (Exception e) {
		}
		Uri uri = Uri.withAppendedPath(mBaseUri, Uri.encode(phoneNumber));
		Cursor cursor = getContentResolver().query(uri, projection, null,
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
		// layout is set only in onCreate, so the check keeps removeView from running on a window
		// that was never built.
		if (layout != null)
			windowManager.removeView(layout);

		// Restores the music and ring volumes held in Global only for a Global video background
		// with a number other than the fixed string; the flag 0 shows no volume UI.
		if (Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE) {
			if (!Global.CONTACT_NUM.equals("123456789")) {
				AudioManager audiomanager = (AudioManager) getSystemService(AUDIO_SERVICE);
				audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
						Global.MEDIA_VOLUME, 0);
				audiomanager.setStreamVolume(AudioManager.STREAM_RING,
						Global.RINGER_VOLUME, 0);
			}
		}
	}

	/**
	 * Posted through the green dot view so that start runs on the UI thread after the current
	 * pass.
	 */
	class Starter2 implements Runnable {

		@Override
		public void run() {
			mGreenDotAnimationDrawable.start();
		}
	}

	/**
	 * Two 500 ms frames with oneShot off make a looping one-second blink on the green dot.
	 */
	private void GreendotAnimation() {

		mGreenDotAnimationDrawable = new AnimationDrawable();

		mGreenDotAnimationDrawable.addFrame(getResources().getDrawable(
				R.drawable.ios7_geen_dot_one), 500);
		mGreenDotAnimationDrawable.addFrame(getResources().getDrawable(
				R.drawable.ios7_geen_dot_two), 500);

		mGreenDotAnimationDrawable.setOneShot(false);
		mGreenDotImageView.setImageDrawable(mGreenDotAnimationDrawable);
		mGreenDotImageView.post(new Starter2());
	}

	class Starter implements Runnable {

		@Override
		public void run() {
			mRedDotAnimationDrawable.start();
		}
	}

	/**
	 * Same two-frame, one-second loop for the red dot, started through Starter.
	 */
	private void ReddotAnimation() {

		mRedDotAnimationDrawable = new AnimationDrawable();

		mRedDotAnimationDrawable.addFrame(getResources().getDrawable(
				R.drawable.ios7_geen_red_one), 500);
		mRedDotAnimationDrawable.addFrame(getResources().getDrawable(
				R.drawable.ios7_red_dot_two), 500);

		mRedDotAnimationDrawable.setOneShot(false);
		mRedDotImageView.setImageDrawable(mRedDotAnimationDrawable);
		mRedDotImageView.post(new Starter());
	}
}
