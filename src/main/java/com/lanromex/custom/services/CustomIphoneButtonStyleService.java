/*
 * Shows a full-screen incoming-call overlay from a started service. onCreate picks a video, photo
 * or default background, inflates the caller layout, places the photo, name, number, call
 * indicator and info panel from integer JSON arrays saved in Pref, and adds the whole tree to the
 * WindowManager. The name, number and indicator positions are applied in Handler callbacks that
 * run 200 ms later, after the window is attached, and the name and number then slide in. The
 * answer and reject buttons act on the call and then stop the service, whose onDestroy removes the
 * overlay and, in video mode, sets the music and ring volumes from Global.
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
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

/**
 * Keeps the overlay views in fields so the delayed runnables and click listeners created in
 * onCreate can still reach them after it returns; windowwidth feeds the centering math and the
 * slide-in offsets.
 */
public class CustomIphoneButtonStyleService extends Service {
    // image animation
    private TranslateAnimation mAnim_PathAnimation;
    //--> Custom Layout Objects
    private LinearLayout mReceiverLayout;
    private TextView mUserNameTextView;
    private TextView mUserNumTextView;
    private ImageView mUserPhotoImageView;
    private ImageView mCallReceiveButton;
    private ImageView mCallRejectButton;
    private LinearLayout.LayoutParams mCallReceiveLp;
    private LinearLayout.LayoutParams mCallRejectLp;
    private TextView mCallIndiTextView;
    /**
     * Panel behind the caller details; its position, size, color and alpha come from the
     * INFO_BG_KEY array.
     */
    View mInfobgView;

    private WindowManager windowManager;
    RelativeLayout layout;
    VideoView videoView;
    Display display;
    /**
     * Default display size in pixels, read once in onCreate and used to scale photo backgrounds,
     * center text and set where the animations start.
     */
    int windowwidth, windowheight;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so binding yields no IBinder; the service runs through startService and
        // ends through stopService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        windowwidth = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        windowheight = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight();

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        // Full-screen window that can show over the lock screen and dismiss a non-secure keyguard;
        // TRANSLUCENT gives the window an alpha channel.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT);


        params.gravity = Gravity.TOP | Gravity.LEFT;        //Initially view will be added to top-left corner
        // x and y are offsets from the top-left gravity, so 0, 0 pins the window to the corner.
        params.x = 0;
        params.y = 0;
        // One VideoView serves every background type: it plays a looping video, or holds the photo
        // or blur_bg as its background drawable.
        videoView = new VideoView(this);

        // Background type chosen in settings; values other than PREF_CUSTOM_BG_VIDEO and
        // PREF_CUSTOM_BG_PHOTO fall back to blur_bg.
        int defaultBg = Pref.loadIntPref(this, Global.PREF_CUSTOM_BG_KEY);

