/*
 * Shows a full-screen overlay over the lock screen for a call, with a background video, image,
 * contact photo or blurred default, plus contact photo, name and number that slide in. onCreate
 * builds the whole window once from Global fields and stored preferences and adds it to the
 * WindowManager. onTouch handles drags of the two call icons: it either ends the call through the
 * internal telephony interface or answers it, then stops the service. onDestroy removes the
 * overlay and, in video mode, restores stream volumes kept in Global. When Global.CONTACT_NUM
 * equals "123456789", contact lookups are replaced by the stored default background and
 * Global.CONTACT_NAME and CONTACT_NUM.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.internal.telephony.ITelephony;
import com.lanromex.callerd.Global;
import com.lanromex.callerd.R;
import com.lanromex.custom.services.AcceptCallActivity;
import com.lansanix.callerd.setting.Pref;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/*************************************
 * Service display my_style interface
 ************************************/
public class MyCallerIdStyleService extends Service implements View.OnTouchListener{

	private ImageView mCallreceiveImage;
	private ImageView mCallRejectImage;
	private ImageView mRedDotImageView;
	private ImageView mGreenDotImageView;
	private ImageView mUSerPhotoImageView;
	/**
	 * Cached once in onCreate so onTouch can change width and margin on the same objects and
	 * reapply them to the icons.
	 */
	private RelativeLayout.LayoutParams mCallReceiveLp;
	private RelativeLayout.LayoutParams mCallRejectLp;
	/**
	 * Holds the most recent icon slide; each TranslateAnim call replaces it.
	 */
	private TranslateAnimation mAnim_PathAnimation;
	private TextView mUserNameTextView;
	private TextView mUserNumTextView;
	private TextView mCallIndiTextView;
	Display display;
	private WindowManager windowManager;
	RelativeLayout layout;
	VideoView videoView;
	/**
	 * Screen size in pixels, read once in onCreate; it sets the drag thresholds in onTouch and the
	 * slide-in distances of the animations.
	 */
	int windowwidth;
	int windowheight;

