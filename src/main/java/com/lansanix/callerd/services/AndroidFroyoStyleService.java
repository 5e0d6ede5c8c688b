/*
 * Runs an incoming-call screen as a full-screen system overlay that shows over the lock screen.
 * onCreate builds the window: a background that is a looping video, a scaled image, the contact
 * photo or a blurred default. Over it sit the caller photo, name and number, each shown only if
 * its preference is on. onStartCommand then recolours the two slide buttons for the chosen style.
 * onTouch turns drags of those buttons into ending the call or starting the accept flow, then
 * stops the service. onDestroy removes the overlay and, in video mode, restores the stream
 * volumes.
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

/**
 * The layout params captured at the end of onCreate are the same objects onTouch resizes, so the
 * two methods share this state.
 */
public class AndroidFroyoStyleService extends Service implements View.OnTouchListener {
	WindowManager windowManager;
	Display display;
	int windowwidth, windowheight;
	AudioManager audiomanager;
	/**
	 * Static and set from the current ringer mode in onCreate; EnableRingTone writes it back.
	 */
	public static int RINGER_MODE;
	RelativeLayout layout;
	VideoView videoView;
	private TranslateAnimation mAnim_PathAnimation;
	private ImageView mCallreceiveImage;
	private ImageView mCallRejectImage;	
	private ImageView mGreenDotImageView;
	private ImageView mRedDotImageView;
	private RelativeLayout.LayoutParams mCallReceiveLp;
	private RelativeLayout.LayoutParams mCallRejectLp;
	private ImageView mUSerPhotoImageView;
	private TextView mUserNameTextView;
	private TextView mUserNumTextView;
	private TextView mCallIndiTextView;
	/**
	 * Starts at 1 and is overwritten by each onStartCommand; only 1 and 8 to 11 change the button
	 * drawables.
	 */
	int style = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onCreate always runs before this, so the image views already exist. Styles other than 1
		// and 8 to 11 keep the drawables from the inflated layout. A restart by the system brings
		// no intent, and then style 1 is drawn.
		style = intent == null ? 1 : intent.getIntExtra("STYLE", 1);					
		
		Log.e("start","start");

