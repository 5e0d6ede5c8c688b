/*
 * Shows a full-screen incoming-call overlay above the lock screen. The overlay has a video, photo
 * or default background, plus the caller's photo, name, number, a call indicator and an info box,
 * each placed from a JSON integer array stored in preferences. onCreate builds the whole view tree
 * from the static caller fields in Global and attaches it through the window manager. onTouch
 * turns horizontal drags of the two buttons into answering or ending the call and then stops the
 * service, and onDestroy detaches the overlay. Text labels are positioned 200 ms after creation,
 * once their measured widths exist.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

public class CustomIos7NewStyleService extends Service implements View.OnTouchListener {
	/**
	 * Fade-out animation loaded at the end of onCreate; a touch on one button plays it on the
	 * other button.
	 */
	Animation scale;
	// Runs the delayed hiding of the opposite button; a release cancels it.
	Handler hideHandler = new Handler();
	/**
	 * Attaches the overlay in onCreate; the same instance removes it in onDestroy.
	 */
	private WindowManager windowManager;
	/**
	 * Screen width in pixels of the default display. It drives text centering, both slide
	 * thresholds and the start offsets of the slide-in animations.
	 */
	int windowwidth;
	/**
	 * Live layout params of the two buttons and the sliding strip, captured at the end of
	 * onCreate. onTouch changes these objects in place and reapplies them.
	 */
	private RelativeLayout.LayoutParams mCallReceiveLp, mCallRejectLp,mBgLayoutParams;
	RelativeLayout mReceiverLayout;
	private RelativeLayout mReceiveBgLayout;
	/**
	 * mLeftImageView is only read for its width, which offsets the slide arithmetic in onTouch.
	 */
	private ImageView mCallreceiveImage, mCallRejectImage, mLeftImageView,mUSerPhotoImageView;
	private TextView mCallIndiTextView,mUserNumTextView,mUserNameTextView;
	/**
	 * Only TranslateAnim writes this field; the other animation helpers use local variables of the
	 * same name.
	 */
	private TranslateAnimation mAnim_PathAnimation;
	Display display;
	int windowheight;
	View mInfobgView;
	AnimationDrawable mGreenDotAnimationDrawable,mRedDotAnimationDrawable;
	RelativeLayout layout;
	/**
	 * Serves as the background holder in every mode: it plays the video in video mode, and
	 * otherwise its background drawable shows the photo or the blur_bg resource.
	 */
	VideoView videoView;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so no binder is offered.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Display display1 = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		// Display.getWidth/getHeight give the raw pixel size of the default display, read once
		// here.
		windowwidth = display1.getWidth();

		Display display2 = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		windowheight = display2.getHeight();

		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		display = windowManager.getDefaultDisplay();

		// A TYPE_SYSTEM_ERROR window draws above other apps. Together with the keyguard flags it
		// also shows over the lock screen, and FILL_PARENT makes it cover the whole screen.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_FULLSCREEN,
				PixelFormat.TRANSLUCENT);

		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = 0;
		params.y = 0;
		
		videoView = new VideoView(this);

		// bg_pos chooses between the stored video, photo or default background. It is read once
		// and used by both the preview branch and the real-call fallback branch.
		int bg_pos = Pref.loadIntPref(CustomIos7NewStyleService.this,
				Global.PREF_CUSTOM_BG_KEY);

		// "123456789" marks a theme preview rather than a real incoming call
		if(Global.CONTACT_NUM.equals("123456789")){

			try{
				String bg_path = Pref.loadStringPref(
						CustomIos7NewStyleService.this,
						Global.PREF_CUSTOM_BG_PATH_KEY);
				Log.e("CUSTOM", "== "+Global.CONTACT_NUM);

				if (bg_pos == Global.PREF_CUSTOM_BG_VIDEO) {


					playVideo(bg_path);


				} else if (bg_pos == Global.PREF_CUSTOM_BG_PHOTO) {
					// Any exception while decoding or scaling the file falls through to the catch
					// below, which shows blur_bg instead.
					Bitmap bitmap = BitmapFactory.decodeFile(bg_path);

					Bitmap convertedBmp = Global.scaleCropToFit(bitmap,windowwidth,windowheight);

					Drawable d = new BitmapDrawable(getResources(),
							convertedBmp);
					videoView.setBackgroundDrawable(d);
				} else {
					videoView.setBackgroundResource(R.drawable.blur_bg);
				}
			}catch (Exception e){
				videoView.setBackgroundResource(R.drawable.blur_bg);
			}

		}else{
			// On a real call, the per-contact choice in Global.VIDEO_OR_PHOTO takes precedence
			// over the stored custom background. Global.VIDEO_PATH holds the file in both video
			// and photo modes.
			if(Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE){
				try {
					Uri video = Uri.parse(Global.VIDEO_PATH);
					videoView.setVideoURI(video);
					videoView.start();
					// Restarting in the completion listener keeps the video looping for as long as
					// the overlay stays up.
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
			}else if(Global.VIDEO_OR_PHOTO == Global.PHOTO_ENABLE){
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(Global.VIDEO_PATH);

					Bitmap convertedBmp = Global.scaleCropToFit(bitmap,
							windowwidth, windowheight);

					Drawable d = new BitmapDrawable(getResources(),
							convertedBmp);
					videoView.setBackgroundDrawable(d);
				} catch (Exception e) {
					videoView.setBackgroundResource(R.drawable.blur_bg);
				}
			}else{
				// With neither a video nor a photo for the contact, this falls back to the stored
				// custom background exactly as the preview branch does.
				try{
					String bg_path = Pref.loadStringPref(
							CustomIos7NewStyleService.this,
							Global.PREF_CUSTOM_BG_PATH_KEY);
					if (bg_pos == Global.PREF_CUSTOM_BG_VIDEO) {

						playVideo(bg_path);

					} else if (bg_pos == Global.PREF_CUSTOM_BG_PHOTO) {
						Bitmap bitmap = BitmapFactory.decodeFile(bg_path);

						Bitmap convertedBmp = Global.scaleCropToFit(bitmap,windowwidth,windowheight);

						Drawable d = new BitmapDrawable(getResources(), convertedBmp);
						videoView.setBackgroundDrawable(d);
					} else {
						videoView.setBackgroundResource(R.drawable.blur_bg);
					}
				}catch (Exception e){
					videoView.setBackgroundResource(R.drawable.blur_bg);
				}
			}
		}


		// Five theme flags decide which caller-detail views appear; each disabled view is set to
		// GONE so it takes no space.
		boolean isPhotoEnable = Pref.loadCustomThemeBooleanPref(
				CustomIos7NewStyleService.this,
				Global.PREF_CUSTOM_PHOTO_ENABLE_KEY);

		boolean isNameEnable = Pref.loadCustomThemeBooleanPref(
				CustomIos7NewStyleService.this,
				Global.PREF_CUSTOM_NAME_ENABLE_KEY);
		boolean isNumEnable = Pref.loadCustomThemeBooleanPref(
				CustomIos7NewStyleService.this,
				Global.PREF_CUSTOM_NUMBER_ENABLE_KEY);

		boolean isIndicatorEnable = Pref.loadCustomThemeBooleanPref(
				CustomIos7NewStyleService.this,
				Global.PREF_CUSTOM_CALL_INDICATOR_KEY);

		boolean isInfoBgEnable = Pref.loadCustomThemeBooleanPref(
				CustomIos7NewStyleService.this, Global.PREF_CUSTOM_INFO_BG_KEY);

		layout = new RelativeLayout(this);
		// Black shows wherever the video view, whose height wraps its content, leaves the screen
		// uncovered.
		layout.setBackgroundColor(Color.BLACK);
		layout.setLayoutParams(params);
 		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoView.setLayoutParams(params1);
		layout.addView(videoView, params1);
		
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the tree is added to the root layout only after every child
		// has been configured.
		View myview = li.inflate(R.layout.custom_ios7_new_style, null);

		mReceiverLayout = (RelativeLayout) myview
				.findViewById(R.id.receiverLayout);
		mReceiveBgLayout = (RelativeLayout) myview
				.findViewById(R.id.AndroidReceiverBgLayout);
		mLeftImageView = (ImageView) myview.findViewById(R.id.LeftImageView);
		mCallreceiveImage = (ImageView) myview.findViewById(R.id.AndroidCallReceiveImageView);
		mCallRejectImage = (ImageView) myview.findViewById(R.id.AndroidCallRejectImageView);
		mUSerPhotoImageView = (ImageView) myview.findViewById(R.id.AndroidCallReciverUserImage);
		mCallIndiTextView = (TextView) myview.findViewById(R.id.CallIndicator);
		mUserNameTextView = (TextView) myview.findViewById(R.id.AndroidCallReceiverNameTxt);
		mUserNumTextView = (TextView) myview.findViewById(R.id.AndroidCallReceiverNumTxt);
		mInfobgView = myview.findViewById(R.id.infoBg);
		String json2 = Pref.loadStringPref(CustomIos7NewStyleService.this,
				Global.CALL_THEME_KEY);
		// Only index 2 of this array is used, as the top margin of the button row. The stored
		// array therefore needs at least three integers, since getPositions yields an empty list
		// for unparsable JSON.
		final ArrayList<Integer> posList2 = getPositions(json2);

		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mReceiverLayout
				.getLayoutParams();
		lp2.setMargins(0, posList2.get(2), 0, 0);
		mReceiverLayout.setLayoutParams(lp2);

		if (isPhotoEnable) {
			String json = Pref.loadStringPref(CustomIos7NewStyleService.this,
					Global.USER_PHOTO_KEY);
			// Photo array layout: [left margin, top margin, width, height] in pixels.
			final ArrayList<Integer> posList = getPositions(json);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mUSerPhotoImageView
					.getLayoutParams();
			lp.setMargins(posList.get(0), posList.get(1), 0, 0);
			lp.width = posList.get(2);
			lp.height = posList.get(3);
			mUSerPhotoImageView.setLayoutParams(lp);
			
			
			mUSerPhotoImageView.setVisibility(View.VISIBLE);
			if(Global.CONTACT_NUM.equals("123456789")){
				mUSerPhotoImageView.setImageResource(R.drawable.user_icon);
			}else{
				// Real calls look up the photo by Global.contact_number, which is a separate field
				// from the CONTACT_NUM preview check.
				mUSerPhotoImageView.setImageBitmap(getContactPhoto(Global.contact_number));
			}
			
			// The photo slides in from one screen width to the left over 1000 ms.
			photoTranslateAnim(mUSerPhotoImageView);

		} else {
			mUSerPhotoImageView.setVisibility(View.GONE);
		}

		if (isNameEnable) {

			mUserNameTextView.setVisibility(View.VISIBLE);
			
			if(Global.CONTACT_NUM.equals("123456789")){
				mUserNameTextView.setText(Global.CONTACT_NAME);
			}else{
				
				// getContactName returns an empty string when no contact matches, and that case is
				// shown as "Unknown".
				String name = getContactName(Global.contact_number);
				
				if(name.length()<=0){
					mUserNameTextView.setText("Unknown");
				}else{
					mUserNameTextView.setText(name);
				}
			}

			String json = Pref.loadStringPref(CustomIos7NewStyleService.this,
					Global.USER_NAME_KEY);
			// Text arrays hold index 0 as the horizontal offset, 1 as the top margin, 3 as the
			// colour, 4 as the text size, 5 as an index into Global.FONTS and 6 as the alignment
			// code; index 2 is not read.
			final ArrayList<Integer> posList = getPositions(json);

			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/"
					+ Global.FONTS[posList.get(5)]);
			mUserNameTextView.setTextColor(posList.get(3));
			mUserNameTextView.setTextSize(posList.get(4));
			mUserNameTextView.setTypeface(typeface);
			// measure(0, 0) uses the UNSPECIFIED mode, so the measured width is the text's natural
			// width, which the delayed centering needs.
			mUserNameTextView.measure(0, 0);

			// Position the text once its measured width is known
			Runnable r = new Runnable() {
				@Override
				public void run() {

					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mUserNameTextView
							.getLayoutParams();
					
					
					int marginLeft = 0, marginRight=0;
					// Centering example: with windowwidth 1080 and a measured width of 300,
					// marginLeft is 540 − 150 = 390. For right alignment, offset 0 becomes the
					// right margin against the parent's right edge. Any other alignment code
					// leaves both margins at 0.
					if (posList.get(6) == Global.TEXT_ALIGNMENT_CENTER) {
						marginLeft = (windowwidth / 2)
								- (mUserNameTextView.getMeasuredWidth() / 2);
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_LEFT) {
						marginLeft = posList.get(0);
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_RIGHT) {
						marginLeft = 0;
						marginRight=posList.get(0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}

					Log.e("MARGINS", "== "+posList.get(1)+"  "+marginRight+"  "+marginLeft+"  "+posList.get(4) );
					lp.setMargins(marginLeft, posList.get(1), marginRight, 0);
					mUserNameTextView.setLayoutParams(lp);

					// The slide starts only after the final margins are set, so it ends on the
					// positioned place.
					NameTranslateAnim(mUserNameTextView);

				}
			};
			Handler h = new Handler();
			// Created on the main thread during onCreate, so this handler runs the layout change
			// on the UI thread 200 ms later.
			h.postDelayed(r, 200);

		} else {
			mUserNameTextView.setVisibility(View.GONE);
		}

		if (isNumEnable) {
			String json = Pref.loadStringPref(CustomIos7NewStyleService.this,
					Global.USER_NUM_KEY);
			final ArrayList<Integer> posList = getPositions(json);
			mUserNumTextView.setTextColor(posList.get(3));
			mUserNumTextView.setTextSize(posList.get(4));

			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/"
					+ Global.FONTS[posList.get(5)]);
			mUserNumTextView.setTypeface(typeface);
			mUserNumTextView.measure(0, 0);
			mUserNumTextView.setVisibility(View.VISIBLE);
			
			if(Global.CONTACT_NUM.equals("123456789")){
				// A preview shows the marker number itself, while a real call shows
				// Global.contact_number.
				mUserNumTextView.setText(Global.CONTACT_NUM);
			}else{
				mUserNumTextView.setText(Global.contact_number);
			}

			Runnable r = new Runnable() {
				@Override
				public void run() {

					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mUserNumTextView
							.getLayoutParams();
					
					int marginLeft = 0, marginRight=0;
					if (posList.get(6) == Global.TEXT_ALIGNMENT_CENTER) {
						marginLeft = (windowwidth / 2)
								- (mUserNumTextView.getMeasuredWidth() / 2);
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_LEFT) {
						marginLeft = posList.get(0);
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_RIGHT) {
						marginLeft = 0;
						marginRight=posList.get(0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}

					lp.setMargins(marginLeft, posList.get(1), marginRight, 0);
					mUserNumTextView.setLayoutParams(lp);

					// The number slides in over 700 ms, landing after the 500 ms name animation.
					NumTranslateAnim(mUserNumTextView);

				}
			};
			Handler h = new Handler();
			h.postDelayed(r, 200);

		} else {
			mUserNumTextView.setVisibility(View.GONE);
		}

		if (isIndicatorEnable) {
			mCallIndiTextView.setVisibility(View.VISIBLE);

			String json = Pref.loadStringPref(CustomIos7NewStyleService.this,
					Global.CALL_INDI_KEY);
			final ArrayList<Integer> posList = getPositions(json);
			mCallIndiTextView.setTextColor(posList.get(3));
			mCallIndiTextView.setTextSize(posList.get(4));

			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/"
					+ Global.FONTS[posList.get(5)]);
			mCallIndiTextView.setTypeface(typeface);
			mCallIndiTextView.measure(0, 0);

			// The indicator is positioned with the same alignment rules as the name and number but
			// is not animated.
			Runnable r = new Runnable() {
				@Override
				public void run() {

					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCallIndiTextView
							.getLayoutParams();
					
					int marginLeft = 0, marginRight=0;
					if (posList.get(6) == Global.TEXT_ALIGNMENT_CENTER) {
						marginLeft = (windowwidth / 2)
								- (mCallIndiTextView.getMeasuredWidth() / 2);
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_LEFT) {
						marginLeft = posList.get(0);
					} else if (posList.get(6) == Global.TEXT_ALIGNMENT_RIGHT) {
						marginLeft = 0;
						marginRight=posList.get(0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}

					lp.setMargins(marginLeft, posList.get(1), marginRight, 0);
					mCallIndiTextView.setLayoutParams(lp);

				}
			};
			Handler h = new Handler();
			h.postDelayed(r, 200);

		} else {
			mCallIndiTextView.setVisibility(View.GONE);
		}

		if (isInfoBgEnable) {
			String json = Pref.loadStringPref(CustomIos7NewStyleService.this,
					Global.INFO_BG_KEY);
			// Info box array: [left, top, width, height, colour, alpha 0–255]. For example, an
			// alpha of 128 gives 128 / 255 ≈ 0.50 opacity.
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

		// Both buttons share one onTouch handler, which tells them apart by view id.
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

		// The strip's params object is kept so that onTouch can move it by changing margins and
		// calling setLayoutParams.
		mBgLayoutParams = (RelativeLayout.LayoutParams) mReceiveBgLayout
				.getLayoutParams();

		layout.addView(myview);

		// Adding the root to the window manager is what makes the overlay visible; onDestroy
		// removes it by the same reference.
		windowManager.addView(layout, params);

		scale = AnimationUtils.loadAnimation(this, R.anim.fade_out);

	}

	/**
	 * Parses a JSON array of integers. On any error, including null or non-integer input, it
	 * returns the values read so far, which may be an empty list.
	 */
	private ArrayList<Integer> getPositions(String json) {
		ArrayList<Integer> posList = new ArrayList<Integer>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				posList.add(array.getInt(i));
			}
		} catch (Exception e) {
		}
		
		return posList;
	}
	
	/**
	 * Loops the video at vidPath; a failure to parse the path or start playback leaves the blur_bg
	 * resource as the background.
	 */
	private void playVideo(String vidPath){
		try {
			Uri video = Uri.parse(vidPath);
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
	}

	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		int eid = event.getAction();
		switch (eid) {

		case MotionEvent.ACTION_MOVE:

			// Raw X is in screen coordinates, so the drag keeps working when the finger leaves the
			// button.
			int mSwipePositon = (int) event.getRawX();
			if (v.getId() == R.id.AndroidCallReceiveImageView) {

				// Half the button's height and the left image's width are subtracted so the value
				// tracks the strip's left margin. Example: with windowwidth 1080, button width and
				// height 150 and left width 40, the threshold is 1080 − 150 − 20 − 80 = 830. A raw
				// X of 950 gives 950 − 75 − 40 = 835, which exceeds 830 and answers the call.
				int mod_iamge_width = v.getHeight() / 2;
				mSwipePositon = mSwipePositon - mod_iamge_width
						- mLeftImageView.getWidth();

				// Swiped far enough to the right: answer the call
				if (mSwipePositon >

				windowwidth - mCallreceiveImage.getWidth() - 20
						- mLeftImageView.getWidth() * 2

				) {

					mSwipePositon = windowwidth
							- mCallreceiveImage.getWidth()
							- mLeftImageView.getWidth() * 2 - 20;

					// From Lollipop on, answering is handed to AcceptCallActivity. Earlier
					// versions use the headset-hook broadcasts, and any failure there is only
					// printed.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

						Intent  answerCalintent = new Intent(this,AcceptCallActivity.class);
						answerCalintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(answerCalintent);

					} else {
						try {
							answerPhoneHeadsethook(CustomIos7NewStyleService.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Later move events of this drag must not repeat the call action.
					v.setOnTouchListener(null);
					// Stopping the service runs onDestroy, which removes the overlay.
					CustomIos7NewStyleService.this.stopService(new Intent(
							CustomIos7NewStyleService.this,
							CustomIos7NewStyleService.class));
				}

				// The strip's left margin follows the finger, 20 px behind it.
				mBgLayoutParams.setMargins(mSwipePositon - 20, 0, 0, 0);
				mReceiveBgLayout.setLayoutParams(mBgLayoutParams);
			}

			else {
				// This mirrors the answer case, measuring the drag from the right edge. Example:
				// with windowwidth 1080, height 150 and left width 40, a raw X of 100 gives 100 −
				// 75 = 25, then 1080 − 25 − 150 − 40 − 20 = 845. The threshold is 1080 − 150 − 80
				// − 30 = 820, so the call ends.
				mSwipePositon = mSwipePositon - v.getHeight() / 2;
				mSwipePositon = windowwidth - mSwipePositon - v.getHeight()
						- mLeftImageView.getWidth() - 20;

				// Swiped far enough to the left: reject the call
				if (mSwipePositon > windowwidth - v.getHeight()
						- mLeftImageView.getWidth() * 2 - 30) {
					mSwipePositon = windowwidth - mCallRejectImage.getWidth()
							- mLeftImageView.getWidth() * 2 - 30;

					try {
						// Any exception or linkage failure from the reflective call is printed,
						// and the service still stops.
						endPhoneAidl(CustomIos7NewStyleService.this);
					} catch (Exception | LinkageError e) {
						e.printStackTrace();
					}

					// Later move events of this drag must not repeat the call action.
					v.setOnTouchListener(null);
					CustomIos7NewStyleService.this.stopService(new Intent(
							CustomIos7NewStyleService.this,
							CustomIos7NewStyleService.class));
				}
				// A growing right margin pulls the strip to the left as the finger moves left.
				mBgLayoutParams.setMargins(0, 0, mSwipePositon, 0);

				mReceiveBgLayout.setLayoutParams(mBgLayoutParams);
			}
			break;

		case MotionEvent.ACTION_DOWN:

			// On touch-down the opposite button fades out, and the hideHandler runnable sets it to
			// GONE after 500 ms.
			if (v.getId() == R.id.AndroidCallReceiveImageView) {

				mCallRejectImage.startAnimation(scale);
			}

			else {

				mCallreceiveImage.startAnimation(scale);
			}

			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (v.getId() == R.id.AndroidCallReceiveImageView) {
						mCallRejectImage.setVisibility(View.GONE);
					} else {
						mCallreceiveImage.setVisibility(View.GONE);
					}
				}
			};
			hideHandler.postDelayed(r, 500);

			break;

		case MotionEvent.ACTION_UP:

			// Releasing resets the slide and brings both buttons back. The reject button is pinned
			// to the right edge again. A release within half a second also cancels the pending
			// hiding.
			hideHandler.removeCallbacksAndMessages(null);
			// The strip's margins are zeroed in the shared params object.
			mBgLayoutParams.setMargins(0, 0, 0, 0);

			mCallreceiveImage.clearAnimation();
			mCallRejectImage.clearAnimation();

			mCallRejectLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
			mCallRejectImage.setLayoutParams(mCallRejectLp);
			mCallreceiveImage.setLayoutParams(mCallReceiveLp);
			mCallreceiveImage.setVisibility(View.VISIBLE);
			mCallRejectImage.setVisibility(View.VISIBLE);

			break;

		default:
			break;

		}
		return true;
	}

	/**
	 * Slides the view horizontally from fromX to toX over 500 ms and holds the end position.
	 */
	private void TranslateAnim(ImageView mIv_AnimImageView, int fromX,
			int toX) {
		mAnim_PathAnimation = new TranslateAnimation(fromX, toX, 0, 0);
		mAnim_PathAnimation.setDuration(500);

		mAnim_PathAnimation.setFillAfter(true);
		mIv_AnimImageView.startAnimation(mAnim_PathAnimation);
	}
	
	/**
	 * Slides the text in from one screen width to the right over 500 ms and holds it in place.
	 */
	private void NameTranslateAnim(TextView textView) {
		TranslateAnimation mAnim_PathAnimation = new TranslateAnimation(
				windowwidth, 0, 0, 0);
		mAnim_PathAnimation.setDuration(500);
		mAnim_PathAnimation.setFillAfter(true);
		textView.startAnimation(mAnim_PathAnimation);
	}

	private void NumTranslateAnim(TextView textView) {
		TranslateAnimation mAnim_PathAnimation = new TranslateAnimation(
				windowwidth, 0, 0, 0);
		
		mAnim_PathAnimation.setDuration(700);
		mAnim_PathAnimation.setFillAfter(true);
		textView.startAnimation(mAnim_PathAnimation);
	}
	
	/**
	 * Slides the photo in from one screen width to the left, taking twice as long as the name.
	 */
	private void photoTranslateAnim(ImageView imageView){
		TranslateAnimation mAnim_PathAnimation = new TranslateAnimation(
				-windowwidth, 0, 0, 0);
		
		mAnim_PathAnimation.setDuration(1000);
		mAnim_PathAnimation.setFillAfter(true);
		imageView.startAnimation(mAnim_PathAnimation);
	}

	/**
	 * Tries to answer by sending a headset-hook button release as an ordered broadcast, limited to
	 * receivers holding CALL_PRIVILEGED, and then a headset-plug broadcast with state 1. Failures
	 * are only logged, and nothing reports whether the call was answered.
	 */
	public void answerPhoneHeadsethook(Context context) {
		// Simulate a headset hook button release
		Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
		buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
				KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

		try {
			context.sendOrderedBroadcast(buttonUp,
					"android.permission.CALL_PRIVILEGED");
			Log.d("fgsdgsd", "ACTION_MEDIA_BUTTON broadcasted...");
		} catch (Exception e) {
			Log.d("fgsdgsd", "Catch block of ACTION_MEDIA_BUTTON broadcast !");
		}

		// Simulate a headset being plugged in
		Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
		// FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime, so
		// receivers declared in manifests do not get this broadcast.
		headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		headSetUnPluggedintent.putExtra("state", 1);// 0 = unplugged 1 = Headset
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

	// Ends the call through the hidden ITelephony interface, reached by reflection
	private void endPhoneAidl(Context context) throws Exception {
		// getITelephony is a non-public method of the runtime TelephonyManager class, so
		// setAccessible is needed. Any lookup or invoke failure is thrown to onTouch.
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		Class<?> c = Class.forName(tm.getClass().getName());
		Method m = c.getDeclaredMethod("getITelephony");
		m.setAccessible(true);
		ITelephony telephonyService = (ITelephony) m.invoke(tm);
		telephonyService.endCall();
	}

	/**
	 * Looks up the number through PhoneLookup, takes the _ID of the first match and opens that
	 * contact's photo stream. When nothing matches or there is no photo, it returns the system
	 * ic_menu_report_image bitmap.
	 */
	public Bitmap getContactPhoto(String number) {
		Uri phoneUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));

		ContentResolver cr = getContentResolver();
		Cursor contact = cr.query(phoneUri,
				new String[] { ContactsContract.CommonDataKinds.Phone._ID },
				null, null, null);
		if (contact.moveToFirst()) {
			long userId = contact
					.getLong(contact
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
			// The cursor is closed as soon as the ID is read, on both the match and no-match
			// paths.
			contact.close();
			Bitmap photo;
			Uri photoUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, userId);

			if (photoUri != null) {
				InputStream input = ContactsContract.Contacts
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

			return photo;
		} else {
			contact.close();
			Bitmap photo = BitmapFactory.decodeResource(getResources(),
					android.R.drawable.ic_menu_report_image);

			return photo;
		}

	}

	// Uses ContactsContract when available, otherwise the legacy Contacts API
	public String getContactName(String phoneNo) {
		@SuppressWarnings("deprecation")
		Uri mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
		String[] projection = new String[] {
				android.provider.Contacts.People.NAME };
		try {
			Class<?> c = Class
					.forName("android.provider.ContactsContract$PhoneLookup");
			// CONTENT_FILTER_URI is a static field, so the argument to get is ignored. On success
			// the projection switches to display_name to match the newer URI.
			mBaseUri = (Uri) c.getField("CONTENT_FILTER_URI").get(mBaseUri);
			projection = new String[] { "display_name" };
		} catch (Exception e) {
		}

		Uri uri = Uri.withAppendedPath(mBaseUri, Uri.encode(phoneNo));
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);

		// Stays empty when no row matches; otherwise it holds the first column of the first row.
		String contactName = "";
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(0);
		}

		cursor.close();

		return contactName;
	}

	/**
	 * Detaches the overlay if onCreate built it. For a real call in video mode, it also sets the
	 * music and ring stream volumes back to the values held in Global.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (layout != null) {
			windowManager.removeView(layout);
		}
		
		if(Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE){
			if(!Global.CONTACT_NUM.equals("123456789")){
				AudioManager audiomanager = (AudioManager) getSystemService(AUDIO_SERVICE);
				audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, Global.MEDIA_VOLUME, 0);
				audiomanager.setStreamVolume(AudioManager.STREAM_RING, Global.RINGER_VOLUME, 0);
			}

		}


	}
}
