/*
 * Lets the user page through caller-ID styles, preview the one on screen and store its index as
 * the chosen style. The pager's current page drives setCallerId, which rebuilds the shared service
 * intent for that page. The preview action starts that intent after filling placeholder contact
 * globals, while the set action writes the page index to both pos and the database. pos is read
 * back on every page change, so only the stored page shows the green save icon. The select button
 * toggles a menu layout that slides down, and each menu action slides it back up and spins the
 * button.
 */
package com.lansanix.callerd.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanromex.callerd.DatabaseHandler;
import com.lanromex.callerd.Global;
import com.lanromex.callerd.KitKatCallerIdService;
import com.lanromex.callerd.R;
import com.lansanix.callerd.adapter.ViewPagerAdapter;
import com.lansanix.callerd.services.AndroidFroyoStyleService;
import com.lansanix.callerd.services.ButtonStyleService;
import com.lansanix.callerd.services.FlowerStyleService;
import com.lansanix.callerd.services.HorrorStyleService;
import com.lansanix.callerd.services.Ios7NewStyleService;
import com.lansanix.callerd.services.Ios7StyleService;
import com.lansanix.callerd.services.IphoneButtonStyleServide;
import com.lansanix.callerd.services.IphoneSlideStyleServide;
import com.lansanix.callerd.services.MyCallerIdStyleService;

/**
 * Holds pos and service as state shared by onCreate, the listeners and the animation helpers;
 * every listener is attached in onCreate.
 */
public class CallerIdStylesNewActivity extends Activity {