        // When Global.CONTACT_NUM is the string "123456789", only the saved preference decides the
        // background. Otherwise Global.VIDEO_OR_PHOTO decides first, and the preference is used
        // only in its last branch.
        if (Global.CONTACT_NUM.equals("123456789")) {
            try {
                String path = Pref.loadStringPref(this, Global.PREF_CUSTOM_BG_PATH_KEY);
                Log.e("CUSTOM", "== " + Global.CONTACT_NUM);
                if (defaultBg == Global.PREF_CUSTOM_BG_VIDEO) {
                    // This is Video So Pick back grond as Video
                    playVideo(path);

                } else if (defaultBg == Global.PREF_CUSTOM_BG_PHOTO) {
                    // this is photo setup it as Back ground image
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    // Scaled to the window size read above; any exception during decoding or
                    // scaling goes to the catch, which shows blur_bg.
                    Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth, windowheight);
                    Drawable d = new BitmapDrawable(getResources(), newBitmap);
                    videoView.setBackgroundDrawable(d);
                } else {
                    videoView.setBackgroundResource(R.drawable.blur_bg);
                }
            } catch (Exception e) {
                videoView.setBackgroundResource(R.drawable.blur_bg);
            }

        } else {
            // In video mode Global.VIDEO_PATH is played as a URI; in photo mode the same path is
            // decoded as an image file.
            if (Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE) {
                try {
                    Uri video = Uri.parse(Global.VIDEO_PATH);
                    videoView.setVideoURI(video);
                    videoView.start();
                    // Restarting on completion keeps the video looping for as long as the overlay
                    // is shown.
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
                    Bitmap bitmap = BitmapFactory.decodeFile(Global.VIDEO_PATH);
                    Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth, windowheight);
                    Drawable d = new BitmapDrawable(getResources(), newBitmap);
                    videoView.setBackgroundDrawable(d);
                } catch (Exception e) {
                    videoView.setBackgroundResource(R.drawable.blur_bg);
                }

            } else {
                try {
                    String path = Pref.loadStringPref(this, Global.PREF_CUSTOM_BG_PATH_KEY);
                    if (defaultBg == Global.PREF_CUSTOM_BG_VIDEO) {
                        // This is Video So Pick back grond as Video
                        playVideo(path);

                    } else if (defaultBg == Global.PREF_CUSTOM_BG_PHOTO) {
                        // this is photo setup it as Back ground image
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        Bitmap newBitmap = Global.scaleCropToFit(bitmap, windowwidth, windowheight);
                        Drawable d = new BitmapDrawable(getResources(), newBitmap);
                        videoView.setBackgroundDrawable(d);
                    } else {
                        videoView.setBackgroundResource(R.drawable.blur_bg);
                    }
                } catch (Exception e) {
                    videoView.setBackgroundResource(R.drawable.blur_bg);
                }
            }
        }

        // Each flag decides whether one overlay element is positioned and shown or set to GONE.
        boolean isPhotoEnable = Pref.loadCustomThemeBooleanPref(this, Global.PREF_CUSTOM_PHOTO_ENABLE_KEY);
        boolean isNameEnable = Pref.loadCustomThemeBooleanPref(this, Global.PREF_CUSTOM_NAME_ENABLE_KEY);
        boolean isNumEnable = Pref.loadCustomThemeBooleanPref(this, Global.PREF_CUSTOM_NUMBER_ENABLE_KEY);
        boolean isIndicatorEnable = Pref.loadCustomThemeBooleanPref(this, Global.PREF_CUSTOM_CALL_INDICATOR_KEY);
        boolean isInfoBgEnable = Pref.loadCustomThemeBooleanPref(this, Global.PREF_CUSTOM_INFO_BG_KEY);

        layout = new RelativeLayout(this);
        // Opaque black shows wherever the video view, which only wraps its content height, does
        // not cover.
        layout.setBackgroundColor(0xff000000);
        layout.setLayoutParams(params);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(videoParams);
        // The video view is added first, so the caller layout added at the end of onCreate draws
        // above it.
        layout.addView(videoView, videoParams);

        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the RelativeLayout.LayoutParams casts below succeed only
        // because those children sit in RelativeLayouts in the XML.
        View myview = li.inflate(R.layout.custom_iphone_button_style, null);

        mReceiverLayout = (LinearLayout) myview.findViewById(R.id.receiverLayout);
        mUserNameTextView = (TextView) myview.findViewById(R.id.AndroidCallReceiverNameTxt);
        mUserNumTextView = (TextView) myview.findViewById(R.id.AndroidCallReceiverNumTxt);
        mUserPhotoImageView = (ImageView) myview.findViewById(R.id.AndroidCallReciverUserImage);
        mCallReceiveButton = (ImageView) myview.findViewById(R.id.AndroidCallReceiveImageView);
        mCallRejectButton = (ImageView) myview.findViewById(R.id.AndroidCallRejectImageView);
        mCallIndiTextView = (TextView) myview.findViewById(R.id.CallIndicator);
        mInfobgView = myview.findViewById(R.id.infoBg);


        String themeJson = Pref.loadStringPref(this, Global.CALL_THEME_KEY);
        // Only index 2 of the theme array is read, as the button row's top margin in pixels; for
        // example, [0, 0, 1400] puts the row 1400 px from the top.
        ArrayList<Integer> themePosList = getPositions(themeJson);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mReceiverLayout
                .getLayoutParams();
        lp.setMargins(0, themePosList.get(2), 0, 0);
        mReceiverLayout.setLayoutParams(lp);


        if (isPhotoEnable) {
            String json = Pref.loadStringPref(this, Global.USER_PHOTO_KEY);
            // The photo array holds left, top, width and height in pixels; for example, [40, 300,
            // 200, 200] gives a 200 by 200 image 40 px from the left and 300 px down.
            final ArrayList<Integer> posList = getPositions(json);

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mUserPhotoImageView
                    .getLayoutParams();
            params1.setMargins(posList.get(0), posList.get(1), 0, 0);
            params1.width = posList.get(2); // width
            params1.height = posList.get(3); // height
            mUserPhotoImageView.setLayoutParams(params1);
            mUserPhotoImageView.setVisibility(View.VISIBLE);
            if (Global.CONTACT_NUM.equals("123456789")) {
                mUserPhotoImageView.setImageResource(R.drawable.user_icon);
            } else {
                // Looks up the incoming number in contacts; a number with no contact photo gets
                // the ic_menu_report_image bitmap.
                mUserPhotoImageView.setImageBitmap(getContactPhoto(Global.contact_number));
            }

            // Slides in from one window width past the left edge over 1000 ms.
            photoTranslateAnim(mUserPhotoImageView);
        } else {
            mUserPhotoImageView.setVisibility(View.GONE);
        }


        if (isNameEnable) {
            mUserNameTextView.setVisibility(View.VISIBLE);
            if (Global.CONTACT_NUM.equals("123456789")) {
                mUserNameTextView.setText(Global.CONTACT_NAME);
            } else {
                String name = getContactName(Global.contact_number);

                // getContactName returns an empty string when no contact matches, which shows as
                // "Unknown".
                if (name.length() <= 0) {
                    mUserNameTextView.setText("Unknown");
                } else {
                    mUserNameTextView.setText(name);
                }
            }

            String json = Pref.loadStringPref(this, Global.USER_NAME_KEY);
            // Text arrays use index 0 as the horizontal offset, 1 as the top margin, 3 as the
            // color, 4 as the text size, 5 as an index into Global.FONTS and 6 as the alignment;
            // index 2 is not read for text.
            final ArrayList<Integer> posList = getPositions(json);

            // The font file name is taken from Global.FONTS at index 5 and loaded from the assets
            // fonts folder; an index outside FONTS throws.
            Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/"
                    + Global.FONTS[posList.get(5)]);

            mUserNameTextView.setTextColor(posList.get(3));
            // setTextSize with a bare number treats the stored value as scaled pixels.
            mUserNameTextView.setTextSize(posList.get(4));
            mUserNameTextView.setTypeface(typeface);


            // measure(0, 0) passes UNSPECIFIED specs, so the view takes the natural width of its
            // text and font, which the centering below needs.
            mUserNameTextView.measure(0, 0);
            // position the view once it has been measured
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mUserNameTextView
                            .getLayoutParams();

                    int left = 0, right = 0;
                    // Centering subtracts half the measured width from half the window width: a
                    // 1080 px window and 300 px text give left = 540 - 150 = 390. Right alignment
                    // adds ALIGN_PARENT_RIGHT and uses index 0 as the right margin. Any other
                    // alignment value leaves both side margins at 0.
                    if (posList.get(6) == Global.TEXT_ALIGNMENT_CENTER) {
                        left = windowwidth / 2 - mUserNameTextView.getMeasuredWidth() / 2;
                    } else if (posList.get(6) == Global.TEXT_ALIGNMENT_LEFT) {
                        left = posList.get(0);
                    } else if (posList.get(6) == Global.TEXT_ALIGNMENT_RIGHT) {
                        left = 0;
                        right = posList.get(0);
                        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    }


                    Log.e("MARGINS", "== " + posList.get(1) + "  " + right + "  " + left + "  "
                            + posList.get(4));
                    params1.setMargins(left, posList.get(1), right, 0);

                    mUserNameTextView.setLayoutParams(params1);

                    // Slides in from one window width past the right edge over 500 ms; the number
                    // uses 700 ms, so it lands after the name.
                    NameTranslateAnim(mUserNameTextView);
                }
            };
            // Posted to the main looper, so it runs only after onCreate returns and the window has
            // been added.
            new Handler().postDelayed(runnable, 200);


        } else {
            mUserNameTextView.setVisibility(View.GONE);
        }


        if (isNumEnable) {
            String json = Pref.loadStringPref(this, Global.USER_NUM_KEY);
            final ArrayList<Integer> posList = getPositions(json);

            mUserNumTextView.setTextColor(posList.get(3));
            mUserNumTextView.setTextSize(posList.get(4));

            Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/"
                    + Global.FONTS[posList.get(5)]);
            mUserNumTextView.setTypeface(typeface);

            mUserNumTextView.measure(0, 0);

            mUserNumTextView.setVisibility(View.VISIBLE);
            if (Global.CONTACT_NUM.equals("123456789")) {
                mUserNumTextView.setText(Global.CONTACT_NUM);
            } else {
                mUserNumTextView.setText(Global.contact_number);
            }

            // Same placement rules as the name runnable; it differs only in ending with the 700 ms
            // number animation.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mUserNumTextView
                            .getLayoutParams();

                    int left = 0, right = 0;
                    if (posList.get(6) == Global.TEXT_ALIGNMENT_CENTER) {
                        left = windowwidth / 2 - mUserNumTextView.getMeasuredWidth() / 2;
                    } else if (posList.get(6) == Global.TEXT_ALIGNMENT_LEFT) {
                        left = posList.get(0);
                    } else if (posList.get(6) == Global.TEXT_ALIGNMENT_RIGHT) {
                        left = 0;
                        right = posList.get(0);
                        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    }
                    params1.setMargins(left, posList.get(1), right, 0);

                    mUserNumTextView.setLayoutParams(params1);

                    NumTranslateAnim(mUserNumTextView);
                }
            };
            new Handler().postDelayed(runnable, 200);


        } else {
            mUserNumTextView.setVisibility(View.GONE);
        }

        if (isIndicatorEnable) {
            mCallIndiTextView.setVisibility(View.VISIBLE);

            String json = Pref.loadStringPref(this, Global.CALL_INDI_KEY);
            final ArrayList<Integer> posList = getPositions(json);

            mCallIndiTextView.setTextColor(posList.get(3));
            mCallIndiTextView.setTextSize(posList.get(4));

            Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/"
                    + Global.FONTS[posList.get(5)]);
            mCallIndiTextView.setTypeface(typeface);

            mCallIndiTextView.measure(0, 0);

            // Places the indicator by the same rules as the name and number but starts no
            // animation.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mCallIndiTextView
                            .getLayoutParams();

                    int left = 0, right = 0;
                    if (posList.get(6) == Global.TEXT_ALIGNMENT_CENTER) {
                        left = windowwidth / 2 - mCallIndiTextView.getMeasuredWidth() / 2;
                    } else if (posList.get(6) == Global.TEXT_ALIGNMENT_LEFT) {
                        left = posList.get(0);
                    } else if (posList.get(6) == Global.TEXT_ALIGNMENT_RIGHT) {
                        left = 0;
                        right = posList.get(0);
                        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    }
                    params1.setMargins(left, posList.get(1), right, 0);

                    mCallIndiTextView.setLayoutParams(params1);


                }
            };
            new Handler().postDelayed(runnable, 200);


        } else {
            mCallIndiTextView.setVisibility(View.GONE);
        }


        if (isInfoBgEnable) {
            String json = Pref.loadStringPref(this, Global.INFO_BG_KEY);
            final ArrayList<Integer> posList = getPositions(json);

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mInfobgView
                    .getLayoutParams();
            params1.setMargins(posList.get(0), posList.get(1), 0, 0);
            params1.width = posList.get(2); // width
            params1.height = posList.get(3); // height

            mInfobgView.setBackgroundColor(posList.get(4));
            // Index 5 holds an alpha from 0 to 255, scaled to the view's 0 to 1 range; for
            // example, 128 gives about 0.50. The info array holds left, top, width, height, color
            // and alpha.
            mInfobgView.setAlpha(posList.get(5) / 255.0F);
            mInfobgView.setLayoutParams(params1);
            mInfobgView.setVisibility(View.VISIBLE);
        } else {
            mInfobgView.setVisibility(View.GONE);
        }


        // Picks the answering method by SDK level and stops the service afterwards in both cases,
        // so the overlay closes at once.
        mCallReceiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From Lollipop on, answering is handed to AcceptCallActivity. NEW_TASK is
                // required to start an activity from a service, and CLEAR_TASK clears any task it
                // would join. Older versions simulate a headset button instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent answerCalintent = new Intent(CustomIphoneButtonStyleService.this, AcceptCallActivity.class);
                    answerCalintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(answerCalintent);
                } else {

                    try {
                        answerPhoneHeadsethook(CustomIphoneButtonStyleService.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // close the service
                stopService(new Intent(CustomIphoneButtonStyleService.this,
                        CustomIphoneButtonStyleService.class));
            }
        });

        mCallRejectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // endPhoneAidl reaches ITelephony through reflection. LinkageError is caught
                    // as well, so a missing or incompatible ITelephony class still lets the
                    // service stop.
                    endPhoneAidl(CustomIphoneButtonStyleService.this);
                } catch (Exception | LinkageError e) {
                    e.printStackTrace();
                }

                // close the service
                stopService(new Intent(CustomIphoneButtonStyleService.this,
                        CustomIphoneButtonStyleService.class));

            }
        });


        // Attached last, so every child is configured before the window appears; the delayed
        // runnables then adjust text positions in place.
        layout.addView(myview);
        windowManager.addView(layout, params);
    }

    /**
     * Reads a JSON array of integers into a list. Any exception is swallowed, and the list keeps
     * the elements added before it, so a string that is not an array gives an empty list.
     */
    private ArrayList<Integer> getPositions(String json) {
        ArrayList<Integer> posList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                posList.add(array.getInt(i));
            }
            return posList;
        } catch (Exception e) {
        }
        return posList;
    }

    /**
     * Loops the given path like the video branch in onCreate; errors are caught here and show
     * blur_bg, so they never reach the caller's catch.
     */
    private void playVideo(String videoPath) {
        try {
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

    /**
     * Slides the image horizontally from fromX to toX pixels, relative to its laid-out position,
     * over 500 ms, keeps the end position, and stores the animation in mAnim_PathAnimation.
     */
    private void TranslateAnim(ImageView mIv_AnimImageView, int fromX,
                               int toX) {
        mAnim_PathAnimation = new TranslateAnimation(fromX, toX, 0, 0);
        mAnim_PathAnimation.setDuration(500); // animation duration
        mAnim_PathAnimation.setFillAfter(true);
        mIv_AnimImageView.startAnimation(mAnim_PathAnimation); // start animation
    }

    private void NameTranslateAnim(TextView textView) {
        TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth, 0, 0, 0);
        PathAnimation.setDuration(500); // animation duration
        PathAnimation.setFillAfter(true);
        textView.startAnimation(PathAnimation); // start animation
    }

    private void NumTranslateAnim(TextView textView) {
        TranslateAnimation PathAnimation = new TranslateAnimation(windowwidth, 0, 0, 0);
        PathAnimation.setDuration(700); // animation duration
        PathAnimation.setFillAfter(true);
        textView.startAnimation(PathAnimation); // start animation
    }

    private void photoTranslateAnim(ImageView imageView) {
        TranslateAnimation PathAnimation = new TranslateAnimation(-windowwidth, 0, 0, 0);
        PathAnimation.setDuration(1000); // animation duration
        PathAnimation.setFillAfter(true);
        imageView.startAnimation(PathAnimation); // start animation
    }


    /**
     * Answers by broadcasting a headset button release and then a headset-plugged event; each send
     * is wrapped, so a failure is only logged and the method goes on.
     */
    public void answerPhoneHeadsethook(Context context) {

        // Simulate a press of the headset button to pick up the call
        Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

        try {
            // Ordered broadcast delivered only to receivers that hold CALL_PRIVILEGED; the
            // KeyEvent carries ACTION_UP for KEYCODE_HEADSETHOOK.
            context.sendOrderedBroadcast(buttonUp,
                    "android.permission.CALL_PRIVILEGED");
            Log.d("fgsdgsd", "ACTION_MEDIA_BUTTON broadcasted...");
        } catch (Exception e) {
            Log.d("fgsdgsd", "Catch block of ACTION_MEDIA_BUTTON broadcast !");
        }

        // Simulate plugging in a headset
        Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
        // REGISTERED_ONLY limits delivery to receivers registered at runtime; the extras state 1
        // and name "Headset" describe a plugged wired headset.
        headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        headSetUnPluggedintent.putExtra("state", 1); // 1 = plugged
        headSetUnPluggedintent.putExtra("name", "Headset");
        try {
            context.sendOrderedBroadcast(headSetUnPluggedintent, null);
            Log.d("fgsdgsd", "ACTION_HEADSET_PLUG broadcasted ...");
        } catch (Exception e) {
            Log.d("fgsdgsd", "Catch block of ACTION_HEADSET_PLUG broadcast");
            Log.d("fgsdgsd", "Call Answered From Catch Block !!");
        }
        // Logged after both attempts whatever their outcome; nothing here checks whether the call
        // was answered.
        Log.d("fgsdgsd", "Call Answered using headsethook");
    }


    /**
     * Looks up the private getITelephony method on the runtime TelephonyManager class, makes it
     * accessible and calls endCall on the ITelephony it returns; any reflection failure is thrown
     * to the reject listener.
     */
    private void endPhoneAidl(Context context) throws Exception {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> c = Class.forName(tm.getClass().getName());
        Method m = c.getDeclaredMethod("getITelephony");
        m.setAccessible(true);
        ITelephony telephonyService = (ITelephony) m.invoke(tm);
        telephonyService.endCall();

    }

    /**
     * Finds the contact for a number through PhoneLookup, then opens that contact's photo stream;
     * every path without a photo, including no matching contact, returns the ic_menu_report_image
     * bitmap.
     */
    public Bitmap getContactPhoto(String phoneNumber) {
        Bitmap bitmap;

        // encode the phone number and build the filter URI
        Uri contactUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        ContentResolver cr = this.getContentResolver();
        // query time
        Cursor c = cr.query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);


        if (c.moveToFirst()) {
            long userId = c.getLong(c.getColumnIndex(ContactsContract.Contacts._ID));
            Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);
            if (photoUri != null) {
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
                        cr, photoUri);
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
        // Closed on every branch, after the bitmap has been built and before it is returned.
        c.close();
        return bitmap;
    }


    /**
     * Starts from the legacy Contacts.Phones filter URI and People.NAME column, then switches to
     * PhoneLookup.CONTENT_FILTER_URI and display_name through reflection when that class loads;
     * returns the first row's name, or "" when nothing matches.
     */
    public String getContactName(final String phoneNumber) {
        Uri uri;
        String[] projection;
        Uri mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
        projection = new String[]{android.provider.Contacts.People.NAME};

        try {
            Class<?> c = Class.forName("android.provider.ContactsContract$PhoneLookup");
            // CONTENT_FILTER_URI is static, so the object passed to get is ignored.
            mBaseUri = (Uri) c.getField("CONTENT_FILTER_URI").get(mBaseUri);
            projection = new String[]{"display_name"};
        } catch (Exception e) {
        }


        // Uri.encode escapes characters such as + and #, so the number stays a single path
        // segment.
        uri = Uri.withAppendedPath(mBaseUri, Uri.encode(phoneNumber));

        Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);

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
        // Removes the overlay added in onCreate; both buttons end here by stopping the service.
        if (layout != null)
            windowManager.removeView(layout);

        // Only in video mode, and only when the number is not "123456789", are the music and ring
        // volumes set to Global.MEDIA_VOLUME and Global.RINGER_VOLUME; flag 0 changes them without
        // showing volume UI or playing a sound.
        if (Global.VIDEO_OR_PHOTO == Global.VIDEO_ENABLE)
            if (!Global.CONTACT_NUM.equals("123456789")) {
                AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, Global.MEDIA_VOLUME, 0);
                audiomanager.setStreamVolume(AudioManager.STREAM_RING, Global.RINGER_VOLUME, 0);
            }
    }
}
