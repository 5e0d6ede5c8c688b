/*
 * Shows the splash layout, scales one image at once, fades in a second image after two seconds
 * and, after a five-second wait on a background thread, opens MainActivity and finishes itself.
 * The two timers run independently of each other.
 */
package com.lanromex.callerd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class Splash_Screen extends Activity {
	private Thread mSplashThread2;
	private ImageView imageView;
	private ImageView imageView2;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_screen);

		imageView = (ImageView) findViewById(R.id.imageView2);
		imageView2 = (ImageView) findViewById(R.id.imageView3);

		Animation animScale = AnimationUtils.loadAnimation(this, R.anim.scale);
		imageView.startAnimation(animScale);

		Runnable mySplashHandler = new Runnable() {

			@Override
			public void run() {
				imageView2.setVisibility(View.VISIBLE);

				Animation animFadeIn = AnimationUtils.loadAnimation(
						Splash_Screen.this, R.anim.fade_in);
				imageView2.startAnimation(animFadeIn);
			}

		};

		// A Handler made in onCreate posts to the main thread, so the delayed fade-in touches the
		// views on the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(mySplashHandler, 2000);

		mSplashThread2 = new Thread() {
			@Override
			public void run() {

				try {
					// The wait locks the thread object itself; nothing here notifies it, so the
					// 5000 ms timeout sets the delay.
					synchronized (this) {

						// Wait given period of time
						wait(5000);
					}
				} catch (InterruptedException ex) {
				}

				// This is reached even after an interrupt, since the catch is empty, so the switch
				// to MainActivity still happens.
				Intent intent = new Intent();
				intent.setClass(Splash_Screen.this, MainActivity.class);
				startActivity(intent);
				finish();

			}
		};

		mSplashThread2.start();
	}
}