	ViewPager viewPager;
	PagerAdapter adapter;
	LinearLayout mPreviewCallerIdLayout;
	private ImageView mBgImageView;
	private RelativeLayout mRootLayout;
	private RelativeLayout mCallerIdLayout;
	private Button mSelectButton;
	LinearLayout mSetCallerIdLayout;
	DatabaseHandler databaseHandler;
	/**
	 * Index of the stored style. It starts at 0, stays 0 if the database read fails, and is
	 * compared with each newly selected page.
	 */
	int pos=0;
	/**
	 * Intent for the style service of the page last passed to setCallerId; replaced on every page
	 * change and started by the preview action.
	 */
	Intent service;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caller_styles_new);
		mSelectButton=(Button)findViewById(R.id.SelectIdButton);
		mSetCallerIdLayout=(LinearLayout)findViewById(R.id.SetCallerIdLayout);
		mPreviewCallerIdLayout=(LinearLayout)findViewById(R.id.PreviewCallerIdLayout);
		mCallerIdLayout=(RelativeLayout)findViewById(R.id.CallerIdSelectLayout);
		mRootLayout=(RelativeLayout)findViewById(R.id.RootLayout);
		mBgImageView=(ImageView)findViewById(R.id.ThemesImageView);
		databaseHandler=new DatabaseHandler(this);
		viewPager=(ViewPager)findViewById(R.id.pager);
		adapter=new ViewPagerAdapter(CallerIdStylesNewActivity.this);
		viewPager.setAdapter(adapter);
		// Any exception while reading the stored style is swallowed, so the screen still opens
		// with pos left at 0.
		try{
			pos=databaseHandler.getCallerStyle();
		}catch(Exception e){
			
		}
		
		// Builds the intent for page 0, the pager's starting page, so preview has an intent before
		// any swipe.
		setCallerId(0);
		
		// A true flag means a custom background path was saved; otherwise the bundled drawable is
		// set as the view background.
		boolean isDefaultBgChanged=Pref.loadBooleanPref(CallerIdStylesNewActivity.this, Global.PREF_DEFAULT_BG_KEY);
		if(isDefaultBgChanged){
			String path=Pref.loadStringPref(this, Global.DEFAULT_BG_PATH);
			 // Paths ending in .mp4 are shown through a mini-size video thumbnail; any other path
			 // is decoded as an image file.
			 if(path.endsWith(".mp4")){
				 Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
				 Drawable d = new BitmapDrawable(getResources(), thumb);
				 mBgImageView.setImageDrawable(d);
			 }else{
				Bitmap bitmap=BitmapFactory.decodeFile(path);
				Drawable d = new BitmapDrawable(getResources(), bitmap);
				mBgImageView.setImageDrawable(d);
			 }
		}else{
			mBgImageView.setBackgroundResource(R.drawable.blur_bg);
		}



		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			// Each selection rebuilds the intent and recolours the button. For example, with pos
			// 3, swiping to page 4 shows save_icon, and swiping back to 3 shows save_icon_green.
			@Override
			public void onPageSelected(int position) {
				
				setCallerId(position);
				if(pos==position){
					mSelectButton.setBackgroundResource(R.drawable.save_icon_green);
				}else{
					mSelectButton.setBackgroundResource(R.drawable.save_icon);
				}
				
				// An open menu is slid up on a page change; TranslateAnimRev hides it when the
				// slide ends.
				if(mCallerIdLayout.getVisibility()==View.VISIBLE){
					TranslateAnimRev(mCallerIdLayout);
					StartRoatateAnimation();
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		mSelectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every tap spins the button. A visible menu is set GONE at once and still given
				// the upward slide, while a hidden one is shown and slid down.
				StartRoatateAnimation();
				if(mCallerIdLayout.getVisibility()==View.VISIBLE){
					mCallerIdLayout.setVisibility(View.GONE);
					TranslateAnimRev(mCallerIdLayout);
				}else{
					mCallerIdLayout.setVisibility(View.VISIBLE);
					TranslateAnim(mCallerIdLayout);
				}
				
			}
		});
		
		mSetCallerIdLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores the shown page in pos, so the icon logic in onPageSelected agrees, and in
				// the database, then closes the menu.
				pos=viewPager.getCurrentItem();
				mSelectButton.setBackgroundResource(R.drawable.save_icon_green);
				StartRoatateAnimation();
				TranslateAnimRev(mCallerIdLayout);
				databaseHandler.addCallerStyle(viewPager.getCurrentItem());
			}
		});
		mPreviewCallerIdLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StartRoatateAnimation();
				TranslateAnimRev(mCallerIdLayout);
				// Fixed placeholder name and number go into the shared Global fields before the
				// current page's service is started.
				Global.CONTACT_NAME="Preview";
				Global.CONTACT_NUM="123456789";
				startService(service);
				
			}
		});
	}
	/**
	 * Slides the layout from 200 pixels above down to its place in 300 ms; fillAfter holds it at
	 * the end position.
	 */
	private void TranslateAnim(RelativeLayout layout){
		TranslateAnimation PathAnimation = new TranslateAnimation(0, 0, -200, 0); // direction of path  
		PathAnimation.setDuration(300);  
		PathAnimation.setFillAfter(true);
		layout.startAnimation(PathAnimation);
	}
	/**
	 * Slides the layout 200 pixels up in 300 ms. When the slide ends, the handler clears the
	 * animation and sets mCallerIdLayout GONE, whichever layout was passed in.
	 */
	private void TranslateAnimRev(RelativeLayout layout){
		TranslateAnimation PathAnimation = new TranslateAnimation(0, 0, 0, -200); // direction of path  
		PathAnimation.setDuration(300);  
		PathAnimation.setFillAfter(true);
		layout.startAnimation(PathAnimation);
		PathAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				mCallerIdLayout.clearAnimation();
				mCallerIdLayout.setVisibility(View.GONE);
				
			}
		});
	}
	/**
	 * One full turn about the button's centre in 300 ms at constant speed; fillAfter leaves it at
	 * 360 degrees, which looks like the start.
	 */
	private void StartRoatateAnimation() {

		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(300);
		rotateAnimation.reset();
		rotateAnimation.setFillAfter(true);
		mSelectButton.startAnimation(rotateAnimation);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}
	/**
	 * Maps a pager position to its style service intent. Positions 1 and 10 to 13 share one
	 * service class and differ only by the STYLE extra. Positions outside 0 to 13 match no case
	 * and leave the previous intent in place.
	 */
	private void setCallerId(int position){
		switch(position){
		case 0:
			service = new Intent(
					CallerIdStylesNewActivity.this,
					KitKatCallerIdService.class);
			break;
		case 1:
			service = new Intent(
					CallerIdStylesNewActivity.this,
					AndroidFroyoStyleService.class);
			service.putExtra("STYLE", 1);
			break;
		case 2:
			service = new Intent(
					CallerIdStylesNewActivity.this,
					ButtonStyleService.class);
			break;
		case 3:
			service = new Intent(
					CallerIdStylesNewActivity.this,
					Ios7NewStyleService.class);
			break;
		case 4:
			service = new Intent(
					CallerIdStylesNewActivity.this,
					Ios7StyleService.class);
			break;
		case 5:
			service = new Intent(
					CallerIdStylesNewActivity.this,
					IphoneSlideStyleServide.class);
			break;
		case 6:
			service = new Intent(
					CallerIdStylesNewActivity.this,
					HorrorStyleService.class);
			break;
		case 7:
			service = new Intent(
					CallerIdStylesNewActivity.this,
					FlowerStyleService.class);
			break;
		case 8:
			service = new Intent(
					CallerIdStylesNewActivity.this,
					IphoneButtonStyleServide.class);
			break;
		case 9:
			service = new Intent(
					CallerIdStylesNewActivity.this,
					MyCallerIdStyleService.class);
			break;
		case 10:
			service = new Intent(
					CallerIdStylesNewActivity.this,
					AndroidFroyoStyleService.class);
			service.putExtra("STYLE", 8);
			break;
		case 11:
			service = new Intent(
					CallerIdStylesNewActivity.this,
					AndroidFroyoStyleService.class);
			service.putExtra("STYLE", 9);
			break;
		case 12:
			service = new Intent(
					CallerIdStylesNewActivity.this,
					AndroidFroyoStyleService.class);
			service.putExtra("STYLE", 10);
			break;
		case 13:
			service = new Intent(
					CallerIdStylesNewActivity.this,
					AndroidFroyoStyleService.class);
			service.putExtra("STYLE", 11);
			break;
		}
	}
}
