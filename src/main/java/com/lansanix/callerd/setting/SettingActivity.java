/*
 * Settings hub that turns stored on/off flags into toggle button icons, flips them on tap, and
 * opens the other setting screens. Each contact toggle reads its flag from Pref, stores the
 * inverse and swaps its icon. The default and selected caller-ID buttons form a two-way choice
 * backed by one flag. Tapping the ad banner hides it and the close icon, which changes Back into a
 * first press that restores them.
 */
package com.lansanix.callerd.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanromex.callerd.Global;
import com.lanromex.callerd.R;
import com.lanromex.custom.MainActivity;

public class SettingActivity extends Activity {

	/**
	 * Ad banner whose visibility decides what Back does; a tap on it hides both it and the close
	 * icon.
	 */
	private ImageView mAdImageView;
	LinearLayout mCallerStylesView;
	LinearLayout mCustomiseLayout;
	private TextView mVideoRingToneTextView;
	private ImageView mCrossImageView;
	/**
	 * Rows that only open other setting screens.
	 */
	private RelativeLayout DefaultBgLayout;
	private RelativeLayout VideoSetting;
	private Button mDefaultIdButton;
	private Button mSeletedIdButton;
	private Button mVideoSoundButton;
	private Button mContactNumButton;
	private Button mContactNameButton;
	private Button mCotactPhotoButton;
	private Button mCallIndicatorButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		mCrossImageView = (ImageView) findViewById(R.id.crossImageView);
		mAdImageView = (ImageView) findViewById(R.id.AdImageView);
		mCallerStylesView = (LinearLayout) findViewById(R.id.CallerIdsTextView);
		mCustomiseLayout = (LinearLayout) findViewById(R.id.CustomiseLayout);
		mDefaultIdButton = (Button) findViewById(R.id.SettingDefaultCallerIdButton);
		mSeletedIdButton = (Button) findViewById(R.id.SettingSelectedCallerIdButton);
		mVideoSoundButton = (Button) findViewById(R.id.VideoSoundButton);
		mCotactPhotoButton = (Button) findViewById(R.id.CotactPhotoButton);
		mContactNameButton = (Button) findViewById(R.id.ContactNameButton);
		mContactNumButton = (Button) findViewById(R.id.ContactNumButton);
		mCallIndicatorButton = (Button) findViewById(R.id.CallIndicatorButton);
		DefaultBgLayout = (RelativeLayout) findViewById(R.id.DefaultBgLayout);
		VideoSetting = (RelativeLayout) findViewById(R.id.VideoCallerSettingLayout);

		// Exactly one of the two caller-ID buttons shows the on icon: default when the stored flag
		// is true, selected when it is false.
		if (Pref.loadContactBooleanPref(this, Global.DEFAULT_CALLER_ID_PREF)) {
			mDefaultIdButton.setBackgroundResource(R.drawable.on_button);
			mSeletedIdButton.setBackgroundResource(R.drawable.off_button);
		} else {
			mSeletedIdButton.setBackgroundResource(R.drawable.on_button);
			mDefaultIdButton.setBackgroundResource(R.drawable.off_button);
		}

		// Each remaining toggle takes its starting icon from its own stored flag.
		if (Pref.loadContactBooleanPref(this,
				Global.PREF_VIDEO_SOUND_ENABLE_KEY)) {
			mVideoSoundButton.setBackgroundResource(R.drawable.on_button);
		} else {
			mVideoSoundButton.setBackgroundResource(R.drawable.off_button);
		}
		if (Pref.loadContactBooleanPref(this, Global.PREF_PHOTO_ENABLE_KEY)) {
			mCotactPhotoButton.setBackgroundResource(R.drawable.on_button);
		} else {
			mCotactPhotoButton.setBackgroundResource(R.drawable.off_button);
		}
		if (Pref.loadContactBooleanPref(this, Global.PREF_NAME_ENABLE_KEY)) {
			mContactNameButton.setBackgroundResource(R.drawable.on_button);
		} else {
			mContactNameButton.setBackgroundResource(R.drawable.off_button);
		}

		if (Pref.loadContactBooleanPref(this, Global.PREF_NUMBER_ENABLE_KEY)) {
			mContactNumButton.setBackgroundResource(R.drawable.on_button);
		} else {
			mContactNumButton.setBackgroundResource(R.drawable.off_button);
		}

		if (Pref.loadContactBooleanPref(this, Global.PREF_CALL_INDICATOR_KEY)) {
			mCallIndicatorButton.setBackgroundResource(R.drawable.on_button);
		} else {
			mCallIndicatorButton.setBackgroundResource(R.drawable.off_button);
		}

