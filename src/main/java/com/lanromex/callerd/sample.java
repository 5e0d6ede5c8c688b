/*
 * Builds an incoming-call screen in code. It has a dark gray panel with a full-width VideoView, a
 * contact band with photo, name and number text, and a bottom panel with accept and reject images.
 * onCreate inflates the layout and finds RootLayout, then addViews creates every view, sizes it
 * from the display's pixel height or width, and appends the tree. The photo and text views get no
 * content here.
 */
package com.lanromex.callerd;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class sample 	extends Activity 
{
//widgets
	VideoView videoView;
	RelativeLayout layout;
	LinearLayout rootLayout;
	LinearLayout.LayoutParams params;
	
	RelativeLayout contactInfoLayout;
	ImageView  contactPhotoImageView;
	TextView   nameTextView;
	TextView   numTextView;
	
	RelativeLayout callReceiverBackLayout;
	ImageView   callReceiverView;
	ImageView   callRejectView;
	
	RelativeLayout.LayoutParams callReceveParams;
	RelativeLayout.LayoutParams callRejectParams;
	
//values
	int callReceiverMargin=0;
	
	TranslateAnimation mAnim_PathAnimation;
	Display	display;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample);
		rootLayout	=	(LinearLayout)findViewById(R.id.RootLayout);
		
		// addViews depends on rootLayout being found first, because its last step attaches the
		// built tree to it.
		addViews();
	}

	
	private void addViews() 
	{

		videoView	=	new VideoView(this);
		// All sizes below are whole-pixel fractions of this display's height or width, truncated
		// by integer division.
		display	=	getWindowManager().getDefaultDisplay();
		
		
		params	=	new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layout	=	new RelativeLayout(this);
		layout.setBackgroundColor(Color.DKGRAY);
		layout.setLayoutParams(params);
		
		RelativeLayout.LayoutParams videoParam			=	new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		videoParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		videoParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoView.setLayoutParams(videoParam);
		layout.addView(videoView,videoParam);
		
		
		contactInfoLayout	=	new RelativeLayout(this);
		// The band is a fifth of the height and starts a third of the way down, so an
		// 800-pixel-high display gives 160 pixels tall with a 266-pixel top margin.
		RelativeLayout.LayoutParams contactInfoParams	=	new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, display.getHeight()/5);
		contactInfoParams.setMargins(0, display.getHeight()/3, 0, 0);
		contactInfoLayout.setLayoutParams(contactInfoParams);
		
		// This is half plus a fifth of the height, e.g. 400 + 160 = 560 on an 800-pixel display,
		// and it becomes the accept image's top margin.
		callReceiverMargin	=	display.getHeight()/2	+	display.getHeight()/5;
		
		contactPhotoImageView	=	new ImageView(this);
		// The name/number group's RIGHT_OF rule refers to id 1999, so the two numbers must change
		// together.
		contactPhotoImageView.setId(1999);
		RelativeLayout.LayoutParams contactPhotoParams	=	new RelativeLayout.LayoutParams(display.getHeight()/6, display.getHeight()/6);
		contactPhotoParams.setMargins(5, 0, 0, 0);
		contactPhotoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		contactPhotoParams.addRule(RelativeLayout.CENTER_VERTICAL);
		contactPhotoImageView.setLayoutParams(contactPhotoParams);
		contactInfoLayout.addView(contactPhotoImageView, contactPhotoParams);
		
		RelativeLayout namenumLayout	=	new RelativeLayout(this);
		RelativeLayout.LayoutParams nameNumParams	=	new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameNumParams.addRule(RelativeLayout.RIGHT_OF,1999);
		nameNumParams.addRule(RelativeLayout.CENTER_VERTICAL);
		namenumLayout.setLayoutParams(nameNumParams);
		
		nameTextView	=	new TextView(this);
		// The number text's BELOW rule points to id 1888, which stacks the number under the name.
		nameTextView.setId(1888);
		RelativeLayout.LayoutParams nameTextViewParams	=	new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		nameTextViewParams.setMargins(10, 0, 0, 0);
		nameTextView.setSingleLine(true);
		nameTextView.setTextColor(Color.WHITE);
		nameTextView.setTextSize(20);
		nameTextView.setLayoutParams(nameTextViewParams);
		namenumLayout.addView(nameTextView, nameTextViewParams);
		
		numTextView	=	new TextView(this);
		RelativeLayout.LayoutParams numTextViewParams	=	new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		numTextViewParams.setMargins(10, 10, 0, 0);
		numTextView.setSingleLine(true);
		numTextView.setTextColor(Color.WHITE);
		numTextView.setTextSize(18);
		numTextViewParams.addRule(RelativeLayout.BELOW,1888);
		numTextView.setLayoutParams(numTextViewParams);
		namenumLayout.addView(numTextView, numTextViewParams);
		
		
		// These are the same params set on namenumLayout, so its rules resolve inside
		// contactInfoLayout, where the photo is a sibling.
		contactInfoLayout.addView(namenumLayout, nameNumParams);;
		
		layout.addView(contactInfoLayout, contactInfoParams);
		
		callReceiverBackLayout	=	new RelativeLayout(this);
		callReceiverBackLayout.setBackgroundResource(R.drawable.iphone_receiver_bg);
		// The panel takes 45 percent of the height and its top margin is the rest, so it ends at
		// the bottom edge: 360 tall starting 440 down on an 800-pixel display.
		RelativeLayout.LayoutParams callReceiverBackLayoutParams	=	new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,display.getHeight()*45/100);
		callReceiverBackLayoutParams.setMargins(0, display.getHeight()-(display.getHeight()*45/100), 0, 0);
		callReceiverBackLayout.setLayoutParams(callReceiverBackLayoutParams);
		layout.addView(callReceiverBackLayout, callReceiverBackLayoutParams);
		
		callReceiverView	=	new ImageView(this);
		callReceiverView.setImageResource(R.drawable.iphone_call_receive_img);
		callReceiverView.setId(110011);
		// The division runs before the multiplication, so width 720 gives 720 / 32 = 22, then 220
		// pixels rather than 225.
		callReceveParams	=	new RelativeLayout.LayoutParams(display.getWidth() / 32 * 10, display.getHeight() / 6);
		callReceveParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		callReceveParams.addRule(RelativeLayout.CENTER_VERTICAL);
		callReceveParams.setMargins(0, callReceiverMargin, 10, 0);
		callReceiverView.setLayoutParams(callReceveParams);
		callReceiverBackLayout.addView(callReceiverView, callReceveParams);
		
		callRejectView	=	new ImageView(this);
		// This image is set as a background rather than as the image, so it stretches to fill the
		// view's box.
		callRejectView.setBackgroundResource(R.drawable.iphone_call_reject_img);
		callRejectView.setId(220022);
		callRejectParams	=	new RelativeLayout.LayoutParams(display.getWidth() / 32 * 10,display.getHeight() / 6);
		callRejectParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		callRejectParams.addRule(RelativeLayout.CENTER_VERTICAL);
		callRejectView.setLayoutParams(callRejectParams);
		callReceiverBackLayout.addView(callRejectView, callRejectParams);
		
		// The tree is appended after whatever the inflated layout already placed in RootLayout.
		rootLayout.addView(layout, params);
		
	}

}
