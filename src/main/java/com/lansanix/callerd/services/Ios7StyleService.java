/*
 * Shows a full-screen overlay above the lock screen for an incoming call. The overlay has a video,
 * photo or contact-photo background and two slide buttons that answer or end the call. onCreate
 * builds the whole view tree once: it picks the background from Global and Pref values, shows or
 * hides the caller photo, name, number and indicator, starts the blinking dots and attaches the
 * window. onTouch runs the slide gesture: a press reveals one dot, a drag widens the pressed
 * button until it passes that dot, then the call is answered or ended and the service stops
 * itself. onDestroy removes the overlay and may restore saved stream volumes.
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
import android.graphics.drawable.AnimationDrawable;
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
import java.lang.reflect.Method;

public class Ios7StyleService extends Service implements View.OnTouchListener{
    private WindowManager windowManager;
    RelativeLayout layout;
    VideoView videoView;
    Display display;
    private ImageView mCallreceiveImage;
    private ImageView mCallRejectImage;
  
    /**
     * Holds the animation most recently started by TranslateAnim; each button press replaces it.
     */
    private  TranslateAnimation mAnim_PathAnimation;
    /**
     * Taken from the inflated layout in onCreate and changed in place by onTouch, so width and
     * margin changes reach the buttons through setLayoutParams.
     */
    private RelativeLayout.LayoutParams mCallReceiveLp;
    private RelativeLayout.LayoutParams mCallRejectLp;
    /**
     * Screen size in pixels, read once in onCreate; the drag math, the image cropping and the
     * slide-in start offsets all use it.
     */
    int windowwidth;    
    int windowheight;   
	private ImageView mGreenDotImageView;
	private ImageView mRedDotImageView;
	AnimationDrawable mGreenDotAnimationDrawable;
	AnimationDrawable mRedDotAnimationDrawable;
	private TextView  mUserNameTextView;
	private TextView  mUserNumTextView;
	private ImageView mUSerPhotoImageView;
	private TextView  mCallIndiTextView;

    @Override
    public IBinder onBind(Intent intent) {
        // Nothing binds to the service; it is started, and it ends through stopService calls in
        // onTouch.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowwidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        windowheight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        // A TYPE_SYSTEM_ERROR window with these flags is drawn over the keyguard and full screen,
        // and PixelFormat.TRANSLUCENT allows transparent areas.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;    
        params.x = 0;
        params.y = 0;

        // The VideoView is created before the background is chosen because every branch below
        // either plays a video on it or sets its background.
        videoView = new VideoView(this);
        
      
        boolean isDefaultBgChanged = Pref.loadBooleanPref(this, Global.PREF_DEFAULT_BG_KEY);
        
        // The fixed-number check is tested first, then Global.VIDEO_OR_PHOTO selects video or
        // photo mode, and anything else takes the last branch. In the first and last branches, a
        // saved custom background wins when PREF_DEFAULT_BG_KEY is set. A path ending in ".mp4" is
        // played, any other path is decoded as an image, and every exception falls back to
        // blur_bg.
        if(Global.CONTACT_NUM.equals("123456789")) {
        	 try{
                 if(isDefaultBgChanged){
                 	String path = Pref.loadStringPref(this, Global.DEFAULT_BG_PATH);
                 	if(path.endsWith(".mp4")){
                 		playVideo(path);

                 	} else {
            			// BitmapFactory.decodeFile returns null for a missing or unreadable file;
            			// if scaling then throws, the catch below sets blur_bg.
            			Bitmap bitmap = BitmapFactory.decodeFile(path);
            			Bitmap bt = Global.scaleCropToFit(bitmap, windowwidth, windowheight);
            			Drawable dr = new BitmapDrawable(getResources(), bt);
            			videoView.setBackgroundDrawable(dr);// for photo
            			
            		 }
                 	
                 } else {
                	 videoView.setBackgroundResource(R.drawable.blur_bg);
                 }
             	 
             } catch(Exception e){
             	videoView.setBackgroundResource(R.drawable.blur_bg);
             }
        	 
		} else if(Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE){
        	try {
            	// playVideo catches its own exceptions and sets blur_bg itself, so this catch adds
            	// a second guard.
            	playVideo(Global.VIDEO_PATH);
            } catch (Exception e) {
            	videoView.setBackgroundResource(R.drawable.blur_bg);
            }
            
        }else if(Global.VIDEO_OR_PHOTO == Global.PHOTO_ENABLE){
			
        	try {
    			// Photo mode decodes its image from the same Global.VIDEO_PATH that video mode
    			// plays.
    			Bitmap bitmap = BitmapFactory.decodeFile(Global.VIDEO_PATH);
    			Bitmap bt = Global.scaleCropToFit(bitmap, windowwidth, windowheight);
    			Drawable dr = new BitmapDrawable(getResources(), bt);
    			videoView.setBackgroundDrawable(dr);// for photo
    		} catch (Exception e) {
            	videoView.setBackgroundResource(R.drawable.blur_bg);
            }
			
			
			} else {
				
				 try{
	                 if(isDefaultBgChanged){
	                 	String path = Pref.loadStringPref(this, Global.DEFAULT_BG_PATH);
	                 	if(path.endsWith(".mp4")){
	                 		playVideo(path);

	                 	} else {
	                 		Bitmap bitmap = BitmapFactory.decodeFile(path);
	            			Bitmap bt = Global.scaleCropToFit(bitmap, windowwidth, windowheight);
	            			Drawable dr = new BitmapDrawable(getResources(), bt);
	            			videoView.setBackgroundDrawable(dr);// for photo
	                	 
	            		 }
	                 	
	                 } else {
	                	 // With no saved custom background, the caller's contact photo is cropped
	                	 // to the screen; a null result gives the blur_bg default.
	                	 Bitmap bitmap = Global.getContactPhoto(this, Global.contact_number);
	                	 
	                 	// bitmap is null then default bg will be set
	                 		if(bitmap != null){
	                 			Bitmap bt = Global.scaleCropToFit(bitmap, windowwidth, windowheight);
	                 			Drawable dr = new BitmapDrawable(getResources(), bt);
	                 			videoView.setBackgroundDrawable(dr);// for photo
	                 		} else {
	                 			videoView.setBackgroundResource(R.drawable.blur_bg);
	                 		}
	                 }
	             	 
	             } catch(Exception e){
	             	videoView.setBackgroundResource(R.drawable.blur_bg);
	             }
			}
       
        
		// Each of these four contact-display switches controls the visibility of exactly one view
		// further down.
		boolean isPhotoEnable = Pref.loadContactBooleanPref(this, Global.PREF_PHOTO_ENABLE_KEY);
        boolean isNameEnable = Pref.loadContactBooleanPref(this, Global.PREF_NAME_ENABLE_KEY);
        boolean isNumEnable = Pref.loadContactBooleanPref(this, Global.PREF_NUMBER_ENABLE_KEY);
        boolean isIndicatorEnable = Pref.loadContactBooleanPref(this, Global.PREF_CALL_INDICATOR_KEY);
        
        
        

        layout = new RelativeLayout(this);
        // The black root shows through wherever the wrap-height video does not cover the screen.
        layout.setBackgroundColor(Color.BLACK);
        layout.setLayoutParams(params);

        // set video params - full width, aligned to both parent edges
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(videoParams);

        // The video is added before the inflated layout at the end of onCreate, so the buttons and
        // texts are drawn on top of it.
        layout.addView(videoView, videoParams);
        LayoutInflater li = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View myview = li.inflate(R.layout.ios7_style, null);
        
        
        mCallreceiveImage = (ImageView) myview.findViewById(R.id.AndroidCallReceiveImageView);
        mCallRejectImage = (ImageView) myview.findViewById(R.id.AndroidCallRejectImageView);
        mGreenDotImageView = (ImageView) myview.findViewById(R.id.AndroidGreenDotImageView);
        mRedDotImageView = (ImageView) myview.findViewById(R.id.AndroidRedDotImageView);
        mUSerPhotoImageView = (ImageView) myview.findViewById(R.id.AndroidCallReciverUserImage);
        
        mCallIndiTextView = (TextView) myview.findViewById(R.id.CallIndicator);
        mUserNameTextView = (TextView) myview.findViewById(R.id.AndroidCallReceiverNameTxt);
        mUserNumTextView = (TextView) myview.findViewById(R.id.AndroidCallReceiverNumTxt);
       
        
       
        
        
        // Both dots start hidden; ACTION_DOWN in onTouch reveals one of them.
        mRedDotImageView.setVisibility(View.GONE);
		mGreenDotImageView.setVisibility(View.GONE);
        
        
        
        if(isPhotoEnable){
        	mUSerPhotoImageView.setVisibility(View.VISIBLE);
        	
        	if (Global.CONTACT_NUM.equals("123456789")) {
				mUSerPhotoImageView.setImageResource(R.drawable.user_icon);
				
			} else {
				// Outside the fixed-number case, the photo comes from this class's
				// getContactPhoto, which substitutes a system image when no contact photo is
				// found.
				mUSerPhotoImageView.setImageBitmap(getContactPhoto(Global.contact_number));
				
			}
        	
        	photoTranslateAnim(mUSerPhotoImageView);
        	
        } else {
        	mUSerPhotoImageView.setVisibility(View.GONE);
        }
        if(isNameEnable){
        	mUserNameTextView.setVisibility(View.VISIBLE);
        	
        	if (Global.CONTACT_NUM.equals("123456789")) {
        		mUserNameTextView.setText(Global.CONTACT_NAME);
			} else {
				// getContactName returns "" when no contact matches, so an empty result is shown
				// as "Unknown".
				String name=getContactName(Global.contact_number);
				if (name.length()<=0) {
					
					mUserNameTextView.setText("Unknown");
				
			    } else {
			    	mUserNameTextView.setText(name);
			    }
				
			}
        	// Name and number slide in from the right edge over 500 and 700 ms, and the photo
        	// slides in from the left over 1000 ms, so the three arrive staggered.
        	NameTranslateAnim(mUserNameTextView);

        } else {
        	mUserNameTextView.setVisibility(View.GONE);
        }
        
        if(isNumEnable){
        	mUserNumTextView.setVisibility(View.VISIBLE);
        	
        	if (Global.CONTACT_NUM.equals("123456789")) {
        		mUserNumTextView.setText(Global.CONTACT_NUM);
			} else {
				mUserNumTextView.setText(Global.contact_number);
			}
        
        	NumTranslateAnim(mUserNumTextView);
        } else {
        	mUserNumTextView.setVisibility(View.GONE);
        }
        
        if(isIndicatorEnable){
        	mCallIndiTextView.setVisibility(View.VISIBLE);
        } else{
        	mCallIndiTextView.setVisibility(View.GONE);
        }
        

        // The dot animations start now, while the dots are hidden, so they are already blinking
        // when a press makes one visible.
        GreendotAnimation();
        ReddotAnimation();
        
        
        // Both buttons share this service as their listener; onTouch tells them apart by view id.
        mCallreceiveImage.setOnTouchListener(this);
        mCallRejectImage.setOnTouchListener(this);
        
        
      
        // These are the same objects the inflated views hold, which is why onTouch can edit them
        // and reapply them.
        mCallReceiveLp = (RelativeLayout.LayoutParams) mCallreceiveImage.getLayoutParams();
        mCallRejectLp = (RelativeLayout.LayoutParams) mCallRejectImage.getLayoutParams();
       
        mCallReceiveLp = (RelativeLayout.LayoutParams) mCallreceiveImage.getLayoutParams();
        mCallRejectLp = (RelativeLayout.LayoutParams) mCallRejectImage.getLayoutParams();
        
        
        

        // The window is attached only after the whole tree is built and configured.
        layout.addView(myview);
        // add view to window
        windowManager.addView(layout, params);
        
    }
 
    /**
     * Parses the path as a Uri and starts playback at once; a failure sets blur_bg instead.
     */
    private void playVideo(String videoPath){
    	try {
           
            final Uri video = Uri.parse(videoPath);
            
            videoView.setVideoURI(video);
            videoView.start();

            // loop the video
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                        // Restarting on completion loops the video until the service is destroyed.
                        videoView.start();
                }
            });

        } catch (Exception e) {
            videoView.setBackgroundResource(R.drawable.blur_bg);
        }
    }

    

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// getAction is compared to whole action values, so a move is only recognised when it
		// carries no pointer-index bits.
		int eid = event.getAction();
		switch (eid) {
		case MotionEvent.ACTION_MOVE:

			// Raw X is in screen coordinates, which keeps it comparable with windowwidth.
			int x = (int) event.getRawX();

			if (v.getId() == R.id.AndroidCallRejectImageView) {

				// The reject button widens as the finger moves left: for a 1080 px screen, a
				// finger at x=300 and a view 120 px high, the width becomes 1080-300+60 = 840.
				mCallRejectLp.width = windowwidth - x + v.getHeight() / 2;
				mCallRejectImage.setLayoutParams(mCallRejectLp);
				
				// The call ends once the finger passes left of the red dot's right edge; with the
				// dot's left at 100 and width 80, that is any x below 180.
				if(x<(mRedDotImageView.getLeft()+mRedDotImageView.getWidth())){

					try {
						// LinkageError is caught as well as Exception so that an unavailable
						// hidden telephony API still lets the overlay close.
						this.endPhoneAidl(this);
					} catch (Exception | LinkageError e) {
						e.printStackTrace();
					}
					// Later move events of this drag must not repeat the call action.
					v.setOnTouchListener(null);
					// Stopping the service runs onDestroy, which removes the overlay window.
					stopService(new Intent(this, Ios7StyleService.class));
				}
			

			} else {
				
				
				// The answer button widens to the right: a finger at x=700 on a view 120 px high
				// gives a width of 760.
				mCallReceiveLp.width = v.getHeight() / 2 + x;
				mCallreceiveImage.setLayoutParams(mCallReceiveLp);
				
				Log.e("Right", "" + mGreenDotImageView.getLeft());
				
				// Answering triggers as soon as the finger passes the green dot's left edge.
				if(x>mGreenDotImageView.getLeft()){
					// From Lollipop on, answering goes through AcceptCallActivity, started in a
					// fresh task kept out of recents; older releases use the headset-hook
					// broadcasts.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						Intent answerCalintent = new Intent(this, AcceptCallActivity.class);
						answerCalintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(answerCalintent);
					} else {
						try {
							this.answerPhoneHeadsethook(this);
						} catch (Exception e) {
							e.printStackTrace();
						}
						

					}

				
					// Later move events of this drag must not repeat the call action.
					v.setOnTouchListener(null);
					stopService(new Intent(this, Ios7StyleService.class));
				
				}
				
			}

			break;
		
		case MotionEvent.ACTION_UP:
			// On release, both buttons return to wrap width with zero margin. The fill-after
			// animations that held the other button shifted are cleared and both dots are hidden,
			// so a drag that stops short resets the screen.
			mCallRejectLp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			mCallReceiveLp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			mCallReceiveLp.leftMargin = 0;
			mCallRejectLp.leftMargin = 0;
			mCallreceiveImage.clearAnimation();
			mCallRejectImage.clearAnimation();
			mCallreceiveImage.setLayoutParams(mCallReceiveLp);
			mCallRejectImage.setLayoutParams(mCallRejectLp);
			mRedDotImageView.setVisibility(View.GONE);
			mGreenDotImageView.setVisibility(View.GONE);
			
			
			break;
		
			
		// Pressing reject shows the red dot and slides the answer button 400 px left; pressing
		// answer shows the green dot and slides reject 400 px right. Fill-after keeps the slid
		// button away until ACTION_UP.
		case MotionEvent.ACTION_DOWN:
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
			
		}
		// Consuming every event keeps the same view receiving the move and up events of its drag.
		return true;
	}

	

	

	private void TranslateAnim(ImageView mIv_AnimImageView ,int fromX, int toX) {
		// Only X changes; setFillAfter keeps the view at toX after the 500 ms run.
		mAnim_PathAnimation = new TranslateAnimation(fromX, toX, 0.0f,0.0f);
		mAnim_PathAnimation.setDuration(500);
		mAnim_PathAnimation.setFillAfter(true);
		mIv_AnimImageView.startAnimation(mAnim_PathAnimation);
		
	}
	
	private void NameTranslateAnim(TextView textView) {
		// Starting at windowwidth places the text one screen width to the right, so it slides in
		// from the right edge to its laid-out position.
		TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth, 0.0f, 0.0f, 0.0f);
		PathAnimation.setDuration(500);
		PathAnimation.setFillAfter(true);
	
		textView.startAnimation(PathAnimation);
	}
	