		// The close icon ends the activity.
		mCrossImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Opens a market: URI through ACTION_VIEW, then hides the banner and close icon;
		// onBackPressed later shows them again.
		mAdImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.example.coloringbook")));
				mAdImageView.setVisibility(View.GONE);
				mCrossImageView.setVisibility(View.GONE);
			}
		});
		// This row and the three below only start another activity, with no extras and no result.
		mCustomiseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						MainActivity.class);
				startActivity(intent);
			}
		});
		mCallerStylesView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						CallerIdStylesNewActivity.class);
				startActivity(intent);
			}
		});
		VideoSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						VideoSettingActivity.class);
				startActivity(intent);
			}
		});
		DefaultBgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						DefaultBackgroundActivity.class);
				startActivity(intent);
			}
		});
		// Choosing either caller-ID button sets its icon on and the other's off. It stores true
		// for default and false for selected in the one shared flag.
		mDefaultIdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDefaultIdButton.setBackgroundResource(R.drawable.on_button);
				mSeletedIdButton.setBackgroundResource(R.drawable.off_button);
				SaveDefaultCallerId(true);
			}
		});
		mSeletedIdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSeletedIdButton.setBackgroundResource(R.drawable.on_button);
				mDefaultIdButton.setBackgroundResource(R.drawable.off_button);
				SaveDefaultCallerId(false);
			}
		});
		// Toggle pattern repeated for name, number, photo and call indicator. Each tap reads the
		// stored flag, writes its inverse and sets the matching icon. A tap therefore flips the
		// saved value, not the icon on screen. For example, a stored true becomes false and the
		// off icon.
		mVideoSoundButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Pref.loadContactBooleanPref(SettingActivity.this,
						Global.PREF_VIDEO_SOUND_ENABLE_KEY)) {
					mVideoSoundButton
							.setBackgroundResource(R.drawable.off_button);
					Pref.saveContactBooleanPref(SettingActivity.this,
							Global.PREF_VIDEO_SOUND_ENABLE_KEY, false);
				} else {
					Pref.saveContactBooleanPref(SettingActivity.this,
							Global.PREF_VIDEO_SOUND_ENABLE_KEY, true);
					mVideoSoundButton.setBackgroundResource(R.drawable.on_button);
				}
			}
		});
		mContactNameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Pref.loadContactBooleanPref(SettingActivity.this,
						Global.PREF_NAME_ENABLE_KEY)) {
					mContactNameButton
							.setBackgroundResource(R.drawable.off_button);
					Pref.saveContactBooleanPref(SettingActivity.this,
							Global.PREF_NAME_ENABLE_KEY, false);
				} else {
					Pref.saveContactBooleanPref(SettingActivity.this,
							Global.PREF_NAME_ENABLE_KEY, true);
					mContactNameButton.setBackgroundResource(R.drawable.on_button);
				}
			}
		});
		mContactNumButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Pref.loadContactBooleanPref(SettingActivity.this,
						Global.PREF_NUMBER_ENABLE_KEY)) {
					mContactNumButton
							.setBackgroundResource(R.drawable.off_button);
					Pref.saveContactBooleanPref(SettingActivity.this,
							Global.PREF_NUMBER_ENABLE_KEY, false);
				} else {
					Pref.saveContactBooleanPref(SettingActivity.this,
							Global.PREF_NUMBER_ENABLE_KEY, true);
					mContactNumButton.setBackgroundResource(R.drawable.on_button);
				}
			}
		});
		mCotactPhotoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Pref.loadContactBooleanPref(SettingActivity.this,
						Global.PREF_PHOTO_ENABLE_KEY)) {
					mCotactPhotoButton
							.setBackgroundResource(R.drawable.off_button);
					Pref.saveContactBooleanPref(SettingActivity.this,
							Global.PREF_PHOTO_ENABLE_KEY, false);
				} else {
					Pref.saveContactBooleanPref(SettingActivity.this,
							Global.PREF_PHOTO_ENABLE_KEY, true);
					mCotactPhotoButton.setBackgroundResource(R.drawable.on_button);
				}
			}
		});
		mCallIndicatorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Pref.loadContactBooleanPref(SettingActivity.this,
						Global.PREF_CALL_INDICATOR_KEY)) {
					mCallIndicatorButton
							.setBackgroundResource(R.drawable.off_button);
					Pref.saveContactBooleanPref(SettingActivity.this,
							Global.PREF_CALL_INDICATOR_KEY, false);
				} else {
					Pref.saveContactBooleanPref(SettingActivity.this,
							Global.PREF_CALL_INDICATOR_KEY, true);
					mCallIndicatorButton
							.setBackgroundResource(R.drawable.on_button);
				}
			}
		});

	}

	/**
	 * Stored through saveBooleanPref, while the contact toggles above use saveContactBooleanPref.
	 */
	private void SaveDefaultCallerId(boolean value) {
		Pref.saveBooleanPref(SettingActivity.this,
				Global.DEFAULT_CALLER_ID_PREF, value);
	}

	/**
	 * Back leaves only while the banner is visible. After the ad tap hid it, the first Back shows
	 * the banner and close icon again, and a second Back leaves.
	 */
	@Override
	public void onBackPressed() {
		if (mAdImageView.getVisibility() == View.VISIBLE)
			super.onBackPressed();
		else {
			mAdImageView.setVisibility(View.VISIBLE);
			mCrossImageView.setVisibility(View.VISIBLE);
		}

	}

}