		Log.e("start","start"+style);
		if(style==1){
			mCallreceiveImage.setBackgroundResource(R.drawable.android_call_receive_white);
			mCallRejectImage.setBackgroundResource(R.drawable.android_call_reject_white);
		}else if(style==8){
			mCallreceiveImage.setBackgroundResource(R.drawable.android_call_receive_black);
			mCallRejectImage.setBackgroundResource(R.drawable.android_call_reject_black);
		}else if(style==9){
			mCallreceiveImage.setBackgroundResource(R.drawable.android_call_receive_green);
			mCallRejectImage.setBackgroundResource(R.drawable.android_call_reject_green);
		}else if(style==10){
			mCallreceiveImage.setBackgroundResource(R.drawable.android_call_receive_pink);
			mCallRejectImage.setBackgroundResource(R.drawable.android_call_reject_pink);
		}else if(style==11){
			mCallreceiveImage.setBackgroundResource(R.drawable.android_call_receive_yellow);
			mCallRejectImage.setBackgroundResource(R.drawable.android_call_reject_yellow);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onCreate() {
		super.onCreate();		

		audiomanager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		RINGER_MODE = audiomanager.getRingerMode();	
		
		// The screen size from the default display is used for three things: scaling background
		// images, the off-screen start of the slide-in animations, and the drag thresholds in
		// onTouch.
		windowwidth = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		windowheight = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		// TYPE_SYSTEM_ERROR puts the overlay above ordinary windows. SHOW_WHEN_LOCKED and
		// DISMISS_KEYGUARD let it appear over the lock screen, and TRANSLUCENT keeps transparent
		// pixels see-through.
		WindowManager.LayoutParams params = 
				new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
						WindowManager.LayoutParams.FLAG_FULLSCREEN
								| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
								| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
						PixelFormat.TRANSLUCENT);
		
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;
	
		// The VideoView serves as the background in every branch: it either plays a video or holds
		// a drawable as its background.
		videoView = new VideoView(this);		

		boolean isDefaultBgChanged = Pref.loadBooleanPref(this,Global.PREF_DEFAULT_BG_KEY);
		// When the number equals the fixed string "123456789", only the saved default background
		// or blur_bg is used. Otherwise Global.VIDEO_OR_PHOTO picks video, photo or the fallback
		// branch.
		if(Global.CONTACT_NUM.equals("123456789")){			
			try{
				if(isDefaultBgChanged){
				
					String path = Pref.loadStringPref(this,Global.DEFAULT_BG_PATH);
					// Only a path ending in ".mp4" is treated as video; any other path is decoded
					// as an image and scale-cropped to the window size.
					if (path.endsWith(".mp4")){					
						playVideo(path);				
					}else{
						Bitmap b = BitmapFactory.decodeFile(path);
						Bitmap bb =	Global.scaleCropToFit(b,windowwidth,windowheight);	
						@SuppressWarnings("deprecation")
						Drawable d = new BitmapDrawable(getResources(), bb);
						videoView.setBackgroundDrawable(d);				
					}
				}else{
					videoView.setBackgroundResource(R.drawable.blur_bg);
				}				
				
			}catch (Exception e) {
				videoView.setBackgroundResource(R.drawable.blur_bg);
			}			
		}else if (Global.VIDEO_OR_PHOTO ==Global.VIDEO_ENABLE){		

			try{
				Uri video = Uri.parse(Global.VIDEO_PATH);
				videoView.setVideoURI(video);
				videoView.start();
				// Restarting on completion makes the video loop for as long as the overlay is up.
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {						
					@Override
					public void onCompletion(MediaPlayer mp) {
						videoView.start();							
					}
				});
			}catch (Exception e) {
				videoView.setBackgroundResource(R.drawable.blur_bg);
			}			
			
		}else if (Global.VIDEO_OR_PHOTO == Global.PHOTO_ENABLE){			
			try{
				Bitmap b = BitmapFactory.decodeFile(Global.VIDEO_PATH);
				Bitmap bb =	Global.scaleCropToFit(b,windowwidth,windowheight);
				@SuppressWarnings("deprecation")
				Drawable d = new BitmapDrawable(getResources(), bb);
				videoView.setBackgroundDrawable(d);
			}catch (Exception e) {
				videoView.setBackgroundResource(R.drawable.blur_bg);
			}			
				
		}else {

			try{

				if(isDefaultBgChanged){			
					String path = Pref.loadStringPref(this,Global.DEFAULT_BG_PATH);
					if (path.endsWith(".mp4")){					
						playVideo(path);

					}else{					
						Bitmap b = BitmapFactory.decodeFile(path);
						Bitmap bb =	Global.scaleCropToFit(b,windowwidth,windowheight);	
						@SuppressWarnings("deprecation")
						Drawable d = new BitmapDrawable(getResources(), bb);
						videoView.setBackgroundDrawable(d);
					}

				}else{
					// With no custom default background, the caller's own contact photo fills the
					// screen, and blur_bg is used when the contact has none.
					Bitmap bm = Global.getContactPhoto(this,Global.contact_number);					

					if(bm != null){						
						Bitmap bb =	Global.scaleCropToFit(bm,windowwidth,windowheight);
						@SuppressWarnings("deprecation")
						Drawable d = new BitmapDrawable(getResources(), bb);
						videoView.setBackgroundDrawable(d);
					}else{
						videoView.setBackgroundResource(R.drawable.blur_bg);	
					}				
				}		
			}catch (Exception e) {
				videoView.setBackgroundResource(R.drawable.blur_bg);
			}

		}
		// Each of these four flags decides separately whether its element is shown or removed from
		// layout with GONE.
		boolean isPhotoEnable = Pref.loadContactBooleanPref(this,Global.PREF_PHOTO_ENABLE_KEY);
		boolean isNameEnable  = Pref.loadContactBooleanPref(this,Global.PREF_NAME_ENABLE_KEY);
		boolean isNumEnable   = Pref.loadContactBooleanPref(this,Global.PREF_NUMBER_ENABLE_KEY);
		boolean isIndicatorEnable= Pref.loadContactBooleanPref(this,Global.PREF_CALL_INDICATOR_KEY);

