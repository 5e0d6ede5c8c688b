/*
 * Shows a full-screen incoming-call overlay above the lock screen, where the user answers or
 * rejects by dragging one of two images across the screen. onCreate first picks a background for a
 * VideoView: a looped video, a scaled photo or a blurred default. The choice comes from global
 * call state and saved preferences. It then inflates the call layout and places the photo, name,
 * number, indicator and info panel using JSON integer arrays stored in preferences. Text items are
 * positioned in delayed runnables that read their measured width. onTouch widens the dragged image
 * with the finger and, near either screen edge, ends or answers the call and stops the service,
 * whose onDestroy removes the overlay window and may restore stream volumes.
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
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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

public class CustomFroyoStyleService extends Service implements View.OnTouchListener{
	
	AudioManager audiomanager;
	/**
	 * Takes the STYLE extra in onStartCommand, with 1 when the extra or the intent is absent.
	 */
	int style=1;
	/**
	 * Static so the ringer mode read in onCreate, before anything here changes it, stays reachable
	 * for EnableRingTone.
	 */
	public static int RINGER_MODE ;
	private WindowManager windowManager;
	private ImageView mCallreceiveImage;
	private RelativeLayout.LayoutParams mCallReceiveLp;
	private RelativeLayout.LayoutParams mCallRejectLp;
	private ImageView mCallRejectImage;
	private ImageView mGreenDotImageView;
	private ImageView mRedDotImageView;
	private TextView mCallIndiTextView;
	private TranslateAnimation mAnim_PathAnimation;
	private TextView mUserNameTextView;
	private TextView mUserNumTextView;
	private ImageView mUSerPhotoImageView;
	Display display;
	/**
	 * Display size in pixels, read once in onCreate; used to crop the background photo, to centre
	 * text, as the slide-in distance and for the answer and reject thresholds in onTouch.
	 */
	int windowwidth;
	int windowheight;
	
	RelativeLayout layout;
	private RelativeLayout mReceiverLayout;
	
	/**
	 * Serves as the whole background: it plays the video when one is chosen, and otherwise holds
	 * the photo or the blur drawable as its own background.
	 */
	VideoView videoView;
	View mInfobgView;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// onStartCommand always runs after onCreate, so the image views are already inflated here.
		// A restart by the system brings no intent, and then style 1 is kept.
		style =intent == null ? 1 : intent.getIntExtra("STYLE", 1);
		// Each start command resets both drag images to their black artwork.
		mCallreceiveImage.setBackgroundResource(R.drawable.android_call_receive_black);
		mCallRejectImage.setBackgroundResource(R.drawable.android_call_reject_black);
	return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Captured before any ringer change so EnableRingTone can put the original mode back.
		RINGER_MODE =audiomanager.getRingerMode();
		
		windowwidth = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		windowheight = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		  
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay(); 
        // TYPE_SYSTEM_ERROR puts the view above ordinary windows, and the flags let it cover a
        // locked screen and dismiss the keyguard; TRANSLUCENT keeps alpha so the info panel can be
        // see-through.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;
        videoView = new VideoView(this);
        
        
        // The stored custom background type decides between video, photo and the blur default in
        // the preview branch and in the last fallback branch below.
        int defaultBg=Pref.loadIntPref(this,Global.PREF_CUSTOM_BG_KEY);
        
        // The dummy number marks a theme preview rather than a real call
        if(Global.CONTACT_NUM.equals("123456789")){
       	 try
         {
       		 String path= Pref.loadStringPref(this, Global.PREF_CUSTOM_BG_PATH_KEY);
       		 // Any exception while loading the path, including one from decoding or scaling, falls
       		 // through to the blur drawable in the catch.
       		 if(defaultBg==Global.PREF_CUSTOM_BG_VIDEO){
       			 playVideo(path);
       		 }else
       		 if(defaultBg==Global.PREF_CUSTOM_BG_PHOTO){
       		
       		 Bitmap bitmap = BitmapFactory.decodeFile(path);
       		 Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth, windowheight);
             Drawable d = new BitmapDrawable(getResources(), newBitmap);
       			 videoView.setBackgroundDrawable(d);
       		}else{
           		  videoView.setBackgroundResource(R.drawable.blur_bg);
           	       	
           	    }
         }catch(Exception ex)
         {
        	 videoView.setBackgroundResource(R.drawable.blur_bg);
        	       	
         }
       }else{
       // Global.VIDEO_OR_PHOTO chooses the background for a real call; Global.VIDEO_PATH holds the
       // file path in both the video and the photo case.
       if(Global.VIDEO_OR_PHOTO==Global.VIDEO_ENABLE){
      	  
      	  try
      	  {
      		  Uri video = Uri.parse(Global.VIDEO_PATH);
      		  videoView.setVideoURI(video);
      		  videoView.start();
      		  // Restarting on completion makes the background video loop for as long as the
      		  // overlay is shown.
      		  videoView.setOnCompletionListener(new OnCompletionListener() {

      			  public void onCompletion(MediaPlayer mediaPlayer) {
      				  videoView.start();
      		  }
      		  });
      	  }
      	  catch(Exception ex)
      	  {
      		  videoView.setBackgroundResource(R.drawable.blur_bg);
      	  }

      	 }else if(Global.VIDEO_OR_PHOTO==Global.PHOTO_ENABLE){
      	  
               	  
      		  try{
      		  Bitmap bitmap = BitmapFactory.decodeFile(Global.VIDEO_PATH);
      		  Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth, windowheight);
      	      Drawable d = new BitmapDrawable(getResources(), newBitmap);
      			  videoView.setBackgroundDrawable(d);
      	  
      	  }catch(Exception ex)
      	  {
      		  videoView.setBackgroundResource(R.drawable.blur_bg);
      	  }
        
      	 }else{
             // When neither video nor photo is enabled globally, the saved custom background is
             // used, exactly as in the preview branch.
             try
             {
           		 String path= Pref.loadStringPref(this, Global.PREF_CUSTOM_BG_PATH_KEY);
           		 if(defaultBg==Global.PREF_CUSTOM_BG_VIDEO){
           			 playVideo(path);
           		 }else
           		 if(defaultBg==Global.PREF_CUSTOM_BG_PHOTO){
           		
           		 Bitmap bitmap = BitmapFactory.decodeFile(path);
           		 Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth, windowheight);
                 Drawable d = new BitmapDrawable(getResources(), newBitmap);
           			 videoView.setBackgroundDrawable(d);
           		}else{
               		  videoView.setBackgroundResource(R.drawable.blur_bg);
               	       	
               	    }
             }catch(Exception ex)
             {
            	 videoView.setBackgroundResource(R.drawable.blur_bg);
            	       	
             }
           
      	 }
       }
        
        
        // Each flag decides below whether its element is positioned and shown, or set to GONE.
        final boolean isPhotoEnable=Pref.loadCustomThemeBooleanPref(this, Global.PREF_CUSTOM_PHOTO_ENABLE_KEY);
        final boolean isNameEnable=Pref.loadCustomThemeBooleanPref(this, Global.PREF_CUSTOM_NAME_ENABLE_KEY);
        final boolean isNumEnable=Pref.loadCustomThemeBooleanPref(this, Global.PREF_CUSTOM_NUMBER_ENABLE_KEY);
        final boolean isIndicatorEnable=Pref.loadCustomThemeBooleanPref(this, Global.PREF_CUSTOM_CALL_INDICATOR_KEY);
        final boolean isInfoBgEnable=Pref.loadCustomThemeBooleanPref(this, Global.PREF_CUSTOM_INFO_BG_KEY);
        
        
        
         layout = new RelativeLayout(this);
        
        // Black shows wherever the video, which wraps its height, does not cover the screen.
        layout.setBackgroundColor(Color.BLACK);   
       
        layout.setLayoutParams(params);
          
        RelativeLayout.LayoutParams vidparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 
        		LayoutParams.WRAP_CONTENT);
        vidparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        vidparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(vidparams);
          
        
        
        // Added before the inflated call layout so that layout is drawn on top of the background.
        layout.addView(videoView, vidparams); 

      
      
		LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final View myview = li.inflate(R.layout.custom_froyo_style_black, null);
		
		mReceiverLayout = (RelativeLayout) myview.findViewById(R.id.ReceiverLayout);

		mCallreceiveImage = (ImageView) myview.findViewById(R.id.AndroidCallReceiveImageView);
		mCallRejectImage = (ImageView) myview.findViewById(R.id.AndroidCallRejectImageView);
		mGreenDotImageView = (ImageView) myview.findViewById(R.id.AndroidGreenDotImageView);
		mRedDotImageView = (ImageView) myview.findViewById(R.id.AndroidRedDotImageView);
		mUSerPhotoImageView = (ImageView) myview.findViewById(R.id.AndroidCallReciverUserImage);
		mCallIndiTextView = (TextView) myview.findViewById(R.id.CallIndicator);
		mUserNameTextView = (TextView) myview.findViewById(R.id.AndroidCallReceiverNameTxt);
		mUserNumTextView = (TextView) myview.findViewById(R.id.AndroidCallReceiverNumTxt);
		

		mInfobgView = myview.findViewById(R.id.infoBg);
		

		// Only index 2 of this theme array is read; it becomes the top margin of the answer and
		// reject area.
		final String json2=Pref.loadStringPref(this, Global.CALL_THEME_KEY);
        final ArrayList<Integer> posList2=getPositions(json2);
        
        LayoutParams lp2 = (RelativeLayout.LayoutParams)mReceiverLayout.getLayoutParams();
        lp2.setMargins(0, posList2.get(2),0, 0);
        mReceiverLayout.setLayoutParams(lp2);

		if(isPhotoEnable){
			 final String json=Pref.loadStringPref(this, Global.USER_PHOTO_KEY);
		     // Photo array layout: 0 left margin, 1 top margin, 2 width, 3 height; a shorter or
		     // unparsable array makes get throw.
		     final ArrayList<Integer> posList=getPositions(json); 
		     
		     LayoutParams lp = (RelativeLayout.LayoutParams)mUSerPhotoImageView.getLayoutParams();
		        lp.setMargins(posList.get(0), posList.get(1),0, 0);
		        lp.width=posList.get(2);
		        lp.height=posList.get(3);
		        mUSerPhotoImageView.setLayoutParams(lp);
				mUSerPhotoImageView.setVisibility(View.VISIBLE);
				if(Global.CONTACT_NUM.equals("123456789")){
					 mUSerPhotoImageView.setImageResource(R.drawable.user_icon);
				    }else{
				    	 // Real calls show the contact's photo, or a system placeholder icon when
				    	 // none is found.
				    	 mUSerPhotoImageView.setImageBitmap(getContactPhoto(Global.contact_number));
				    }
				
				photoTranslateAnim(mUSerPhotoImageView);
		}else{
			mUSerPhotoImageView.setVisibility(View.GONE);
		}
		 
		 if (isNameEnable) {
			 mUserNameTextView.setVisibility(View.VISIBLE);
			 
			 if(Global.CONTACT_NUM.equals("123456789")){
				  mUserNameTextView.setText(Global.CONTACT_NAME);
			 }else{
				  String name =getContactName(Global.contact_number);
			    	 // getContactName returns an empty string when no contact matches the number.
			    	 if(name.length()<=0)
			    	 {
			    		 mUserNameTextView.setText("Unknown");
			    	 }else{
			    		 mUserNameTextView.setText(name);
			    	 }
				    }
			 
			 final String json=Pref.loadStringPref(this, Global.USER_NAME_KEY);
		     // Text arrays use 0 as a horizontal offset, 1 as top margin, 3 as colour, 4 as size,
		     // 5 as an index into Global.FONTS and 6 as the alignment code.
		     final ArrayList<Integer> posList=getPositions(json);
		     // The font file is loaded from assets/fonts under the name stored at that index in
		     // Global.FONTS.
		     Typeface typeface =  Typeface.createFromAsset(getAssets(), "fonts/"+Global.FONTS[posList.get(5)]);  
		     mUserNameTextView.setTextColor(posList.get(3));
		     // An int passed to setTextSize is read as scaled pixels (sp).
		     mUserNameTextView.setTextSize(posList.get(4));
		     mUserNameTextView.setTypeface(typeface);
		     
		     
		     // Measuring with zero specs, which are UNSPECIFIED, gives the text's natural width
		     // before the view is attached; the runnable relies on it for centring.
		     mUserNameTextView.measure(0, 0);  
		     
		        
		        // Runs 200 ms later on the main thread's handler, so it executes after onCreate
		        // has added the overlay window.
		        Runnable runnable = new Runnable() {
					
					@Override
					public void run() {
						
					LayoutParams lp1 = (RelativeLayout.LayoutParams)mUserNameTextView.getLayoutParams();
					
					
				   int left = 0;
				   int right = 0;
		        	
		        	if(posList.get(6)==Global.TEXT_ALIGNMENT_CENTER)
		        	{
		        		
		        		
		        	    // Centres on the screen with integer halves: width 1080 and measured text
		        	    // width 300 give left 540 - 150 = 390.
		        	    left = (windowwidth/2-mUserNameTextView.getMeasuredWidth()/2);
		        	    
		        	}else if(posList.get(6)==Global.TEXT_ALIGNMENT_LEFT){
		        		
		        		left=posList.get(0);
		        	}else if(posList.get(6)==Global.TEXT_ALIGNMENT_RIGHT){
		        		// Right alignment turns index 0 into a right margin measured from the
		        		// parent's right edge; left stays 0.
		        		right=posList.get(0);
		        		lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		        		
		        	}
		        	
		        	Log.e("MARGINS", "== "+posList.get(1)+"  "+right+"  "+left+"  "+posList.get(4));
		        	
		        	
		        	lp1.setMargins(left, posList.get(1),right, 0);
		        	
		        	mUserNameTextView.setLayoutParams(lp1);
		        	
				                // Slides the name in from the right edge after its final margins
				                // are set.
				                NameTranslateAnim(mUserNameTextView);
					
					

					}
				};
				
				new Handler().postDelayed(runnable,200);
		     
		} else {
			mUserNameTextView.setVisibility(View.GONE);
		}
		 
		 
		 if (isNumEnable) {
			  
			 final String json=Pref.loadStringPref(this, Global.USER_NUM_KEY);
		     final ArrayList<Integer> posList=getPositions(json);
		    
		     mUserNumTextView.setTextColor(posList.get(3));
		     mUserNumTextView.setTextSize(posList.get(4));
		     Typeface typeface =  Typeface.createFromAsset(getAssets(), "fonts/"+Global.FONTS[posList.get(5)]);  
		     mUserNumTextView.setTypeface(typeface);
		     mUserNumTextView.measure(0, 0); 
		     mUserNumTextView.setVisibility(View.VISIBLE);
		     
		     
		     // In preview the stored dummy number itself is shown; a real call shows the caller's
		     // number.
		     if(Global.CONTACT_NUM.equals("123456789")){
				    mUserNumTextView.setText(Global.CONTACT_NUM);
				    }else{
				    	 mUserNumTextView.setText(Global.contact_number);
				    }
		     
		     Runnable runnable = new Runnable() {
					
					@Override
					public void run() {
						
					LayoutParams lp = (RelativeLayout.LayoutParams)mUserNumTextView.getLayoutParams();
					
					int left = 0;
					   int right = 0;
			        	
			        	if(posList.get(6)==Global.TEXT_ALIGNMENT_CENTER)
			        	{
			        		
			        		
			        	    // Same centring as the name: half the screen width minus half the
			        	    // measured width.
			        	    left = (windowwidth/2-mUserNumTextView.getMeasuredWidth()/2);
			        	    
			        	}else if(posList.get(6)==Global.TEXT_ALIGNMENT_LEFT){
			        		
			        		left=posList.get(0);
			        	}else if(posList.get(6)==Global.TEXT_ALIGNMENT_RIGHT){
			        		right=posList.get(0);
			        		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			        		
			        	}
			        	
			        	
			        	
			        	
			        	lp.setMargins(left, posList.get(1),right, 0);
			        	
			        	mUserNumTextView.setLayoutParams(lp);
			        	
			        	
			        	// Its 700 ms slide is longer than the name's 500 ms, so the number arrives
			        	// after the name.
			        	NumTranslateAnim(mUserNumTextView);
			        	
					}
				};
				
				new Handler().postDelayed(runnable,200);
			        	
		     
		} else {
			mUserNumTextView.setVisibility(View.GONE);
		}
		 
		if(isIndicatorEnable){
			
			 mCallIndiTextView.setVisibility(View.VISIBLE);
			 
			 final String json=Pref.loadStringPref(this, Global.CALL_INDI_KEY);
		     final ArrayList<Integer> posList=getPositions(json);
		     mCallIndiTextView.setTextColor(posList.get(3));
		     mCallIndiTextView.setTextSize(posList.get(4));
		     Typeface typeface =  Typeface.createFromAsset(getAssets(), "fonts/"+Global.FONTS[posList.get(5)]);  
		     mCallIndiTextView.setTypeface(typeface);
		     mCallIndiTextView.measure(0, 0); 
		     
		     
		        
		        Runnable runnable = new Runnable() {
					
					@Override
					public void run() {
						
					LayoutParams lp = (RelativeLayout.LayoutParams)mCallIndiTextView.getLayoutParams();
					
					int left = 0;
					   int right = 0;
			        	
			        	if(posList.get(6)==Global.TEXT_ALIGNMENT_CENTER)
			        	{
			        		
			        	    left = (windowwidth/2-mCallIndiTextView.getMeasuredWidth()/2);
			        	   
			        	    
			        	}else if(posList.get(6)==Global.TEXT_ALIGNMENT_LEFT){
			        		
			        		left=posList.get(0);
			        	}else if(posList.get(6)==Global.TEXT_ALIGNMENT_RIGHT){
			        		right=posList.get(0);
			        		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			        		
			        	}
			        	
			        	
			        	// The indicator is positioned like the other text items but gets no
			        	// slide-in animation.
			        	lp.setMargins(left, posList.get(1),right, 0);
			        	
			        	mCallIndiTextView.setLayoutParams(lp);
			        	
					}
				};
				
				new Handler().postDelayed(runnable,200);
		     
			
			
		}else{
			mCallIndiTextView.setVisibility(View.GONE);
		}
		
		if(isInfoBgEnable){
			  final String json=Pref.loadStringPref(this, Global.INFO_BG_KEY);
		       // Info panel array: 0 and 1 margins, 2 width, 3 height, 4 colour, 5 alpha from 0 to
		       // 255.
		       final ArrayList<Integer> posList=getPositions(json);
		       LayoutParams lp = (RelativeLayout.LayoutParams)mInfobgView.getLayoutParams();
		        lp.setMargins(posList.get(0), posList.get(1),0, 0);
		        lp.width=posList.get(2);
		        lp.height=posList.get(3);
		        mInfobgView.setBackgroundColor(posList.get(4));
		        // Maps the 0 to 255 alpha into the 0 to 1 range of setAlpha, for example 128 gives
		        // about 0.5.
		        mInfobgView.setAlpha((float)posList.get(5)/255);
		        mInfobgView.setLayoutParams(lp);
				mInfobgView.setVisibility(View.VISIBLE);
		}else{
			mInfobgView.setVisibility(View.GONE);
		}
		
		// The dots are hidden until a drag starts, and onTouch shows the one on the dragged side.
		mRedDotImageView.setVisibility(View.GONE);
		mGreenDotImageView.setVisibility(View.GONE);
		// Both drag images report to onTouch in this service, which tells them apart by view id.
		mCallreceiveImage.setOnTouchListener(this);
		mCallRejectImage.setOnTouchListener(this);
		
		
		
		// Keeps the live layout params objects so onTouch can change their widths and apply them
		// again.
		mCallReceiveLp = 
				(RelativeLayout.LayoutParams)mCallreceiveImage.getLayoutParams();
		mCallRejectLp = 
				(RelativeLayout.LayoutParams)mCallRejectImage.getLayoutParams();
		mCallReceiveLp = 
				(RelativeLayout.LayoutParams)mCallreceiveImage.getLayoutParams();
		mCallRejectLp = 
				(RelativeLayout.LayoutParams)mCallRejectImage.getLayoutParams();

		
		
		
		
		
		
		layout.addView(myview);
        // The window is added only after every child is configured; onDestroy removes it through
        // the layout field.
        windowManager.addView(layout, params);
		
	}
	

	/**
	 * Plays the given file and loops it on completion; a failure only swaps in the blur drawable.
	 */
	private void playVideo(String videoPath)
{
	try
	{
		 Uri video = Uri.parse(videoPath);
		  videoView.setVideoURI(video);
		  videoView.start();
		  videoView.setOnCompletionListener(new OnCompletionListener() {

			  public void onCompletion(MediaPlayer mediaPlayer) {
				  videoView.start();
		  }
		  });
	  }
	  catch(Exception ex)
	  {
		  videoView.setBackgroundResource(R.drawable.blur_bg);   

	  }
}
	
	/**
	 * Parses a JSON array of integers; on any parse error it returns the values read so far, or an
	 * empty list, so callers reading fixed indices need the stored array to be complete.
	 */
	private ArrayList<Integer> getPositions(String json){
        
		final ArrayList<Integer> posList=new ArrayList<Integer>();
        try{
    		JSONArray array = new JSONArray(json);
            for(int i=0;i<array.length();i++){
            	 posList.add(array.getInt(i));
            }
    	}catch(Exception ex){
    		
    	}
        return  posList;
        }




	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Only move, down and up are handled, and other actions fall through to return true.
		int eid = event.getAction();
		
		switch (eid) {

	    case MotionEvent.ACTION_MOVE:
	    	// x is the raw screen coordinate, so widths track the finger across the whole screen,
	    	// not within the image.
	    	int x = (int) event.getRawX();
	    	if(v.getId()==R.id.AndroidCallRejectImageView){
	    		// The reject image widens as the finger moves left, e.g. width 1080 and x 500 give
	    		// 630 px. Once x is under 80 px the call is ended and this overlay service stops
	    		// itself.
	    		mCallRejectLp.width= (windowwidth - x) + 50;
	    		mCallRejectImage.setLayoutParams(mCallRejectLp);
	    		if(x<80){
	    			try {
	    				endPhoneAidl(this);	
	    			} 
	    			catch (Exception | LinkageError e)
	    			{
	    				e.printStackTrace();
	    			}
	    			
	    			// Later move events of this drag must not repeat the call action.
	    			v.setOnTouchListener(null);
	    			// Stopping the service runs onDestroy, which removes the overlay window.
	    			stopService(new Intent(this,CustomFroyoStyleService.class));
	    		}
	    	}
	    	else
	    	{
	    		// The receive image widens as the finger moves right (x 500 gives 550 px). Past
	    		// windowwidth - 80 the call is answered and the service stops.
	    		mCallReceiveLp.width= x + 50;
	    		mCallreceiveImage.setLayoutParams(mCallReceiveLp);
	    		// Answering needs the finger within 80 px of the right edge: width 1080 gives a
	    		// threshold of 1000.
	    		if(x>windowwidth - 80){
	    			
	    			// On Lollipop and later, answering is handed to AcceptCallActivity in a fresh
	    			// task kept out of recents; the flags are distinct bits, so adding them gives
	    			// the same value as OR-ing.
	    			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    			Intent answerCalintent = new Intent(this, AcceptCallActivity.class);
		    			answerCalintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK+Intent.FLAG_ACTIVITY_NEW_TASK+Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		    			startActivity(answerCalintent);
	    			}else{
		    			try {
		    				// Before Lollipop the call is answered by simulated headset
		    				// broadcasts, and any failure is only printed.
		    				answerPhoneHeadsethook(this);	
		    			} 
		    			catch (Exception e)
		    			{
		    				e.printStackTrace();
		    			}
	    			}
	    			

	    			// Later move events of this drag must not repeat the call action.
	    			v.setOnTouchListener(null);
	    			stopService(new Intent(this,CustomFroyoStyleService.class));   
	    		}
	    	}

	      break;
	    case MotionEvent.ACTION_DOWN:

	    	// Touching one image shows its dot and slides the other image 400 px out of the way,
	    	// left for reject and right for receive.
	    	if(v.getId()==R.id.AndroidCallRejectImageView){
	    		mRedDotImageView.setVisibility(View.VISIBLE);
	    		mGreenDotImageView.setVisibility(View.GONE);
	    		TranslateAnim(mCallreceiveImage,0,-400);
	    	}
	    	else
	    	{
	    		mRedDotImageView.setVisibility(View.GONE);
	    		mGreenDotImageView.setVisibility(View.VISIBLE);
	    		TranslateAnim(mCallRejectImage,0,400);	
	    	}

	      break;

	    case MotionEvent.ACTION_UP:

	    	// Lifting the finger puts both images back to their natural width and margin.
	    	mCallRejectLp.width= LayoutParams.WRAP_CONTENT;
	    	mCallReceiveLp.width= LayoutParams.WRAP_CONTENT;

	    	mCallReceiveLp.leftMargin = 0;
			mCallRejectLp.leftMargin = 0;
			
			 // Clearing the animations cancels the fill-after slide from ACTION_DOWN, so the
			 // hidden image returns to view.
			 mCallreceiveImage.clearAnimation();
		     mCallRejectImage.clearAnimation();
		     mCallreceiveImage.setLayoutParams(mCallReceiveLp);
		     mCallRejectImage.setLayoutParams(mCallRejectLp);	        
	
	    	mRedDotImageView.setVisibility(View.GONE);
	    	mGreenDotImageView.setVisibility(View.GONE);

	    	
	      break;
		}

		
		// Returning true claims the gesture, which is what lets this view go on receiving the move
		// and up events.
		return true;
	}
	
	/**
	 * Kept in a field so the running slide is reachable; fill-after holds the view at toX until
	 * onTouch clears it.
	 */
	private void TranslateAnim(ImageView mIv_AnimImageView, int fromX, int toX) 
	{

	      mAnim_PathAnimation = new TranslateAnimation(fromX,toX, 0, 0);
	      mAnim_PathAnimation.setDuration(500);
	      mAnim_PathAnimation.setFillAfter(true);
	      mIv_AnimImageView.startAnimation(mAnim_PathAnimation);

	    }
	
	private void NameTranslateAnim(TextView textView) 
	{

	      // Starts one screen width to the right and ends at the laid-out position.
	      TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth,0,0, 0);
	      PathAnimation.setDuration(500);
	      PathAnimation.setFillAfter(true);
	      textView.startAnimation(PathAnimation);

	    }
	
	private void NumTranslateAnim(TextView textView) 
	{

	      TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth,0,0, 0);
	      PathAnimation.setDuration(700);
	      PathAnimation.setFillAfter(true);
	      textView.startAnimation(PathAnimation);

	    }

	
	private void photoTranslateAnim(ImageView imageView) 
	{

	      // The photo slides in from the left over one second, the opposite side and a longer time
	      // than the text.
	      TranslateAnimation PathAnimation = new TranslateAnimation(-windowwidth,0,0, 0);
	      PathAnimation.setDuration(1000);
	      PathAnimation.setFillAfter(true);
	      imageView.startAnimation(PathAnimation);

	    }
	
	/**
	 * Sends two ordered broadcasts: a headset-hook key-up media button event, delivered only to
	 * receivers holding CALL_PRIVILEGED, then a headset-plugged event with state 1 for registered
	 * receivers only. A failure in either send is logged and does not stop the other.
	 */
	public void answerPhoneHeadsethook(Context context) 
	{
	 
	Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
	buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_HEADSETHOOK));
	
	try {
	context.sendOrderedBroadcast(buttonUp,"android.permission.CALL_PRIVILEGED");
	Log.d("fgsdgsd","ACTION_MEDIA_BUTTON broadcasted...");
	}catch(Exception e){
	Log.d("fgsdgsd","Catch block of ACTION_MEDIA_BUTTON broadcast !");
	}
	
	Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
	headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
	headSetUnPluggedintent.putExtra("state", 1);
	headSetUnPluggedintent.putExtra("name", "Headset");
	try {
	context.sendOrderedBroadcast(headSetUnPluggedintent, null);
	Log.d("fgsdgsd","ACTION_HEADSET_PLUG broadcasted ...");
	}catch(Exception e){
	Log.d("fgsdgsd","Catch block of ACTION_HEADSET_PLUG broadcast");
	Log.d("fgsdgsd","Call Answered From Catch Block !!");
	}
	Log.d("fgsdgsd","Call Answered using headsethook");
	}


	/**
	 * Reaches the hidden getITelephony method of the TelephonyManager class through reflection and
	 * calls endCall; any reflection or call failure goes to the caller, which catches it.
	 */
	private void endPhoneAidl(Context context) throws Exception
	{
	TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	Class<?> c = Class.forName(tm.getClass().getName());
	Method m = c.getDeclaredMethod("getITelephony");
	m.setAccessible(true);
	ITelephony telephonyService = (ITelephony) m.invoke(tm);
	telephonyService.endCall();
	}

	

	/**
	 * Looks up the contact id by phone number, opens that contact's photo stream and decodes it;
	 * each miss along the way yields the system report-image icon instead.
	 */
	public Bitmap getContactPhoto(String phoneNumber)
	   {
	       Bitmap bm;

	       Uri phoneUri = Uri.withAppendedPath(
	               ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
	       ContentResolver cr = getContentResolver();
	       Cursor contact = cr.query(phoneUri,  new String[] { ContactsContract.Contacts._ID}, null, null, null);
	       if (contact.moveToFirst()) {
	           long userId = contact.getLong(contact.getColumnIndex(ContactsContract.Contacts._ID));
	           Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);
	           if (photoUri != null) {
	               InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, photoUri);
	               if (input != null) {
	                   bm = Global.decodeAndClose(input);
	               } else {
	            	   bm =BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_report_image);
	             
	               }
	           } else {
	        	   bm =BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_report_image);
	           }
	       } else {
	    	   bm =BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_report_image);
	       }
	       
	       // The cursor is closed on every path before the bitmap is returned.
	       contact.close();
	       return bm;
	   }

	
	
	
	/**
	 * Starts from the old Contacts filter URL and name column, then switches to
	 * ContactsContract.PhoneLookup and display_name when reflection finds that class. Returns an
	 * empty string when nothing matches.
	 */
	public String getContactName(String phoneNumber) {
	
	    Uri   mBaseUri = null;
	
	    mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
	
	    String[]  projection = new String[] { Contacts.People.NAME } ;
	
	    try{
	
	        Class<?> c =Class.forName("android.provider.ContactsContract$PhoneLookup");
	
	        // CONTENT_FILTER_URI is a static field, so the argument to get is ignored.
	        mBaseUri = (Uri) c.getField("CONTENT_FILTER_URI").get(mBaseUri);
	
	        projection = new String[] {"display_name"} ;
	
	    }catch (Exception e) {
	
	    }

	
	
	    Uri contactUri = Uri.withAppendedPath(mBaseUri,Uri.encode(phoneNumber));
	
	    
		Cursor cursor = getContentResolver().query(contactUri, projection,
	 null, null, null);
	
	    String contactName = "";
	 if (cursor.moveToFirst()) {
	
	 // Only the first matching row's name is used.
	 contactName = cursor.getString(0);
	
	    }
	 cursor.close();
	 
	 return contactName;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound, so no binder is returned.
		return null;
	}
	   @Override
	    public void onDestroy() {
	        super.onDestroy();
	       
	        // layout is null only if onCreate failed before creating it, and then no window was
	        // added.
	        if (layout != null) {
	            windowManager.removeView(layout);
	        }
	        // Volumes are restored only for real calls with a video background, to the levels held
	        // in Global.MEDIA_VOLUME and Global.RINGER_VOLUME; flag 0 shows no volume UI.
	        if(Global.VIDEO_OR_PHOTO==Global.VIDEO_ENABLE){
			if(!Global.CONTACT_NUM.equals("123456789")){
			 AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		     audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, Global.MEDIA_VOLUME, 0);
		     audiomanager.setStreamVolume(AudioManager.STREAM_RING, Global.RINGER_VOLUME, 0);
			}
	        }
	       

	    }
	   
	   private void MuteRingtone(){
			 // Mutes the ring stream through the AudioManager obtained in onCreate.
			 audiomanager.setStreamMute(AudioManager.STREAM_RING, true);

		 }

		 private void EnableRingTone(){
	         // Puts back the ringer mode that onCreate saved in RINGER_MODE.
	         audiomanager.setRingerMode(RINGER_MODE);

		 }

		
}
