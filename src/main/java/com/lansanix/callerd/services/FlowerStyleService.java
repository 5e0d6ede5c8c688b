/*
 * Shows a full-screen overlay for an incoming call, above other windows and over the lock screen,
 * where the user drags a receive or reject image to answer or end the call. onCreate builds the
 * overlay once. It picks a background for a VideoView (looping video, image file, contact photo or
 * a bundled drawable) from Global fields and Pref values, places the inflated flower_style layout
 * on top, fills in the photo, name and number as the contact preferences allow, and adds the whole
 * RelativeLayout to the WindowManager. onTouch stretches the dragged image to follow the finger.
 * Once the finger passes the matching dot, it answers or ends the call and stops the service.
 * onDestroy removes the overlay and, in video mode, resets volumes from Global.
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
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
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

/**
 * Runs as a started service; onBind returns null, so clients cannot bind to it. The service itself
 * is the touch listener for both call images, and onCreate and onTouch share the view and
 * layout-params fields below.
 */
public class FlowerStyleService extends Service implements OnTouchListener{


	/**
	 * Screen size in pixels, read once in onCreate. It scales the contact-photo background and
	 * gives the right edge used in the reject-width formula. mAnim_PathAnimation holds the last
	 * animation started by TranslateAnim.
	 */
	int windowwidth, windowheight;private TranslateAnimation mAnim_PathAnimation;
	/**
	 * Layout params taken from the two call images in onCreate. onTouch changes width and
	 * leftMargin on these same objects and reapplies them with setLayoutParams.
	 */
	private RelativeLayout.LayoutParams mCallReceiveLp, mCallRejectLp;
	/**
	 * Drag targets. Both start GONE, and ACTION_DOWN shows the one that matches the touched image.
	 * Their positions decide when a drag counts as answer or reject.
	 */
	private ImageView  mGreenDotImageView,mRedDotImageView;
	/**
	 * Built by GreendotAnimation and ReddotAnimation and started through the posted Starter2 and
	 * Starter runnables.
	 */
	AnimationDrawable mGreenDotAnimationDrawable,mRedDotAnimationDrawable;
	private ImageView mCallreceiveImage,mCallRejectImage,mUSerPhotoImageView;
	private TextView mCallIndiTextView,mUserNameTextView,mUserNumTextView;
	/**
	 * Holds the background in every mode, not just video: it gets either a playing clip or a
	 * background drawable.
	 */
	VideoView videoView;
	/**
	 * rootLayout is the rootBg view inside the inflated layout. layout is the outer container that
	 * is added to the WindowManager and removed in onDestroy.
	 */
	RelativeLayout rootLayout;
	RelativeLayout layout;
	private WindowManager windowManager;
	Display display;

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

