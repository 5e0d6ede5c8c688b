/*
 * Customise screen: builds the custom caller ID, previews it, and saves it. onCreate fills the
 * form from Pref through load, with default positions derived from this screen's pixel size. save
 * writes each row back as an int array in JSON text under the keys the services read, and as an
 * enable flag. The background choice lives in the static Global.PREF_CUSTOM_BG and
 * PREF_CUSTOM_BG_PATH fields: the gallery result and the Default button change them,
 * showBackground displays them, and only save persists them. Every row view contains the same
 * child ids, so looking them up on a given row reaches that row's own widgets.
 */
package com.lanromex.custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanromex.callerd.DatabaseHandler;
import com.lanromex.callerd.Global;
import com.lanromex.callerd.R;
import com.lanromex.custom.services.CustomButtonStyleService;
import com.lanromex.custom.services.CustomFroyoStyleService;
import com.lanromex.custom.services.CustomIos7NewStyleService;
import com.lanromex.custom.services.CustomIos7StyleService;
import com.lanromex.custom.services.CustomIphoneButtonStyleService;
import com.lanromex.custom.services.CustomIphoneSlideStyleServide;
import com.lanromex.custom.services.CustomKitKatCallerIdService;
import com.lansanix.callerd.setting.Pref;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

/**
 * Customise: the user builds the custom caller ID that the services of
 * com.lanromex.custom.services draw. Every value they read is set here and written as they read
 * it: the theme, the photo, the three texts and the info background, each on or off and placed in
 * px, and the background. Preview shows it with the preview contact; Save also makes it caller
 * style 100, so the next call uses it.
 */
public class MainActivity extends Activity {

	/**
	 * These codes differ from the numbering in callerd MainActivity and are checked only here. Any
	 * code other than PICK_VIDEO is treated as a photo.
	 */
	private static final int PICK_PHOTO = 1;
	private static final int PICK_VIDEO = 2;

	/** The services of the themes, in the order of CALL_THEME_KEY's index 0. */
	private static final Class<?>[] THEMES = { CustomFroyoStyleService.class,
			CustomButtonStyleService.class, CustomIos7NewStyleService.class,
			CustomIos7StyleService.class, CustomIphoneButtonStyleService.class,
			CustomIphoneSlideStyleServide.class, CustomKitKatCallerIdService.class };

