/*
 * Shows a full-screen window above other apps and the lock screen while a call rings. The window
 * holds a background (a looping video, a photo, the caller's contact photo or the bundled blur_bg
 * image) and the caller's photo, name and number, which slide in from the screen edges. onCreate
 * builds the whole view tree from preferences and static fields of Global, then attaches it to the
 * WindowManager. A GlowPadView target either ends the call through ITelephony, reached by
 * reflection, or answers it. Either target then stops the service, and onDestroy removes the
 * window and resets two stream volumes from Global.
 */
package com.lanromex.callerd;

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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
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
import com.lanromex.custom.services.AcceptCallActivity;
import com.lansanix.callerd.setting.Pref;

import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * Started service with no binding (onBind returns null); the overlay exists only between onCreate
 * and onDestroy.
 */
public class KitKatCallerIdService extends Service 
{
	private WindowManager windowManager;
	TextView numTextView, nameTextView, mCallIndiTextView;
	RelativeLayout contactInfoLayout; 
	ImageView contactPhotoImageView;
	TranslateAnimation mAnim_PathAnimation;
	Display display;
	GlowPadView mGlowPadView;
	VideoView videoView;
	RelativeLayout layout;
	/**
	 * Screen size in pixels, filled in onCreate and used as the target size for every
	 * Global.scaleCropToFit call.
	 */
	int windowheight, windowwidth;
	int callReceiverMargin = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		// The same params object becomes the root layout's params and is passed to addView.
		// TYPE_SYSTEM_ERROR with SHOW_WHEN_LOCKED and DISMISS_KEYGUARD lets the window appear over
		// the keyguard during a ringing call.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
				|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP|Gravity.LEFT;
		params.x=0;
		params.y=0;

		// Reads the same default display as display above, through a second WindowManager lookup.
		windowwidth = ((WindowManager)KitKatCallerIdService.this.
				getSystemService(KitKatCallerIdService.this.WINDOW_SERVICE)).
				getDefaultDisplay().getWidth();

