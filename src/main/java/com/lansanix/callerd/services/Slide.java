package com.lansanix.callerd.services;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "Slide to answer" hint of the slide styles (R.id.slide). The service sets its text and hides
 * it while the receive image is dragged.
 */
public class Slide extends TextView {

	public Slide(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