		// The black root shows wherever the video or background leaves the window uncovered.
		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		layout.setLayoutParams(params);
		RelativeLayout.LayoutParams lay1 = 
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		lay1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lay1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoView.setLayoutParams(lay1);		

		layout.addView(videoView,lay1);

		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Because the inflate has no parent, only the children's layout params come from XML. The
		// casts in the lines that follow assume the button images sit directly inside a
		// RelativeLayout.
		View myview = li.inflate(R.layout.android_froyo_style, null);

		mCallreceiveImage  = (ImageView)myview.findViewById(R.id.AndroidCallReceiveImageView);
		mCallRejectImage   = (ImageView)myview.findViewById(R.id.AndroidCallRejectImageView);
		mGreenDotImageView = (ImageView)myview.findViewById(R.id.AndroidGreenDotImageView);
		mRedDotImageView   = (ImageView)myview.findViewById(R.id.AndroidRedDotImageView);	
		mUSerPhotoImageView= (ImageView)myview.findViewById(R.id.AndroidCallReciverUserImage);		
		mCallIndiTextView  = (TextView)myview.findViewById(R.id.CallIndicator);
		mUserNameTextView  = (TextView)myview.findViewById(R.id.AndroidCallReceiverNameTxt);
		mUserNumTextView   = (TextView)myview.findViewById(R.id.AndroidCallReceiverNumTxt);	