private void NumTranslateAnim(TextView textView) {
		
		TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth, 0.0f, 0.0f, 0.0f);
		PathAnimation.setDuration(700);
		PathAnimation.setFillAfter(true);
        textView.startAnimation(PathAnimation);
		
	}
private void photoTranslateAnim(ImageView imageView) {
	
	// The negative start offset makes the photo enter from the left, opposite to the name and
	// number.
	TranslateAnimation PathAnimation = new TranslateAnimation(-windowwidth, 0.0f, 0.0f, 0.0f);
	PathAnimation.setDuration(1000);
	PathAnimation.setFillAfter(true);
    imageView.startAnimation(PathAnimation);
	
}

	/**
	 * Sends two ordered broadcasts, each in its own try so a failure of the first does not skip
	 * the second. The first is a HEADSETHOOK key-up wrapped in ACTION_MEDIA_BUTTON, limited to
	 * receivers holding CALL_PRIVILEGED. The second is a headset plug event with state 1 and name
	 * "Headset", delivered only to registered receivers.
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

	/**
	 * Calls the TelephonyManager's non-public getITelephony through reflection, then endCall on
	 * the returned interface. Every failure is thrown to the caller, and onTouch catches it.
	 */
	private void endPhoneAidl(Context context) throws Exception {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		Class<?> c = Class.forName(tm.getClass().getName());
		Method m = c.getDeclaredMethod("getITelephony");
		m.setAccessible(true);
		com.android.internal.telephony.ITelephony telephonyService = (ITelephony) m
				.invoke(tm);
		telephonyService.endCall();

	}

	/**
	 * Looks up the encoded number through PhoneLookup to get a contact _ID, then opens that
	 * contact's photo stream and decodes it with Global.decodeAndClose. When there is no match or
	 * no photo, the system ic_menu_report_image bitmap is returned instead. The cursor is closed
	 * on both branches before anything returns.
	 */
	public Bitmap getContactPhoto(String phoneNumber) {

		Uri phoneUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		ContentResolver cr = getContentResolver();
		Cursor contact = cr.query(phoneUri,
				new String[] { ContactsContract.PhoneLookup._ID, }, null, null, null);

		if (contact.moveToFirst()) {
			long userId = contact.getLong(contact
					.getColumnIndex(ContactsContract.PhoneLookup._ID));
			contact.close();
			Uri uri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, userId);
			if (uri != null) {
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(cr, uri);
				if (input != null) {
					return Global.decodeAndClose(input);
				} else {
					return BitmapFactory.decodeResource(
							getResources(),
							android.R.drawable.ic_menu_report_image);
				}
			} else {
				return BitmapFactory
						.decodeResource(
								getResources(),
								android.R.drawable.ic_menu_report_image);
			}
		} else {
			contact.close();
			return BitmapFactory
					.decodeResource(
							getResources(),
							android.R.drawable.ic_menu_report_image);
		}

	}

	/**
	 * Begins with the legacy Contacts.Phones filter URL and the NAME column, then tries to switch
	 * to PhoneLookup.CONTENT_FILTER_URI with the "display_name" column. If that reflection fails,
	 * the legacy query is kept. Returns the first column of the first row, or "" when nothing
	 * matches.
	 */
	public String getContactName(String phoneNumber) {

		Uri mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
		String qString[] = new String[] { Contacts.People.NAME };

		// prefer the newer ContactsContract lookup when it is available
		try {

			Class<?> c = Class
					.forName("android.provider.ContactsContract$PhoneLookup");
			// CONTENT_FILTER_URI is a static field, so Field.get ignores the object passed to it.
			mBaseUri = (Uri) c.getField("CONTENT_FILTER_URI").get(
					mBaseUri);
			qString = new String[] { "display_name" };
		} catch (Exception e) {
		}

		Uri myPerson = Uri.withAppendedPath(mBaseUri,
				Uri.encode(phoneNumber));
		String ret = "";
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(myPerson, qString, null, null, null);
		if (c.moveToFirst()) {
			ret = c.getString(0);
		}
		c.close();
		return ret;

	}
	
    @Override    
    public void onDestroy() {
        super.onDestroy();
        // layout is only non-null once onCreate has built it, so removeView runs only when there
        // is a view to remove.
        if (layout != null) {
        	
            windowManager.removeView(layout);    
        }
        
        // Only in video mode and outside the fixed-number case, music and ring volumes are set
        // back to the levels held in Global; flag 0 means no volume UI is shown.
        if(Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE){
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
	 * Posted to the dot's view so that start runs on the view's message queue after onCreate
	 * finishes setting the drawable.
	 */
	class Starter implements Runnable {
		@Override
		public void run() {

			mRedDotAnimationDrawable.start();

		}
	}
	
	//for greendot
	///===================
	class Starter2 implements Runnable {
		@Override
		public void run() {

			mGreenDotAnimationDrawable.start();

		}
	}
	/**
	 * Builds a two-frame drawable at 500 ms per frame, set to repeat, and installs it on the green
	 * dot; the start call is posted through Starter2.
	 */
	private void GreendotAnimation(){
		
		
		
        mGreenDotAnimationDrawable = new AnimationDrawable();
        mGreenDotAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.ios7_geen_dot_one), 500);
        mGreenDotAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.ios7_geen_dot_two), 500);
        mGreenDotAnimationDrawable.setOneShot(false);
        mGreenDotImageView.setImageDrawable(mGreenDotAnimationDrawable);
        mGreenDotImageView.post(new Starter2());

       
	}
	
	//=======================
	private void ReddotAnimation(){
		
		
		
        // Same construction as the green dot, with the red frames; the start call is posted
        // through Starter.
        mRedDotAnimationDrawable = new AnimationDrawable();
        mRedDotAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.ios7_geen_red_one), 500);
        mRedDotAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.ios7_red_dot_two), 500);
        mRedDotAnimationDrawable.setOneShot(false);
        mRedDotImageView.setImageDrawable(mRedDotAnimationDrawable);
        mRedDotImageView.post(new Starter());

       
	}
	
}
