/*
 * Shows a full-screen incoming-call overlay from a Service and lets the user answer by dragging an
 * image to the right or reject by tapping another. onCreate builds everything once. It picks a
 * looping video, a photo, the contact photo or a default drawable as background from Global and
 * Pref values, inflates the caller layout, fills in name and number, and adds the whole
 * RelativeLayout to the WindowManager. onTouch moves the answer image with the finger; at the
 * right edge it answers through an activity or a simulated headset button and stops the service.
 * Rejecting ends the call through the hidden ITelephony interface, and onDestroy removes the
 * overlay and sets stream volumes.
 */
package com.lansanix.callerd.services;

import android.app.Service;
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
import android.os.IBinder;
import android.provider.Contacts;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.internal.telephony.ITelephony;
import com.lanromex.callerd.Global;
import com.lanromex.callerd.R;
import com.lanromex.custom.services.AcceptCallActivity;
import com.lansanix.callerd.setting.Pref;

import java.lang.reflect.Method;

public class IphoneSlideStyleServide extends Service implements OnTouchListener {

    private WindowManager windowManager;
    private TranslateAnimation mAnim_PathAnimation;

    private ImageView mCallreceiveImage, mCallRejectImage;
    /**
     * Layout params of the answer image, shared by every onTouch call; leftMargin is the drag
     * position, and the cast in onCreate requires the image's parent to be a LinearLayout.
     */
    private LayoutParams mCallReceiveLp;
    private TextView mUserNameTextView,  mUserNumTextView, mCallIndiTextView;

    /**
     * Screen size in pixels, read once in onCreate; the width bounds the drag and the slide-in
     * start, and both size the cropped background bitmaps.
     */
    int windowwidth;
    int windowheight;



    /**
     * Single full-screen view behind the caller views; it shows either a looping video or a
     * background drawable.
     */
    VideoView videoView;

    RelativeLayout layout;

    Display display;

