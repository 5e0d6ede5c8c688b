/*
 * Lets the user choose two stored volume levels, one on the media stream scale and one on the
 * ringer stream scale, without changing the device volume here. Each bar's maximum is that
 * stream's device maximum. Each bar starts at the saved level or, when none is saved, at the
 * stream's current volume. Every move of a bar writes its value to Pref at once.
 */
package com.lansanix.callerd.setting;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.SeekBar;

import com.lanromex.callerd.R;

public class VideoSettingActivity extends Activity {
	AudioManager audioManager;
	private SeekBar mediaBar;
	private SeekBar ringerBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_setting);
		mediaBar = (SeekBar) findViewById(R.id.mediaSeeker);
		ringerBar = (SeekBar) findViewById(R.id.ringerSeeker);

		// The system audio service supplies both the bar ranges and the fallback starting levels.
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mediaBar.setMax(audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		ringerBar.setMax(audioManager
				.getStreamMaxVolume(AudioManager.STREAM_RING));

		// A value of -1 means no level is saved. For example, with nothing stored and the ringer
		// at 5 of 7, the bar starts at 5 of 7.
		if (Pref.loadIntPref(VideoSettingActivity.this,
				Pref.VIDEO_MEDIA_VOLUME) == -1) {
			mediaBar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));
		} else {
			mediaBar.setProgress(Pref.loadIntPref(VideoSettingActivity.this,
					Pref.VIDEO_MEDIA_VOLUME));
		}

		if (Pref.loadIntPref(VideoSettingActivity.this,
				Pref.VIDEO_RINGER_VOLUME) == -1) {
			ringerBar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_RING));

		} else {
			ringerBar.setProgress(Pref.loadIntPref(VideoSettingActivity.this,
					Pref.VIDEO_RINGER_VOLUME));

		}
		// Listeners are attached after the initial setProgress calls, so opening the screen saves
		// nothing.
		mediaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar stopedSeekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			// Saves on every progress change, including mid-drag, so the stored value always
			// matches the bar.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean arg2) {

				Pref.saveIntPref(VideoSettingActivity.this,
						Pref.VIDEO_MEDIA_VOLUME, progress);

			}
		});

		ringerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar stopedSeekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean arg2) {

				Pref.saveIntPref(VideoSettingActivity.this,
						Pref.VIDEO_RINGER_VOLUME, progress);

			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
