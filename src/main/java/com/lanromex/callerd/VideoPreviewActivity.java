/*
 * Plays the video whose path comes in the starting intent's PATH extra and restarts it on each
 * completion, so the preview loops until the activity closes.
 */
package com.lanromex.callerd;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class VideoPreviewActivity	extends	Activity 
{
    private VideoView 	mVideoView;
    private RelativeLayout	mRootLayout;
    private	String	mVideoPath	=	""; 

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_preview);
		
		mVideoView	=	(VideoView)findViewById(R.id.PreviewVideoView);
		mRootLayout	=	(RelativeLayout)findViewById(R.id.CallerIdLayout);
		
		// getStringExtra returns null when the caller sent no PATH extra.
		mVideoPath	=	getIntent().getStringExtra("PATH");

		mVideoView.setVideoPath(mVideoPath);
		mVideoView.start();
		
		// Loop the preview by restarting when playback completes
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer arg0) 
			{
			
				mVideoView.start();
			}
		});
	}

	
}
