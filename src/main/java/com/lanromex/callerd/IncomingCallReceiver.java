/*
 * Shows a full-screen caller overlay when a phone-state broadcast reports ringing. onReceive saves
 * the context and incoming number, and a short worker thread posts a message with arg1 991 to the
 * Handler. The Handler adds the callerid_preview layout as a window, wires its buttons, registers
 * a PhoneReceiver call-state listener, and fills in the caller's name and number. The overlay is
 * removed by the close button, by reject or hangup, or when the call state returns to idle.
 * context, windowManager, displayView, manager, phoneReceiver and phonenumber are instance fields
 * shared by the Handler, the click listeners and the PhoneReceiver.
 */
package com.lanromex.callerd;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.lanromex.custom.services.AcceptCallActivity;

import java.lang.reflect.Method;
import java.util.Date;

public class IncomingCallReceiver extends BroadcastReceiver {
	public static final String CALL_ACTION_INCOMING="com.example.videotone";
	
        private static final String TAG = "KM";

        private WindowManager windowManager;
        /**
         * The wrapper layout added to the window manager; every removal path (close, reject,
         * hangup, idle) removes this same view.
         */
        RelativeLayout displayView;
        Context context;
        TelephonyManager manager;
        PhoneReceiver phoneReceiver;
        /**
         * Set in onReceive before the Handler runs, then read by loadCallerDetail and shown in the
         * number field.
         */
        String phonenumber;
        Handler handler = new Handler() {
        	
    		@Override
    		public void handleMessage(Message msg) {
    			
    			// Only messages tagged 991 build the overlay; any other message is ignored.
    			if(msg.arg1==991)
    			{
		        	// Fetched lazily and kept in the field, because the click listeners and the
		        	// PhoneReceiver remove the overlay through this same manager.
		        	if (windowManager == null) {
		                windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		            }
		        	
		        	// A new listener is created and registered for each ringing message. It stays
		        	// registered until close, a successful end-call, or the idle state unregisters
		        	// it.
		        	phoneReceiver = new PhoneReceiver(context);
		        	manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		        	manager.listen(phoneReceiver, PhoneStateListener.LISTEN_CALL_STATE);

		            RelativeLayout parent= new RelativeLayout(context);
		            // With a non-null root, inflate attaches the layout to parent and returns
		            // parent, so displayView is the new RelativeLayout that wraps the layout.
		            displayView= (RelativeLayout) RelativeLayout.inflate(context, com.lanromex.callerd.R.layout.callerid_preview, parent);
		            Log.v(TAG,"View Class:"+displayView );
		        	ImageView displayContact = (ImageView)displayView.findViewById(com.lanromex.callerd.R.id.img_displayclip);
		        	Log.v(TAG,"Display Contact :"+displayContact);
		        	
		        	TextView CName=(TextView)displayView.findViewById(R.id.contact_name_preview);
		        	TextView CNumber=(TextView)displayView.findViewById(R.id.contact_num_preview);
		        	
		        	Button answerBtn=(Button)displayView.findViewById(R.id.btnAnswer);
		        	Button rejectBtn=(Button)displayView.findViewById(R.id.btnReject);
		        	Button hangup=(Button)displayView.findViewById(R.id.Hangup);
					ImageButton msgBtn=(ImageButton)displayView.findViewById(R.id.callerId_message_btn);
					ImageButton micBtn=(ImageButton)displayView.findViewById(R.id.callerId_unmute_btn);
					ImageButton closeBtn=(ImageButton)displayView.findViewById(R.id.close_call_overlay);
					// Unregisters the listener first so a later idle state does not try to remove
					// the view again; a failed removal, such as a view that is already gone, is
					// only logged.
					closeBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						manager.listen(phoneReceiver, PhoneStateListener.LISTEN_NONE);
						try{
												
							windowManager.removeView(displayView);
							displayView.setVisibility(View.INVISIBLE);
						}
						catch(Exception e)
						{
							Log.v(TAG,"Error Removing View",e);
						}
					}
					});
					
					
					answerBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Only Lollipop and later start AcceptCallActivity; on older versions
							// the button does nothing. NEW_TASK is needed to start an activity
							// from a receiver's context.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								Intent answerCalintent = new Intent(context, AcceptCallActivity.class);
								answerCalintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								context.startActivity(answerCalintent);
							}
						}
					});
					Log.v(TAG,"rejectBtn = "+rejectBtn);
					// endCall is reached through the hidden getITelephony method by reflection.
					// When it succeeds, the state listener is unregistered, so the overlay is
					// removed here too. On failure the catch removes it.
					rejectBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Log.v(TAG,"Onclick of Reject");
							TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
							
							if(true){
						        try {
						            Class c = Class.forName(tm.getClass().getName());
						            // getITelephony is looked up on the manager's runtime class
						            // and made accessible before it is invoked.
						            Method m = c.getDeclaredMethod("getITelephony");
						            m.setAccessible(true);
						            telephonyService  = (ITelephony) m.invoke(tm);
						            telephonyService .endCall();
						            manager.listen(phoneReceiver, PhoneStateListener.LISTEN_NONE);
						            windowManager.removeView(displayView);
						            displayView.setVisibility(View.INVISIBLE);
						        } catch (Exception | LinkageError e) {
						        
								try{
								
									windowManager.removeView(displayView);
									displayView.setVisibility(View.INVISIBLE);
								}
								catch(Exception e1)
								{
									Log.v(TAG,"Error Removing View",e1);
								}
						        }
						    }
						}
					});

				// Runs the same reflective endCall sequence as the reject button, with the same
				// removal on success and on failure.
				hangup.setOnClickListener(new View.OnClickListener() {
												
						@Override
						public void onClick(View v) {
							Log.v(TAG,"Onclick of Reject");
							TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
							
							if(true){
						        try {
						            Class c = Class.forName(tm.getClass().getName());
						            Method m = c.getDeclaredMethod("getITelephony");
						            m.setAccessible(true);
						            telephonyService  = (ITelephony) m.invoke(tm);
						            telephonyService .endCall();
						            manager.listen(phoneReceiver, PhoneStateListener.LISTEN_NONE);
						            windowManager.removeView(displayView);
						            displayView.setVisibility(View.INVISIBLE);
						        } catch (Exception | LinkageError e) {
						        
								try{
								
									windowManager.removeView(displayView);
									displayView.setVisibility(View.INVISIBLE);
								}
								catch(Exception e1)
								{
									Log.v(TAG,"Error Removing View",e1);
								}
						        }
						    }
						}
					});

			        // A full-screen TYPE_PHONE window that draws over other apps.
			        // FLAG_NOT_FOCUSABLE keeps key input going to the windows behind it, and
			        // TRANSLUCENT allows transparent areas.
			        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
			                WindowManager.LayoutParams.MATCH_PARENT,
			                WindowManager.LayoutParams.MATCH_PARENT,
			                WindowManager.LayoutParams.TYPE_PHONE,
			                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN,
			                PixelFormat.TRANSLUCENT);
			 
			        // Anchors the window at the top-left corner with no offset.
			        params.gravity = Gravity.LEFT | Gravity.TOP;   
			        params.x = 0;
			        params.y = 0;
			        windowManager.addView(displayView, params);
	
			        String contactPhoto="";
			        // details has the form "name;id", for example "Name;42", so index 0 is shown
			        // as the name and index 1 is the contact id. When no contact matches, details
			        // is empty, the name view keeps its layout text and contactPhoto stays "".
			        String details = loadCallerDetail();
					if (!TextUtils.isEmpty(details)) {
						String contactName = details.split(";")[0];
						CName.setText(contactName);
						contactPhoto = details.split(";")[1];
					}
					// Set even when no contact matched, so an unknown caller still shows the
					// number.
					CNumber.setText(phonenumber);
					loadImage(contactPhoto, displayContact);
    			}
    		}
    	};
    	
    	@SuppressLint("NewApi")
		private static Point getDisplaySize(final Display display) {
               final Point point = new Point();
               try {
                   display.getSize(point);
               } catch (NoSuchMethodError ignore) {
                   point.x = display.getWidth();
                   point.y = display.getHeight();
               }
               return point;
        }
        
        // Returns "name;contactId" of the last contact matching the incoming number, or "" if none.
        private String loadCallerDetail(){
			String result = "";
			Cursor c = context.getContentResolver().query(Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phonenumber)), new String[] {
					ContactsContract.PhoneLookup.DISPLAY_NAME,
					ContactsContract.PhoneLookup._ID, }, null, null, null);
			// Each row overwrites result, so after the loop it holds the last row, or "" if the
			// cursor had none.
			while (c.moveToNext()) {
				String name = c.getString(c
						.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
				// isEmpty also covers null, so the name part is never empty.
				if (TextUtils.isEmpty(name)) {
					name = "Unknown";
				}
				String photo = c.getString(c
						.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
				result = name + ";" + photo;
			}
			c.close();
			return result;
		}
		
		/**
		 * Sets the launcher icon as the image background for every caller.
		 */
		private void loadImage(String photo, ImageView imgView) {
	        WindowManager windowManager1 = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Point display = getDisplaySize(windowManager1.getDefaultDisplay());
			int displayWidth = display.x;
			int displayHeight = display.y;
			imgView.setBackgroundResource(com.lanromex.callerd.R.drawable.ic_launcher);
		}
        
    	private ITelephony telephonyService;
    	/**
    	 * A new Message is created for each ringing broadcast because a Message that has been sent
    	 * cannot be sent again.
    	 */
    	Message msg=null;
        @Override
        public void onReceive(Context context, Intent intent) {
        	 
                Bundle bundle = intent.getExtras();

                this.context=context;
                
                // Other states such as off-hook and idle are ignored here; the registered
                // PhoneReceiver handles them.
                if (bundle.getString(TelephonyManager.EXTRA_STATE).equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)){
                	mute=false;
                	sound=false;
                	msg=new Message();
                	// "incoming_number" is the value of TelephonyManager.EXTRA_INCOMING_NUMBER.
                	phonenumber=bundle.getString("incoming_number");
                	
                    // The thread only tags the shared msg and posts it, so the overlay is built by
                    // the Handler rather than on this thread.
                    new Thread(){
                	public  Handler mHandler;
                	@Override
                        public void run(){
                        	msg.arg1=991;
                        	handler.sendMessage(msg);
                        }
                    }.start();
                }
        }
        /**
         * True sets the ringer to silent and false to normal.
         */
        private void setMute(boolean mute) {
   	       AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
   	      if(mute)
   	      {
   	    	  audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
   	      }
   	      else
   	      {
   	    	audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
   	      }
        }
        
    	/**
    	 * Switches the speakerphone through AudioManager.
    	 */
    	private void setSpeakerPhone(boolean on) {
    	         AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	         audioManager.setSpeakerphoneOn(on);
    	}
    	/**
    	 * Both flags are reset to false on each ringing broadcast.
    	 */
    	private Boolean mute = false;
    	private Boolean sound=false;
        /**
         * Removes the overlay and unregisters this listener on the idle state. Off-hook, it hides
         * the unmute button and swaps the answer row for the hangup row. The ringing state, which
         * the phone reports as soon as the listener is registered, leaves the overlay as it is.
         */
        class PhoneReceiver extends PhoneStateListener {

        Context context;

         PhoneReceiver(Context context) {
            this.context = context;
         }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                Log.v(TAG,"State Changed Receiver :"+state+", Date :"+new Date());
                // The listener is unregistered before the view is removed, so no further state
                // changes reach a view that is no longer shown.
                if(state==TelephonyManager.CALL_STATE_IDLE)
                {	
                	manager.listen(phoneReceiver, PhoneStateListener.LISTEN_NONE);
                }
                if(state==TelephonyManager.CALL_STATE_IDLE)
                {
                	// A button may already have removed the view, so a failed removal is logged,
                	// not rethrown.
                	try{
    					
    					windowManager.removeView(displayView);
    					displayView.setVisibility(View.INVISIBLE);
    				}
    				catch(Exception e)
    				{
    					Log.v(TAG,"Error Removing View",e);
    				}
                }
                else if(state==TelephonyManager.CALL_STATE_OFFHOOK)
                {
                	ImageButton muteBtn=(ImageButton)displayView.findViewById(R.id.callerId_unmute_btn);
                	 muteBtn.setVisibility(View.INVISIBLE);
                	LinearLayout answer=(LinearLayout)displayView.findViewById(R.id.answerLayout);
      				answer.setVisibility(View.GONE);
      				LinearLayout hangup=(LinearLayout)displayView.findViewById(R.id.hangup_layout);
      				hangup.setVisibility(View.VISIBLE);
                }        	
            
        	}
        
        }
      

}
