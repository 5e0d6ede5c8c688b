/*
 * Shows the video preview layout and nothing else; it reads no extras and wires no views or
 * listeners.
 */
package com.lansanix.callerd.setting;

import android.app.Activity;
import android.os.Bundle;

import com.lanromex.callerd.R;

public class VideoRingToneActivity extends Activity {
	
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.video_preview);
        }
}
