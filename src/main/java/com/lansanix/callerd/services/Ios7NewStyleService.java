/*
 * Shows a full-screen incoming-call overlay from a started service. onCreate builds a window that
 * sits above the lock screen, holding a background VideoView under an inflated layout with the
 * caller's photo, name, number and two slide buttons. The background is a video, an image file,
 * the contact photo or the bundled blur_bg drawable, chosen from Global fields and saved
 * preferences. onTouch tracks drags on the two buttons: dragging far enough answers the call or
 * ends it, then stops the service, and onDestroy removes the overlay and may restore saved
 * volumes. The Global fields are read in onCreate, so they need to hold the call's values before
 * the service starts.
 */
package com.lansanix.callerd.services;

import android.annotation.SuppressLint;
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
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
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
import com.lanromex.custom.services.AcceptCallActivity;
import com.lansanix.callerd.setting.Pref;

import java.io.InputStream;
import java.lang.reflect.Method;

public class Ios7NewStyleService extends Service implements OnTouchListener {

	private WindowManager windowManager;
	/**
	 * Fade-out animation loaded at the end of onCreate; ACTION_DOWN starts it on the button
	 * opposite the one touched.
	 */
	Animation scale;
	// Runs the delayed hiding of the opposite button; a release cancels it.
	Handler hideHandler = new Handler();
	/**
	 * Screen size in pixels, read once in onCreate. It crops background bitmaps, sets where the
	 * slide-in animations start and bounds how far a button can be dragged.
	 */
	int windowwidth,windowheight;
	AnimationDrawable mRedDotAnimationDrawable, mGreenDotAnimationDrawable;

	Display display;
	
	private ImageView mUSerPhotoImageView,mLeftImageView,mCallreceiveImage,mCallRejectImage;
	private TextView mUserNumTextView, mUserNameTextView, mCallIndiTextView;
	/**
	 * Kept so that onTouch can edit these same objects: the background's margins move the sliding
	 * strip, and the button params are reapplied on release.
	 */
	private RelativeLayout.LayoutParams mCallReceiveLp,mCallRejectLp,mBgLayoutParams;
	private RelativeLayout mReceiveBgLayout;
	private TranslateAnimation mAnim_PathAnimation;
	/**
	 * Overlay background: it either loops a video or shows a drawable set as its background.
	 */
	VideoView videoView;
	/**
	 * Root of the overlay window; onDestroy removes it only when it is non-null.
	 */
	RelativeLayout layout;

	public Ios7NewStyleService() {
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		
		windowwidth = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		windowheight = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		// TYPE_SYSTEM_ERROR puts the window above other apps. FLAG_SHOW_WHEN_LOCKED and
		// FLAG_DISMISS_KEYGUARD let it appear over the lock screen. Adding a window of this type
		// needs the system alert window permission.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR ,
				WindowManager.LayoutParams.FLAG_FULLSCREEN|
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, 
				PixelFormat.TRANSLUCENT);    
		// Anchored at the top-left corner with a zero offset, so the MATCH_PARENT window covers
		// the whole screen.
		params.gravity = Gravity.TOP | Gravity.LEFT;   
		params.x = 0;
		params.y = 0;
		
