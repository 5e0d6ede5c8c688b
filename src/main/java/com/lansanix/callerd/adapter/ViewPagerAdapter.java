/*
 * Supplies the pages of a ViewPager that previews call-screen layouts, with one inflated layout
 * per page. The pager asks for each page through instantiateItem, which inflates the layout for
 * that position and attaches it to the container. destroyItem detaches it again. isViewFromObject
 * matches pages because instantiateItem returns the same view it adds.
 */
package com.lansanix.callerd.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanromex.callerd.R;

/**
 * Holds no per-page state, so the pager is free to destroy and recreate any page.
 */
public class ViewPagerAdapter extends PagerAdapter {
	
	/**
	 * The Context is kept so instantiateItem can fetch the inflater service each time it runs.
	 */
	Context context;
	LayoutInflater inflater;

	public ViewPagerAdapter(Context context) {
		this.context = context;		
	}

	@Override
	public int getCount() {		
		// Fixes the page count, so positions passed in run 0 to 13.
		return 14;
	}

	/**
	 * Casting to RelativeLayout assumes every page layout has a RelativeLayout root; otherwise
	 * this cast, and the one in destroyItem, throws ClassCastException.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {	
		return view == ((RelativeLayout) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	    @SuppressWarnings("deprecation")
		View itemView = null;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		

		// Each position from 0 to 13 maps to a fixed layout, for example 3 to ios7_new_style and
		// 13 to android_froyo_style_yellow.
		if (position == 0) {
			itemView = inflater.inflate(R.layout.glow_pad_view, container, false);
		} else if (position == 1) {
			itemView = inflater.inflate(R.layout.android_froyo_style, container, false);
		} else if (position == 2) {
			itemView = inflater.inflate(R.layout.button_style, container, false);
		} else if (position == 3) {			
			itemView = inflater.inflate(R.layout.ios7_new_style, container, false);
		} else if (position == 4) {
			itemView = inflater.inflate(R.layout.ios7_style, container, false);
		} else if (position == 5) {
			itemView = inflater.inflate(R.layout.iphone_style, container, false);
		} else if (position == 6) {
			itemView = inflater.inflate(R.layout.horror_style, container, false);
		} else if (position == 7) {
			itemView = inflater.inflate(R.layout.flower_style, container, false);
		} else if (position == 8) {
			itemView = inflater.inflate(R.layout.iphone_button_style,container,false);
		} else if (position == 9) {
			itemView = inflater.inflate(R.layout.my_style, container, false);
		} else if (position == 10) {
			itemView = inflater.inflate(R.layout.android_froyo_style_black, container, false);
		} else if (position == 11) {
			itemView = inflater.inflate(R.layout.android_froyo_style_green, container, false);
		} else if (position == 12) {
			itemView = inflater.inflate(R.layout.android_froyo_style_pink, container, false);
		} else if (position == 13) {
			itemView = inflater.inflate(R.layout.android_froyo_style_yellow, container, false);
		}

		((ViewPager) container).addView(itemView);

		return itemView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {		
		((ViewPager) container).removeView((RelativeLayout) object);
	}

}