	Spinner mThemeSpinner, mInfoBgColorSpinner;
	EditText mRowTopEditText;
	View mPhotoRow, mNameRow, mNumRow, mIndiRow, mInfoBgRow;
	SeekBar mInfoBgAlphaSeekBar;
	TextView mBgTextView;
	/**
	 * Screen size in pixels, read once in onCreate. It is only used to work out the first layout.
	 */
	int windowwidth, windowheight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom);
		windowwidth = getWindowManager().getDefaultDisplay().getWidth();
		windowheight = getWindowManager().getDefaultDisplay().getHeight();

		mThemeSpinner = (Spinner) findViewById(R.id.ThemeSpinner);
		mRowTopEditText = (EditText) findViewById(R.id.RowTopEditText);
		mPhotoRow = findViewById(R.id.PhotoRow);
		mNameRow = findViewById(R.id.NameRow);
		mNumRow = findViewById(R.id.NumRow);
		mIndiRow = findViewById(R.id.IndiRow);
		mInfoBgRow = findViewById(R.id.InfoBgRow);
		mInfoBgColorSpinner = (Spinner) findViewById(R.id.InfoBgColorSpinner);
		mInfoBgAlphaSeekBar = (SeekBar) findViewById(R.id.InfoBgAlphaSeekBar);
		mBgTextView = (TextView) findViewById(R.id.BgTextView);
		// Each spinner gets its own colour adapter. Every colour spinner indexes
		// Global.COLOR_CODES, which is what color and colorIndex rely on.
		mInfoBgColorSpinner.setAdapter(colorAdapter());
		for (View row : new View[] { mNameRow, mNumRow, mIndiRow }) {
			((Spinner) row.findViewById(R.id.ColorSpinner)).setAdapter(colorAdapter());
			((Spinner) row.findViewById(R.id.FontSpinner)).setAdapter(new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, Global.FONTS_NAME));
		}

		// The saved custom caller ID, or a first one laid out on this screen's size: light texts
		// on a dark band.
		int w = windowwidth, h = windowheight;
		int light = Color.parseColor(Global.COLOR_CODES[18]);
		int dark = Color.parseColor(Global.COLOR_CODES[10]);
		// The theme array is [theme position, 0, row top]. On a 1080×1920 screen the first row top
		// is 1920×2/3 = 1280.
		ArrayList<Integer> theme = load(Global.CALL_THEME_KEY, 3, 0, 0, h * 2 / 3);
		mThemeSpinner.setSelection(theme.get(0));
		mRowTopEditText.setText("" + theme.get(2));
		// On 1080×1920 the photo box defaults to x 360, y 192, 360 by 360, so it is square and
		// horizontally centred because its x equals its width.
		fillBox(mPhotoRow, Global.PREF_CUSTOM_PHOTO_ENABLE_KEY,
				load(Global.USER_PHOTO_KEY, 4, w / 3, h / 10, w / 3, w / 3));
		// The name starts 20 px below the photo's bottom edge: 192 + 360 + 20 = 572. It has x 0, a
		// WRAP_CONTENT width, size 28, font 0 and centre alignment.
		fillText(mNameRow, Global.PREF_CUSTOM_NAME_ENABLE_KEY, load(Global.USER_NAME_KEY, 7,
				0, h / 10 + w / 3 + 20, ViewGroup.LayoutParams.WRAP_CONTENT, light, 28, 0,
				Global.TEXT_ALIGNMENT_CENTER));
		// The number sits 60 px below the name, at y 632 on 1080×1920.
		fillText(mNumRow, Global.PREF_CUSTOM_NUMBER_ENABLE_KEY, load(Global.USER_NUM_KEY, 7,
				0, h / 10 + w / 3 + 80, ViewGroup.LayoutParams.WRAP_CONTENT, light, 20, 0,
				Global.TEXT_ALIGNMENT_CENTER));
		// The indicator sits above the photo, at h/20 = 96.
		fillText(mIndiRow, Global.PREF_CUSTOM_CALL_INDICATOR_KEY, load(Global.CALL_INDI_KEY, 7,
				0, h / 20, ViewGroup.LayoutParams.WRAP_CONTENT, light, 16, 0,
				Global.TEXT_ALIGNMENT_CENTER));
		// The info band starts right at the photo's bottom edge, y 552. It spans the full width,
		// is 120 px high, and has alpha 128.
		ArrayList<Integer> info = load(Global.INFO_BG_KEY, 6, 0, h / 10 + w / 3, w, 120,
				dark, 128);
		fillBox(mInfoBgRow, Global.PREF_CUSTOM_INFO_BG_KEY, info);
		// Maps the saved colour back to a spinner position. A colour not in COLOR_CODES selects 0.
		mInfoBgColorSpinner.setSelection(colorIndex(info.get(4)));
		mInfoBgAlphaSeekBar.setProgress(info.get(5));
		// loadIntPref gives -1 for a background that was never saved.
		Global.PREF_CUSTOM_BG = Pref.loadIntPref(this, Global.PREF_CUSTOM_BG_KEY);
		if (Global.PREF_CUSTOM_BG == -1)
			Global.PREF_CUSTOM_BG = Global.PREF_CUSTOM_BG_DEFAULT;
		// The default background keeps an empty path. Any other choice reloads its saved path.
		Global.PREF_CUSTOM_BG_PATH = Global.PREF_CUSTOM_BG == Global.PREF_CUSTOM_BG_DEFAULT ? ""
				: Pref.loadStringPref(this, Global.PREF_CUSTOM_BG_PATH_KEY);
		showBackground();

		findViewById(R.id.BgPhotoButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.lanromex.callerd.MainActivity.pick(MainActivity.this, "image/*", PICK_PHOTO);
			}
		});
		findViewById(R.id.BgVideoButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.lanromex.callerd.MainActivity.pick(MainActivity.this, "video/*", PICK_VIDEO);
			}
		});
		findViewById(R.id.BgDefaultButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the Global fields and the label change. Nothing is stored until Preview or
				// Save runs save().
				Global.PREF_CUSTOM_BG = Global.PREF_CUSTOM_BG_DEFAULT;
				Global.PREF_CUSTOM_BG_PATH = "";
				showBackground();
			}
		});
		// The services read everything from Pref, so the preview writes what is on the screen
		// first; only Save makes it the caller style.
		findViewById(R.id.PreviewButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
				// These Global fields stay set to the preview values after the service starts.
				Global.CONTACT_NAME = "Preview";
				Global.CONTACT_NUM = "123456789";
				// The spinner position indexes THEMES, so the spinner's entries must follow
				// THEMES' order.
				startService(new Intent(MainActivity.this,
						THEMES[mThemeSpinner.getSelectedItemPosition()]));
			}
		});
		findViewById(R.id.SaveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
				// Caller style 100 is written each time Save is pressed, after save() has stored
				// the values it uses.
				new DatabaseHandler(MainActivity.this).addCallerStyle(100);
				Toast.makeText(MainActivity.this, R.string.custom_saved, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Writes every key that the custom services read, in their formats. */
	private void save() {
		// json gives text such as "[2, 0, 1280]", which load parses back with JSONArray.
		Pref.saveStringPref(this, Global.CALL_THEME_KEY, json(
				mThemeSpinner.getSelectedItemPosition(), 0, num(mRowTopEditText)));
		saveBox(mPhotoRow, Global.PREF_CUSTOM_PHOTO_ENABLE_KEY, Global.USER_PHOTO_KEY);
		saveText(mNameRow, Global.PREF_CUSTOM_NAME_ENABLE_KEY, Global.USER_NAME_KEY);
		saveText(mNumRow, Global.PREF_CUSTOM_NUMBER_ENABLE_KEY, Global.USER_NUM_KEY);
		saveText(mIndiRow, Global.PREF_CUSTOM_CALL_INDICATOR_KEY, Global.CALL_INDI_KEY);
		// The info band adds its colour and alpha after the four box values, giving six values,
		// which matches load's size of 6.
		saveBox(mInfoBgRow, Global.PREF_CUSTOM_INFO_BG_KEY, Global.INFO_BG_KEY,
				color(mInfoBgColorSpinner), mInfoBgAlphaSeekBar.getProgress());
		Pref.saveIntPref(this, Global.PREF_CUSTOM_BG_KEY, Global.PREF_CUSTOM_BG);
		Pref.saveStringPref(this, Global.PREF_CUSTOM_BG_PATH_KEY, Global.PREF_CUSTOM_BG_PATH);
	}

	/** [x, y, w, h], then the info background's colour and alpha. */
	private void saveBox(View row, String enableKey, String key, int... more) {
		Pref.saveBooleanPref(this, enableKey,
				((CheckBox) row.findViewById(R.id.EnableCheckBox)).isChecked());
		// copyOf pads the four box values with zeros up to 4 + more.length, and arraycopy then
		// fills the tail. With more = {colour, 128} the result is [x, y, w, h, colour, 128].
		int[] values = Arrays.copyOf(new int[] { num(row, R.id.XEditText),
				num(row, R.id.YEditText), num(row, R.id.WidthEditText),
				num(row, R.id.HeightEditText) }, 4 + more.length);
		System.arraycopy(more, 0, values, 4, more.length);
		Pref.saveStringPref(this, key, json(values));
	}

	/** [x, y, w, colour, size, font, alignment]; a text keeps its own width. */
	private void saveText(View row, String enableKey, String key) {
		Pref.saveBooleanPref(this, enableKey,
				((CheckBox) row.findViewById(R.id.EnableCheckBox)).isChecked());
		int checked = ((RadioGroup) row.findViewById(R.id.AlignRadioGroup))
				.getCheckedRadioButtonId();
		// Any other id, including -1 when no button is checked, stores left alignment.
		int align = checked == R.id.AlignCenterRadio ? Global.TEXT_ALIGNMENT_CENTER
				: checked == R.id.AlignRightRadio ? Global.TEXT_ALIGNMENT_RIGHT
						: Global.TEXT_ALIGNMENT_LEFT;
		// Index 2 is always written as WRAP_CONTENT (-2), and fillText never reads it back.
		Pref.saveStringPref(this, key, json(num(row, R.id.XEditText), num(row, R.id.YEditText),
				ViewGroup.LayoutParams.WRAP_CONTENT,
				color((Spinner) row.findViewById(R.id.ColorSpinner)),
				num(row, R.id.SizeEditText),
				((Spinner) row.findViewById(R.id.FontSpinner)).getSelectedItemPosition(), align));
	}

	/**
	 * Uses only the first four values. The info band's colour and alpha are filled separately in
	 * onCreate.
	 */
	private void fillBox(View row, String enableKey, ArrayList<Integer> v) {
		((CheckBox) row.findViewById(R.id.EnableCheckBox)).setChecked(
				Pref.loadCustomThemeBooleanPref(this, enableKey));
		((EditText) row.findViewById(R.id.XEditText)).setText("" + v.get(0));
		((EditText) row.findViewById(R.id.YEditText)).setText("" + v.get(1));
		((EditText) row.findViewById(R.id.WidthEditText)).setText("" + v.get(2));
		((EditText) row.findViewById(R.id.HeightEditText)).setText("" + v.get(3));
	}

	/**
	 * Reads indexes 3 to 6. Alignment values other than centre or right check the Left button.
	 */
	private void fillText(View row, String enableKey, ArrayList<Integer> v) {
		((CheckBox) row.findViewById(R.id.EnableCheckBox)).setChecked(
				Pref.loadCustomThemeBooleanPref(this, enableKey));
		((EditText) row.findViewById(R.id.XEditText)).setText("" + v.get(0));
		((EditText) row.findViewById(R.id.YEditText)).setText("" + v.get(1));
		((Spinner) row.findViewById(R.id.ColorSpinner)).setSelection(colorIndex(v.get(3)));
		((EditText) row.findViewById(R.id.SizeEditText)).setText("" + v.get(4));
		((Spinner) row.findViewById(R.id.FontSpinner)).setSelection(v.get(5));
		((RadioGroup) row.findViewById(R.id.AlignRadioGroup)).check(
				v.get(6) == Global.TEXT_ALIGNMENT_CENTER ? R.id.AlignCenterRadio
						: v.get(6) == Global.TEXT_ALIGNMENT_RIGHT ? R.id.AlignRightRadio
								: R.id.AlignLeftRadio);
	}

	/** The saved array under key, or the given first values when it is missing or short. */
	private ArrayList<Integer> load(String key, int size, Integer... first) {
		// An unset key gives null, and parsing it throws. Any exception, even partway through,
		// leaves a short list. Extra values beyond size are kept.
		ArrayList<Integer> list = new ArrayList<Integer>();
		try {
			JSONArray array = new JSONArray(Pref.loadStringPref(this, key));
			for (int i = 0; i < array.length(); i++)
				list.add(array.getInt(i));
		} catch (Exception e) {
		}
		// Defaults replace the saved list whole, never merged. With size 3, a saved "[1, 0]" gives
		// the three defaults.
		return list.size() >= size ? list : new ArrayList<Integer>(Arrays.asList(first));
	}

	private static String json(int... values) {
		// Arrays.toString writes "[1, 2]", which is also valid JSON array text.
		return Arrays.toString(values);
	}

	private static int num(View row, int id) {
		return num((EditText) row.findViewById(id));
	}

	/** An empty field counts as 0. */
	private static int num(EditText editText) {
		try {
			// Empty, non-numeric, or out-of-int-range text gives 0. Signs are kept, so "-2" gives
			// -2.
			return Integer.parseInt(editText.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int color(Spinner spinner) {
		return Color.parseColor(Global.COLOR_CODES[spinner.getSelectedItemPosition()]);
	}

	/** The first of Global.COLOR_CODES that is this colour; 0 when none is. */
	private static int colorIndex(int color) {
		// Returns the earliest match, so duplicate codes always resolve to the first index.
		for (int i = 0; i < Global.COLOR_CODES.length; i++)
			if (Color.parseColor(Global.COLOR_CODES[i]) == color)
				return i;
		return 0;
	}

	/** Global.COLOR_CODES, each item drawn in its colour with readable text. */
	private ArrayAdapter<String> colorAdapter() {
		return new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				Global.COLOR_CODES) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return paint(super.getView(position, convertView, parent), position);
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return paint(super.getDropDownView(position, convertView, parent), position);
			}

			private View paint(View view, int position) {
				int c = Color.parseColor(Global.COLOR_CODES[position]);
				view.setBackgroundColor(c);
				((TextView) view).setTextColor(Color.red(c) * 299 + Color.green(c) * 587
						+ Color.blue(c) * 114 > 140000 ? Color.BLACK : Color.WHITE);
				return view;
			}
		};
	}

	private void showBackground() {
		// Any value other than photo or video, including the default, shows "Default".
		mBgTextView.setText(Global.PREF_CUSTOM_BG == Global.PREF_CUSTOM_BG_PHOTO ? "Photo: "
				+ Global.PREF_CUSTOM_BG_PATH : Global.PREF_CUSTOM_BG == Global.PREF_CUSTOM_BG_VIDEO
				? "Video: " + Global.PREF_CUSTOM_BG_PATH : "Default");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = com.lanromex.callerd.MainActivity.getPath(this, resultCode, data);
		if (path == null)
			return;
		// A cancelled or unresolved pick returns above and leaves the previous background as it
		// was.
		Global.PREF_CUSTOM_BG = requestCode == PICK_VIDEO ? Global.PREF_CUSTOM_BG_VIDEO
				: Global.PREF_CUSTOM_BG_PHOTO;
		Global.PREF_CUSTOM_BG_PATH = path;
		showBackground();
	}
}