		videoView = new VideoView(this);
		
		
		boolean isDefaultBgChanged = Pref.loadBooleanPref(this, Global.PREF_DEFAULT_BG_KEY);
		// When CONTACT_NUM equals the fixed string "123456789", only the saved preference is used:
		// a custom path, or blur_bg when none is set. Any exception, such as a missing path or an
		// undecodable file, also falls back to blur_bg.
		if(Global.CONTACT_NUM.equals("123456789")){
			try{
			if(isDefaultBgChanged){
				
				String path = Pref.loadStringPref(this, Global.DEFAULT_BG_PATH);
				// The ".mp4" suffix alone decides between playing a video and decoding an image.
				// Any other file is decoded as a bitmap and cropped to the screen size by
				// Global.scaleCropToFit.
				if(path.endsWith(".mp4")){
					playVideo(path);
				}else{
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth, windowheight);
    			Drawable d=new BitmapDrawable(getResources(), newBitmap);
    			videoView.setBackgroundDrawable(d);
				}
			}else{
    			videoView.setBackgroundResource(R.drawable.blur_bg);
			}
			}catch(Exception e){
    			videoView.setBackgroundResource(R.drawable.blur_bg);
			}
		}else{
		// Otherwise Global.VIDEO_OR_PHOTO decides. VIDEO_ENABLE plays VIDEO_PATH, and PHOTO_ENABLE
		// decodes that same VIDEO_PATH as an image. Any other value uses the saved default
		// background, or else the caller's contact photo.
		if(Global.VIDEO_OR_PHOTO==Global.VIDEO_ENABLE){
			try{
			playVideo(Global.VIDEO_PATH);
			}catch(Exception e){
    			videoView.setBackgroundResource(R.drawable.blur_bg);
			}
		}else if(Global.VIDEO_OR_PHOTO==Global.PHOTO_ENABLE){
			try{
			Bitmap bitmap = BitmapFactory.decodeFile(Global.VIDEO_PATH);
			Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth, windowheight);
			Drawable d=new BitmapDrawable(getResources(), newBitmap);
			videoView.setBackgroundDrawable(d);
			}catch (Exception e) {
	    		videoView.setBackgroundResource(R.drawable.blur_bg);
			}
		}else{
			try {
				if (isDefaultBgChanged) {

					String path = Pref.loadStringPref(this, Global.DEFAULT_BG_PATH);
					if (path.endsWith(".mp4")) {
						playVideo(path);
					} else {
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth, windowheight);
						Drawable d = new BitmapDrawable(getResources(), newBitmap);
						videoView.setBackgroundDrawable(d);
					}
				} else {
	    			// A null photo from Global.getContactPhoto leads to blur_bg instead.
	    			Bitmap bitmap = Global.getContactPhoto(this, Global.contact_number); 
	        		if(bitmap!=null){
	        			Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth, windowheight);
	        			Drawable d=new BitmapDrawable(getResources(), newBitmap);
	        			videoView.setBackgroundDrawable(d);
	        		}else{
	        			videoView.setBackgroundResource(R.drawable.blur_bg);
	        		}
				}
        		
			} catch (Exception e) {
    			videoView.setBackgroundResource(R.drawable.blur_bg);
			}
		}
		}
		

		// These four preference flags decide which of the photo, name, number and call-indicator
		// views are shown.
		boolean isPhotoEnable=Pref.loadContactBooleanPref(this, Global.PREF_PHOTO_ENABLE_KEY);
		boolean isNameEnable=Pref.loadContactBooleanPref(this, Global.PREF_NAME_ENABLE_KEY);
		boolean isNumEnable=Pref.loadContactBooleanPref(this, Global.PREF_NUMBER_ENABLE_KEY);
		boolean isIndicatorEnable=Pref.loadContactBooleanPref(this, Global.PREF_CALL_INDICATOR_KEY);

		// The black root shows wherever the VideoView, which wraps its content in height, does not
		// cover the screen.
		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		layout.setLayoutParams(params);
		RelativeLayout.LayoutParams videoViewRlp = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		videoViewRlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		videoViewRlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoView.setLayoutParams(videoViewRlp);
		// The VideoView is added first, so the inflated layout added later draws above it.
		layout.addView(videoView,videoViewRlp);
		
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View myview = li.inflate(R.layout.ios7_new_style, null);
		
		mReceiveBgLayout = (RelativeLayout) myview.findViewById(R.id.AndroidReceiverBgLayout);
		mLeftImageView = (ImageView) myview.findViewById(R.id.LeftImageView);
		mCallreceiveImage = (ImageView) myview.findViewById(R.id.AndroidCallReceiveImageView);
		mCallRejectImage = (ImageView) myview.findViewById(R.id.AndroidCallRejectImageView);
		mUSerPhotoImageView = (ImageView) myview.findViewById(R.id.AndroidCallReciverUserImage);
		mCallIndiTextView = (TextView) myview.findViewById(R.id.CallIndicator);
		mUserNameTextView = (TextView) myview.findViewById(R.id.AndroidCallReceiverNameTxt);
		mUserNumTextView = (TextView) myview.findViewById(R.id.AndroidCallReceiverNumTxt);
		
		if(isPhotoEnable){
			mUSerPhotoImageView.setVisibility(View.VISIBLE);
			// Under the fixed-string case, the bundled user_icon is shown. Otherwise this class's
			// getContactPhoto is used, and it returns a generic system image when the number has
			// no photo.
			if(Global.CONTACT_NUM.equals("123456789")){
				mUSerPhotoImageView.setImageResource(R.drawable.user_icon);
			}else{

				mUSerPhotoImageView.setImageBitmap(getContactPhoto(Global.contact_number));
			}
			photoTranslateAnim(mUSerPhotoImageView);
		} else 
			mUSerPhotoImageView.setVisibility(View.GONE);

		
		if(isNameEnable){
			mUserNameTextView.setVisibility(View.VISIBLE);
			if(Global.CONTACT_NUM.equals("123456789")){
				mUserNameTextView.setText(Global.CONTACT_NAME);
			}else{
				// getContactName returns an empty string when the lookup finds no match, and that
				// case is shown as "Unknown".
				String name=getContactName(Global.contact_number);
				if(name.length()<=0){
					mUserNameTextView.setText("Unknown");
				}else{
					mUserNameTextView.setText(name);
				}
			}
			NameTranslateAnim(mUserNameTextView);
		} else 
			mUserNameTextView.setVisibility(View.GONE);
		
		if(isNumEnable){
			mUserNumTextView.setVisibility(View.VISIBLE);
			if(Global.CONTACT_NUM.equals("123456789")){
				mUserNumTextView.setText(Global.CONTACT_NUM);
			}else{
				mUserNumTextView.setText(Global.contact_number);
			}
			NumTranslateAnim(mUserNumTextView);
		} else
			mUserNumTextView.setVisibility(View.GONE);
		
		if(isIndicatorEnable)
			mCallIndiTextView.setVisibility(View.VISIBLE);
		else 
			mCallIndiTextView.setVisibility(View.GONE);
		
		
		// Both buttons share this service as their touch listener; onTouch tells them apart by
		// view id.
		mCallreceiveImage.setOnTouchListener(this);
		mCallRejectImage.setOnTouchListener(this);
		// The params are read after inflation. onTouch edits and reapplies these same objects
		// instead of creating new ones.
		mCallReceiveLp = (RelativeLayout.LayoutParams) mCallreceiveImage.getLayoutParams();
		mCallRejectLp = (RelativeLayout.LayoutParams) mCallRejectImage.getLayoutParams();
		mCallReceiveLp = (RelativeLayout.LayoutParams) mCallreceiveImage.getLayoutParams();
    	mCallRejectLp = (RelativeLayout.LayoutParams) mCallRejectImage.getLayoutParams();
    	mBgLayoutParams = (RelativeLayout.LayoutParams) mReceiveBgLayout.getLayoutParams();

		layout.addView(myview);
		// Adding the root makes the overlay visible, and it stays until onDestroy removes it.
		windowManager.addView(layout, params);

		scale = AnimationUtils.loadAnimation(this, R.anim.fade_out);

	}
	

	@SuppressLint("NewApi")
	private void playVideo(String videoPath) {
		try{
			Uri video = Uri.parse(videoPath);
			videoView.setVideoURI(video);
			videoView.start();
			// Loop the background video
			videoView.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					videoView.start();
				}
			});
		}catch (Exception e) {
			videoView.setBackgroundResource(R.drawable.blur_bg);
		}
	}
	
	/**
	 * Returns true for every event, so the view that got ACTION_DOWN keeps receiving the MOVE and
	 * UP events of that gesture.
	 */
	@Override
	public boolean onTouch(final View v, MotionEvent event) {

		int eid = event.getAction();
		switch (eid) {
		case MotionEvent.ACTION_MOVE:

			// Raw X is in screen coordinates, so it is unaffected by the sliding strip's own
			// offset.
			int newX = (int) event.getRawX();

			if (v.getId() == R.id.AndroidCallReceiveImageView) {

				// newX becomes the left margin of the sliding strip. Example: with a width of
				// 1080, a 150-pixel button and a 40-pixel left image, the limit is
				// 1080-150-80-20=830. A raw X of 900 gives 900-75-40=785, so the strip only moves.
				// A raw X of 1000 gives 885, which is clamped to 830 and answers the call.
				newX = newX - v.getHeight() / 2-mLeftImageView.getWidth();
				// Dragged far enough to the right: answer the call
				if (newX > windowwidth - mCallreceiveImage.getWidth()-mLeftImageView.getWidth()*2-20) {
					newX = windowwidth - mCallreceiveImage.getWidth()-mLeftImageView.getWidth()*2-20;
					// On Lollipop and later, answering is handed to AcceptCallActivity. Earlier
					// versions simulate a headset button, and failures there are only printed.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						Intent answerCalintent = new Intent(Ios7NewStyleService.this, AcceptCallActivity.class);
						answerCalintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(answerCalintent);

					}else{
						try {
							answerPhoneHeadsethook(Ios7NewStyleService.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				
					// Stopping the service runs onDestroy, which removes the overlay.
					// Later move events of this drag must not repeat the call action.
					v.setOnTouchListener(null);
					stopService(new Intent(Ios7NewStyleService.this, Ios7NewStyleService.class));
				}

				// The extra 20 pixels pull the strip back; for example, 785 becomes a left margin
				// of 765.
				mBgLayoutParams.setMargins(newX - 20, 0, 0, 0);

				mReceiveBgLayout.setLayoutParams(mBgLayoutParams);
			}
			 else {

				// This mirrors the receive case, measured from the right edge. With a width of
				// 1080, button height 150 and left image 40, a raw X of 900 gives
				// 1080-825-150-40-20=45. The threshold is 1080-150-80-30=820. A raw X of 100 gives
				// 845, which passes it and ends the call.
				newX = windowwidth - (newX - v.getHeight() / 2) - v.getHeight()-mLeftImageView.getWidth()-20;
				// Dragged far enough to the left: reject the call
				if (newX > windowwidth - v.getHeight()-mLeftImageView.getWidth()*2-30) {
					newX = windowwidth - mCallRejectImage.getWidth()-mLeftImageView.getWidth()*2-30;
					try {
						endPhoneAidl(Ios7NewStyleService.this);
					
					} catch (Exception | LinkageError e) {
						e.printStackTrace();
					}

					// Later move events of this drag must not repeat the call action.
					v.setOnTouchListener(null);
					stopService(new Intent(Ios7NewStyleService.this, Ios7NewStyleService.class));

				}

				// A right margin moves the strip leftward, following the reject drag.
				mBgLayoutParams.setMargins(0, 0, newX, 0);

				mReceiveBgLayout.setLayoutParams(mBgLayoutParams);

			}

			break;


		// The opposite button starts fading at once and is hidden 500 ms later by the runnable
		// below.
		case MotionEvent.ACTION_DOWN:

			if (v.getId() == R.id.AndroidCallReceiveImageView) {
				mCallRejectImage.startAnimation(scale);
			}
			else {
				mCallreceiveImage.startAnimation(scale);
			}
			// Hide the opposite button once its fade-out has finished
			Runnable runnable = new Runnable() {

				public void run() {
					if (v.getId() == R.id.AndroidCallReceiveImageView) {
						mCallRejectImage.setVisibility(View.GONE);
					} else {
						mCallreceiveImage.setVisibility(View.GONE);
					}
				}
			};

			// hideHandler belongs to the main thread, which delivers the touches, so the runnable
			// runs there.
			hideHandler.postDelayed(runnable, 500);
			break;
		case MotionEvent.ACTION_UP:

			// Releasing resets the slide and restores both buttons, whichever one was dragged. A
			// release within half a second also cancels the pending hiding.
			hideHandler.removeCallbacksAndMessages(null);
			mBgLayoutParams.setMargins(0, 0, 0, 0);
			mCallreceiveImage.clearAnimation();
			mCallRejectImage.clearAnimation();
			// Reapplying both buttons' params, with the reject button aligned to the parent's
			// right again, returns the buttons to their inflated places.
			mCallRejectLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			mCallRejectImage.setLayoutParams(mCallRejectLp);
			mCallreceiveImage.setLayoutParams(mCallReceiveLp);
			mCallreceiveImage.setVisibility(View.VISIBLE);
			mCallRejectImage.setVisibility(View.VISIBLE);
			break;
		}
		return true;
	}

	/**
	 * Builds a horizontal slide that lasts 500 ms and, through setFillAfter, stays at its end
	 * position. The animation is stored in mAnim_PathAnimation.
	 */
	private void TranslateAnim(ImageView mIv_AnimImageView, int fromX,
			int toX) {
		
		mAnim_PathAnimation = new TranslateAnimation(fromX, toX, 0f, 0f);

		mAnim_PathAnimation.setDuration(500);

		mAnim_PathAnimation.setFillAfter(true);

		mIv_AnimImageView.startAnimation(mAnim_PathAnimation);

		
	}

	/**
	 * The name slides in from one screen width to the right over 500 ms. The number makes the same
	 * slide over 700 ms, so it lands after the name, and the photo comes from the left over 1000
	 * ms.
	 */
	private void NameTranslateAnim(TextView textView) {
		TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth, 0f, 0f, 0f);

		PathAnimation.setDuration(500);

		PathAnimation.setFillAfter(true);

		textView.startAnimation(PathAnimation);
	}

	private void NumTranslateAnim(TextView textView) {
		TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth, 0f, 0f, 0f);

		PathAnimation.setDuration(700);

		PathAnimation.setFillAfter(true);

		textView.startAnimation(PathAnimation);
	}

	private void photoTranslateAnim(ImageView imageView) {
		TranslateAnimation PathAnimation = new TranslateAnimation(-windowwidth, 0f, 0f, 0f);

		PathAnimation.setDuration(1000);

		PathAnimation.setFillAfter(true);

		imageView.startAnimation(PathAnimation);
	}
	
	/**
	 * Sends two ordered broadcasts. The first is a headset-hook key-up, delivered only to
	 * receivers holding CALL_PRIVILEGED. The second is a headset-plug event, delivered only to
	 * registered receivers. Each send's exception is logged and the method goes on. It always
	 * returns normally, so it cannot report whether the call was answered.
	 */
	public void answerPhoneHeadsethook(Context context) {
		// Simulate a press of the headset button to pick up the call
		Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON); 
		buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new 
		KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)); 
		try {
		context.sendOrderedBroadcast(buttonUp, 
							"android.permission.CALL_PRIVILEGED"); 
		Log.d("fgsdgsd","ACTION_MEDIA_BUTTON broadcasted...");
		}
		catch (Exception e) {
		Log.d("fgsdgsd","Catch block of ACTION_MEDIA_BUTTON broadcast !");
		}
		
		Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
		headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		// State 1 with a device name makes the event read as a headset being plugged in.
		headSetUnPluggedintent.putExtra("state", 1);
		headSetUnPluggedintent.putExtra("name", "Headset");
		try {
			context.sendOrderedBroadcast(headSetUnPluggedintent, null);
			Log.d("fgsdgsd","ACTION_HEADSET_PLUG broadcasted ...");
		}
		catch (Exception e) {
			Log.d("fgsdgsd","Catch block of ACTION_HEADSET_PLUG broadcast");
			Log.d("fgsdgsd","Call Answered From Catch Block !!");
		}
		Log.d("fgsdgsd","Call Answered using headsethook");
	
	}
	
	// Ends the call through the hidden ITelephony interface
	private void endPhoneAidl(Context context) throws Exception { 
		// Looks up getITelephony on the runtime class of TelephonyManager and makes it accessible
		// before invoking it. Any failure is thrown to onTouch, which prints it.
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		Class<?> c = Class.forName(tm.getClass().getName()); 
		Method m = c.getDeclaredMethod("getITelephony"); 
		m.setAccessible(true); 
		ITelephony telephonyService = (ITelephony) m.invoke(tm);
		telephonyService.endCall();
	}

	/**
	 * Looks up the number through PhoneLookup to get a contact id, then opens that contact's photo
	 * stream, which Global.decodeAndClose decodes. A generic system image is returned when there
	 * is no match or no photo. The cursor is closed before returning.
	 */
	public Bitmap getContactPhoto(String phoneNum) {

		Uri phoneUri = Uri.withAppendedPath(
	            ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNum));

		ContentResolver cr = getContentResolver();
		Cursor contact = cr.query(phoneUri,
				new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
		Bitmap photo = null;

		if (contact.moveToFirst()) {
			long userId = contact.getLong(contact.getColumnIndex(ContactsContract.PhoneLookup._ID));
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);
			if (uri != null) {
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
				if (input != null) {
					photo = Global.decodeAndClose(input);
				}else{
					photo = BitmapFactory.decodeResource(getResources(),
							android.R.drawable.ic_menu_report_image);
				}
			}else{
				photo = BitmapFactory.decodeResource(getResources(),
						android.R.drawable.ic_menu_report_image);
			}
		}else{
			photo = BitmapFactory.decodeResource(getResources(),
					android.R.drawable.ic_menu_report_image);
		}
		contact.close();
		return photo;
	}	
	
	public String getContactName(String phoneNumber) {

	    // Starts with the legacy Contacts.Phones filter URI and People.NAME. When the
	    // ContactsContract.PhoneLookup class loads, it switches to that class's URI and
	    // DISPLAY_NAME; on any exception it keeps the legacy pair.
	    Uri mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
	    String[] projection = new String[] { android.provider.Contacts.People.NAME };
	    try {
	        Class<?> c =Class.forName("android.provider.ContactsContract$PhoneLookup");
	        // CONTENT_FILTER_URI is a static field, so the argument given to get is ignored.
	        mBaseUri = (Uri) c.getField("CONTENT_FILTER_URI").get(mBaseUri);
	        projection = new String[] { android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME };
	    } catch (Exception e) {
	    }
	    Uri uri = Uri.withAppendedPath(mBaseUri, Uri.encode(phoneNumber));
	    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

	    // Returns the first row's name, or an empty string when the lookup matches nothing.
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
		// Removing the root view is what takes the overlay off the screen.
		if(layout!=null)
			windowManager.removeView(layout);

		// Restore the volumes that were changed for video playback
		if(Global.VIDEO_OR_PHOTO==Global.VIDEO_ENABLE && !Global.CONTACT_NUM.equals("123456789")){
			// Runs only for the video background with a number other than the fixed string. It
			// writes back Global.MEDIA_VOLUME and RINGER_VOLUME, and the flag 0 shows no volume
			// UI.
			AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, Global.MEDIA_VOLUME, 0);
			audiomanager.setStreamVolume(AudioManager.STREAM_RING, Global.RINGER_VOLUME, 0);

		}
		
	}
}