		windowheight = ((WindowManager)KitKatCallerIdService.this.
				getSystemService(KitKatCallerIdService.this.
						WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(KitKatCallerIdService.this);
		prefs.getString(Global.VIDEO_PATH, null);

		// ----------------------- Creating VideoView Programatically --------------------------------------//
		videoView = new VideoView(KitKatCallerIdService.this);

		// Chooses between the user's stored default background file and the built-in or
		// contact-photo fallbacks below.
		boolean isDefaultBgChanged = Pref.loadBooleanPref(KitKatCallerIdService.this,
				Global.PREF_DEFAULT_BG_KEY);

		// Three background paths. With the fixed number "123456789" in Global.CONTACT_NUM, only
		// the default-background preference is used. Otherwise Global.VIDEO_OR_PHOTO chooses
		// video, photo or the fallback chain. Any exception in a branch leaves videoView with
		// blur_bg.
		if (Global.CONTACT_NUM.equals("123456789")) {
			try {
				if(isDefaultBgChanged){
					String defaultBgPath = Pref.loadStringPref(KitKatCallerIdService.this,
							Global.DEFAULT_BG_PATH);
					// The extension test is case-sensitive, so a path ending ".MP4" takes the
					// image branch.
					if(defaultBgPath.endsWith(".mp4")){
						playVideo(defaultBgPath);
					}else{
						// The decoded file is resized to the window's width and height before it
						// becomes videoView's background drawable.
						Bitmap bitmap = BitmapFactory.
								decodeFile(defaultBgPath);
						Bitmap cropedBitmap=Global.scaleCropToFit
								(bitmap,windowwidth,windowheight);
						Drawable d = new BitmapDrawable(getResources(),
								cropedBitmap);
						videoView.setBackgroundDrawable(d);
					}
				}else{
					videoView.setBackgroundResource(R.drawable.blur_bg);
				}
			} catch (Exception e1) {
				videoView.setBackgroundResource(R.drawable.blur_bg);
			}
		} else {
			if(Global.VIDEO_OR_PHOTO ==Global.VIDEO_ENABLE){
				try {
					playVideo(Global.VIDEO_PATH);
				} catch (Exception e1) {
					videoView.setBackgroundResource(R.drawable.blur_bg);
				}
			}else if(Global.VIDEO_OR_PHOTO ==Global.PHOTO_ENABLE){
				try {
					Bitmap bitmap = BitmapFactory.
							decodeFile(Global.VIDEO_PATH);
					Bitmap cropedBitmap=
							Global.scaleCropToFit(bitmap,
									windowwidth,
									windowheight);
					Drawable d = new BitmapDrawable(getResources(),
							cropedBitmap);
					videoView.setBackgroundDrawable(d);
				} catch (Exception e1) {
					videoView.setBackgroundResource(R.drawable.blur_bg);	
				}
			}else{
				try {
					if(isDefaultBgChanged){
						String defaultBgPath = Pref.loadStringPref(
								KitKatCallerIdService.this,
								Global.DEFAULT_BG_PATH);
						if(defaultBgPath.endsWith(".mp4")){
							playVideo(defaultBgPath);
						}else{
							Bitmap bitmap = BitmapFactory.
									decodeFile(defaultBgPath);
							Bitmap cropedBitmap=
									Global.scaleCropToFit(bitmap,
											windowwidth,windowheight);
							Drawable d = new BitmapDrawable(getResources(),
									cropedBitmap);
							videoView.setBackgroundDrawable(d);
						}
					}else{
						// With no custom default, the caller's contact photo (via
						// Global.getContactPhoto) becomes the background; a null result falls back
						// to blur_bg.
						Bitmap bitmap= Global.getContactPhoto(KitKatCallerIdService.this,
								Global.contact_number);
						if(bitmap!=null){
							Bitmap cropedBitmap=Global.scaleCropToFit(
									bitmap,windowwidth,
									windowheight);
							Drawable d = new BitmapDrawable(getResources(),
									cropedBitmap);
							videoView.setBackgroundDrawable(d);
						}else{
							videoView.setBackgroundResource(R.drawable.blur_bg);
						}
					}
				} catch (Exception e1) {
					videoView.setBackgroundResource(R.drawable.blur_bg);
				}
			}
		}

		// Four per-contact switches, each deciding whether one caller view is shown and animated
		// or set to GONE.
		boolean isPhotoEnable = Pref.loadContactBooleanPref(
				KitKatCallerIdService.this,
				Global.PREF_PHOTO_ENABLE_KEY);
		boolean isNameEnable  = Pref.loadContactBooleanPref(
				KitKatCallerIdService.this,
				Global.PREF_NAME_ENABLE_KEY);
		boolean isNumEnable   = Pref.loadContactBooleanPref(
				KitKatCallerIdService.this,
				Global.PREF_NUMBER_ENABLE_KEY);
		boolean isIndicatorEnable   = Pref.loadContactBooleanPref(
				KitKatCallerIdService.this,
				Global.PREF_CALL_INDICATOR_KEY);

		layout = new RelativeLayout(this);

		// Black shows wherever the video or background drawable does not cover the window.
		layout.setBackgroundColor(Color.BLACK);
		layout.setLayoutParams(params);

		RelativeLayout.LayoutParams params1;
		params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// MATCH_PARENT plus left and right alignment stretch videoView across the window. It is
		// added before the inflated overlay, so it draws underneath it.
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		videoView.setLayoutParams(params1);
		layout.addView(videoView, params1);

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// ------------------Created Infalator -------------------------------//
		View myview = li.inflate(R.layout.glow_pad_view, null);
		contactPhotoImageView = (ImageView) myview.findViewById(R.id.AndroidCallReciverUserImage);
		// After these setId calls, the photo and name views can no longer be found by their R.id
		// values; code reaches them only through the fields.
		contactPhotoImageView.setId(1999);

		mCallIndiTextView = (TextView) myview.findViewById(R.id.CallIndicator);
		nameTextView = (TextView) myview.findViewById(R.id.AndroidCallReceiverNameTxt);
		nameTextView.setId(1888);
		numTextView = (TextView) myview.findViewById(R.id.AndroidCallReceiverNumTxt);
		if(isPhotoEnable){
			contactPhotoImageView.setVisibility(View.VISIBLE);
			// For the fixed number the bundled user icon is shown; any other number uses this
			// class's getContactPhoto, which gives a system report-image icon when the number has
			// no contact or the contact has no photo.
			if(Global.CONTACT_NUM.equals("123456789")){
				contactPhotoImageView.
				setImageResource(R.drawable.user_icon);	
			}else{
				contactPhotoImageView.setImageBitmap
				(getContactPhoto(Global.contact_number));
			}
			photoTranslateAnim(contactPhotoImageView);
		}else{
			contactPhotoImageView.setVisibility(View.GONE);
		}
		if(isNameEnable){
			nameTextView.setVisibility(View.VISIBLE);
			if(Global.CONTACT_NUM.equals("123456789")){
				nameTextView.setText(Global.CONTACT_NAME);
			}else{
				String name = getContactName(Global.contact_number);
				// getContactName returns an empty string when no contact row matches, which shows
				// "Unknown".
				if(name.length()>0){
					nameTextView.setText(name);
				}else{
					nameTextView.setText("Unknown");
				}
			}
			// Staggered entry: the photo slides in from the left over 1000 ms, the name from the
			// right over 500 ms and the number over 700 ms.
			NameTranslateAnim(nameTextView);
		}else{
			nameTextView.setVisibility(View.GONE);
		}
		if(isNumEnable){
			numTextView.setVisibility(View.VISIBLE);
			if(Global.CONTACT_NUM.equals("123456789")){
				numTextView.setText(Global.CONTACT_NUM);
			}else{
				numTextView.setText(Global.contact_number);
			}
			NumTranslateAnim(numTextView);
		}else{
			numTextView.setVisibility(View.GONE);
		}
		if(isIndicatorEnable){
			mCallIndiTextView.setVisibility(View.VISIBLE);
		}else{
			mCallIndiTextView.setVisibility(View.GONE);
		}



		mGlowPadView = (GlowPadView) myview.findViewById(R.id.glow_pad_view);

		// Each trigger maps the target index to its drawable resource id, and that id selects the
		// action.
		mGlowPadView.setOnTriggerListener(new GlowPadView.OnTriggerListener() {

			@Override
			public void onTrigger(View v, int target) {
				final int resId = mGlowPadView.getResourceIdForTarget(target);
				switch (resId) {
				// The hang-up target. Exceptions and LinkageError from the reflective ITelephony
				// call are only printed, so the service still stops.
				case R.drawable.ic_item_google:
					try {
						endPhoneAidl(KitKatCallerIdService.this);
					} catch (Exception | LinkageError e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(KitKatCallerIdService.this, KitKatCallerIdService.class);
					stopService(intent);
					break;
				case R.drawable.ic_item_camera:

					// On Lollipop and later, answering is handed to AcceptCallActivity.
					// FLAG_ACTIVITY_NEW_TASK is needed because a Service context starts it. Older
					// releases use the simulated headset broadcasts.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){                          
						Intent answerCalintent=new Intent(KitKatCallerIdService.this,
								AcceptCallActivity.class);
						answerCalintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_CLEAR_TASK |
								Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

						startActivity(answerCalintent);
					}else{
						try {
							answerPhoneHeadsethook(KitKatCallerIdService.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Stopping the service runs onDestroy, which removes the overlay window.
					Intent serviceIntent = new Intent(KitKatCallerIdService.this, 
							KitKatCallerIdService.class);
					stopService(serviceIntent);
					break;

				}
			}
			@Override
			public void onReleased(View v, int handle) {
				mGlowPadView.ping();
			}
			@Override
			public void onGrabbedStateChange(View v, int handle) {
			}
			@Override
			public void onGrabbed(View v, int handle) {

			}
			@Override
			public void onFinishFinalAnimation() {
			}
		});
		mGlowPadView.setShowTargetsOnIdle(false);
		layout.addView(myview);
		// Attaching the root layout makes the overlay visible; from here onDestroy is responsible
		// for removing it.
		windowManager.addView(layout, params);
	}

	//-------------------------------VIDEO LOADING METHOD ---------------------------------//
	private void playVideo(String videoPath) {
		try {
			// The path is parsed as a URI and playback starts at once. The completion listener
			// restarts playback each time the clip ends, so the video loops for the life of the
			// window.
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
	public void onDestroy() {
		super.onDestroy();
		// Removes the overlay added in onCreate; the null check covers an onCreate that failed
		// before layout was assigned.
		if (layout != null) windowManager.removeView(layout);

		// Only when the video background was active for a real caller are the music and ring
		// streams set back to the levels held in Global; flag 0 shows no volume UI.
		if(Global.VIDEO_OR_PHOTO ==Global.VIDEO_ENABLE){
			if(!(Global.CONTACT_NUM.equals("123456789"))){
				AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,Global.MEDIA_VOLUME,0);
				audiomanager.setStreamVolume(AudioManager.STREAM_RING,Global.RINGER_VOLUME,0);
			}
		}
	}

	/**
	 * Two ordered broadcasts are sent, each in its own try block so a failure of the first does
	 * not stop the second. The first is a headset-hook key release, delivered only to receivers
	 * holding CALL_PRIVILEGED. The second is a headset-plugged event (state 1) for registered
	 * receivers only. The closing log line is written whether or not either send succeeded.
	 */
	public void answerPhoneHeadsethook(Context context) {

		//Simulate a release of the headset button to pick up the call
		Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
		buttonUp.putExtra(Intent.EXTRA_KEY_EVENT
				, new KeyEvent(KeyEvent.ACTION_UP
						, KeyEvent.KEYCODE_HEADSETHOOK));
		try
		{
			context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
			Log.d("fgsdgsd", "ACTION_MEDIA_BUTTON broadcasted..." );    
		}
		catch(Exception e)
		{
			Log.d("fgsdgsd", "Catch block of ACTION_MEDIA_BUTTON broadcast !");  
		}


		Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
		headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);

		headSetUnPluggedintent.putExtra("state", 1);        // 1 = plugged
		headSetUnPluggedintent.putExtra("name", "Headset");
		try
		{
			context.sendOrderedBroadcast(headSetUnPluggedintent, null);
			Log.d("fgsdgsd", "ACTION_HEADSET_PLUG broadcasted ..." );    
		}
		catch(Exception e)
		{
			Log.d("fgsdgsd", "Catch block of ACTION_HEADSET_PLUG broadcast");
			Log.d("fgsdgsd", "Call Answered From Catch Block !!");
		}
		Log.d("fgsdgsd", "Call Answered using headsethook");
	}

	//----------------------------Hanging Call -------------------//
	private void endPhoneAidl(Context context) throws Exception {
		TelephonyManager tm;
		Class<?> c;
		Method m;


		// Looks up the private getITelephony method on TelephonyManager's runtime class and makes
		// it accessible. It then invokes the method and calls endCall on the result. Any failure,
		// such as a missing method or an access error, is thrown to the caller in onTrigger.
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		c = Class.forName(tm.getClass().getName());
		m = c.getDeclaredMethod("getITelephony");
		m.setAccessible(true);
		ITelephony telephonyService = (ITelephony) m.invoke(tm); //Get the internal ITelephony object
		telephonyService.endCall(); //Call its method to end a call 
	}

	//----------------------Getting Contact Name -------------------------------//
	@SuppressWarnings("deprecation")
	public  String getContactName(String phoneNumber) {
		// Starts with the legacy Contacts.Phones filter URI and People.NAME column. It then tries
		// to load ContactsContract.PhoneLookup by reflection. On success, the URI and projection
		// become CONTENT_FILTER_URI and display_name; on failure the legacy pair stays.
		Uri mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
		String[] projection = { Contacts.People.NAME };
		try {
			Class<?> c = Class.forName("android.provider.ContactsContract$PhoneLookup");
			mBaseUri = (Uri) c.getField("CONTENT_FILTER_URI").get(mBaseUri);
			projection = new String[] { "display_name" };
		}
		catch (Exception e) {
		}
		// The number is encoded before it is appended, so "+1 555" becomes the segment
		// "%2B1%20555".
		Uri uri = Uri.withAppendedPath(mBaseUri,Uri.encode(phoneNumber));
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

		String contactName="";
		// Only the first matching row is used, and column 0 is the single projected name column;
		// no match leaves the empty string.
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(0);
		}
		cursor.close();
		return contactName;
	}

	//----------------------Getting Contact Photo from Contact Number -------------------------------//

	public Bitmap getContactPhoto(String phoneNumber){
		Bitmap bitmap;
		// Two-step lookup: the phone number resolves to a contact _ID through PhoneLookup. That id
		// is appended to the Contacts content URI to open the contact's photo stream.
		Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,  Uri.encode(phoneNumber));
		ContentResolver cr = getContentResolver();     
		Cursor contact = cr.query(phoneUri,         
				new String[] { ContactsContract.Contacts._ID }, null, null, null);     
		if (contact.moveToFirst())  
		{         
			// _ID is the only projected column, so getColumnIndex resolves to index 0.
			long userId = contact.getLong(contact.getColumnIndex(ContactsContract.Contacts._ID));     
			Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);     
			if (photoUri != null)     
			{         
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, photoUri);     
				if (input != null)
				{         
					// Global.decodeAndClose turns the photo stream into the bitmap.
					bitmap= Global.decodeAndClose(input);  
				}else{
					// A contact without a photo gets the system report-image icon. So does a
					// number with no contact. The result is non-null unless decoding fails.
					bitmap = BitmapFactory.decodeResource(getResources(),  
							android.R.drawable.ic_menu_report_image);
				}
			}
			else
			{
				bitmap = BitmapFactory.decodeResource(getResources(),  
						android.R.drawable.ic_menu_report_image);
			}
		}
		else
		{
			bitmap = BitmapFactory.decodeResource(getResources(),  
					android.R.drawable.ic_menu_report_image);
		}
		contact.close();
		return bitmap;
	}