		if(isPhotoEnable){
			mUSerPhotoImageView.setVisibility(View.VISIBLE);
			// With the fixed number a placeholder icon is shown; otherwise the photo comes from
			// the contacts lookup and may be null.
			if(Global.CONTACT_NUM.equals("123456789")){
				mUSerPhotoImageView.setImageResource(R.drawable.user_icon);	
			}else{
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
				// getContactName returns an empty string when no contact matches, which is shown
				// as "Unknown".
				if(name.length()<=0){
					mUserNameTextView.setText("Unknown");
				}else{
					mUserNameTextView.setText(name);
				}

			}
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
		
		Log.e("Isindication Enagle",""+isIndicatorEnable);
		if(isIndicatorEnable){
			mCallIndiTextView.setVisibility(View.VISIBLE);
		}else{
			mCallIndiTextView.setVisibility(View.GONE);
		}

		// Both dots stay hidden until a press in onTouch reveals one of them.
		mRedDotImageView.setVisibility(View.GONE);
		mGreenDotImageView.setVisibility(View.GONE);
		mCallreceiveImage.setOnTouchListener(this);
		mCallRejectImage.setOnTouchListener(this);
		// Keeping these params lets onTouch change the button widths in place and then reapply
		// them.
		mCallReceiveLp = (RelativeLayout.LayoutParams) mCallreceiveImage.getLayoutParams();
		mCallRejectLp = (RelativeLayout.LayoutParams) mCallRejectImage.getLayoutParams();	
		mCallReceiveLp = (RelativeLayout.LayoutParams) mCallreceiveImage.getLayoutParams();
		mCallRejectLp = (RelativeLayout.LayoutParams) mCallRejectImage.getLayoutParams();	
		layout.addView(myview);
		// The overlay stays on screen from here until onDestroy removes it.
		windowManager.addView(layout, params);

	}
	/**
	 * Same looping playback as the video branch in onCreate; a failure leaves blur_bg as the
	 * background.
	 */
	private void playVideo(String videoPath) {	
		try{
			Uri video = Uri.parse(videoPath);
			videoView.setVideoURI(video);
			videoView.start();
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {						
				@Override
				public void onCompletion(MediaPlayer mp) {
					videoView.start();							
				}
			});
		}catch (Exception e) {
			videoView.setBackgroundResource(R.drawable.blur_bg);
		}

	}
	/**
	 * Returning true for every event keeps the MOVE and UP events of a drag coming to this
	 * listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int eid = event.getAction();
		switch (eid) {
		// Pressing one button slides the other one 400 px out of the way and shows that side's
		// dot; the reject button moves the receive image left, and the receive button moves the
		// reject image right.
		case MotionEvent.ACTION_DOWN:	
			if(v.getId()==R.id.AndroidCallRejectImageView)
			{	
				mRedDotImageView.setVisibility(View.VISIBLE);
				mGreenDotImageView.setVisibility(View.GONE);
				TranslateAnim(mCallreceiveImage,0, -400);

			}else{

				mRedDotImageView.setVisibility(View.GONE);
				mGreenDotImageView.setVisibility(View.VISIBLE);
				TranslateAnim(mCallRejectImage,0, 400);
			}
			break;
		case MotionEvent.ACTION_MOVE:			
			// Raw X is in screen coordinates, so it can be compared directly with windowwidth.
			int x = (int)event.getRawX();	
			if(v.getId()==R.id.AndroidCallRejectImageView)
			{		
				// The reject button widens as the finger moves left: with windowwidth 720 and x
				// 300 the width is 470. Once x drops below 80 the call is ended.
				mCallRejectLp.width=windowwidth- x+50;
				mCallRejectImage.setLayoutParams(mCallRejectLp);
				if(x<80)
				{
					try {
						endPhoneAidl(this);
					} catch (Exception | LinkageError e) {
						e.printStackTrace();
					}
					Intent i=new Intent(AndroidFroyoStyleService.this,AndroidFroyoStyleService.class);
					// Later move events of this drag must not repeat the call action.
					v.setOnTouchListener(null);
					stopService(i);					
					}
			}else{
				// The receive button widens as the finger moves right: x 300 gives width 350. With
				// windowwidth 720 it triggers once x passes 640.
				mCallReceiveLp.width=x+50;
				mCallreceiveImage.setLayoutParams(mCallReceiveLp);
				if(x>windowwidth-80)
				{
					// From Lollipop on, the separate AcceptCallActivity is started; older versions
					// fall back to the headset-hook broadcasts.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						
						Intent answerCalintent = new Intent (this,AcceptCallActivity.class);
						answerCalintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(answerCalintent);
					}
					else{
						try {
							answerPhoneHeadsethook(this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Intent ii=new Intent(AndroidFroyoStyleService.this,AndroidFroyoStyleService.class);
					// Later move events of this drag must not repeat the call action.
					v.setOnTouchListener(null);
					stopService(ii);
					
				}
			}

			break;
		case MotionEvent.ACTION_UP:
			// Releasing resets both widths and margins and clears the fill-after animations, so a
			// drag that misses its threshold returns both buttons to their start.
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
		}
		return true;
	}
	
	/**
	 * fillAfter keeps the button at its moved position until the ACTION_UP case clears the
	 * animation.
	 */
	private void TranslateAnim(ImageView mIv_AnimImageView,int fromX, int toX) {
		mAnim_PathAnimation = new TranslateAnimation(fromX, toX, 0.0f,0.0f);
		mAnim_PathAnimation.setDuration(500);
		mAnim_PathAnimation.setFillAfter(true);
		mIv_AnimImageView.startAnimation(mAnim_PathAnimation);
	}

	/**
	 * Slides in from the right edge, one screen width away, over 500 ms; the number uses 700 ms so
	 * it arrives after the name.
	 */
	private void NameTranslateAnim(TextView textView) {
		TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth, 0.0f,0.0f, 0.0f);
		PathAnimation.setDuration(500);
		PathAnimation.setFillAfter(true);
		textView.startAnimation(PathAnimation);
	}
	private void NumTranslateAnim(TextView textView) {
		TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth, 0.0f,0.0f, 0.0f);
		PathAnimation.setDuration(700);
		PathAnimation.setFillAfter(true);
		textView.startAnimation(PathAnimation);
	}
	
	/**
	 * The photo comes in from the left over 1000 ms, opposite to the text.
	 */
	private void photoTranslateAnim(ImageView imageView) {
		TranslateAnimation PathAnimation = new TranslateAnimation(-windowwidth, 0.0f,0.0f, 0.0f);
		PathAnimation.setDuration(1000);
		PathAnimation.setFillAfter(true);
		imageView.startAnimation(PathAnimation);
	}
	
	/**
	 * Sends an ordered media-button broadcast for a KEYCODE_HEADSETHOOK release, which only
	 * receivers holding CALL_PRIVILEGED get. It then sends a headset-plug broadcast with state 1,
	 * limited to registered receivers. Failures are only logged, so the caller cannot tell whether
	 * anything happened.
	 */
	public void answerPhoneHeadsethook(Context context)
	{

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

	// Ends the call through the hidden ITelephony interface obtained by reflection.
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void endPhoneAidl(Context context) throws Exception
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getITelephony is looked up on the runtime class of the TelephonyManager and made
		// accessible; any reflection failure or a null result propagates to onTouch, which catches
		// it.
		Class c = Class.forName(tm.getClass().getName());
		Method m = c.getDeclaredMethod("getITelephony");
		m.setAccessible(true);
		ITelephony telephonyService = (ITelephony) m.invoke(tm);

		telephonyService.endCall();
		
	}

	/**
	 * Finds the contact ID for the number through the PhoneLookup filter URI, opens that contact's
	 * photo stream and decodes it with Global.decodeAndClose. Returns null when no contact matches
	 * or it has no photo.
	 */
	public Bitmap getContactPhoto(String phoneNumber) {
		Bitmap bitmap = null;
		Uri phoneUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		ContentResolver cr = getContentResolver();
		Cursor contact = cr.query(phoneUri,
				new String[] { ContactsContract.Contacts._ID }, null, null,
				null);

		if (contact.moveToFirst()) {
			long userId = contact
					.getLong(contact
							.getColumnIndex(ContactsContract.Contacts._ID));
			Uri photoUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, userId);

			if (photoUri != null) {
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(cr, photoUri);

				if (input != null) {
					bitmap = Global.decodeAndClose(input);
				}
			}
		}
		// The cursor is closed whether or not a row was found.
		contact.close();
		return bitmap;
	}
	/**
	 * Begins with the legacy Contacts.Phones filter URI and its "name" column. If the PhoneLookup
	 * class can be loaded, it switches to PhoneLookup.CONTENT_FILTER_URI and DISPLAY_NAME. The
	 * field is static, so the argument passed to get is ignored. Returns the first matching name,
	 * or an empty string when none matches.
	 */
	public String getContactName(String phoneNumber) {
		Uri mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
		String[] mPhoneNumberProjection = new String[] { "name" };
		try { 
			Class<?> mPhoneLookupClass = Class.forName("android.provider.ContactsContract$PhoneLookup");						 
			Field mBaseUriField = mPhoneLookupClass.getField("CONTENT_FILTER_URI");
			mBaseUri = (Uri) mBaseUriField.get(mBaseUri);					
			mPhoneNumberProjection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME};											 
		}catch(Exception e){
		}							
						
		Uri uri = Uri.withAppendedPath(mBaseUri, Uri.encode(phoneNumber));			
		Cursor cursor = getContentResolver().query(uri, mPhoneNumberProjection, null, null, null);
		String contactName ="";
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(0);
		    }

        cursor.close();	
        return contactName;		
	    }
	
	/**
	 * The overlay is removed only if onCreate created it. Music and ring volumes are restored from
	 * Global only in video mode and when the number is not the fixed string.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (layout != null){
			windowManager.removeView(layout);
			}
		
		if (Global.VIDEO_OR_PHOTO ==Global.VIDEO_ENABLE){
			if (!Global.CONTACT_NUM.equals("123456789")){					
				AudioManager audiomanager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
				audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,Global.MEDIA_VOLUME, 0);
				audiomanager.setStreamVolume(AudioManager.STREAM_RING,Global. RINGER_VOLUME, 0);
				}
		}		
	}
	private void MuteRingtone() {
		audiomanager.setStreamMute(AudioManager.STREAM_RING, true);
	}

	/**
	 * Restores the ringer mode captured in onCreate.
	 */
	private void EnableRingTone() {		
		audiomanager.setRingerMode(RINGER_MODE);
	}
}