    /**
     * Returns null, so the service can only be started and stopped, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Hint view under the answer image, hidden while a drag is in progress and shown again when
     * the finger lifts.
     */
    Slide slide1;


    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {

        super.onCreate();

        // The values are taken once at creation and stored as plain ints, so a later rotation does
        // not update them.
        windowwidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();

        windowheight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();


        // A system-error window type draws above other apps. SHOW_WHEN_LOCKED and DISMISS_KEYGUARD
        // let it appear over the lock screen, and the translucent format allows non-opaque pixels.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;

        layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        layout.setLayoutParams(params);

        videoView = new VideoView(this);

        // Check the Default Back or Not
        boolean isDefaultBgChanged = Pref.loadBooleanPref(this, Global.PREF_DEFAULT_BG_KEY);

        // A number equal to this fixed string uses only the settings-based background; any other
        // caller goes through the video, photo or contact-photo choice below. Any exception, such
        // as a missing file, falls back to blur_bg.
        if (Global.CONTACT_NUM.equals("123456789")) {

            try {

                if (isDefaultBgChanged) {

                    String path = Pref.loadStringPref(this, Global.DEFAULT_BG_PATH);

                    // Only the .mp4 suffix selects video; every other path is decoded as an image,
                    // e.g. bg.jpg goes to BitmapFactory while bg.mp4 loops in the VideoView.
                    if (path.endsWith(".mp4")) {

                        playVideo(path);
                    } else {

                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        bitmap = Global.scaleCropToFit(bitmap, windowwidth, windowheight);
                        Drawable d = new BitmapDrawable(getResources(), bitmap);
                        videoView.setBackgroundDrawable(d);
                    }
                } else
                    videoView.setBackgroundResource(R.drawable.blur_bg);

            } catch (Exception e1) {

                videoView.setBackgroundResource(R.drawable.blur_bg);
            }

        } else {

            // For other callers Global.VIDEO_OR_PHOTO chooses the media: here Global.VIDEO_PATH is
            // played, and in the photo branch the same path is decoded as an image.
            if (Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE) {

                try {
                    playVideo(Global.VIDEO_PATH);

                } catch (Exception e1) {

                    videoView.setBackgroundResource(R.drawable.blur_bg);
                }

            } else if (Global.VIDEO_OR_PHOTO == Global.PHOTO_ENABLE) {

                // Photo_ENABLE
                try {

                    Bitmap bitmap = BitmapFactory.decodeFile(Global.VIDEO_PATH);
                    bitmap = Global.scaleCropToFit(bitmap, windowwidth,
                            windowheight);
                    Drawable d = new BitmapDrawable(getResources(), bitmap);
                    videoView.setBackgroundDrawable(d);

                } catch (Exception e1) {

                    videoView.setBackgroundResource(R.drawable.blur_bg);
                }

            } else {

                // With neither mode set, a chosen default background wins. Otherwise the caller's
                // contact photo, cropped to screen size, is used, or blur_bg when the contact has
                // none.
                try {

                    if (isDefaultBgChanged) {
                        String path = Pref.loadStringPref(this, Global.DEFAULT_BG_PATH);

                        if (path.endsWith(".mp4")) {

                            playVideo(path);
                        } else {

                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            bitmap = Global.scaleCropToFit(bitmap, windowwidth, windowheight);
                            Drawable d = new BitmapDrawable(getResources(), bitmap);
                            videoView.setBackgroundDrawable(d);
                        }
                    } else {

                        Bitmap bitmap = Global.getContactPhoto(this,
                                Global.contact_number);


                        if (bitmap != null) {

                            bitmap = Global.scaleCropToFit(bitmap, windowwidth, windowheight);
                            Drawable d = new BitmapDrawable(getResources(), bitmap);
                            videoView.setBackgroundDrawable(d);
                        } else
                            videoView.setBackgroundResource(R.drawable.blur_bg);
                    }

                } catch (Exception e1) {

                    videoView.setBackgroundResource(R.drawable.blur_bg);
                }
            }

        }


        // Photo preference is read but not used here
        Pref.loadContactBooleanPref(this,
                Global.PREF_PHOTO_ENABLE_KEY);

        boolean isNameEnable = Pref.loadContactBooleanPref(this,
                Global.PREF_NAME_ENABLE_KEY);

        boolean isNumEnable = Pref.loadContactBooleanPref(this,
                Global.PREF_NUMBER_ENABLE_KEY);

        boolean isIndicatorEnable = Pref.loadContactBooleanPref(this,
                Global.PREF_CALL_INDICATOR_KEY);

        // Width matches the parent and is pinned to both sides; height wraps the video content.
        RelativeLayout.LayoutParams vidoeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        vidoeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        vidoeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        videoView.setLayoutParams(vidoeParams);

        layout.addView(videoView, vidoeParams);




        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the root's layout attributes are not applied; it receives
        // default params when added to layout below.
        View myview = li.inflate(R.layout.iphone_style, null);

        mCallreceiveImage = (ImageView) myview.findViewById(R.id.AndroidCallReceiveImageView);
        mCallRejectImage = (ImageView) myview.findViewById(R.id.AndroidCallRejectImageView);
        mUserNameTextView = (TextView) myview.findViewById(R.id.AndroidCallReceiverNameTxt);
        mUserNumTextView =(TextView) myview.findViewById(R.id.AndroidCallReceiverNumTxt);
        mCallIndiTextView = (TextView) myview.findViewById(R.id.CallIndicator);


        if(isNameEnable)
        {
            mUserNameTextView.setVisibility(View.VISIBLE);

            // Fixed-number mode shows Global.CONTACT_NAME as given. Otherwise the contacts lookup
            // runs, and its empty result, meaning no match, displays Unknown.
            if (Global.CONTACT_NUM.equals("123456789")) {
                mUserNameTextView.setText(Global.CONTACT_NAME);
            } else {
                String name = getContactName(Global.contact_number);

                if(name.length() <= 0)
                    mUserNameTextView.setText("Unknown");
                else
                    mUserNameTextView.setText(name);
            }

            // Slides the name in from the right screen edge.
            NameTranslateAnim(mUserNameTextView);
        }
        else
            mUserNameTextView.setVisibility(View.GONE);


        // Fixed-number mode shows that fixed string itself; otherwise the incoming number from
        // Global.contact_number is shown.
        if(isNumEnable)
        {
            mUserNumTextView.setVisibility(View.VISIBLE);

            if (Global.CONTACT_NUM.equals("123456789")) {

                mUserNumTextView.setText(Global.CONTACT_NUM);
            } else {

                mUserNumTextView.setText(Global.contact_number);
            }

            NumTranslateAnim(mUserNumTextView);
        }
        else
            mUserNumTextView.setVisibility(View.GONE);


        if(isIndicatorEnable)
        {
            mCallIndiTextView.setVisibility(View.VISIBLE);
        }
        else
            mCallIndiTextView.setVisibility(View.GONE);


        // onTouch reads and reapplies this same params object on each event, so it is fetched once
        // here after inflation.
        mCallreceiveImage.setOnTouchListener(this);
        mCallReceiveLp = (LinearLayout.LayoutParams) mCallreceiveImage.getLayoutParams();

        slide1 = (Slide) myview.findViewById(R.id.slide);
        slide1.setText("Slide to answer");


        // Tapping reject tries to end the call, then stops the service.
        mCallRejectImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    endPhoneAidl(IphoneSlideStyleServide.this);
                } catch (Exception | LinkageError e) {
                    e.printStackTrace();
                }

