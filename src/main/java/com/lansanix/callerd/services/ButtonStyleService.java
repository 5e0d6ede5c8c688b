/*
 * Shows a full-screen call window over other apps and over the lock screen, with a background
 * video or image behind the caller's photo, name and number, which slide in when shown. onCreate
 * chooses the background from static Global fields and Pref preferences, builds the view tree and
 * adds it to the WindowManager. onDestroy removes that window again. The answer button starts
 * AcceptCallActivity on Lollipop and newer, or broadcasts a headset-hook key on older releases.
 * The reject button ends the call through ITelephony, which it gets by reflection. Both buttons
 * then stop the service, which runs onDestroy.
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
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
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
 * Hosts the overlay window for as long as the service runs; all setup happens in onCreate, so it
 * is created by starting the service.
 */
public class ButtonStyleService extends Service {
	private ImageView mUserPhotoImageView;
	private TextView mUserNameTextView;
	private TextView mUserNumTextView;
	private Button mCallReceiveButton;
	private Button mCallRejectButton;
	private TextView mCallIndiTextView;
	private TranslateAnimation mAnim_PathAnimation;
	private RelativeLayout.LayoutParams mCallRejectLp, mCallReceiveLp;
	private WindowManager windowManager;
	/**
	 * Screen size in pixels, read once in onCreate; used as the target size for background scaling
	 * and as the start offset of the slide-in animations.
	 */
	int windowwidth,windowheight;
	VideoView videoView;
	Display display;
	RelativeLayout layout;
	/**
	 * Returning null means the service cannot be bound; it is controlled only by startService and
	 * stopService.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// These are read from the default display of the window service, the same display that
		// windowManager holds a few lines later.
		windowwidth =((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		windowheight = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		
		windowManager =  (WindowManager) getSystemService(WINDOW_SERVICE);
		
		display = windowManager.getDefaultDisplay();
		
		// TYPE_SYSTEM_ERROR puts the window above normal app windows; FLAG_SHOW_WHEN_LOCKED with
		// FLAG_DISMISS_KEYGUARD lets it appear over the lock screen. The same params object is
		// later given to both the root layout and WindowManager.addView.
		android.view.WindowManager.LayoutParams params = 
				new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT, 
						WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
						WindowManager.LayoutParams.FLAG_FULLSCREEN 
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
						PixelFormat.TRANSLUCENT); 
		// Anchoring at the top-left with zero offsets makes the MATCH_PARENT window start at the
		// screen origin.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0; 
		params.y = 0;
		
		// The VideoView holds every kind of background: it plays a video, or it carries a still
		// image as its background drawable.
		videoView = new VideoView(this);
		
		// When this is true, DEFAULT_BG_PATH holds the file the user picked as the default
		// background.
		boolean isDefaultBgChanged = Pref.loadBooleanPref(this, Global.PREF_DEFAULT_BG_KEY);
		// The background is chosen in four ways. When CONTACT_NUM equals this literal, the default
		// background is used. Otherwise the per-contact VIDEO_OR_PHOTO setting plays or shows
		// VIDEO_PATH. In any other case the default background or the caller's contact photo is
		// used. In each case blur_bg is the fallback.
		if (Global.CONTACT_NUM.equals("123456789")) {
            //VIDEO bg / Photo bg
            try {
                if (isDefaultBgChanged) {
                    String path = Pref.loadStringPref(this, Global.DEFAULT_BG_PATH);
                    // Only a path ending in ".mp4", compared case-sensitively, is played as video;
                    // "bg.MP4" would be decoded as an image instead.
                    if(path.endsWith(".mp4")) {
                        playVideo(path);
                    }else{
                        Bitmap bitmap= BitmapFactory.decodeFile(path);
                        // Any exception raised while decoding, scaling or wrapping the bitmap is
                        // caught below and shows blur_bg.
                        Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth,windowheight);
                        @SuppressWarnings("deprecation")
                        Drawable d=new BitmapDrawable(getResources(),newBitmap);
                        videoView.setBackgroundDrawable(d);
                    }
                } else {
                    videoView.setBackgroundResource(R.drawable.blur_bg);
                }
            } catch (Exception e1) {
                videoView.setBackgroundResource(R.drawable.blur_bg);
            }
        }else if (Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE && !Global.CONTACT_NUM.equals("123456789")) {
            // No try block is needed here, because playVideo catches its own setup errors and
            // falls back to blur_bg.
            playVideo(Global.VIDEO_PATH);
        } 
        else if(Global.VIDEO_OR_PHOTO == Global.PHOTO_ENABLE && !Global.CONTACT_NUM.equals("123456789")){
            try {
                // In this photo branch VIDEO_PATH holds a still image path, which is decoded and
                // scaled to the screen like the default background.
                Bitmap bitmap= BitmapFactory.decodeFile(Global.VIDEO_PATH);
                Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth,windowheight);
                @SuppressWarnings("deprecation")
                Drawable d=new BitmapDrawable(getResources(),newBitmap);
                videoView.setBackgroundDrawable(d);
            } catch (Exception e1) {
                videoView.setBackgroundResource(R.drawable.blur_bg);
            }
        }
		else {

            // Same custom-default handling as the first branch, but with no custom default the
            // caller's contact photo is tried before blur_bg.
            try {
                if (isDefaultBgChanged) {
                    String path = Pref.loadStringPref(this, Global.DEFAULT_BG_PATH);
                    if(path.endsWith(".mp4")) {
                        playVideo(path);
                    }else{
                        Bitmap bitmap= BitmapFactory.decodeFile(path);
                        Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth,windowheight);
                        @SuppressWarnings("deprecation")
                        Drawable d=new BitmapDrawable(getResources(),newBitmap);
                        videoView.setBackgroundDrawable(d);
                    }
                } else {
                    // This is Global.getContactPhoto, not the method of this class, and a null
                    // result shows blur_bg.
                    Bitmap bitmap = Global.getContactPhoto(this, Global.contact_number);
                    if (bitmap != null) {
                        Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth,windowheight);
                        @SuppressWarnings("deprecation")
                        Drawable d=new BitmapDrawable(getResources(),newBitmap);
                        videoView.setBackgroundDrawable(d);
                    } else {
                        videoView.setBackgroundResource(R.drawable.blur_bg);
                    }
                }
            } catch (Exception e1) {
                videoView.setBackgroundResource(R.drawable.blur_bg);
            }
		} 
		
		// Four per-contact switches; each hidden view is set to GONE rather than INVISIBLE, so it
		// takes no space in the inflated layout.
		boolean isPhotoEnable = Pref.loadContactBooleanPref(this,Global.PREF_PHOTO_ENABLE_KEY);
		boolean isNameEnable = Pref.loadContactBooleanPref(this,Global.PREF_NAME_ENABLE_KEY);
		boolean isNumEnable = Pref.loadContactBooleanPref(this, Global.PREF_NUMBER_ENABLE_KEY);
		boolean isIndicatorEnable = Pref.loadContactBooleanPref(this, Global.PREF_CALL_INDICATOR_KEY);
		
		// The black fill shows wherever the video does not cover, since the VideoView spans the
		// width but only wraps its height.
		layout=new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		layout.setLayoutParams(params);
		RelativeLayout.LayoutParams videoParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoView.setLayoutParams(videoParams);
		layout.addView(videoView,videoParams);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's own layout attributes are not applied. It is
		// added on top of the VideoView only after its listeners are set.
		View myview=li.inflate(R.layout.button_style, null);
		
		mUserNameTextView = (TextView)myview.findViewById(R.id.AndroidCallReceiverNameTxt);
		mUserNumTextView = (TextView)myview.findViewById(R.id.AndroidCallReceiverNumTxt);
		mUserPhotoImageView = (ImageView)myview.findViewById(R.id.AndroidCallReciverUserImage);
		mCallReceiveButton = (Button)myview.findViewById(R.id.AndroidCallReceiveImageView);
		mCallRejectButton = (Button)myview.findViewById(R.id.AndroidCallRejectImageView);
		mCallIndiTextView = (TextView)myview.findViewById(R.id.CallIndicator);
		

		if(isPhotoEnable) {
			mUserPhotoImageView.setVisibility(View.VISIBLE);
			// With the literal number a bundled user_icon is shown. Otherwise this class's
			// getContactPhoto is used, and it returns a system placeholder icon when the number
			// has no contact.
			if(Global.CONTACT_NUM.equals("123456789")) {
				mUserPhotoImageView.setImageResource(R.drawable.user_icon);
			} else {
				mUserPhotoImageView.setImageBitmap(getContactPhoto(Global.contact_number));
			}
               // The photo slides in from the left over 1000 ms, while the name and number slide
               // from the right over 500 and 700 ms, so the three arrive one after another.
               photoTranslateAnim(mUserPhotoImageView);
		}else {
			mUserPhotoImageView.setVisibility(View.GONE);
		}
		if(isNameEnable) {
			mUserNameTextView.setVisibility(View.VISIBLE);
			if(Global.CONTACT_NUM.equals("123456789")) {
				mUserNameTextView.setText(Global.CONTACT_NAME);
			}
			else  {
				String name=getContactName(Global.contact_number);
				// getContactName returns an empty string when no contact row matches, which shows
				// "Unknown".
				if(name.length() <= 0) {
					mUserNameTextView.setText("Unknown");
				}else{
					mUserNameTextView.setText(name);
				}
			}
			   NameTranslateAnim(mUserNameTextView);
		}else {
			mUserNameTextView.setVisibility(View.GONE);
		}
		if(isNumEnable) {
			mUserNumTextView.setVisibility(View.VISIBLE);
			if(Global.CONTACT_NUM.equals("123456789")) {
				// The literal branch shows CONTACT_NUM itself. Other calls show
				// Global.contact_number, the same number used for the name and photo lookups.
				mUserNumTextView.setText(Global.CONTACT_NUM );
			}
			else  {
				mUserNumTextView.setText(Global.contact_number);
			}
               NumTranslateAnim(mUserNumTextView);
		}else {
			mUserNumTextView.setVisibility(View.GONE);
		}
		
		if(isIndicatorEnable){
			mCallIndiTextView.setVisibility(View.VISIBLE);
		}else{
			mCallIndiTextView.setVisibility(View.GONE);
		}

		mCallReceiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// On API 21 and newer, answering is handed to AcceptCallActivity, started in a
				// fresh task that is left out of recents. Older releases use the headset-hook
				// broadcasts.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Intent answerCalintent = new Intent(ButtonStyleService.this, AcceptCallActivity.class);
					answerCalintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                               | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(answerCalintent);
				} else {
					try {
						answerPhoneHeadsethook(ButtonStyleService.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Stopping the service runs onDestroy, which removes the overlay; this happens
				// even if answering threw.
				stopService(new Intent(ButtonStyleService.this, ButtonStyleService.class));
			}
		});
		
		mCallRejectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					endPhoneAidl(ButtonStyleService.this);
				} catch (Exception | LinkageError e) {
					e.printStackTrace();
				}
				stopService(new Intent(ButtonStyleService.this, ButtonStyleService.class));
			}
		});
		layout.addView(myview);
		windowManager.addView(layout, params);
	}
	/**
	 * Plays the path as a URI and restarts playback on each completion, so the background loops.
	 * Only exceptions thrown during this setup switch to blur_bg.
	 */
	private void playVideo(String path) {
		try {
			Uri video = Uri.parse(path);
			videoView.setVideoURI(video);
			videoView.start();
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					videoView.start();
				}
			});
		} catch (Exception e1) {
			videoView.setBackgroundResource(R.drawable.blur_bg);
		}
	}
	/**
	 * A horizontal slide from fromX to toX pixels over 500 ms, kept in mAnim_PathAnimation.
	 */
	private void TranslateAnim(ImageView mIv_AnimImageView, int fromX, int toX) {
		mAnim_PathAnimation = new TranslateAnimation(fromX, toX, 0, 0);
		mAnim_PathAnimation.setDuration(500);
		// Fill-after keeps the view at the end offset once the animation stops, instead of
		// snapping back.
		mAnim_PathAnimation.setFillAfter(true);
		mIv_AnimImageView.startAnimation(mAnim_PathAnimation);
	}

    private void NameTranslateAnim(TextView textView) {
        // Starts one screen width to the right, for example 1080 px, and ends at offset 0, the
        // view's laid-out position.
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
	    // A negative width starts the photo fully off the left edge of the screen.
	    TranslateAnimation PathAnimation = new TranslateAnimation(-windowwidth, 0f, 0f, 0f);
	    PathAnimation.setDuration(1000);
	    PathAnimation.setFillAfter(true);
	    imageView.startAnimation(PathAnimation);
	}

	/**
	 * answerPhoneHeadsethook() method have functionality of 'Phone call answering feature'
	 * @param context
	 */

	@SuppressWarnings("deprecation")
    public void answerPhoneHeadsethook(Context context)  {
        // Music and ring volumes are set to the saved Global values with flags 0, so no volume UI
        // appears. The reject path and onDestroy apply the same values.
        AudioManager audiomanager=((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
        audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, Global.MEDIA_VOLUME, 0);
        audiomanager.setStreamVolume(AudioManager.STREAM_RING, Global.RINGER_VOLUME, 0);
		// Make KeyEvent for pick up
		Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
		// Only a key-up event is sent, and the ordered broadcast reaches only receivers that hold
		// CALL_PRIVILEGED.
		buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_HEADSETHOOK));
		try {
			context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
			Log.d("fgsdgsd", "ACTION_MEDIA_BUTTON broadcasted...");
		} catch (Exception e) {
			Log.d("fgsdgsd", "Catch block of ACTION_MEDIA_BUTTON broadcast !");
		}

		// Simulate a plugged-in headset
		Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
		// State 1 reports a plugged-in headset, sent only to receivers registered at runtime.
		// Failures of either broadcast are only logged, so this method does not throw from them.
		headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		headSetUnPluggedintent.putExtra("state", 1);
		headSetUnPluggedintent.putExtra("name", "Headset");
		try {
			context.sendOrderedBroadcast(headSetUnPluggedintent, null);
			Log.d("fgsdgsd", "ACTION_HEADSET_PLUG broadcasted ...");
		} catch (Exception e) 	{
			Log.d("fgsdgsd", "Catch block of ACTION_HEADSET_PLUG broadcast");
			Log.d("fgsdgsd", "Call Answered From Catch Block !!");
		}
		Log.d("fgsdgsd", "Call Answered using headsethook");
	}

	/**
	 * Ends the current call through the hidden ITelephony interface.
	 *
	 * @param context
	 */
	private void endPhoneAidl(Context context) throws Exception {
		AudioManager audiomanager=((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
        audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, Global.MEDIA_VOLUME, 0);
        audiomanager.setStreamVolume(AudioManager.STREAM_RING, Global.RINGER_VOLUME, 0);

		// The runtime TelephonyManager class is looked up by name to reach its non-public
		// getITelephony method. setAccessible is needed before the call, and any missing method or
		// failing call throws to the reject listener's catch.
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		Class<?> c = Class.forName(tm.getClass().getName());
		Method m = c.getDeclaredMethod("getITelephony");
		m.setAccessible(true);
		ITelephony telephonyService = (ITelephony) m.invoke(tm);
		telephonyService.endCall();
	}

	/**
	 * Get Contact Photo from contact Number and set photo to receiver or sender.
	 * @param phoneNumber
	 *            Use incomming call number to get appropriate contact photo.
	 */

	public Bitmap getContactPhoto(String phoneNumber) {
		Bitmap bitmap = null;
		// The number is URL-encoded and matched through PhoneLookup. The first row's _ID is then
		// used as a contact id under Contacts.CONTENT_URI to open the photo stream.
		Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		ContentResolver cr = getContentResolver();
		Cursor contact = cr.query(phoneUri, new String[] { ContactsContract.Data._ID }, null, null, null);
		if (contact.moveToFirst()) {
			long userId = contact.getLong(contact
					.getColumnIndex(ContactsContract.Data._ID));
			Uri photoUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, userId);
			if (photoUri != null) {
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(cr, photoUri);
				if (input != null) {
					// Global.decodeAndClose both decodes the bitmap and closes the stream. Every
					// miss before this point uses ic_menu_report_image instead.
					bitmap = Global.decodeAndClose(input);
				} else {
					bitmap = BitmapFactory.decodeResource(getResources(),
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
		// The cursor is closed once, after all branches, so it is released whether or not a row
		// matched.
		contact.close();
		return bitmap;
	}

    public String getContactName(String phoneNumber) {

        // Starts with the legacy Contacts.Phones filter URI and People.NAME. When the PhoneLookup
        // class can be loaded, both are replaced with CONTENT_FILTER_URI and "display_name". Any
        // reflection failure is swallowed and keeps the legacy pair.
        Uri mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
        String[] projection = new String[] {
                Contacts.People.NAME,
        };
        // Prefer the newer ContactsContract lookup when it is available
        try {
            Class<?> c =  Class.forName("android.provider.ContactsContract$PhoneLookup");
            // CONTENT_FILTER_URI is a static field, so the argument passed to get is ignored.
            mBaseUri = (Uri)c.getField("CONTENT_FILTER_URI").get(mBaseUri);
            projection = new String[] { "display_name" };
        } catch(Exception e) {
        }

        Uri uri = Uri.withAppendedPath(mBaseUri, Uri.encode(phoneNumber));

        String contactName = "";
        Cursor cursor=getContentResolver().query(uri, projection, null, null, null);
        if (cursor.moveToFirst()) {
            // Only the first column of the first matching row is read; with no match the name
            // stays an empty string.
            contactName = cursor.getString(0);
        }
        cursor.close();

        return contactName;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // windowManager is always set before the layout is created, so only the layout needs the
        // null check before removing the overlay.
        if(layout != null) {
            windowManager.removeView(layout);
        }
        // Uses the same condition as the video branch in onCreate and sets music and ring volumes
        // to the saved Global values again when the service ends.
        if(Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE && !Global.CONTACT_NUM.equals("123456789")) {
            AudioManager audiomanager=((AudioManager)getSystemService(Context.AUDIO_SERVICE));
            audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, Global.MEDIA_VOLUME, 0);
            audiomanager.setStreamVolume(AudioManager.STREAM_RING, Global.RINGER_VOLUME, 0);
        }
    }
}
