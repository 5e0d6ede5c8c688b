/*
 * Shows a themed incoming-call screen as a full-screen overlay window that can appear over the
 * lock screen. It stacks a background (looping video, scaled photo or the blur_bg drawable) under
 * an inflated layout holding an optional caller photo, name, number, call indicator and info
 * panel, placed from integer JSON arrays kept in preferences. onCreate builds and attaches the
 * whole view tree once, and onDestroy detaches it, so the overlay lives as long as the service.
 * Dragging the answer image to its right limit starts AcceptCallActivity or sends headset
 * broadcasts, then stops the service. Tapping the reject image calls ITelephony.endCall through
 * reflection, then stops the service.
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
import android.view.MotionEvent;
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
import com.lansanix.callerd.services.Slide;
import com.lansanix.callerd.setting.Pref;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;

public class CustomIphoneSlideStyleServide extends Service implements View.OnTouchListener {
	
	/**
	 * Adds the overlay in onCreate and is needed again in onDestroy to remove it.
	 */
	private WindowManager windowManager;
	Display display;
	RelativeLayout layout;
	VideoView videoView;
	/**
	 * Display size read once in onCreate and never updated. It sizes the photo background, centres
	 * the text views, sets the drag limit of the answer image and gives the start offsets of the
	 * entry animations.
	 */
	int windowwidth, windowheight;
	private ImageView mCallreceiveImage, mCallRejectImage, mUSerPhotoImageView;
	private TextView mUserNameTextView, mUserNumTextView, mCallIndiTextView;
	/**
	 * Its top margin comes from index 2 of the theme JSON array.
	 */
	private RelativeLayout mReceiverLayout;;
	/**
	 * The answer image's layout params, changed in place on every move event. The cast requires
	 * that image's parent in the inflated layout to be a LinearLayout.
	 */
	private LinearLayout.LayoutParams mCallReceiveLp;
	/**
	 * Assigned only inside TranslateAnim.
	 */
	private TranslateAnimation mAnim_PathAnimation;
	View mInfobgView;

	/**
	 * Hint view that is hidden while the answer image is being dragged and shown again on release.
	 */
	Slide slide1;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		windowwidth = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		windowheight = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay().getHeight();

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		// The overlay fills the screen in a system window type. FLAG_SHOW_WHEN_LOCKED and
		// FLAG_DISMISS_KEYGUARD let it appear over the lock screen, and TRANSLUCENT gives the
		// window a pixel format with alpha.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSLUCENT);

		// Anchoring at the top-left corner with zero offsets puts the window origin at the screen
		// corner, which the centring math (windowwidth / 2) relies on.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;

		// This view either plays a video or only carries a background drawable. Every branch below
		// that throws falls back to blur_bg.
		videoView = new VideoView(CustomIphoneSlideStyleServide.this);
		int defaultBg = Pref.loadIntPref(CustomIphoneSlideStyleServide.this,
				Global.PREF_CUSTOM_BG_KEY);
		// The literal "123456789" selects the preference-driven background, where
		// PREF_CUSTOM_BG_KEY picks video, photo or blur_bg. Otherwise Global.VIDEO_OR_PHOTO
		// decides, and only a value that is neither VIDEO_ENABLE nor PHOTO_ENABLE falls back to
		// the same preference logic.
		if (Global.CONTACT_NUM.equals("123456789")) {
			try {
				String path = Pref.loadStringPref(
						CustomIphoneSlideStyleServide.this,
						Global.PREF_CUSTOM_BG_PATH_KEY);
				if (defaultBg == Global.PREF_CUSTOM_BG_VIDEO) {
					playVideo(path);
				} else if (defaultBg == Global.PREF_CUSTOM_BG_PHOTO) {
					// Any exception from loading the path, decoding the file or
					// Global.scaleCropToFit lands in the catch below, which shows blur_bg.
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
			if (Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE) {
				try {
					Uri video = Uri.parse(Global.VIDEO_PATH);
					videoView.setVideoURI(video);
					videoView.start();

					// Restarting on completion makes the video loop for as long as the overlay is
					// shown.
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
			} else if (Global.VIDEO_OR_PHOTO == Global.PHOTO_ENABLE) {
				try {
					Bitmap bitmap = BitmapFactory
							.decodeFile(Global.VIDEO_PATH);
					Bitmap newBitmap = Global.scaleCropToFit(bitmap,
							windowwidth, windowheight);
					Drawable d = new BitmapDrawable(getResources(), newBitmap);
					videoView.setBackgroundDrawable(d);
				} catch (Exception e) {
					videoView.setBackgroundResource(R.drawable.blur_bg);
				}
			} else {

				try {
					String path = Pref.loadStringPref(
							CustomIphoneSlideStyleServide.this,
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
		
		// Each flag gates one element. Disabled elements are set to GONE, so no position array is
		// read for them.
		boolean isPhotoEnable = Pref.loadCustomThemeBooleanPref(
				CustomIphoneSlideStyleServide.this, Global.PREF_CUSTOM_PHOTO_ENABLE_KEY);
		boolean isNameEnable = Pref.loadCustomThemeBooleanPref(
				CustomIphoneSlideStyleServide.this, Global.PREF_CUSTOM_NAME_ENABLE_KEY);
		boolean isNumEnable = Pref.loadCustomThemeBooleanPref(
				CustomIphoneSlideStyleServide.this, Global.PREF_CUSTOM_NUMBER_ENABLE_KEY);
		boolean isIndicatorEnable = Pref.loadCustomThemeBooleanPref(CustomIphoneSlideStyleServide.this,
				Global.PREF_CUSTOM_CALL_INDICATOR_KEY);
		boolean isInfoBgEnable = Pref.loadCustomThemeBooleanPref(CustomIphoneSlideStyleServide.this,
				Global.PREF_CUSTOM_INFO_BG_KEY);

		// The black root sits behind the video view and shows wherever the video or its background
		// does not cover.
		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		layout.setLayoutParams(params);

		// The video spans the full width between both parent edges, and its height follows its
		// content.
		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoView.setLayoutParams(videoParams);

		layout.addView(videoView, videoParams);
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent keeps each child's layout-params type from its parent
		// inside the XML. The casts to RelativeLayout.LayoutParams and LinearLayout.LayoutParams
		// below depend on that.
		View myview = li.inflate(R.layout.custom_iphone_slide_style, null);

		mCallreceiveImage = (ImageView) myview
				.findViewById(R.id.AndroidCallReceiveImageView);
		mCallRejectImage = (ImageView) myview
				.findViewById(R.id.AndroidCallRejectImageView);

		mUserNameTextView = (TextView) myview
				.findViewById(R.id.AndroidCallReceiverNameTxt);
		mUserNumTextView = (TextView) myview
				.findViewById(R.id.AndroidCallReceiverNumTxt);
		mUSerPhotoImageView = (ImageView) myview
				.findViewById(R.id.AndroidCallReciverUserImage);
		mCallIndiTextView = (TextView) myview
				.findViewById(R.id.CallIndicator);
		
		mReceiverLayout = (RelativeLayout) myview.findViewById(R.id.ReceiverLayout);
		
		mInfobgView = myview.findViewById(R.id.infoBg);

		

		// Index 2 of the theme array is the receiver layout's top margin.
		String themeJson = Pref.loadStringPref(CustomIphoneSlideStyleServide.this, Global.CALL_THEME_KEY);
		ArrayList<Integer> themePosList = getPositions(themeJson);
		RelativeLayout.LayoutParams receiverLp = (RelativeLayout.LayoutParams) mReceiverLayout.getLayoutParams();
		// getPositions can return a short or empty list, so each stored array must hold every
		// index read from it, here at least three.
		receiverLp.setMargins(0, themePosList.get(2), 0, 0);
		mReceiverLayout.setLayoutParams(receiverLp);
		if (isPhotoEnable) {
			
			// Photo array: indices 0 and 1 are the left and top margins, and 2 and 3 are the width
			// and height in pixels.
			String json = Pref.loadStringPref(
					CustomIphoneSlideStyleServide.this, Global.USER_PHOTO_KEY);
			ArrayList<Integer> posList = getPositions(json);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mUSerPhotoImageView
					.getLayoutParams();
			lp.setMargins(posList.get(0), posList.get(1), 0, 0);
			lp.width = posList.get(2);
			lp.height = posList.get(3);
			mUSerPhotoImageView.setLayoutParams(lp);
			mUSerPhotoImageView.setVisibility(View.VISIBLE);
			// The literal number shows the bundled user_icon. Otherwise the photo is looked up by
			// Global.contact_number, a different field from CONTACT_NUM.
			if (Global.CONTACT_NUM.equals("123456789")) {
				mUSerPhotoImageView.setImageResource(R.drawable.user_icon);
			} else {
				mUSerPhotoImageView.setImageBitmap(getContactPhoto(Global.contact_number));
				
			}

			// The photo slides in from one screen width to the left over 1000 ms.
			photoTranslateAnim(mUSerPhotoImageView);

		} else {
			mUSerPhotoImageView.setVisibility(View.GONE);
		}

		if (isNameEnable) {
			mUserNameTextView.setVisibility(View.VISIBLE);
			if (Global.CONTACT_NUM.equals("123456789")) {
				mUserNameTextView.setText(Global.CONTACT_NAME);
			} 
			else {
				String name = getContactName(Global.contact_number);
				// getContactName returns "" when no contact matches, which shows "Unknown" here.
				if (name.length() <= 0) {
					mUserNameTextView.setText("Unknown");
				} else {
					mUserNameTextView.setText(name);
				}
			}

			// Text arrays: 0 is the horizontal offset, 1 the top margin, 3 the colour, 4 the size,
			// 5 an index into Global.FONTS and 6 the alignment. Index 2 is not read for text.
			String json = Pref.loadStringPref(
					CustomIphoneSlideStyleServide.this, Global.USER_NAME_KEY);
			final ArrayList<Integer> posList = getPositions(json);
			Typeface typeface = Typeface.createFromAsset(
					CustomIphoneSlideStyleServide.this.getAssets(), "fonts/"
							+ Global.FONTS[posList.get(5)]);
			mUserNameTextView.setTextColor(posList.get(3));
			// The int is widened to float, and TextView.setTextSize(float) treats it as scaled
			// pixels.
			mUserNameTextView.setTextSize(posList.get(4));
			mUserNameTextView.setTypeface(typeface);
			// Zero equals MeasureSpec.UNSPECIFIED, so the view measures its natural text width,
			// which the runnable reads for centring.
			mUserNameTextView.measure(
					0, 0);
			// With CENTER, left = windowwidth/2 - measured/2, so a 1080-px screen and a 300-px
			// text give 390. LEFT uses index 0 as the left margin. RIGHT uses index 0 as the right
			// margin and aligns to the parent's right edge. Any other value leaves both margins 0,
			// and every case takes its top margin from index 1.
			Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mUserNameTextView
							.getLayoutParams();
					int left = 0, right = 0;
					if (posList.get(6) == Global.TEXT_ALIGNMENT_CENTER) {
						left = (windowwidth / 2) - (mUserNameTextView.getMeasuredWidth() / 2);
					} 
					else if (posList.get(6) == Global.TEXT_ALIGNMENT_LEFT) {
						left = posList.get(0);
					} 
					else if (posList.get(6) == Global.TEXT_ALIGNMENT_RIGHT) {
						left = 0;
						right = posList.get(0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
					lp.setMargins(left, posList.get(1), right, 0);

					mUserNameTextView.setLayoutParams(lp);
					// Animation starts only after the final margins are set. The name slides in
					// from one screen width to the right over 500 ms.
					NameTranslateAnim(mUserNameTextView);
					
				}
			};
			// The Handler is created on the thread running onCreate, so the runnable runs there
			// 200 ms later, after onCreate has added the overlay window.
			Handler handler = new Handler();
			handler.postDelayed(runnable, 200);
			

		} else {
			mUserNameTextView.setVisibility(View.GONE);
		}

		if (isNumEnable) {
			
			String json = Pref.loadStringPref(
					CustomIphoneSlideStyleServide.this, Global.USER_NUM_KEY);
			final ArrayList<Integer> posList = getPositions(json);
			mUserNumTextView.setTextColor(posList.get(3));
			mUserNumTextView.setTextSize(posList.get(4));
			Typeface typeface = Typeface.createFromAsset(
					CustomIphoneSlideStyleServide.this.getAssets(), "fonts/"
							+ Global.FONTS[posList.get(5)]);
			mUserNumTextView.setTypeface(typeface);
			// Measured before the number text is set below, so getMeasuredWidth returns whatever
			// later layout passes store by the time the runnable reads it.
			mUserNumTextView.measure(
					0, 0);
			mUserNumTextView.setVisibility(View.VISIBLE);
			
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
					int left = 0, right = 0;
					if (posList.get(6) == Global.TEXT_ALIGNMENT_CENTER) {
						left = (windowwidth / 2) - (mUserNumTextView.getMeasuredWidth() / 2);
					} 
					else if (posList.get(6) == Global.TEXT_ALIGNMENT_LEFT) {
						left = posList.get(0);
					} 
					else if (posList.get(6) == Global.TEXT_ALIGNMENT_RIGHT) {
						left = 0;
						right = posList.get(0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
					lp.setMargins(left, posList.get(1), right, 0);

					mUserNumTextView.setLayoutParams(lp);
					// Same right-hand entry as the name but over 700 ms, so the number arrives
					// after it.
					NumTranslateAnim(mUserNumTextView);
					
				}
			};
			Handler handler = new Handler();
			handler.postDelayed(runnable, 200);

		} else {
			mUserNumTextView.setVisibility(View.GONE);
		}
		
		
		if (isIndicatorEnable) {
			mCallIndiTextView.setVisibility(View.VISIBLE);
			String json = Pref.loadStringPref(
					CustomIphoneSlideStyleServide.this, Global.CALL_INDI_KEY);
			// The indicator is positioned like the other text views but is not animated, and its
			// text stays as the inflated layout defines it.
			final ArrayList<Integer> posList = getPositions(json);
			mCallIndiTextView.setTextColor(posList.get(3));
			mCallIndiTextView.setTextSize(posList.get(4));
			Typeface typeface = Typeface.createFromAsset(
					CustomIphoneSlideStyleServide.this.getAssets(), "fonts/"
					+ Global.FONTS[posList.get(5)]);
			mCallIndiTextView.setTypeface(typeface);
			// MeasureSpec.UNSPECIFIED is the same 0 passed to measure above, giving the natural
			// width.
			mCallIndiTextView.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);

			
			Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCallIndiTextView
							.getLayoutParams();
					int left = 0, right = 0;
					if (posList.get(6) == Global.TEXT_ALIGNMENT_CENTER) {
						left = (windowwidth / 2) - (mCallIndiTextView.getMeasuredWidth() / 2);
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
			Handler handler = new Handler();
			handler.postDelayed(runnable, 200);

		} else {
			mCallIndiTextView.setVisibility(View.GONE);
		}
		
		if (isInfoBgEnable) {
			String json = Pref.loadStringPref(
					CustomIphoneSlideStyleServide.this, Global.INFO_BG_KEY);
			// Info panel array: 0–3 are margins and size as for the photo, 4 is the background
			// colour and 5 an alpha from 0 to 255. For example, 128 gives 128/255 ≈ 0.50.
			ArrayList<Integer> posList = getPositions(json);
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

		// Only the answer image gets this touch listener, and onTouch reads and writes its params
		// on every move.
		mCallreceiveImage.setOnTouchListener(this);
		mCallReceiveLp = (LinearLayout.LayoutParams) mCallreceiveImage
				.getLayoutParams();

		
		slide1 = (Slide) myview.findViewById(R.id.slide);
		slide1.setText("Slide to answer");

		// Failures of endPhoneAidl, including LinkageError from the hidden ITelephony interface,
		// are caught here so stopService still runs and the overlay is removed.
		mCallRejectImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					endPhoneAidl(CustomIphoneSlideStyleServide.this);
				} catch (Exception | LinkageError e) {
					e.printStackTrace();
				}
				stopService(new Intent(CustomIphoneSlideStyleServide.this,
						CustomIphoneSlideStyleServide.class));
			}
		});

		// myview is added after videoView, so it draws above the background. The window is
		// attached only after every child is configured.
		layout.addView(myview);
		windowManager.addView(layout, params);
	}

	/**
	 * Looks up the contact _ID by number through PhoneLookup, then opens that contact's photo
	 * stream. When no contact matches or no photo stream exists, it returns the system
	 * ic_menu_report_image bitmap.
	 */
	public Bitmap getContactPhoto(String phoneNumber) {
		// Uri.encode keeps characters such as '+' and '#' from breaking the lookup path.
		Uri phoneUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		ContentResolver cr = getContentResolver();
		Cursor contact = cr.query(phoneUri,
				new String[] { ContactsContract.Contacts._ID }, null, null,
				null);
		if (!contact.moveToFirst()) {
			contact.close();
			Bitmap photo = BitmapFactory.decodeResource(getResources(),
					android.R.drawable.ic_menu_report_image);
			return photo;
		}
		long userId = contact.getLong(contact
				.getColumnIndex(ContactsContract.Contacts._ID));
		contact.close();
		Uri photoUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, userId);
		Bitmap photo = null;
		if (photoUri != null) {
			InputStream input = ContactsContract.Contacts
					.openContactPhotoInputStream(cr, photoUri);
			if (input != null) {
				// Decoding and closing the stream are handed to Global.decodeAndClose.
				return Global.decodeAndClose(input);
			} else {
				photo = BitmapFactory.decodeResource(getResources(),
						android.R.drawable.ic_menu_report_image);
				return photo;
			}
		}
		photo = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.ic_menu_report_image);

		return photo;
	}

	/**
	 * Reads a JSON array of ints. On any exception it returns the entries collected so far, so
	 * "[10,20,\"x\"]" yields [10, 20], and unparsable input yields an empty list.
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
	 * Plays the given path in the shared videoView and loops it on completion, falling back to
	 * blur_bg if setting up playback throws.
	 */
	private void playVideo(String videoPath) {

		
		try {
			Uri video = Uri.parse(videoPath);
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
	 * Returns true for every event, which keeps the answer image receiving the move and up events
	 * of a drag it received the down event for.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int eid = event.getAction();
		switch (eid) {
		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getRawX();

			// Raw X is in screen coordinates, so subtracting half the image width keeps the image
			// centred under the finger.
			mCallReceiveLp.leftMargin = x - (mCallreceiveImage.getWidth() / 2);
			
			if (mCallReceiveLp.leftMargin <= 0) {
				mCallReceiveLp.leftMargin = 0;
			}

			// The right limit keeps the image clear of the reject image plus 20 px. With
			// windowwidth 1080 and both images 200 px wide, reaching left + 200 ≥ 860 clamps
			// leftMargin to 660 and triggers the answer.
			if (mCallReceiveLp.leftMargin + mCallreceiveImage.getWidth() >= windowwidth
					- (mCallRejectImage.getWidth() + 20)) {
				mCallReceiveLp.leftMargin = windowwidth
						- (mCallRejectImage.getWidth() + 20)
						- mCallreceiveImage.getWidth();

				// On Lollipop and later, AcceptCallActivity is started. NEW_TASK is required to
				// start an activity from a service context, and CLEAR_TASK plus
				// EXCLUDE_FROM_RECENTS keep it out of the task history. Older versions use the
				// headset broadcasts instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Intent answerCalintent = new Intent(
							CustomIphoneSlideStyleServide.this,
							AcceptCallActivity.class);
					answerCalintent
					.addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TASK
							|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
							|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(answerCalintent);
				}
				else{
					try {
						answerPhoneHeadsethook(CustomIphoneSlideStyleServide.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Stopping the service runs onDestroy, which removes the overlay from the window
				// manager once the answer has been triggered.
				// Later move events of this drag must not repeat the call action.
				v.setOnTouchListener(null);
				stopService(new Intent(CustomIphoneSlideStyleServide.this,
						CustomIphoneSlideStyleServide.class));

			}
			// Applies the clamped margin on every move, including the one that triggered the
			// answer.
			mCallreceiveImage.setLayoutParams(mCallReceiveLp);

			break;
			
		// Hides the hint while the finger is down.
		case MotionEvent.ACTION_DOWN:
			slide1.setVisibility(View.GONE);
			break;
		// Releasing before the limit snaps the image back to the left edge, restores the hint and
		// clears any animation on both images.
		case MotionEvent.ACTION_UP:
			slide1.setVisibility(View.VISIBLE);
			mCallReceiveLp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			mCallReceiveLp.leftMargin = 0;
			mCallreceiveImage.clearAnimation();
			mCallRejectImage.clearAnimation();
			mCallreceiveImage.setLayoutParams(mCallReceiveLp);
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Slides the image horizontally from fromX to toX over 500 ms and keeps it at the end position
	 * through fillAfter.
	 */
	private void TranslateAnim(ImageView mIv_AnimImageView, int fromX, int toX) {
		mAnim_PathAnimation = new TranslateAnimation(fromX, toX, 0, 0);
		mAnim_PathAnimation.setDuration(500);
		mAnim_PathAnimation.setFillAfter(true);
		mIv_AnimImageView.startAnimation(mAnim_PathAnimation);
	}

	/**
	 * Starts one screen width to the right and ends at the laid-out position.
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
	 * Starts one screen width to the left, the opposite side from the text views.
	 */
	private void photoTranslateAnim(ImageView imageView) {
		TranslateAnimation PathAnimation = new TranslateAnimation(-windowwidth,
				0, 0, 0);
		PathAnimation.setDuration(1000);
		PathAnimation.setFillAfter(true);
		imageView.startAnimation(PathAnimation);
	}
	/**
	 * Defaults to the legacy Contacts.Phones filter URI and NAME column. When
	 * ContactsContract.PhoneLookup can be loaded through reflection, its CONTENT_FILTER_URI and
	 * "display_name" replace them. Returns "" when no row matches.
	 */
	public String getContactName(String phoneNumber) {
		Uri mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
		// Query used to search by a phone number.
		String[] mPhoneLookupProjection = new String[] { Contacts.Phones.NAME };
		// Prefer the ContactsContract lookup when it is available
		try {
			Class<?> mPhoneLookupClass = Class
					.forName("android.provider.ContactsContract$PhoneLookup");
			Field mBaseUriField = mPhoneLookupClass
					.getField("CONTENT_FILTER_URI");
			// CONTENT_FILTER_URI is static, so Field.get ignores the object passed in.
			mBaseUri = (Uri) mBaseUriField.get(mBaseUri);
			mPhoneLookupProjection = new String[] { "display_name" };
		} catch (Exception e) {
		}

		Uri uri = Uri.withAppendedPath(mBaseUri, Uri.encode(phoneNumber));
		Cursor cursor = getContentResolver().query(uri, mPhoneLookupProjection,
				null, null, null);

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

		// Removing the layout detaches the overlay window added at the end of onCreate.
		if (layout != null)
			windowManager.removeView(layout);
		// Only in video mode with a number other than the literal are the music and ring volumes
		// set back to Global.MEDIA_VOLUME and Global.RINGER_VOLUME. Flag 0 shows no volume UI.
		if (Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE
				&& !Global.CONTACT_NUM.equals("123456789")) {
			AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
					Global.MEDIA_VOLUME, 0);
			audiomanager.setStreamVolume(AudioManager.STREAM_RING,
					Global.RINGER_VOLUME, 0);
		}
	}
	
	/**
	 * Sends two ordered broadcasts, each in its own try, so a failure of the first still lets the
	 * second run.
	 */
	public void answerPhoneHeadsethook(Context context) {
		// Simulate a release of the headset button to pick up the call
		Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
		buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_HEADSETHOOK));
		try {
			// Only receivers holding CALL_PRIVILEGED get this broadcast.
			context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
			Log.d("fgsdgsd","ACTION_MEDIA_BUTTON broadcasted...");
		} catch (Exception e) {
			Log.d("fgsdgsd","Catch block of ACTION_MEDIA_BUTTON broadcast !");
		}

		// Announce a plugged-in headset with a mic
		Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
		// FLAG_RECEIVER_REGISTERED_ONLY delivers it only to receivers registered at runtime, and
		// state 1 marks the headset as plugged in.
		headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		headSetUnPluggedintent.putExtra("state", 1);
		headSetUnPluggedintent.putExtra("name", "Headset");
		try {
			context.sendOrderedBroadcast(headSetUnPluggedintent, null);
			Log.d("fgsdgsd","ACTION_HEADSET_PLUG broadcasted ...");
		} catch (Exception e) {
			Log.d("fgsdgsd","Catch block of ACTION_HEADSET_PLUG broadcast");
			Log.d("fgsdgsd","Call Answered From Catch Block !!");
		}
		Log.d("fgsdgsd","Call Answered using headsethook");
	}
	/**
	 * Reflects on the runtime class of TelephonyManager for its private getITelephony method and
	 * calls endCall on the result. Any failure, such as a missing method, propagates to the
	 * caller.
	 */
	private void endPhoneAidl(Context context) throws Exception{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		Class<?> c = Class.forName(tm.getClass().getName());
		Method m = c.getDeclaredMethod("getITelephony");
		m.setAccessible(true);
		com.android.internal.telephony.ITelephony telephonyService = (ITelephony) m.invoke(tm); // Get the internal ITelephony object  
		telephonyService.endCall(); // Hang up the phone BY AIDL  

	}
}