	/**
	 * The service is only started, never bound, so no binder is returned.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// get screen width and height
		windowwidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		windowheight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		//initialize windowManager
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();

		// TYPE_SYSTEM_ERROR places the window above ordinary windows. FLAG_SHOW_WHEN_LOCKED and
		// FLAG_DISMISS_KEYGUARD let it appear over the lock screen, and MATCH_PARENT in both
		// directions makes it cover the display.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN
				       | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				       | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				PixelFormat.TRANSLUCENT);

		// Anchored at the top-left with zero offsets, so the overlay starts at the screen origin.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;

		// The VideoView also holds still backgrounds: images are set as its background drawable,
		// while videos play inside it.
		videoView = new VideoView(this);

		// The background is chosen in order: the "123456789" number uses the default background;
		// otherwise Global.VIDEO_OR_PHOTO selects a video or photo from Global.VIDEO_PATH;
		// otherwise the default background if it was changed, else the contact photo. Any
		// exception thrown while loading falls back to blur_bg.
		boolean isDefaultBgChanged = Pref.loadBooleanPref(this, Global.PREF_DEFAULT_BG_KEY);
		if(Global.CONTACT_NUM.equals("123456789")){
			try{
				if(isDefaultBgChanged){
					String path= Pref.loadStringPref(this, Global.DEFAULT_BG_PATH); 
					// A path ending in ".mp4" is played as video, and any other path is decoded as
					// an image.
					if(path.endsWith(".mp4")){
						playVideo(path);
					}else{
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						// Scaled and cropped to the screen size so the image fills the overlay.
						Bitmap newBitmap=Global.scaleCropToFit(bitmap, windowwidth, windowheight);
						Drawable d = new BitmapDrawable(getResources(), newBitmap);
						videoView.setBackgroundDrawable(d);
					}
				}else{
					videoView.setBackgroundResource(R.drawable.blur_bg);
				}
			}catch(Exception e){
				videoView.setBackgroundResource(R.drawable.blur_bg);
			}
		}else if(Global.VIDEO_OR_PHOTO==Global.VIDEO_ENABLE){
			try{
				playVideo(Global.VIDEO_PATH);
			}catch(Exception e){
				videoView.setBackgroundResource(R.drawable.blur_bg);
			}
		}else if(Global.VIDEO_OR_PHOTO == Global.PHOTO_ENABLE){
			try{
				Bitmap bitmap = BitmapFactory.decodeFile(Global.VIDEO_PATH);
				Bitmap newBitmap=Global.scaleCropToFit(bitmap, windowwidth, windowheight);
				Drawable d = new BitmapDrawable(getResources(), newBitmap);
				videoView.setBackgroundDrawable(d);
			} catch (Exception e) {
				videoView.setBackgroundResource(R.drawable.blur_bg);
			}
		}else{
			try{
				if(isDefaultBgChanged){
					String path= Pref.loadStringPref(this, Global.DEFAULT_BG_PATH); 
					if(path.endsWith(".mp4")){
						playVideo(path);
					}else{
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						Bitmap newBitmap=Global.scaleCropToFit(bitmap, windowwidth, windowheight);
						Drawable d = new BitmapDrawable(getResources(), newBitmap);
						videoView.setBackgroundDrawable(d);
					}
				}else{
					// Uses Global.getContactPhoto rather than this class's method; a null result
					// falls back to blur_bg.
					Bitmap bitmap = Global.getContactPhoto(MyCallerIdStyleService.this, Global.contact_number);
					if(bitmap!=null){
						Bitmap newBitmap=Global.scaleCropToFit(bitmap, windowwidth, windowheight);
						Drawable d = new BitmapDrawable(getResources(), newBitmap);
						videoView.setBackgroundDrawable(d);
					}else{
						videoView.setBackgroundResource(R.drawable.blur_bg);
					}
				}
			}catch (Exception e) {
				videoView.setBackgroundResource(R.drawable.blur_bg);
			}
		}

		// Each of these four preferences controls whether one overlay element (photo, name,
		// number, call indicator) is shown.
		boolean isPhotoEnable=Pref.loadContactBooleanPref(MyCallerIdStyleService.this, Global.PREF_PHOTO_ENABLE_KEY);
		boolean isNameEnable=Pref.loadContactBooleanPref(MyCallerIdStyleService.this, Global.PREF_NAME_ENABLE_KEY);
		boolean isNumEnable=Pref.loadContactBooleanPref(MyCallerIdStyleService.this, Global.PREF_NUMBER_ENABLE_KEY);
		boolean isIndicatorEnable=Pref.loadContactBooleanPref(MyCallerIdStyleService.this, Global.PREF_CALL_INDICATOR_KEY);

		// A black layout sits behind the video, so any area the video does not cover shows black.
		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		layout.setLayoutParams(params);

		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoView.setLayoutParams(videoParams);
		layout.addView(videoView,videoParams);

		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added to the layout below, on top of the video view.
		View myview=li.inflate(R.layout.my_style, null);
		mCallreceiveImage = (ImageView)myview.findViewById(R.id.AndroidCallReceiveImageView);
		mCallRejectImage = (ImageView)myview.findViewById(R.id.AndroidCallRejectImageView);
		mGreenDotImageView = (ImageView)myview.findViewById(R.id.AndroidGreenDotImageView);
		mRedDotImageView = (ImageView)myview.findViewById(R.id.AndroidRedDotImageView);
		mUSerPhotoImageView=(ImageView)myview.findViewById(R.id.AndroidCallReciverUserImage); 
		mCallIndiTextView=(TextView)myview.findViewById(R.id.CallIndicator);
		mUserNameTextView=(TextView)myview.findViewById(R.id.AndroidCallReceiverNameTxt);
		mUserNumTextView=(TextView)myview.findViewById(R.id.AndroidCallReceiverNumTxt);

		// Both dots stay hidden until a drag starts in onTouch.
		mRedDotImageView.setVisibility(View.GONE);
		mGreenDotImageView.setVisibility(View.GONE);

		if(isPhotoEnable){
			mUSerPhotoImageView.setVisibility(View.VISIBLE);
			if(Global.CONTACT_NUM.equals("123456789")){
				mUSerPhotoImageView.setImageResource(R.drawable.user_icon);
			}else{
				// This class's getContactPhoto returns a system placeholder image when no contact
				// matches or the contact has no photo.
				mUSerPhotoImageView.setImageBitmap(getContactPhoto(Global.contact_number));
			}
			photoTranslateAnim(mUSerPhotoImageView);
		}else{
			mUSerPhotoImageView.setVisibility(View.GONE);
		}

		if(isNameEnable){
			mUserNameTextView.setVisibility(View.VISIBLE);
			if(Global.CONTACT_NUM.equals("123456789")){
				mUserNameTextView.setText(Global.CONTACT_NAME);
			}else{
				String name = getContactName(Global.contact_number);
				// getContactName returns an empty string when no contact matches, which shows
				// "Unknown".
				if (name.length()<=0){
					mUserNameTextView.setText("Unknown");
				} else{
					mUserNameTextView.setText(name);
				}
			}
			// Each element slides in from off-screen after its text or image is set.
			NameTranslateAnim(mUserNameTextView);
		}else{
			mUserNameTextView.setVisibility(View.GONE);
		}

		if(isNumEnable){
			mUserNumTextView.setVisibility(View.VISIBLE);
			if(Global.CONTACT_NUM.equals("123456789")){
				mUserNumTextView.setText(Global.CONTACT_NUM);
			}else{
				mUserNumTextView.setText(Global.contact_number);
			}
			NumTranslateAnim(mUserNumTextView);
		}else{
			mUserNumTextView.setVisibility(View.GONE);
		}

		if(isIndicatorEnable){
			mCallIndiTextView.setVisibility(View.VISIBLE);
		}else{
			mCallIndiTextView.setVisibility(View.GONE);
		}

		// Both icons share this service's onTouch, which tells them apart by view id.
		mCallreceiveImage.setOnTouchListener(this);
		mCallRejectImage.setOnTouchListener(this);


		mCallReceiveLp = (RelativeLayout.LayoutParams) mCallreceiveImage.getLayoutParams();
		mCallRejectLp  = (RelativeLayout.LayoutParams)mCallRejectImage.getLayoutParams();
		mCallReceiveLp = (RelativeLayout.LayoutParams) mCallreceiveImage.getLayoutParams();
		mCallRejectLp  = (RelativeLayout.LayoutParams)mCallRejectImage.getLayoutParams(); 

		layout.addView(myview);
		// Adding the layout to the window manager makes the overlay visible; onDestroy removes it.
		windowManager.addView(layout, params);
	}

	/**
	 * Starts the video and restarts it on completion, so it loops. Exceptions are caught here and
	 * set blur_bg, so a caller's catch block only sees failures thrown before this call.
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


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// DOWN shows one dot and slides the other icon aside, MOVE stretches the touched icon with
		// the finger, and UP restores both icons.
		final int eid=event.getAction();
		switch (eid) {
		case MotionEvent.ACTION_UP:
			// Resetting widths and margins and clearing the animations undoes both the stretch
			// from MOVE and the slide kept by fillAfter from DOWN.
			mCallRejectLp.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
			mCallReceiveLp.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
			mCallReceiveLp.leftMargin=0;
			mCallRejectLp.leftMargin=0;
			mCallreceiveImage.clearAnimation();
			mCallRejectImage.clearAnimation();	
			mCallreceiveImage.setLayoutParams(mCallReceiveLp);
			mCallRejectImage.setLayoutParams(mCallRejectLp);
			mRedDotImageView.setVisibility(View.GONE);
			mGreenDotImageView.setVisibility(View.GONE);
			break;

		case MotionEvent.ACTION_DOWN:
			if(v.getId()==R.id.AndroidCallRejectImageView){
				mRedDotImageView.setVisibility(View.VISIBLE);
				mGreenDotImageView.setVisibility(View.GONE);
				// Touching reject moves the receive icon 400 px left, out of the way of the drag.
				TranslateAnim(mCallreceiveImage, 0, -400);
			}else{
				mRedDotImageView.setVisibility(View.GONE);
				mGreenDotImageView.setVisibility(View.VISIBLE);
				TranslateAnim(mCallRejectImage, 0, 400);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			//Cancel the call by dragging the ( Android Call Reject Icon )
			final int x = (int) event.getRawX();
			if(v.getId()==R.id.AndroidCallRejectImageView){
				// The reject icon grows as the finger moves left: on a 1080 px screen with the
				// finger at x = 500, the width becomes 1080 - 500 + 50 = 630.
				mCallRejectLp.width=windowwidth-x+50;
				mCallRejectImage.setLayoutParams(mCallRejectLp);
				// The call is ended once the finger is within 80 px of the left edge. LinkageError
				// is caught too, which covers a failure to link the internal ITelephony class.
				if(x<80){
					try {
						endPhoneAidl(MyCallerIdStyleService.this);
					} catch (Exception | LinkageError e) {
						e.printStackTrace();
					}
					// Later move events of this drag must not repeat the call action.
					v.setOnTouchListener(null);
					// Stopping the service runs onDestroy, which removes the overlay. When the
					// threshold is not reached, control falls through to default, which only
					// breaks.
					stopService(new Intent(MyCallerIdStyleService.this, MyCallerIdStyleService.class));
					break;
				}
			}else{
				//Receive the call by dragging the ( Android Call Receiver Icon )
				mCallReceiveLp.width=x+50;
				mCallreceiveImage.setLayoutParams(mCallReceiveLp);
				if(x > windowwidth-80){
					// From Lollipop on, answering is handed to AcceptCallActivity; older versions
					// simulate headset events instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						Intent answerCalintent = new Intent(MyCallerIdStyleService.this, AcceptCallActivity.class);
						answerCalintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(answerCalintent);
					} else {
						try {
							answerPhoneHeadsethook(MyCallerIdStyleService.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Later move events of this drag must not repeat the call action.
					v.setOnTouchListener(null);
					stopService(new Intent(MyCallerIdStyleService.this, MyCallerIdStyleService.class));
				}
				break;
			}
		default:
			break;
		}
		// Every event is consumed, so the icon keeps receiving the MOVE and UP events of its drag.
		return true;
	}
	/**
	 * Slides the given icon horizontally from fromX to toX
	 * 
	 * @param mIv_AnimImageView
	 * @param fromX
	 * @param toX
	 */
	private void TranslateAnim(ImageView mIv_AnimImageView,
			int fromX, int toX) {
		// fillAfter keeps the icon at its end offset until ACTION_UP clears the animation.
		mAnim_PathAnimation = new TranslateAnimation(fromX, toX, 0.0f, 0.0f);
		mAnim_PathAnimation.setDuration(500);
		mAnim_PathAnimation.setFillAfter(true);
		mIv_AnimImageView.startAnimation(mAnim_PathAnimation);
	}