	//----------------------Caller Contact  Name Animation in glowpadview file  ------------------------------//
	private void NameTranslateAnim(TextView textView){
		// Starts the view one display width to the right of its place and slides it back to x=0 in
		// 500 ms. setFillAfter keeps it at the end position once the animation finishes.
		TranslateAnimation mAnim_PathAnimation = new TranslateAnimation(display.getWidth(),0,0,0);
		mAnim_PathAnimation.setDuration(500);
		mAnim_PathAnimation.setFillAfter(true);
		textView.startAnimation(mAnim_PathAnimation);
	}

	//-------------------------Caller Contact Number  Animation in glowpadview file  ---------------------------//
	private void NumTranslateAnim(TextView textView){
		// Same slide from the right edge as the name, but 700 ms long, so the number arrives after
		// the name.
		TranslateAnimation mAnim_PathAnimation = new TranslateAnimation(display.getWidth(),0,0,0);
		mAnim_PathAnimation.setDuration(700);
		mAnim_PathAnimation.setFillAfter(true);
		textView.startAnimation(mAnim_PathAnimation);
	}

	//-------------------------Caller Contact Photo Animation in glowpadview file  ----------------------------------//
	private void photoTranslateAnim(ImageView image){

		// A negative start offset makes the photo enter from the left edge, over 1000 ms.
		TranslateAnimation mAnim_PathAnimation = new TranslateAnimation(-display.getWidth(),0,0,0);
		mAnim_PathAnimation.setDuration(1000);
		mAnim_PathAnimation.setFillAfter(true);
		image.startAnimation(mAnim_PathAnimation);
	}
}