                // The service is stopped even if ending the call failed, and onDestroy then
                // removes the overlay.
                stopService(new Intent(IphoneSlideStyleServide.this,
                        IphoneSlideStyleServide.class));

            }
        });






        // The window is added last, so the overlay appears only after background, texts and
        // listeners are set; onDestroy removes it only when layout is non-null.
        layout.addView(myview);
        windowManager.addView(layout, params);
    }

    /**
     * Sets the path as a URI on videoView, starts it, and restarts it on each completion so it
     * loops. Only exceptions thrown during this set-up show blur_bg; errors the player reports
     * later do not reach this catch.
     */
    private void playVideo(String videoPath) {

        try {

            Uri video = Uri.parse(videoPath);
            videoView.setVideoURI(video);
            videoView.start();

            //for loop

            videoView
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            videoView.start();
                        }
                    });
        } catch (Exception e1) {

            videoView.setBackgroundResource(R.drawable.blur_bg);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getAction is compared whole, so only the three actions below are matched; any other
        // action is still consumed by returning true.
        int eid = event.getAction();

        switch (eid) {
            // Lifting the finger before the end snaps the image back to the left edge at its
            // natural width and restores the hint.
            case MotionEvent.ACTION_UP:
                slide1.setVisibility(View.VISIBLE);
                mCallReceiveLp.width = LayoutParams.WRAP_CONTENT;
                mCallReceiveLp.leftMargin = 0;
                mCallreceiveImage.clearAnimation();
                mCallRejectImage.clearAnimation();
                mCallreceiveImage.setLayoutParams(mCallReceiveLp);

                break;

            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX();

                // Centres the image under the finger: raw X 800 with a 200 px image gives
                // leftMargin 700; raw X 50 gives -50, which is clamped to 0 below.
                mCallReceiveLp.leftMargin = x - mCallreceiveImage.getWidth() / 2;

                if (mCallReceiveLp.leftMargin <= 0) {
                    mCallReceiveLp.leftMargin = 0;
                }

                // Answer threshold: with a 1080 px screen and both images 200 px wide, the right
                // edge may reach 1080-200-20 = 860. leftMargin is capped at 660, and reaching that
                // value answers the call.
                if (mCallReceiveLp.leftMargin + mCallreceiveImage.getWidth() >= windowwidth
                        - mCallRejectImage.getWidth() - 20) {
                    mCallReceiveLp.leftMargin = windowwidth
                            - mCallRejectImage.getWidth() - 20
                            - mCallreceiveImage.getWidth();

                    // From Lollipop the answer is handed to AcceptCallActivity. NEW_TASK is
                    // required to start an activity from a service context, CLEAR_TASK starts it
                    // in a fresh task, and EXCLUDE_FROM_RECENTS keeps it out of the recents list.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

                        Intent answerCalintent = new Intent(
                                IphoneSlideStyleServide.this,
                                AcceptCallActivity.class);

                        answerCalintent
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(answerCalintent);


                    } else {

                        // Older versions simulate a headset button press instead; a failure is
                        // only printed, and the service still stops below.
                        try {
                            answerPhoneHeadsethook(IphoneSlideStyleServide.this);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The service stops after either answer path, and onDestroy then removes the
                    // overlay.
                    // Later move events of this drag must not repeat the call action.
                    v.setOnTouchListener(null);
                    stopService(new Intent(IphoneSlideStyleServide.this,
                            IphoneSlideStyleServide.class));

                }

                // Reapplied on each move so the image is laid out at the new margin, including the
                // clamped one.
                mCallreceiveImage.setLayoutParams(mCallReceiveLp);
                break;
            case MotionEvent.ACTION_DOWN:
                slide1.setVisibility(View.GONE);
                break;
        }
        // Returning true consumes ACTION_DOWN, which is what makes the view deliver the following
        // MOVE and UP events here.
        return true;
    }

    /**
     * Moves the image horizontally from fromX to toX over 500 ms and keeps it at the end position;
     * the animation is kept in mAnim_PathAnimation.
     */
    private void TranslateAnim(ImageView mIv_AnimImageView, int fromX, int toX) {
        mAnim_PathAnimation = new TranslateAnimation(fromX, toX, 0, 0);

        mAnim_PathAnimation.setDuration(500);
        mAnim_PathAnimation.setFillAfter(true);
        mIv_AnimImageView.startAnimation(mAnim_PathAnimation);

    }
    /**
     * Starts the text one screen width to the right and moves it to its laid-out position in 500
     * ms, keeping the final position.
     */
    private void NameTranslateAnim(TextView textView){

        TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth, 0, 0, 0);

        PathAnimation.setDuration(500);
        PathAnimation.setFillAfter(true);
        textView.startAnimation(PathAnimation);
    }
    /**
     * Same slide-in as the name, but 700 ms long, so the number finishes after the name.
     */
    private void NumTranslateAnim(TextView textView){
        TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth, 0, 0, 0);

        PathAnimation.setDuration(700);
        PathAnimation.setFillAfter(true);
        textView.startAnimation(PathAnimation);
    }

    // ===================for getting contact name==========
    public String getContactName(String phoneNumber) {
        // Starts with the older Contacts filter URI and name column, then switches to
        // ContactsContract.PhoneLookup through reflection when that class exists. If the lookup
        // fails, the older pair is kept.
        Uri mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
        String[] projection = new String[] { Contacts.People.NAME };
        try {
            Class<?> c = Class
                    .forName("android.provider.ContactsContract$PhoneLookup");
            // CONTENT_FILTER_URI is a static field, so the argument passed to get is ignored.
            mBaseUri = (Uri) c.getField("CONTENT_FILTER_URI").get(mBaseUri);
            projection = new String[] { "display_name" };
        } catch (Exception e) {

        }

        // The number is URI-encoded so characters such as + or # stay inside one path segment.
        Uri uri = Uri.withAppendedPath(mBaseUri, Uri.encode(phoneNumber));
        Cursor cursor = getContentResolver().query(uri, projection, null, null,
                null);

        // Stays empty when no row matches; onCreate turns that into Unknown.
        String contactName = "";

        if (cursor.moveToFirst()) {
            contactName = cursor.getString(0);
        }

        cursor.close();

        return contactName;

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the overlay window that onCreate added; a null layout skips removal.
        if (layout != null) {
            windowManager.removeView(layout);
        }

        // In video mode, for any caller except the fixed number, the music and ring streams are
        // set to Global.MEDIA_VOLUME and Global.RINGER_VOLUME. Flag 0 shows no volume UI.
        if (Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE) {

            if (!Global.CONTACT_NUM.equals("123456789")) {
                AudioManager audiomanager;
                audiomanager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        Global.MEDIA_VOLUME, 0);
                audiomanager.setStreamVolume(AudioManager.STREAM_RING,
                        Global.RINGER_VOLUME, 0);
            }

        }
    }

    // ========================= for answering the call ================
    public void answerPhoneHeadsethook(Context context) {
        // Simulate a release of the headset button to pick up the call
        Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // The KeyEvent carries only ACTION_UP for KEYCODE_HEADSETHOOK, and the ordered broadcast
        // reaches only receivers that hold CALL_PRIVILEGED.
        buttonUp.putExtra(
                Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_HEADSETHOOK));
        try {
            context.sendOrderedBroadcast(buttonUp,
                    "android.permission.CALL_PRIVILEGED");
            Log.d("fgsdgsd", "ACTION_MEDIA_BUTTON broadcasted...");

        } catch (Exception e) {
            Log.d("fgsdgsd", "Catch block of ACTION_MEDIA_BUTTON broadcast !");

        }

        // A second ordered broadcast, limited to dynamically registered receivers, reports a
        // headset plugged in (state 1) named Headset.
        Intent headSetUnPluggedintent = new Intent(
                Intent.ACTION_HEADSET_PLUG);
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
        // Logged after both attempts whatever their outcome, because exceptions from either
        // broadcast are only logged and not passed to the caller.
        Log.d("fgsdgsd", "Call Answered using headsethook");

    }

    // ==========================AIDL technique===================

    private void endPhoneAidl(Context context) throws Exception {

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Looks up the private getITelephony method on the runtime TelephonyManager class, makes
        // it accessible and invokes it to reach the internal telephony binder. Any reflection
        // failure, or a null result at endCall, propagates to the reject click handler, which
        // catches it.
        Class<?> c = Class.forName(tm.getClass().getName());
        Method m = c.getDeclaredMethod("getITelephony");
        m.setAccessible(true);

        // Get the internal ITelephony object and end the call
        ITelephony telephonyService = (ITelephony) m.invoke(tm);
        telephonyService.endCall();
    }
}