	private void NameTranslateAnim(TextView textView){
		// The name slides in from one screen width to the right over 500 ms.
		TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth,0, 0.0f, 0.0f);
		PathAnimation.setDuration(500);
		PathAnimation.setFillAfter(true);
		textView.startAnimation(PathAnimation);
	}

	private void NumTranslateAnim(TextView textView){
		// Same distance as the name but 700 ms, so the number arrives after the name.
		TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth, 0, 0.0f, 0.0f);
		PathAnimation.setDuration(700);
		PathAnimation.setFillAfter(true);
		textView.startAnimation(PathAnimation);
	}

	private void photoTranslateAnim(ImageView imageView){
		// The photo slides in from the left over 1000 ms.
		TranslateAnimation PathAnimation = new TranslateAnimation(-windowwidth,0, 0.0f, 0.0f);
		PathAnimation.setDuration(1000);
		PathAnimation.setFillAfter(true);
		imageView.startAnimation(PathAnimation);
	}

	/**
	 * section of method to support anwser call for low versions
	 * @param context
	 */
	public void answerPhoneHeadsethook(Context context) {
		// Simulate a release of the headset button to pick up the call
		Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
		// A key-up event for the headset hook is broadcast as a media button press, restricted to
		// receivers holding CALL_PRIVILEGED. A headset-plug intent with state 1 is then sent only
		// to registered receivers. Failures of either broadcast are logged and swallowed.
		buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
		try{
			context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
			Log.d("fgsdgsd", "ACTION_MEDIA_BUTTON broadcasted...");
		}catch(Exception e){
			Log.d("fgsdgsd", "Catch block of ACTION_MEDIA_BUTTON broadcast !");
		}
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
		Log.d("fgsdgsd", "Call Answered using headsethook");
	}

	// Call Cut 
	private void endPhoneAidl(Context context) throws Exception {
		// Reflection reads the private getITelephony method of the TelephonyManager's runtime
		// class and makes it accessible. Its result is used to end the call, and any reflection or
		// call failure propagates to onTouch, which catches it.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		Class<?> c = Class.forName(tm.getClass().getName());
		Method m = c.getDeclaredMethod("getITelephony");
		m.setAccessible(true);
		ITelephony telephonyService = (ITelephony) m.invoke(tm); // Get the internal ITelephony object
		telephonyService.endCall(); // Cut the call
	}

	/**
	 * Get profile contact picture
	 * @param phoneNumber
	 */
	public Bitmap getContactPhoto(String phoneNumber) {
		// The number is URL-encoded and appended to the PhoneLookup filter URI. The first matching
		// contact's id gives a contact URI, and that contact's photo stream is decoded by
		// Global.decodeAndClose. With no match or no photo stream, the system ic_menu_report_image
		// is returned.
		Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

		Uri photoUri = null;
		ContentResolver cr = getContentResolver();
		Cursor contact = cr.query(phoneUri,
				new String[] { ContactsContract.Contacts._ID }, null, null, null);

		if (contact.moveToFirst()) {
			long userId = contact.getLong(contact.getColumnIndex(ContactsContract.Contacts._ID));
			photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);
		} else {
			contact.close();
			return BitmapFactory
					.decodeResource(getResources(), android.R.drawable.ic_menu_report_image);
		}
		contact.close();
		if (photoUri != null) {
			InputStream input = ContactsContract.Contacts
					.openContactPhotoInputStream(cr, photoUri);
			if (input != null) {
				return Global.decodeAndClose(input);
			}
		} else {
			return BitmapFactory
					.decodeResource(getResources(), android.R.drawable.ic_menu_report_image);
		}
		return BitmapFactory
				.decodeResource(getResources(), android.R.drawable.ic_menu_report_image);
	}

	/**
	 * Get profile contact name
	 * @param phoneNumber
	 */
	public String getContactName(final String phoneNumber){
		Uri mBaseUri;
		String[] projection;
		// Starts with the legacy Contacts.Phones URI and People name column. If
		// ContactsContract.PhoneLookup can be loaded by reflection, its URI and DISPLAY_NAME
		// column replace them, and any failure keeps the legacy pair.
		mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
		projection = new String[] { android.provider.Contacts.PeopleColumns.NAME };
		try {
			Class<?> c;
			c = Class.forName("android.provider.ContactsContract$PhoneLookup");
			Field f = c.getField("CONTENT_FILTER_URI");
			// CONTENT_FILTER_URI is a static field, so the object passed to get is ignored.
			mBaseUri = (Uri) f.get(mBaseUri);
			projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };
		}catch (Exception e) {} 
		Uri uri = Uri.withAppendedPath(mBaseUri, Uri.encode(phoneNumber));
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		// Stays empty when no row matches; only the first row's name is used.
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
		// layout is null only if onCreate failed before creating it, and removing the view takes
		// the overlay off screen.
		if(layout!=null)
			windowManager.removeView(layout);
		// In video mode, except for the "123456789" number, music and ring volumes are reset to
		// the values stored in Global; flag 0 means no volume UI is shown.
		if(Global.VIDEO_OR_PHOTO==Global.VIDEO_ENABLE){
			if(!Global.CONTACT_NUM.equals("123456789")){
				AudioManager audiomanager=(AudioManager)getSystemService(AUDIO_SERVICE);
				audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, Global.MEDIA_VOLUME, 0);
				audiomanager.setStreamVolume(AudioManager.STREAM_RING, Global.RINGER_VOLUME, 0);
			}
		}
	}
}
