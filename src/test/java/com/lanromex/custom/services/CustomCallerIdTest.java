/*
 * Tests of the Customise screen and the custom theme services it starts. screen() opens the screen
 * and picks a theme; type, text and background fill a row's fields or pick a background file. Save
 * stores the layout and sets caller style 100, which makes the PHONE_STATE receiver start the
 * saved theme's service, while Preview starts that service directly. show() builds the service
 * from its intent, idles the looper and reads its "layout" field, so the tests can measure
 * positions, colours, fonts and backgrounds. One test sets static Global fields directly to stand
 * for a caller who has an own photo.
 */
package com.lanromex.custom.services;

import static com.lanromex.callerd.MainScreenTest.ANN;
import static com.lanromex.callerd.MainScreenTest.contacts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanromex.callerd.DatabaseHandler;
import com.lanromex.callerd.Global;
import com.lanromex.callerd.IncomingCallTest;
import com.lanromex.callerd.R;
import com.lanromex.custom.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomCallerIdTest {

	/**
	 * Each index equals the theme spinner position: theme 3 starts CustomIos7StyleService, 5
	 * starts the slide service, and a save with no choice starts entry 0.
	 */
	private static final Class<?>[] THEMES = { CustomFroyoStyleService.class,
			CustomButtonStyleService.class, CustomIos7NewStyleService.class,
			CustomIos7StyleService.class, CustomIphoneButtonStyleService.class,
			CustomIphoneSlideStyleServide.class, CustomKitKatCallerIdService.class };

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aCustomCallerIdSavedOnTheScreenIsWhatTheServiceDrawsForACall() throws Exception {
		contacts("Ann:" + ANN);
		// Theme 3; the 300 typed into the top row below becomes the top of ReceiverLayout in the
		// overlay.
		MainActivity screen = screen(3);
		((EditText) screen.findViewById(R.id.RowTopEditText)).setText("300");
		type(screen.findViewById(R.id.PhotoRow), 10, 20, 90, 80);
		View name = screen.findViewById(R.id.NameRow), num = screen.findViewById(R.id.NumRow),
				indi = screen.findViewById(R.id.IndiRow);
		// The arguments run x, y, size, colour index, font index, align. Right-aligned, the x of
		// 15 becomes the right margin, so the name ends at width - 15.
		text(name, 15, 120, 30, 13, 4, R.id.AlignRightRadio);
		// Centre-aligned, the x of 99 does not decide the position: the number's left edge is
		// width / 2 - its width / 2.
		text(num, 99, 170, 20, 2, 9, R.id.AlignCenterRadio);
		text(indi, 25, 40, 16, 11, 0, R.id.AlignLeftRadio);
		type(screen.findViewById(R.id.InfoBgRow), 0, 110, 300, 100);
		((Spinner) screen.findViewById(R.id.InfoBgColorSpinner)).setSelection(10);
		((SeekBar) screen.findViewById(R.id.InfoBgAlphaSeekBar)).setProgress(64);
		background(screen, R.id.BgPhotoButton, image(Color.RED));
		screen.findViewById(R.id.SaveButton).performClick();
		// Save stores caller style 100 whichever theme is chosen; the theme itself is kept apart
		// from the style.
		assertEquals(100, new DatabaseHandler(app).getCallerStyle());

		IncomingCallTest.broadcast(TelephonyManager.EXTRA_STATE_RINGING, ANN);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CustomIos7StyleService.class.getName(), started.getComponent().getClassName());
		RelativeLayout overlay = show(started);
		// The width is read after show() has laid out the overlay, and it is the base for the
		// right and centre checks below.
		int width = overlay.getWidth();

		TextView nameView = overlay.findViewById(R.id.AndroidCallReceiverNameTxt);
		assertEquals("Ann", nameView.getText().toString());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(15, lp.rightMargin);
		assertEquals(width - 15, nameView.getRight());
		assertEquals(120, nameView.getTop());
		assertEquals(Color.parseColor(Global.COLOR_CODES[13]), nameView.getCurrentTextColor());
		assertEquals(30f, nameView.getTextSize(), 0.01);
		// A Paint with the same size and the same asset font must measure "Ann" equally, which
		// shows that font index 4 was applied and not just the size.
		Paint font = new Paint();
		font.setTextSize(30);
		font.setTypeface(Typeface.createFromAsset(app.getAssets(), "fonts/" + Global.FONTS[4]));
		assertEquals(font.measureText("Ann"), nameView.getPaint().measureText("Ann"), 0.01);

		TextView numView = overlay.findViewById(R.id.AndroidCallReceiverNumTxt);
		assertEquals(ANN, numView.getText().toString());
		assertEquals(width / 2 - numView.getWidth() / 2, numView.getLeft());
		assertEquals(Color.parseColor(Global.COLOR_CODES[2]), numView.getCurrentTextColor());
		TextView indiView = overlay.findViewById(R.id.CallIndicator);
		assertEquals(25, indiView.getLeft());
		assertEquals(40, indiView.getTop());

		View photo = overlay.findViewById(R.id.AndroidCallReciverUserImage);
		assertEquals(10, photo.getLeft());
		assertEquals(20, photo.getTop());
		assertEquals(90, photo.getWidth());
		assertEquals(80, photo.getHeight());
		View info = overlay.findViewById(R.id.infoBg);
		assertEquals(300, info.getWidth());
		assertEquals(110, info.getTop());
		assertEquals(Color.parseColor(Global.COLOR_CODES[10]),
				((ColorDrawable) info.getBackground()).getColor());
		assertEquals(64 / 255f, info.getAlpha(), 0.001);
		assertEquals(300, overlay.findViewById(R.id.ReceiverLayout).getTop());
		// The red photo picked as the custom background is what the overlay draws.
		assertEquals(Color.RED, backgroundColor(overlay));

		// IDLE stops the theme service just as it stops the built-in styles.
		IncomingCallTest.broadcast(TelephonyManager.EXTRA_STATE_IDLE, ANN);
		assertEquals(CustomIos7StyleService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** Reopened, the screen shows what was saved; Preview runs it with the preview contact. */
	@Test
	public void theScreenKeepsWhatWasSavedAndPreviewsIt() {
		MainActivity screen = screen(5);
		View name = screen.findViewById(R.id.NameRow);
		text(name, 7, 8, 33, 16, 12, R.id.AlignCenterRadio);
		((CheckBox) screen.findViewById(R.id.PhotoRow).findViewById(R.id.EnableCheckBox))
				.setChecked(false);
		screen.findViewById(R.id.SaveButton).performClick();

		// Passing -1 selects nothing, so every spinner, field and radio button shows what was
		// saved.
		screen = screen(-1);
		assertEquals(5, ((Spinner) screen.findViewById(R.id.ThemeSpinner)).getSelectedItemPosition());
		name = screen.findViewById(R.id.NameRow);
		assertEquals("33", ((EditText) name.findViewById(R.id.SizeEditText)).getText().toString());
		assertEquals(16, ((Spinner) name.findViewById(R.id.ColorSpinner)).getSelectedItemPosition());
		assertEquals(12, ((Spinner) name.findViewById(R.id.FontSpinner)).getSelectedItemPosition());
		assertEquals(R.id.AlignCenterRadio,
				((RadioGroup) name.findViewById(R.id.AlignRadioGroup)).getCheckedRadioButtonId());
		// Preview starts the theme's service directly and leaves the saved caller style 4
		// unchanged.
		new DatabaseHandler(app).addCallerStyle(4);
		screen.findViewById(R.id.PreviewButton).performClick();
		assertEquals(4, new DatabaseHandler(app).getCallerStyle());
		Intent started = shadowOf(screen).getNextStartedService();
		assertEquals(CustomIphoneSlideStyleServide.class.getName(),
				started.getComponent().getClassName());
		RelativeLayout overlay = show(started);
		// The preview shows the name "Preview" instead of a contact's, and the unchecked photo row
		// hides the photo.
		assertEquals("Preview", ((TextView) overlay.findViewById(R.id.AndroidCallReceiverNameTxt))
				.getText().toString());
		assertEquals(View.GONE, overlay.findViewById(R.id.AndroidCallReciverUserImage)
				.getVisibility());
	}

	/**
	 * The preview and a caller without a caller ID show the custom background (photo, video or
	 * the default, which an unreadable photo falls back to); a caller's own photo comes first.
	 */
	@Test
	public void theBackgroundChoice() throws Exception {
		String photo = image(Color.RED);
		MainActivity screen = screen(0);
		background(screen, R.id.BgPhotoButton, photo);
		screen.findViewById(R.id.PreviewButton).performClick();
		assertEquals(Color.RED, backgroundColor(show(shadowOf(screen).getNextStartedService())));

		// These static fields stand for a caller with an own photo: photo enabled, VIDEO_PATH
		// holding a green picture, and CONTACT_NUM set to the number.
		Global.VIDEO_OR_PHOTO = Global.PHOTO_ENABLE;
		Global.VIDEO_PATH = image(Color.GREEN);
		Global.CONTACT_NUM = ANN;
		// An empty contact list leaves the number without a name, so only the background choice is
		// tested.
		contacts();
		// With the caller's own photo enabled, the green picture wins over the red custom
		// background.
		assertEquals(Color.GREEN, backgroundColor(show(new Intent(app, THEMES[0]))));
		Global.VIDEO_OR_PHOTO = Global.DEFAULT_ENABLE;
		// Switching the caller to DEFAULT_ENABLE brings back the red custom background.
		assertEquals(Color.RED, backgroundColor(show(new Intent(app, THEMES[0]))));

		screen = screen(-1);
		background(screen, R.id.BgVideoButton, "/sdcard/Movies/custom_background.mp4");
		screen.findViewById(R.id.PreviewButton).performClick();
		VideoView video = (VideoView) show(shadowOf(screen).getNextStartedService()).getChildAt(0);
		assertEquals("/sdcard/Movies/custom_background.mp4", shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		// blur_bg is the reference colour: choosing Default, or a photo that cannot be read, must
		// both end in it.
		int blur = ((BitmapDrawable) app.getResources().getDrawable(R.drawable.blur_bg))
				.getBitmap().getPixel(45, 80);
		screen = screen(-1);
		screen.findViewById(R.id.BgDefaultButton).performClick();
		screen.findViewById(R.id.PreviewButton).performClick();
		assertEquals(blur, backgroundColor(show(shadowOf(screen).getNextStartedService())));
		screen = screen(-1);
		// This file does not exist, so reading the photo fails and the service falls back to
		// blur_bg.
		background(screen, R.id.BgPhotoButton, "/sdcard/DCIM/missing_background.jpg");
		screen.findViewById(R.id.PreviewButton).performClick();
		assertEquals(blur, backgroundColor(show(shadowOf(screen).getNextStartedService())));
	}

	/** With caller style 100 and no theme saved, a call starts nothing; a first save fixes it. */
	@Test
	public void anUnsavedTheme() {
		// With caller style 100 but no theme saved, the receiver starts no service.
		new DatabaseHandler(app).addCallerStyle(100);
		IncomingCallTest.broadcast(TelephonyManager.EXTRA_STATE_RINGING, ANN);
		assertNull(shadowOf(app).getNextStartedService());

		// Saving with no theme picked stores theme 0, after which the same call starts THEMES[0].
		screen(-1).findViewById(R.id.SaveButton).performClick();
		IncomingCallTest.broadcast(TelephonyManager.EXTRA_STATE_RINGING, ANN);
		assertEquals(THEMES[0].getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Each theme answers through AcceptCallActivity and rejects, and stops either way. */
	@Test
	public void answerAndRejectOnEveryTheme() {
		for (int theme = 0; theme < THEMES.length; theme++) {
			// Preview runs first; the service is then built twice from a bare intent with no
			// extras, once to answer and once to reject.
			screen(theme).findViewById(R.id.PreviewButton).performClick();
			for (boolean answer : new boolean[] { true, false }) {
				gesture(show(new Intent(app, THEMES[theme])), theme, answer);
				if (answer)
					assertEquals(AcceptCallActivity.class.getName(), shadowOf(app)
							.getNextStartedActivity().getComponent().getClassName());
				assertEquals(THEMES[theme].getName(),
						shadowOf(app).getNextStoppedService().getComponent().getClassName());
			}
			// Rejecting starts no activity, and the answer's activity has already been read, so
			// the queue must be empty.
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	/** The system restarts a killed Froyo theme with no intent; its overlay is still drawn. */
	@Test
	public void theFroyoThemeRestartedWithoutAnIntentStillShows() {
		contacts();
		screen(0).findViewById(R.id.SaveButton).performClick();
		Robolectric.buildService(CustomFroyoStyleService.class).create().get()
				.onStartCommand(null, 0, 2);
		// The custom Froyo theme draws the black receive drawable, unlike the white one of caller
		// style 1.
		assertEquals(R.drawable.android_call_receive_black, IncomingCallTest.resId(
				IncomingCallTest.overlay().findViewById(R.id.AndroidCallReceiveImageView)));
	}

	/** On the iOS 7 new theme, a press let go within half a second leaves both buttons showing. */
	@Test
	public void aQuickPressAndReleaseKeepsBothButtons() {
		screen(2).findViewById(R.id.PreviewButton).performClick();
		RelativeLayout overlay = show(new Intent(app, THEMES[2]));
		View receive = overlay.findViewById(R.id.AndroidCallReceiveImageView);
		// Down and up at (50, 10) with no move in between.
		touch(receive, MotionEvent.ACTION_DOWN, 50, 10);
		touch(receive, MotionEvent.ACTION_UP, 50, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE,
				overlay.findViewById(R.id.AndroidCallRejectImageView).getVisibility());
	}

	private void gesture(RelativeLayout overlay, int theme, boolean answer) {
		int w = overlay.getWidth();
		View receive = overlay.findViewById(R.id.AndroidCallReceiveImageView);
		View reject = overlay.findViewById(R.id.AndroidCallRejectImageView);
		// Theme 6 is dragged on its glow pad, a ring of half the smaller side less 36 dp from the
		// centre. Themes 1 and 4 take a click, and theme 5 takes a click only to reject. The rest
		// slide from x 50 to the far edge.
		if (theme == 6) {
			View pad = overlay.findViewById(R.id.glow_pad_view);
			float cx = pad.getWidth() / 2f, cy = pad.getHeight() / 2f;
			float ring = Math.min(cx, cy) - 36 * app.getResources().getDisplayMetrics().density;
			touch(pad, MotionEvent.ACTION_DOWN, cx, cy);
			touch(pad, MotionEvent.ACTION_MOVE, answer ? cx + ring : cx - ring, cy);
			touch(pad, MotionEvent.ACTION_UP, answer ? cx + ring : cx - ring, cy);
		} else if (theme == 1 || theme == 4 || (theme == 5 && !answer)) {
			(answer ? receive : reject).performClick();
		} else {
			View v = answer ? receive : reject;
			touch(v, MotionEvent.ACTION_DOWN, 50, 10);
			shadowOf(Looper.getMainLooper()).idle();
			// Answering slides to w - 1 and rejecting slides to 0, both in the control's own
			// coordinates.
			touch(v, MotionEvent.ACTION_MOVE, answer ? w - 1 : 0, 10);
		}
	}

	private static void touch(View v, int action, float x, float y) {
		// Events carry the current uptime, so code that compares event times with the clock sees a
		// press that is happening now.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Opens the Customise screen and picks a theme (none for -1). */
	private static MainActivity screen(int theme) {
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A theme of -1 leaves the spinner on whatever the screen loaded.
		if (theme >= 0)
			((Spinner) screen.findViewById(R.id.ThemeSpinner)).setSelection(theme);
		return screen;
	}

	private static void type(View row, int... values) {
		// Values fill X, Y, Width and Height in that order; fewer values fill only the first
		// fields, as text() does with just x and y.
		int[] ids = { R.id.XEditText, R.id.YEditText, R.id.WidthEditText, R.id.HeightEditText };
		for (int i = 0; i < values.length; i++)
			((EditText) row.findViewById(ids[i])).setText("" + values[i]);
	}

	private static void text(View row, int x, int y, int size, int color, int font, int align) {
		type(row, x, y);
		((EditText) row.findViewById(R.id.SizeEditText)).setText("" + size);
		((Spinner) row.findViewById(R.id.ColorSpinner)).setSelection(color);
		((Spinner) row.findViewById(R.id.FontSpinner)).setSelection(font);
		((RadioGroup) row.findViewById(R.id.AlignRadioGroup)).check(align);
	}

	private static void background(MainActivity screen, int button, String path) {
		screen.findViewById(button).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The picked path is returned as a file: URI; the file need not exist, which the
		// missing-photo case uses.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(path))));
	}

	/** A one-colour photo file; its path is longer than 15 characters. */
	private String image(int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// The name comes from the colour's hex form, so Color.RED gives photo_ffff0000.png and
		// each colour gets its own file.
		File file = new File(app.getCacheDir(), "photo_" + Integer.toHexString(color) + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** Runs the service as the host does and gives its overlay once the texts are placed. */
	private static RelativeLayout show(Intent intent) {
		try {
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class);
			Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
			// Advances 1.5 seconds of looper time so delayed steps that place the texts have run
			// before the layout is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			// getDeclaredField only finds a field declared on that exact class, and without
			// setAccessible the field must be reachable from this package. Any reflective failure
			// is rethrown as an AssertionError.
			return (RelativeLayout) cls.getDeclaredField("layout").get(service);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The middle pixel of the overlay's background (its first child, the video view). */
	private static int backgroundColor(RelativeLayout overlay) {
		View video = overlay.getChildAt(0);
		// Checking the type first makes a colour or missing background fail as an assertion rather
		// than a ClassCastException.
		assertTrue(video.getBackground() instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) video.getBackground()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
