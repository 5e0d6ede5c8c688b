/*
 * Shows a full-screen incoming-call overlay above the lock screen, built from a background
 * VideoView with the inflated horror_style layout on top. onCreate picks the VideoView background
 * from Global state and saved preferences: a looping video, a photo file, a saved default image,
 * the caller's contact photo, or blur_bg. It then fills the name and number fields and starts
 * three looping frame animations. The accept button answers through AcceptCallActivity or headset
 * broadcasts, and the reject button ends the call through a reflected ITelephony. Both buttons
 * then stop the service, and onDestroy removes the overlay and may restore stream volumes.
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
import java.util.Objects;

public class HorrorStyleService extends Service {

	private WindowManager windowManager;
	Display display;
	RelativeLayout layout;
	RelativeLayout rootLayout;
	/**
	 * Default display size in pixels, read once in onCreate; here it is used only to fit the
	 * contact photo background.
	 */
	int windowwidth;
	int windowheight;
	VideoView videoView;
	private ImageView rootImaheview;
	private ImageView mCallreceiveImage ;
	private ImageView mCallRejectImage ;
	private TextView mCallIndiTextView ;
	private TextView mUserNameTextView ;
	private TextView mUserNumTextView;
	private ImageView mUSerPhotoImageView;
	private TranslateAnimation mAnim_PathAnimation;
	private RelativeLayout.LayoutParams mCallReceiveLp;
	private RelativeLayout.LayoutParams mCallRejectLp;
	
	/**
	 * Looping frame animations for the root image and the two buttons; each is started later by a
	 * posted Starter runnable, not when it is built.
	 */
	AnimationDrawable mBgAnimationDrawable;
	AnimationDrawable mGreenDotAnimationDrawable;
	AnimationDrawable mRedDotAnimationDrawable;
	
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses binding.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowwidth = wm.getDefaultDisplay().getWidth();
		windowheight = wm.getDefaultDisplay().getHeight();

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();

		// Fills the screen in both directions; TYPE_SYSTEM_ERROR with SHOW_WHEN_LOCKED and
		// DISMISS_KEYGUARD lets the overlay appear over the keyguard, and TRANSLUCENT keeps
		// per-pixel alpha.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_FULLSCREEN,
				PixelFormat.TRANSLUCENT);

		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;
		videoView = new VideoView(this);		
		
		// True when a custom default background image path has been saved under DEFAULT_BG_PATH.
		boolean isDefaultBgChanged = Pref.loadBooleanPref( HorrorStyleService.this, Global.PREF_DEFAULT_BG_KEY);	

			// When CONTACT_NUM equals this literal, only the saved default image or blur_bg is
			// used; otherwise VIDEO_OR_PHOTO chooses between video, photo and the contact-based
			// background.
			if (Global.CONTACT_NUM.equals("123456789")) {	
				try {
					// Any exception from decoding the saved path, or a file that does not decode,
					// falls back to blur_bg through the catch below.
					if (isDefaultBgChanged) {					
						String path = Pref.loadStringPref(HorrorStyleService.this, Global.DEFAULT_BG_PATH);
						Bitmap bitmap = Objects.requireNonNull(BitmapFactory.decodeFile(path));	
						Drawable d = new BitmapDrawable(this.getResources(), bitmap);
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
						
						// Playback starts at once and the completion listener restarts it, so the
						// video loops until the service stops; only exceptions thrown
						// synchronously by these calls reach the catch.
						Uri video = Uri.parse(Global.VIDEO_PATH);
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

				} else if (Global.VIDEO_OR_PHOTO == Global.PHOTO_ENABLE) {
					try {

						Log.e("Video Path", "" + Global.VIDEO_PATH);
						// In photo mode the image file path is still read from Global.VIDEO_PATH.
						// A file that no longer decodes falls back to blur_bg too.
						Drawable photo = Objects.requireNonNull(
								BitmapDrawable.createFromPath(Global.VIDEO_PATH));
						videoView.setBackgroundDrawable(photo);
					} catch (Exception e) {
						videoView.setBackgroundResource(R.drawable.blur_bg);
					}
				} else {
					try {
						if (isDefaultBgChanged) {					
							String path = Pref.loadStringPref(HorrorStyleService.this, Global.DEFAULT_BG_PATH);
							Bitmap bitmap = Objects.requireNonNull(BitmapFactory.decodeFile(path));	
							Drawable d = new BitmapDrawable(this.getResources(), bitmap);
							videoView.setBackgroundDrawable(d);
						} else {
							
							// Uses Global.getContactPhoto for Global.contact_number, not the
							// method of the same name in this class; a found photo is fitted to
							// windowwidth by windowheight, and a null result falls back to
							// blur_bg.
							Bitmap bitmap = Global.getContactPhoto(HorrorStyleService.this, Global.contact_number);
							
							if (bitmap != null) {
								Bitmap newBitmap = Global.scaleCropToFit(bitmap,windowwidth, windowheight);
								Drawable d = new BitmapDrawable(this.getResources(), newBitmap);
								videoView.setBackgroundDrawable(d);
							} else {
								videoView.setBackgroundResource(R.drawable.blur_bg);

							}
							
						}
					} catch (Exception e) {
						videoView.setBackgroundResource(R.drawable.blur_bg);
					}
				}
			}					
		
		Pref.loadContactBooleanPref(HorrorStyleService.this, Global.PREF_PHOTO_ENABLE_KEY);
		// Per-contact toggles; each one below sets its view to VISIBLE or GONE.
		boolean isNameEnable = Pref.loadContactBooleanPref(HorrorStyleService.this, Global.PREF_NAME_ENABLE_KEY);
		boolean isNumEnable = Pref.loadContactBooleanPref(HorrorStyleService.this, Global.PREF_NUMBER_ENABLE_KEY);
		boolean isIndicatorEnable = Pref.loadContactBooleanPref(HorrorStyleService.this, Global.PREF_CALL_INDICATOR_KEY);
	
		// The black root overlay; the VideoView is added first so the inflated layout added at the
		// end draws on top of it.
		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);		
		layout.setLayoutParams(params);
		
		RelativeLayout.LayoutParams rLparams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rLparams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rLparams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoView.setLayoutParams(rLparams1);
		
		layout.addView(videoView,rLparams1);
		
		
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the XML root's layout attributes are dropped, so the later addView
		// gives the inflated view RelativeLayout's default parameters.
		View myview = li.inflate(R.layout.horror_style,null);
		rootLayout= (RelativeLayout) myview.findViewById(R.id.RootBg) ;
		rootImaheview=(ImageView) myview.findViewById(R.id.rootImageView);
		mCallreceiveImage=(ImageView) myview.findViewById(R.id.AndroidCallReceiveImageView);
		mCallRejectImage=(ImageView) myview.findViewById(R.id.AndroidCallRejectImageView);
		mCallIndiTextView=(TextView) myview.findViewById(R.id.CallIndicator);
		mUserNameTextView=(TextView) myview.findViewById(R.id.AndroidCallReceiverNameTxt);
		mUserNumTextView=(TextView) myview.findViewById(R.id.AndroidCallReceiverNumTxt);
		rootLayout.setBackgroundResource(R.drawable.horror_bg);
		
	// The font asset must exist; createFromAsset throws otherwise and nothing here catches it, so
	// onCreate would fail before the overlay is added.
	Typeface typeface=Typeface.createFromAsset(HorrorStyleService.this.getAssets(), "fonts/horror.ttf");
	mUserNameTextView.setTypeface(typeface);
	mUserNumTextView.setTypeface(typeface);
	mCallIndiTextView.setTypeface(typeface);	
	
		// These must run after the findViewById calls, since they set drawables on those views and
		// post their Starter runnables to them.
		rootImaheviewAnimation();
		ReddotAnimation();
		GreendotAnimation();


	mCallreceiveImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// FLAG_ACTIVITY_NEW_TASK is required because the activity is launched from a
				// Service context; CLEAR_TASK and EXCLUDE_FROM_RECENTS keep it out of any existing
				// task and the recents list.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Intent answerCalintent = new Intent(HorrorStyleService.this,
							AcceptCallActivity.class);
					answerCalintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(answerCalintent);
				} else {

					try {
						answerPhoneHeadsethook(HorrorStyleService.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The service stops whether or not answering worked, and onDestroy then removes
				// the overlay.
				stopService(new Intent(HorrorStyleService.this,
						HorrorStyleService.class));
			}
		});

	mCallRejectImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					endPhoneAidl(HorrorStyleService.this);
				} catch (Exception | LinkageError e) {
					e.printStackTrace();
				}
				stopService(new Intent(HorrorStyleService.this,
						HorrorStyleService.class));
			}
		});

		if (isNameEnable) {
			mUserNameTextView.setVisibility(View.VISIBLE);
			if (Global.CONTACT_NUM.equals("123456789")) {
				mUserNameTextView.setText(Global.CONTACT_NAME);
			} else {				
				String name = getContactName(Global.contact_number);
				if(name.length()<=0){
					mUserNameTextView.setText("Unknown");	
				}else{
					mUserNameTextView.setText(name);
				}
				
			}
		} else {
			mUserNameTextView.setVisibility(View.GONE);
		}
		
		if (isNumEnable) {
			mUserNumTextView.setVisibility(View.VISIBLE);
			if (Global.CONTACT_NUM.equals("123456789")) {
				mUserNumTextView.setText(Global.CONTACT_NUM);
			} else {
				mUserNumTextView.setText(Global.contact_number);
			}
		} else {
			mUserNumTextView.setVisibility(View.GONE);
		}
		
		if (isIndicatorEnable) {
			mCallIndiTextView.setVisibility(View.VISIBLE);
		} else {
			mCallIndiTextView.setVisibility(View.GONE);
		}
		
		mCallReceiveLp=(RelativeLayout.LayoutParams) mCallreceiveImage.getLayoutParams();
		mCallRejectLp=(RelativeLayout.LayoutParams) mCallRejectImage.getLayoutParams();
		
		mCallReceiveLp=(RelativeLayout.LayoutParams) mCallreceiveImage.getLayoutParams();
		mCallRejectLp=(RelativeLayout.LayoutParams) mCallRejectImage.getLayoutParams();
		
		layout.addView(myview);
		windowManager.addView(layout, params);

	}
	
	/**
	 * Sends two ordered broadcasts, a headset-hook key release and then a headset-plug event, each
	 * in its own try so a failure of the first does not skip the second.
	 */
	public void answerPhoneHeadsethook(Context context) {
        // Simulate a release of the headset button to pick up the call
        Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // Only an ACTION_UP key event is sent; no matching ACTION_DOWN precedes it.
        buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        try {
            // Only receivers holding CALL_PRIVILEGED are delivered this broadcast.
            context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
            Log.d("fgsdgsd", "ACTION_MEDIA_BUTTON broadcasted...");
        }catch (Exception e) {
     	   Log.d("fgsdgsd", "Catch block of ACTION_MEDIA_BUTTON broadcast !");
        }
        // Announce a plugged-in headset
        Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
        // Manifest-declared receivers do not get this intent, only receivers registered at
        // runtime.
        headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);

        // 1 = plugged
        headSetUnPluggedintent.putExtra("state", 1);
        headSetUnPluggedintent.putExtra("name", "Headset");
        try {
            context.sendOrderedBroadcast(headSetUnPluggedintent, null);
            Log.d("fgsdgsd", "ACTION_HEADSET_PLUG broadcasted ...");
        }catch (Exception e) {
     	   Log.d("fgsdgsd", "Catch block of ACTION_HEADSET_PLUG broadcast");
     	   Log.d("fgsdgsd", "Call Answered From Catch Block !!");
        }    
        
        // Logged on every path, so this line does not confirm that the call was answered.
        Log.d("fgsdgsd", "Call Answered using headsethook");
	}
	
	/**
	 * Reflectively calls the hidden getITelephony on the TelephonyManager and ends the call
	 * through the returned binder; lookup, access or invocation failures propagate to the reject
	 * handler, which logs them.
	 */
	private void endPhoneAidl(Context context) throws Exception {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		@SuppressWarnings("rawtypes")
		final Class c = Class.forName(tm.getClass().getName());
		final Method m = c.getDeclaredMethod("getITelephony");
		m.setAccessible(true);
		com.android.internal.telephony.ITelephony telephonyService = (ITelephony) m.invoke(tm);
		telephonyService.endCall();
	}

	/**
	 * Looks up the first contact matching the encoded number through PhoneLookup and decodes its
	 * photo stream; when no row or no photo is found, the system ic_menu_report_image is decoded
	 * instead. The cursor is closed before returning.
	 */
	public Bitmap getContactPhoto( String phoneNumber) {
		Uri phoneUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		ContentResolver cr = getContentResolver();
		Cursor contact = cr
				.query(phoneUri, new String[] { ContactsContract.Contacts._ID},
						null, null, null);
		Bitmap bitmap;

		// if the query returns 1 or more results...
		if (contact.moveToFirst()) {
			// get the contact's details
			long userId = contact.getLong(contact
					.getColumnIndex(ContactsContract.Contacts._ID));

			// get the user's thumbnail image
			Uri photoUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, userId);
			if (photoUri != null) {
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(cr, photoUri);
				if (input != null) {
					bitmap = Global.decodeAndClose(input);
				} else {
                    bitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_report_image);                    
				}
			} else {
                bitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_report_image);
			}
		} else {
            bitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_report_image);
		}

		contact.close();
		return bitmap;
	}
	
	/**
	 * Starts with the legacy Contacts.Phones filter URL and NAME column, then switches to
	 * PhoneLookup.CONTENT_FILTER_URI and DISPLAY_NAME when reflection finds that class. Returns an
	 * empty string when nothing matches, which onCreate shows as "Unknown".
	 */
	public String getContactName(String phoneNumber) {
	    // Legacy Contacts provider, replaced by ContactsContract when it is available
	    android.net.Uri mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
	    String[] projection = new String[] {
	        Contacts.PeopleColumns.NAME
	    };
	    try {
	        Class<?> rowContactsContractCls = Class.forName("android.provider.ContactsContract$PhoneLookup");
	        Field fCONTENT_FILTER_URI = rowContactsContractCls.getField("CONTENT_FILTER_URI");
	        // CONTENT_FILTER_URI is static, so Field.get ignores the object passed to it.
	        mBaseUri = (Uri) fCONTENT_FILTER_URI.get(mBaseUri);
	        projection = new String[] {
	            ContactsContract.PhoneLookup.DISPLAY_NAME
	        };
	    } catch (Exception e) {
	    }
	    Uri uri = Uri.withAppendedPath(mBaseUri, Uri.encode(phoneNumber));

	    android.content.ContentResolver cr = getContentResolver();
	    Cursor cursor = cr.query(uri, projection, null,  null,  null);
	    String contactName = "";
	    if (cursor.moveToFirst()) {
	        // Column 0 is the single projected name column, and only the first matching row is
	        // read.
	        contactName = cursor.getString(0);            
	    }
	    cursor.close();
	    return contactName;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Detaches the overlay added at the end of onCreate.
		if (layout != null) {
			windowManager.removeView(layout);
		}
		
		// Volumes are restored only in video mode and when CONTACT_NUM is not the literal; flag 0
		// applies them without showing volume UI or playing a sound.
		if(Global.VIDEO_OR_PHOTO==Global.VIDEO_ENABLE){			
			if(!Global.CONTACT_NUM.equals("123456789")){
				AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, Global.MEDIA_VOLUME, 0);
				audiomanager.setStreamVolume(AudioManager.STREAM_RING, Global.RINGER_VOLUME, 0);
			}		}
	}
	
	
	////////////// Animation ////
	
	class Starter implements Runnable {
        /**
         * Posting this to a view delays start() until the view's message queue runs, which is
         * after onCreate has added the overlay to the window.
         */
        @Override
        public void run() {
        	mRedDotAnimationDrawable.start();
        }
    }
	////////////// Animation ////
	
	class Starter2 implements Runnable {
        @Override
        public void run() {
        	mGreenDotAnimationDrawable.start();
        }
    }
	////////////// Animation ////
	
	class Starter3 implements Runnable {
		@Override
		public void run() {
			mBgAnimationDrawable.start();
		}
	}

	/**
	 * Two 800 ms frames repeat, so the root image alternates between horror_bg_two and a
	 * transparent drawable every 1.6 seconds.
	 */
	private void rootImaheviewAnimation() {
		mBgAnimationDrawable = new AnimationDrawable();
        mBgAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.horror_bg_two), 800);
        mBgAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.trasperent), 800);
        mBgAnimationDrawable.setOneShot(false);

		rootImaheview.setBackground(mBgAnimationDrawable);
        rootImaheview.post(new Starter3());
    }
	/**
	 * Two 500 ms frames repeat on the accept button, alternating the plain and green-lit pumpkin
	 * over a one-second cycle.
	 */
	private void GreendotAnimation() {
		mGreenDotAnimationDrawable = new AnimationDrawable();
        mGreenDotAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.pumpkin), 500);
        mGreenDotAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.pumpkin_gree_light), 500);
        mGreenDotAnimationDrawable.setOneShot(false);

        mCallreceiveImage.setImageDrawable(mGreenDotAnimationDrawable);
        mCallreceiveImage.post(new Starter2());
    }
	/**
	 * Same one-second cycle on the reject button, but it shows the red-lit pumpkin first, then the
	 * plain one.
	 */
	private void ReddotAnimation() {
		mRedDotAnimationDrawable = new AnimationDrawable();
        mRedDotAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.pumpkin_red_light), 500);
        mRedDotAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.pumpkin), 500);
        mRedDotAnimationDrawable.setOneShot(false);

        mCallRejectImage.setImageDrawable(mRedDotAnimationDrawable);
        mCallRejectImage.post(new Starter());
    }

}