		// TYPE_SYSTEM_ERROR places the window above ordinary app windows. FLAG_SHOW_WHEN_LOCKED
		// and FLAG_DISMISS_KEYGUARD let it appear over the lock screen. TRANSLUCENT lets
		// transparent parts of the layout show through.
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				LayoutParams.FLAG_FULLSCREEN
						| LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| LayoutParams.FLAG_DISMISS_KEYGUARD,
				PixelFormat.TRANSLUCENT);
		// Pins the window to the screen's top-left corner with no offset.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;
		
		videoView = new VideoView(this);		
		// When this flag is true, the image file stored under DEFAULT_BG_PATH replaces the bundled
		// blur_bg in the default-background branches.
		Boolean isDefaultBgChanged=Pref.loadBooleanPref(this,Global.PREF_DEFAULT_BG_KEY);
		// When Global.CONTACT_NUM equals the fixed string "123456789", the per-contact video/photo
		// mode is ignored and only the default-background choice applies. Any exception while
		// reading the stored image falls back to blur_bg.
		if(Global.CONTACT_NUM.equals("123456789")){
			try {
				if(isDefaultBgChanged){
					String path=Pref.loadStringPref(this,Global.DEFAULT_BG_PATH);
					Bitmap bitmap = BitmapFactory.decodeFile(path);					
					Drawable d = new BitmapDrawable(getResources(),bitmap);
					videoView.setBackgroundDrawable(d);
					
				}else{
					
					videoView.setBackgroundResource(R.drawable.blur_bg);
				}
			} catch (Exception e) {
				videoView.setBackgroundResource(R.drawable.blur_bg);
			}
		}else
		{
			
			// Global.VIDEO_OR_PHOTO selects one of three modes: video, a photo file, or otherwise
			// the default background or contact photo.
			if(Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE){
				try {
					// In video mode VIDEO_PATH is parsed as a URI and playback starts right away.
					// The completion listener restarts playback, so the clip loops for as long as
					// the overlay stays up.
					Uri video = Uri.parse(Global.VIDEO_PATH);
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
						
			}else if(Global.VIDEO_OR_PHOTO == Global.PHOTO_ENABLE){
				try {
					Log.e("Video Path",""+Global.VIDEO_PATH);
					// In photo mode the same VIDEO_PATH field holds an image path, and
					// Drawable.createFromPath decodes it directly.
					videoView.setBackgroundDrawable(Drawable.createFromPath(Global.VIDEO_PATH));
					
				} catch (Exception e) {
					videoView.setBackgroundResource(R.drawable.blur_bg);	
				}
				
			}else
			{
				try {
					if(isDefaultBgChanged){
						Bitmap bitmap = BitmapFactory.decodeFile
								(Pref.loadStringPref(this,Global.DEFAULT_BG_PATH));
						Drawable d = new BitmapDrawable(getResources(), bitmap);
						videoView.setBackgroundDrawable(d);
					}else{
						// With no default image chosen, the caller's contact photo is scaled and
						// cropped to the screen size. A null photo falls back to blur_bg.
						Bitmap bitmap = Global.getContactPhoto(this,Global.contact_number);
						if(bitmap!=null){
							Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth, windowheight);
							Drawable d = new BitmapDrawable(getResources(), newBitmap);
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

		// Each of these per-contact flags toggles one widget below between VISIBLE and GONE.
		Boolean isPhotoEnable = Pref.loadContactBooleanPref(this,Global.PREF_PHOTO_ENABLE_KEY);
    	Boolean isNameEnable = Pref.loadContactBooleanPref(this,Global.PREF_NAME_ENABLE_KEY);
    	Boolean isNumEnable = Pref.loadContactBooleanPref(this,Global.PREF_NUMBER_ENABLE_KEY);
    	Boolean isIndicatorEnable=Pref.loadContactBooleanPref(this,Global.PREF_CALL_INDICATOR_KEY);		
		
		// The VideoView is added first so it sits behind everything else, and it spans the full
		// width through the left and right parent rules.
		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		layout.setLayoutParams(params);
		RelativeLayout.LayoutParams videoParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);		
		videoView.setLayoutParams(videoParams);
		layout.addView(videoView, videoParams);
		
	    LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Inflating with a null parent means the XML root's own layout_* attributes are not
	    // applied. The view is attached to layout only near the end of onCreate.
	    View myview = li.inflate(R.layout.flower_style, null);
	    rootLayout=(RelativeLayout)myview.findViewById(R.id.rootBg);
	    mCallreceiveImage=(ImageView)myview.findViewById(R.id.AndroidCallReceiveImageView);
	    mCallRejectImage=(ImageView)myview.findViewById(R.id.AndroidCallRejectImageView);	    
	    mGreenDotImageView=(ImageView)myview.findViewById(R.id.AndroidGreenDotImageView);
	    mRedDotImageView=(ImageView)myview.findViewById(R.id.AndroidRedDotImageView);
		mUSerPhotoImageView=(ImageView)myview.findViewById(R.id.AndroidCallReciverUserImage);
		mCallIndiTextView=(TextView)myview.findViewById(R.id.CallIndicator);
		mUserNameTextView=(TextView)myview.findViewById(R.id.AndroidCallReceiverNameTxt);
		mUserNumTextView=(TextView)myview.findViewById(R.id.AndroidCallReceiverNumTxt);
	    // Both dots stay hidden until ACTION_DOWN reveals one of them.
	    mRedDotImageView.setVisibility(View.GONE);
	    mGreenDotImageView.setVisibility(View.GONE);		
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/flower.ttf");
		mUserNameTextView.setTypeface(typeface);
		mUserNumTextView.setTypeface(typeface);
		mCallIndiTextView.setTypeface(typeface);
		
		rootLayout.setBackgroundResource(R.drawable.green_bg);
		
		if(isPhotoEnable){		
			mUSerPhotoImageView.setVisibility(View.VISIBLE);
			if(Global.CONTACT_NUM.equals("123456789")){
				mUSerPhotoImageView.setImageResource(R.drawable.user_icon);				
			}else{
				// Uses this class's getContactPhoto, which substitutes the system
				// ic_menu_report_image icon when the number has no contact or the contact has no
				// photo.
				mUSerPhotoImageView.setImageBitmap(getContactPhoto(Global.contact_number));
				
			}
		
		}else{
			
			mUSerPhotoImageView.setVisibility(View.GONE);	
		}
		
		if(isNameEnable){
			mUserNameTextView.setVisibility(View.VISIBLE);
			
			if(Global.CONTACT_NUM.equals("123456789")){
				mUserNameTextView.setText(Global.CONTACT_NAME);								
			}
			else{
				// getContactName returns an empty string when no contact matches, and that case is
				// shown as "Unknown".
				String name=getContactName(Global.contact_number);
				if(name.length()>0)
					mUserNameTextView.setText(name);
				else
					mUserNameTextView.setText("Unknown");
			}			
		}else
			mUserNameTextView.setVisibility(View.GONE);
		
		if(isNumEnable){
			mUserNumTextView.setVisibility(View.VISIBLE);
			if(Global.CONTACT_NUM.equals("123456789")){
				mUserNumTextView.setText(Global.CONTACT_NUM);				
			}else{
				mUserNumTextView.setText(Global.contact_number);	
				
			}		
		
		}else{
			
			mUserNumTextView.setVisibility(View.GONE);
		}
		
		if(isIndicatorEnable){
			mCallIndiTextView.setVisibility(View.VISIBLE);			
		}else{			
			mCallIndiTextView.setVisibility(View.GONE);			
		}
	    		
		
		// Both images share this service as their listener, and onTouch tells them apart by view
		// id.
		mCallreceiveImage.setOnTouchListener(this);
		mCallRejectImage.setOnTouchListener(this);

		// These are the views' own params objects, so onTouch can change them and reapply them
		// with setLayoutParams.
		mCallReceiveLp = (RelativeLayout.LayoutParams) mCallreceiveImage
				.getLayoutParams();
		mCallRejectLp = (RelativeLayout.LayoutParams) mCallRejectImage
				.getLayoutParams();
		mCallReceiveLp = (RelativeLayout.LayoutParams) mCallreceiveImage
				.getLayoutParams();
		mCallRejectLp = (RelativeLayout.LayoutParams) mCallRejectImage
				.getLayoutParams();
		
		// The inflated view is added after the VideoView so it draws on top. Adding layout to the
		// WindowManager makes the overlay visible, and onDestroy removes it again.
		layout.addView(myview);
		windowManager.addView(layout, params);		

	}

	/**
	 * Returns true for every event, so the touched image keeps receiving the whole gesture.
	 * ACTION_DOWN shows the target dot and slides the other image away, ACTION_MOVE stretches the
	 * touched image, and ACTION_UP restores both images.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int x;
		int eid = event.getAction();
		switch (eid) {
		case MotionEvent.ACTION_MOVE:

			// Raw X is measured in screen coordinates, not relative to the touched view.
			x = (int) event.getRawX();
			if (v.getId() == R.id.AndroidCallRejectImageView) {

				// The reject width is the distance from the finger to the right edge of the screen
				// plus half the view's height, so it grows as the finger moves left. Example: on a
				// 1080-pixel-wide screen with a 200-pixel-tall view and the finger at x=600, the
				// width is 1080 - 600 + 100 = 580.
				mCallRejectLp.width = windowwidth - x + v.getHeight() / 2;
				mCallRejectImage.setLayoutParams(mCallRejectLp);
				// Reject fires once the finger is left of the red dot's right edge (its left plus
				// its width). Failures of the reflective end-call, including LinkageError, are
				// only printed, and the service still stops.
				if (x < (mRedDotImageView.getLeft() + mRedDotImageView
						.getWidth())) {
					try {
						endPhoneAidl(this);
					} catch (Exception | LinkageError e) {
						e.printStackTrace();
					}
					// Later move events of this drag must not repeat the call action.
					v.setOnTouchListener(null);
					// Stopping the service leads to onDestroy, which removes the overlay window.
					stopService(new Intent(this, FlowerStyleService.class));
				}

			} else {

				// The receive width follows the finger from the left: half the view's height plus
				// raw X. Example: x=500 with a 200-pixel-tall view gives a width of 600.
				mCallReceiveLp.width = v.getHeight() / 2 + x;
				mCallreceiveImage.setLayoutParams(mCallReceiveLp);
				Log.e("Right", "" + mGreenDotImageView.getLeft());
				// Answer fires once the finger passes the green dot's left edge. From Lollipop on,
				// AcceptCallActivity is started in a fresh task kept out of recents. Older
				// releases use the simulated headset broadcasts.
				if (x > mGreenDotImageView.getLeft()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
			            Intent answerCalintent = new Intent(this, AcceptCallActivity.class);
			            answerCalintent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK |
			                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
			                    Intent.FLAG_ACTIVITY_CLEAR_TASK
			                    );
			            startActivity(answerCalintent);
			        } 
					else
			            try {
							answerPhoneHeadsethook(this);
							} catch (Exception e1) {
							e1.printStackTrace();
							} 
					
					// Later move events of this drag must not repeat the call action.
					v.setOnTouchListener(null);
					stopService(new Intent(this, FlowerStyleService.class));
				}
			}
			break;
		case MotionEvent.ACTION_UP:

			// On release both images go back to wrap-content width and zero margin, the fill-after
			// slide from ACTION_DOWN is cleared, and both dots are hidden. A drag that never
			// reached a dot therefore leaves the screen as it began.
			mCallRejectLp.width = LayoutParams.WRAP_CONTENT;
			mCallReceiveLp.width = LayoutParams.WRAP_CONTENT;
			mCallReceiveLp.leftMargin = 0;
			mCallRejectLp.leftMargin = 0;
			mCallreceiveImage.clearAnimation();
			mCallRejectImage.clearAnimation();
			mCallreceiveImage.setLayoutParams(mCallReceiveLp);
			mCallRejectImage.setLayoutParams(mCallRejectLp);
			mRedDotImageView.setVisibility(View.GONE);
			mGreenDotImageView.setVisibility(View.GONE);
			
			
			break;
		case MotionEvent.ACTION_DOWN:
			
			// Pressing one image reveals its own target dot and slides the other image 400 pixels
			// away. The receive image moves left when reject is pressed, and the reject image
			// moves right when receive is pressed.
			if (v.getId() == R.id.AndroidCallRejectImageView) {
				mRedDotImageView.setVisibility(View.VISIBLE);
				mGreenDotImageView.setVisibility(View.GONE);
				TranslateAnim(mCallreceiveImage, 0, -400);
			}else
			{
				mRedDotImageView.setVisibility(View.GONE);
				mGreenDotImageView.setVisibility(View.VISIBLE);
				TranslateAnim(mCallRejectImage, 0, 400);
			}

			break;

		}
		return true;

	}
	/**
	 * Slides the view horizontally from fromX to toX pixel offsets over 500 ms. setFillAfter holds
	 * the end position until clearAnimation runs on ACTION_UP.
	 */
	private void TranslateAnim(ImageView mIv_AnimImageView, int fromX, int toX) {
		mAnim_PathAnimation = new TranslateAnimation(fromX, toX, 0, 0);
		mAnim_PathAnimation.setDuration(500);
		mAnim_PathAnimation.setFillAfter(true);
		mIv_AnimImageView.startAnimation(mAnim_PathAnimation);
	}
	/**
	 * Slides the text in from one screen width to the right over 500 ms and ends at its laid-out
	 * position.
	 */
	private void NameTranslateAnim(TextView textView) {
		TranslateAnimation PathAnimation = new TranslateAnimation(
				windowwidth, 0, 0, 0);
		PathAnimation.setDuration(500);
		PathAnimation.setFillAfter(true);
		textView.startAnimation(PathAnimation);
	}

	/**
	 * Same slide as NameTranslateAnim but slower, at 700 ms.
	 */
	private void NumTranslateAnim(TextView textView) {
		TranslateAnimation PathAnimation = new TranslateAnimation(
				windowwidth, 0, 0, 0);
		PathAnimation.setDuration(700);
		PathAnimation.setFillAfter(true);
		textView.startAnimation(PathAnimation);
	}
	/**
	 * Slides the image in from one screen width to the left over 1000 ms.
	 */
	private void photoTranslateAnim(ImageView imageView){
		TranslateAnimation PathAnimation = new TranslateAnimation(
				-windowwidth, 0, 0, 0);
		PathAnimation.setDuration(1000);
		PathAnimation.setFillAfter(true);
		imageView.startAnimation(PathAnimation);
	}
	/**
	 * Sends a media-button broadcast carrying a KEYCODE_HEADSETHOOK key event, requiring
	 * CALL_PRIVILEGED of receivers. It then sends a headset-plug broadcast to registered receivers
	 * only. A failure of either broadcast is just logged, and the final log line is written in
	 * every case.
	 */
	public void answerPhoneHeadsethook(Context context) {
		// Simulate a press on the headset button to pick up the call
		Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
		buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
				KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
		
		try {
			context.sendOrderedBroadcast(buttonDown,"android.permission.CALL_PRIVILEGED");
			Log.d("fgsdgsd","ACTION_MEDIA_BUTTON broadcasted...");
		} catch (Exception e) {
			Log.d("fgsdgsd","Catch block of ACTION_MEDIA_BUTTON broadcast !");

		}

		// The headset-plug intent carries state 1 and the name "Headset".
		Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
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
	  * Looks up the declared getITelephony method on the TelephonyManager's runtime class, makes
	  * it accessible, invokes it to get an ITelephony, and calls endCall. Any failure propagates
	  * to onTouch, which prints it.
	  */
	 private void endPhoneAidl(Context context) throws Exception {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

				Class c = Class.forName(tm.getClass().getName());
				Method m = c.getDeclaredMethod("getITelephony");
				m.setAccessible(true);
				com.android.internal.telephony.ITelephony telephonyService;
				telephonyService = (ITelephony) m.invoke(tm);
				telephonyService.endCall();			
	    }
	
	/**
	 * Looks the number up through PhoneLookup, takes the first match's _ID, and opens that
	 * contact's photo stream, which Global.decodeAndClose decodes and closes. With no matching
	 * contact or no photo stream, it returns the ic_menu_report_image icon. The cursor is closed
	 * before returning.
	 */
	public Bitmap getContactPhoto(String phoneNumber) 
	{ 
	 Uri phoneUri = null; 
	 Uri photoUri = null; 
	 Bitmap photo = null; 
	 Cursor contact = null; 
	 ContentResolver cr = getContentResolver(); 
	 
	 phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)); 
	 
	 contact = cr.query(phoneUri, new String[]{ContactsContract.Contacts._ID}, null, null, null); 
	 
	 if (contact.moveToFirst()) 
	 { 
	  long userId = contact.getLong(contact.getColumnIndex(ContactsContract.Contacts._ID)); 
	  photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId ); 
	  if (photoUri != null) 
	  { 
	   InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, photoUri); 
	   if (input != null) 
	   { photo = Global.decodeAndClose(input); 
		   
	    
	   } else{
		photo = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_report_image);   
		   
	   }
	  } else{
		photo = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_report_image);
	  }
	  
	 }else
	 {
			photo = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_report_image);
		 }
	
	 contact.close();
	 return photo; 
	} 
	
	/**
	 * Starts from the legacy Contacts.Phones filter URL with the People.NAME column. It switches
	 * by reflection to PhoneLookup's CONTENT_FILTER_URI and the display_name column, and keeps the
	 * legacy pair if that lookup throws. Returns the first row's name, or an empty string when
	 * nothing matches.
	 */
	public String getContactName (String phone) { 

        Uri mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
        String[] projection = new String[] { Contacts.People.NAME };
        try { 
           Class<?> c =Class.forName("android.provider.ContactsContract$PhoneLookup");
           // CONTENT_FILTER_URI is a static field, so the argument passed to get is ignored.
           mBaseUri = (Uri) c.getField("CONTENT_FILTER_URI").get(mBaseUri);
           projection = new String[] { "display_name" };
          }
         catch (Exception e) { }

    Uri contactUri = Uri.withAppendedPath(mBaseUri, 
            Uri.encode(phone));  

     Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);

    String contactName = "";
    if (cursor.moveToFirst()) { 
                    contactName = cursor.getString(0);
                    }

   cursor.close();

    return contactName; 
}
		

	
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		// Removing the layout undoes the addView from onCreate.
		if(layout!=null)
			windowManager.removeView(layout);
						
		// Only in video mode, and only when CONTACT_NUM is not the fixed "123456789", are the
		// music and ring stream volumes set back to the levels held in Global.
		if(Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE){
			if(!Global.CONTACT_NUM.equals("123456789")){
				AudioManager audiomanager = (AudioManager)  getSystemService(Context.AUDIO_SERVICE);		
				audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,  Global.MEDIA_VOLUME, 0);
				audiomanager.setStreamVolume(AudioManager.STREAM_RING, Global.RINGER_VOLUME, 0);					
			}
			
		}
		
	}	
	
	
	/**
	 * Started through the view's post, so AnimationDrawable.start runs from the UI thread's
	 * message queue rather than inside GreendotAnimation itself.
	 */
	class Starter2 implements Runnable {
        public void run() 
        {
            mGreenDotAnimationDrawable.start();
        }
    }
	
	/**
	 * Builds a looping two-frame animation at 500 ms per frame, sets it on the green dot and
	 * queues Starter2 to start it.
	 */
	private void GreendotAnimation()
	{
		mGreenDotAnimationDrawable = new AnimationDrawable();
		mGreenDotAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.ios7_geen_dot_one), 500);
		mGreenDotAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.ios7_geen_dot_two), 500);

		mGreenDotAnimationDrawable.setOneShot(false);

		mGreenDotImageView.setImageDrawable(mGreenDotAnimationDrawable);
		mGreenDotImageView.post(new Starter2());
	}
	
	/**
	 * Same as Starter2, for the red dot's animation.
	 */
	class Starter implements Runnable {
        public void run() 
        {
            mRedDotAnimationDrawable.start();
        }
    }
	
	/**
	 * Red counterpart of GreendotAnimation: two frames at 500 ms each, looping, started through
	 * Starter.
	 */
	private void ReddotAnimation()
	{
		mRedDotAnimationDrawable = new AnimationDrawable();
		mRedDotAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.ios7_geen_red_one), 500);
		mRedDotAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.ios7_red_dot_two), 500);

		mRedDotAnimationDrawable.setOneShot(false);

		mRedDotImageView.setImageDrawable(mRedDotAnimationDrawable);
		mRedDotImageView.post(new Starter());
	}


	
}
