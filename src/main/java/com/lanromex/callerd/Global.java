/*
 * Holds the app's shared constants (string keys, text-alignment codes, background-mode codes, a
 * colour table and parallel font tables) and static helpers for bitmaps and contact photos.
 * getContactPhoto finds a contact id for a phone number through PhoneLookup, openDisplayPhoto
 * opens that contact's display-photo stream, and decodeAndClose turns the stream into a Bitmap and
 * closes it. scaleCropToFit stands apart: it scales an image to cover a target size and crops the
 * centre. The fields are public static and not final, so they act as process-wide state that any
 * code can reassign.
 */
package com.lanromex.callerd;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class Global
{	

	/**
	 * Not final, so any code can reassign these keys at runtime, and readers then see whatever
	 * value was stored last.
	 */
	public static String CONTACT_NUM = "CONTECT_NUM";
	public static String CONTACT_NAME="CONTACT_NAME";
	public static String VIDEO_PATH="VP";
	
	public static String VIDEO_ENABLE="VIDEO_ENABLE";
	
	public static String PHOTO_ENABLE="PHOTO_ENABLE";
	
	public static String DEFAULT_ENABLE="DEFAULT_ENABLE";
	
	public static String USER_PHOTO_KEY="USER_PHOTO_KEY";
	public static String USER_NAME_KEY="USER_NAME_KEY";
	public static String USER_NUM_KEY="USER_NUM_KEY";
	public static String CALL_INDI_KEY="CALL_INDI_KEY";
	public static String CALL_THEME_KEY="CALL_THEME_KEY";
	public static String INFO_BG_KEY="INFO_BG_KEY";
	/**
	 * Alignment codes are 0 for center, 1 for left and 2 for right; the three *_ALIGNMENT_KEY
	 * fields start at 1, the same value as TEXT_ALIGNMENT_LEFT.
	 */
	public static int TEXT_NAME_ALIGNMENT_KEY=1;
	public static int TEXT_NUM_ALIGNMENT_KEY=1;
	public static int TEXT_INDI_ALIGNMENT_KEY=1;
	public static int TEXT_ALIGNMENT_CENTER=0;
	public static int TEXT_ALIGNMENT_LEFT=1;
	public static int TEXT_ALIGNMENT_RIGHT=2;
	
	
	/**
	 * Copies the reference held in VIDEO_ENABLE when the class loads, so it starts as
	 * "VIDEO_ENABLE"; a later reassignment of VIDEO_ENABLE does not change this field.
	 */
	public static String VIDEO_OR_PHOTO=VIDEO_ENABLE;
	
	public static int MEDIA_VOLUME=0;
	public static int RINGER_VOLUME=0;
	
	public static String PREF_VIDEO_SOUND_ENABLE_KEY="pref_video_sound_enable_key";
	public static String PREF_PHOTO_ENABLE_KEY="pref_photo_enable_key";
	public static String PREF_NAME_ENABLE_KEY="pref_name_enable_key";
	public static String PREF_NUMBER_ENABLE_KEY="pref_number_enable_key";
	public static String PREF_CALL_INDICATOR_KEY="pref_call_indicator_key";
	public static String PREF_INFO_BG_KEY="pref_info_bg_key";
	public static String PREF_CUSTOM_PHOTO_ENABLE_KEY="pref_custom_photo_enable_key";
	public static String PREF_CUSTOM_NAME_ENABLE_KEY="pref_custom_name_enable_key";
	public static String PREF_CUSTOM_NUMBER_ENABLE_KEY="pref_custom_number_enable_key";
	public static String PREF_CUSTOM_CALL_INDICATOR_KEY="pref_custom_call_indicator_key";
	public static String PREF_CUSTOM_INFO_BG_KEY="pref_custom_info_bg_key";
	public static String PREF_CUSTOM_BG_KEY="pref_custom_bg_key";
	public static String PREF_CUSTOM_BG_PATH_KEY="pref_custom_path_bg_key";
	public static String PREF_CUSTOM_BG_PATH="";
	/**
	 * Background modes are photo 1, video 2 and default 3, and PREF_CUSTOM_BG starts in the
	 * default mode.
	 */
	public static int PREF_CUSTOM_BG_PHOTO=1;
	public static int PREF_CUSTOM_BG_VIDEO=2;
	public static int PREF_CUSTOM_BG_DEFAULT=3;
	public static int PREF_CUSTOM_BG=PREF_CUSTOM_BG_DEFAULT;
	
	public static String PREF_DEFAULT_BG_KEY="pref_default_bg_key";
	
	public static String DEFAULT_BG_PATH="DEFAULT_BG_PATH";
	
	public static String VIDEO_CALLER_ID="VIDEO_CALLER_ID";
	public static String PHOTO_CALLER_ID="PHOTO_CALLER_ID";
	
	public static String CALLER_ID="CALLER_ID";
	public static boolean IS_VIDEO_PHOTO_PATH_ENABLE=false;
	
	public static String contact_video_path=" ";
	public static String contact_number=" ";
	public static String CALLER_ID_STYLE_PREF="caller_id_pos_pref";
	public static String DEFAULT_CALLER_ID_PREF="default_caller_id";

	public static String [] COLOR_CODES = {"#1abc9c", "#2ecc71", "#3498db", "#9b59b6", "#34495e", "#16a085", "#27ae60", "#2980b9", "#2980b9", "#8e44ad", "#2c3e50", "#f1c40f", "#e67e22", "#e74c3c", "#95a5a6", "#f39c12", "#d35400", "#c0392b", "#bdc3c7", "#7f8c8d"};
	
	/**
	 * FONTS and FONTS_NAME are parallel arrays of 13 entries: the same index gives a font file and
	 * its name without the extension, so a new font must go into both at the same position.
	 */
	public static String [] FONTS={"amaranth.otf","architect.ttf","butter.ttf","chinar.ttf","disney.otf","dreams.ttf","ios.ttf","ios_light.ttf","ios_regular.ttf","ninja.ttf","romance.ttf","uppereastside.ttf","yikes.ttf"};
	
	public static String [] FONTS_NAME={"amaranth","architect","butter","chinar","disney","dreams","ios","ios_light","ios_regular","ninja","romance","uppereastside","yikes"};
	  
	/**
	 * Keeps the aspect ratio and scales by the larger of the two factors, so the image covers the
	 * target box, then crops the centre. Example: 100x200 into 300x300 gives widthBase 3 and
	 * heightBase 1.5, so the image is scaled to 300x600 and cropped from y 150. A wide 200x100
	 * image takes the else branch: 600x300, cropped from x 150. Equal factors also take the else
	 * branch, with an offset of 0.
	 */
	public static Bitmap scaleCropToFit(Bitmap original, int targetWidth, int targetHeight) 
	{
		int w=original.getWidth();
		int h=original.getHeight();
		Log.e("Width == ","== "+w);
		Log.e("Height == ","== "+h);
		// How can we scale up so we'll fill the whole canvas?
		float widthBase = (float) targetWidth / w;
		float heightBase = (float) targetHeight / h;
		// We know that we need to fill the whole canvas, so we 
		// will take the largest scale.
		float scaleBy = 0;
	    int xCorner = 0;
	    int yCorner = 0;
	    Bitmap scaledBitmap;
	    Bitmap resizedBitmap;

		if (widthBase > heightBase){
	        // If this width is the largest scale.
	        scaleBy = widthBase;
	      // Since we're scaling by the width, 
	      // we need to center the height.
	      yCorner = (int) (((scaleBy * h) - targetHeight) / 2);
	      scaledBitmap = Bitmap.createScaledBitmap(original, targetWidth, (int) (scaleBy*h), true);
	      resizedBitmap = Bitmap.createBitmap(scaledBitmap, xCorner, yCorner, targetWidth, targetHeight);
	      
	  }else{
	        //  The height must be the largest scale.
	        scaleBy = heightBase;
	      // Center the width.
	        xCorner = (int) (((scaleBy * w) - targetWidth) / 2);
	        scaledBitmap = Bitmap.createScaledBitmap(original, (int) (scaleBy*w), targetHeight, true);
	      resizedBitmap = Bitmap.createBitmap(scaledBitmap, xCorner, yCorner, targetWidth, targetHeight);
	  }
	  
	  return resizedBitmap;
	}
	
	/**
	 * Appends the display_photo path to the contact's URI and opens it read-only.
	 * openAssetFileDescriptor reports a missing photo with FileNotFoundException, which is an
	 * IOException, so the method then returns null and callers must check for it.
	 */
	public static InputStream openDisplayPhoto(Context context,long contactId) {
	    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
	    Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
	    try {
	        AssetFileDescriptor fd =
	            context.getContentResolver().openAssetFileDescriptor(photoUri, "r");
	        return fd.createInputStream();
	    } catch (IOException e) {
	        return null;
	    }
	}
	
	/**
	 * Decodes the stream and closes it, so no photo stream stays open after a lookup.
	 */
	public static Bitmap decodeAndClose(InputStream input) {
		try {
			// decodeStream returns null when the bytes are not a decodable image. The finally
			// block still closes the stream, and a failed close is only logged, so a decoded
			// bitmap is returned either way.
			return BitmapFactory.decodeStream(input);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				Log.v("Global", "Error closing photo stream", e);
			}
		}
	}

	public static Bitmap getContactPhoto(Context context,String phone){
        
        Bitmap photo = null;
        
        // Uri.encode escapes characters such as '+' so the number stays a single path segment of
        // the filter URI.
        Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        ContentResolver cr = context.getContentResolver();
        Cursor contact = cr.query(phoneUri, new String[] { ContactsContract.Contacts._ID }, null, null, null);
        
        // Only the first matching row is read; any other contacts with the same number are
        // ignored.
        if(contact.moveToFirst()){
            long userId = contact.getLong(contact.getColumnIndex(ContactsContract.Contacts._ID));
            InputStream photoDataStream = openDisplayPhoto(context,userId);
            if(photoDataStream!=null)
            {
            	photo = decodeAndClose(photoDataStream);
            }
        }
        // Reached whether or not a row matched, so the cursor is closed on both paths.
        contact.close();
        return photo;
    }

		
}
