package com.lansanix.callerd.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanromex.callerd.Global;
import com.lanromex.callerd.MainActivity;
import com.lanromex.callerd.R;

/**
 * The user picks a photo or an .mp4 video from the gallery as the background that the caller ID
 * styles show when a caller has none. The styles play a path ending in ".mp4" as a video and
 * decode any other as an image.
 */
public class DefaultBackgroundActivity extends Activity {

	private static final int PICK_PHOTO = 1;
	private static final int PICK_VIDEO = 2;

	private TextView mPathTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_background);
		mPathTextView = (TextView) findViewById(R.id.DefaultBgPathTextView);
		showPath();

		findViewById(R.id.DefaultBgPhotoButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.pick(DefaultBackgroundActivity.this, "image/*", PICK_PHOTO);
			}
		});
		findViewById(R.id.DefaultBgVideoButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.pick(DefaultBackgroundActivity.this, "video/mp4", PICK_VIDEO);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = MainActivity.getPath(this, resultCode, data);
		if (path == null)
			return;
		Pref.saveStringPref(this, Global.DEFAULT_BG_PATH, path);
		Pref.saveBooleanPref(this, Global.PREF_DEFAULT_BG_KEY, true);
		showPath();
	}

	private void showPath() {
		if (Pref.loadBooleanPref(this, Global.PREF_DEFAULT_BG_KEY))
			mPathTextView.setText(Pref.loadStringPref(this, Global.DEFAULT_BG_PATH));
		else
			mPathTextView.setText(R.string.default_bg_none);
	}
}
