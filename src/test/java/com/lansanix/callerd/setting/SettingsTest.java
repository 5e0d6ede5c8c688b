/*
 * Drives the settings screens as a user would and checks what the next call does with each choice:
 * which style service starts and with which extras, what its overlay shows, and which stream
 * volumes it sets. settings() and open() follow the intent a click started and build the screen
 * from it. ring() broadcasts a ringing state and takes the started service's intent. overlay()
 * runs that service and returns the window view it added. The running field links these helpers:
 * overlay() stores the service, and the next ring() destroys it, so a test calls ring before
 * overlay and may ring again afterwards.
 */
package com.lansanix.callerd.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.lanromex.callerd.Global;
import com.lanromex.callerd.IncomingCallTest;
import com.lanromex.callerd.MainActivity;
import com.lanromex.callerd.MainScreenTest;
import com.lanromex.callerd.R;
import com.lansanix.callerd.services.AndroidFroyoStyleService;
import com.lansanix.callerd.services.Ios7NewStyleService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Settings, reached from the main screen, and the screens it opens, followed to the next call. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * No test here adds this number as a contact, so a call from it is a caller with no chosen
	 * photo or video.
	 */
	private static final String BOB = "+15551230002";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by overlay(); ring() destroys it before the next broadcast, and the volume test destroys
	 * it itself to end the call.
	 */
	private ServiceController<? extends Service> running;

	/** Settings as the user reaches it: the main screen's Settings button. */
	private SettingActivity settings() {
		// SettingActivity is built from the intent the click started, so the test fails if the
		// button stops opening it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.SettingsButton).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	/** The screen that a Settings entry opens. */
	private <T extends Activity> T open(int entry, Class<T> screen) {
		// Each call builds a fresh MainActivity and Settings screen before tapping the entry.
		SettingActivity settings = settings();
		settings.findViewById(entry).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Rings the phone from a number; gives the service the app started, or null. */
	private Intent ring(String number) {
		// The previous call's service is destroyed before the next broadcast, so each test has at
		// most one service running through this field.
		if (running != null)
			running.destroy();
		running = null;
		IncomingCallTest.broadcast(TelephonyManager.EXTRA_STATE_RINGING, number);
		// Takes the intent off the started-service queue, so a second read would not see it again.
		return shadowOf(app).getNextStartedService();
	}

	/** Runs a started service as the device would and gives its overlay. */
	private View overlay(Intent service) throws Exception {
		// The service class comes from the intent, so the same helper runs whichever style service
		// the app chose; startCommand passes flags 0 and start id 1.
		running = Robolectric.buildService(Class.forName(service.getComponent().getClassName())
				.asSubclass(Service.class), service).create().startCommand(0, 1);
		// Runs the work posted to the main looper, such as adding the overlay window, before the
		// windows are read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		List<View> views = windows.getViews();
		// The newest window is taken as the overlay; with no window, get(-1) throws.
		return views.get(views.size() - 1);
	}

	/**
	 * Depth-first search that returns the first VideoView found under the view, or null.
	 */
	private static VideoView videoView(View view) {
		if (view instanceof VideoView)
			return (VideoView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (videoView(((ViewGroup) view).getChildAt(i)) != null)
				return videoView(((ViewGroup) view).getChildAt(i));
		return null;
	}

	/**
	 * Gives the drawable resource the background was created from, so tests compare it with
	 * R.drawable ids.
	 */
	private static int drawn(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Reads the application's AudioManager, the same one the code under test changes.
	 */
	private static int volume(int stream) {
		return ((AudioManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(stream);
	}

	@Test
	public void aSwitchTappedOnceChangesTheNextOverlay() throws Exception {
		MainScreenTest.contacts("Ann:" + MainScreenTest.ANN);
		// Ann is shown by name before any tap, so the name switch starts on.
		assertTrue(IncomingCallTest.texts(overlay(ring(MainScreenTest.ANN)), new ArrayList<String>()).contains("Ann"));
		// One tap on a freshly opened Settings screen; the next call shows Ann's number instead of
		// her name.
		settings().findViewById(R.id.ContactNameButton).performClick();
		List<String> shown = IncomingCallTest.texts(overlay(ring(MainScreenTest.ANN)), new ArrayList<String>());
		assertFalse(shown.toString(), shown.contains("Ann"));
		assertTrue(shown.toString(), shown.contains(MainScreenTest.ANN));
	}

	@Test
	public void aStyleSavedOnTheStylesScreenIsTheOneTheNextCallStarts() {
		CallerIdStylesNewActivity styles = open(R.id.CallerIdsTextView, CallerIdStylesNewActivity.class);
		View menu = styles.findViewById(R.id.CallerIdSelectLayout);
		ViewPager pager = styles.findViewById(R.id.pager);
		// The pager index chosen here, 13, and the STYLE extra asserted below, 11, are different
		// numbers.
		pager.setCurrentItem(13);
		styles.findViewById(R.id.SelectIdButton).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		styles.findViewById(R.id.SetCallerIdLayout).performClick();
		// After saving, the select button's background becomes the green save icon.
		assertEquals(R.drawable.save_icon_green, drawn(styles.findViewById(R.id.SelectIdButton)));
		Intent started = ring(BOB);
		assertEquals(AndroidFroyoStyleService.class.getName(), started.getComponent().getClassName());
		// A missing extra gives the default 0 and fails.
		assertEquals(11, started.getIntExtra("STYLE", 0));
	}

	@Test
	public void theVolumesSetAreTheOnesAVideoCallAppliesAndVideoSoundOffMutesIt() throws Exception {
		MainScreenTest.contacts("Ann:" + MainScreenTest.ANN);
		// Gives Ann a chosen video, so her call is a video call.
		MainScreenTest.choose(Robolectric.buildActivity(MainActivity.class).setup().get(),
				R.id.VideoButton, "/sdcard/Movies/ann_caller_video.mp4");
		VideoSettingActivity video = open(R.id.VideoCallerSettingLayout, VideoSettingActivity.class);
		((SeekBar) video.findViewById(R.id.mediaSeeker)).setProgress(3);
		((SeekBar) video.findViewById(R.id.ringerSeeker)).setProgress(2);
		// The volumes are checked without running the service, so they are already set once the
		// broadcast is handled.
		assertNotNull(ring(MainScreenTest.ANN));
		assertEquals(3, volume(AudioManager.STREAM_MUSIC));
		assertEquals(2, volume(AudioManager.STREAM_RING));
		// With video sound off, music drops from 3 to 0 while the ring volume stays 2.
		settings().findViewById(R.id.VideoSoundButton).performClick();
		assertNotNull(ring(MainScreenTest.ANN));
		assertEquals(0, volume(AudioManager.STREAM_MUSIC));
		assertEquals(2, volume(AudioManager.STREAM_RING));

		// With Selected on, the switch still mutes, and the end of the call gives back the phone's volumes.
		settings().findViewById(R.id.SettingSelectedCallerIdButton).performClick();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The phone's own volumes, 5 and 6, are set before the call so their return can be
		// checked.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		audio.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
		overlay(ring(MainScreenTest.ANN));
		assertEquals(0, volume(AudioManager.STREAM_MUSIC));
		assertEquals(6, volume(AudioManager.STREAM_RING));
		// An idle state and the service's destruction end the call; music goes from 0 back to 5
		// and ring stays 6.
		IncomingCallTest.broadcast(TelephonyManager.EXTRA_STATE_IDLE, null);
		running.destroy();
		assertEquals(5, volume(AudioManager.STREAM_MUSIC));
		assertEquals(6, volume(AudioManager.STREAM_RING));
	}

	/**
	 * Native graphics mode keeps real pixels in bitmaps, so the colour read at the end comes from
	 * the saved file.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theDefaultBackgroundChosenIsTheOneAnOverlayShows() throws Exception {
		MainScreenTest.contacts();
		File photo = new File(app.getFilesDir(), "gallery/default_background.png");
		photo.getParentFile().mkdirs();
		Bitmap magenta = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
		magenta.eraseColor(Color.MAGENTA);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			magenta.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		DefaultBackgroundActivity screen = open(R.id.DefaultBgLayout, DefaultBackgroundActivity.class);
		screen.findViewById(R.id.DefaultBgPhotoButton).performClick();
		// The gallery request is checked by its MIME type and answered with the file's Uri, as a
		// picker app would.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("image/*", pick.getType());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Bitmap shown = ((BitmapDrawable) videoView(overlay(ring(BOB))).getBackground()).getBitmap();
		// Samples the centre pixel, for example (45, 80) if the bitmap kept its 90 by 160 size.
		assertEquals(Color.MAGENTA, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	/** Each switch is drawn from its flag and flipped by a tap, the first tap included. */
	@Test
	public void theFirstTapFlipsEachSwitch() {
		// Turning the number flag off first means at least one switch starts off, whatever the
		// defaults are.
		Pref.saveContactBooleanPref(app, Global.PREF_NUMBER_ENABLE_KEY, false);
		SettingActivity settings = settings();
		int[] buttons = { R.id.VideoSoundButton, R.id.CotactPhotoButton, R.id.ContactNameButton,
				R.id.ContactNumButton, R.id.CallIndicatorButton };
		String[] keys = { Global.PREF_VIDEO_SOUND_ENABLE_KEY, Global.PREF_PHOTO_ENABLE_KEY,
				Global.PREF_NAME_ENABLE_KEY, Global.PREF_NUMBER_ENABLE_KEY,
				Global.PREF_CALL_INDICATOR_KEY };
		for (int i = 0; i < buttons.length; i++) {
			View button = settings.findViewById(buttons[i]);
			boolean on = Pref.loadContactBooleanPref(app, keys[i]);
			// keys[i] is the failure message, naming the switch that is drawn wrong.
			assertEquals(keys[i], on ? R.drawable.on_button : R.drawable.off_button, drawn(button));
			button.performClick();
			assertEquals(keys[i], !on, Pref.loadContactBooleanPref(app, keys[i]));
			assertEquals(keys[i], on ? R.drawable.off_button : R.drawable.on_button, drawn(button));
			// The second tap puts the flag back, so each switch ends as it began.
			button.performClick();
			assertEquals(keys[i], on, Pref.loadContactBooleanPref(app, keys[i]));
		}
	}

	/** One flag: default shows every caller; selected only those with a chosen video or photo. */
	@Test
	public void defaultVersusSelectedCallerId() {
		MainScreenTest.contacts("Ann:" + MainScreenTest.ANN);
		MainScreenTest.choose(Robolectric.buildActivity(MainActivity.class).setup().get(),
				R.id.PhotoButton, "/sdcard/DCIM/ann_caller_photo.jpg");
		SettingActivity settings = settings();
		View byDefault = settings.findViewById(R.id.SettingDefaultCallerIdButton);
		View selected = settings.findViewById(R.id.SettingSelectedCallerIdButton);
		assertEquals(R.drawable.on_button, drawn(byDefault));
		assertEquals(R.drawable.off_button, drawn(selected));
		// Under the default mode a caller with no chosen media still starts a service.
		assertNotNull(ring(BOB));

		selected.performClick();
		assertEquals(R.drawable.off_button, drawn(byDefault));
		assertEquals(R.drawable.on_button, drawn(selected));
		// Under Selected, Bob gets no service while Ann, with a chosen photo, still does.
		assertNull(ring(BOB));
		assertNotNull(ring(MainScreenTest.ANN));
		// A newly built Settings screen draws Selected on, so the choice is stored rather than
		// held only in the view.
		assertEquals(R.drawable.on_button, drawn(settings().findViewById(R.id.SettingSelectedCallerIdButton)));

		byDefault.performClick();
		assertNotNull(ring(BOB));
	}

	/** Preview runs the page's style for the contact "Preview", 123456789; a real call then shows its caller. */
	@Test
	public void thePreviewContact() throws Exception {
		MainScreenTest.contacts("Ann:" + MainScreenTest.ANN);
		CallerIdStylesNewActivity styles = open(R.id.CallerIdsTextView, CallerIdStylesNewActivity.class);
		((ViewPager) styles.findViewById(R.id.pager)).setCurrentItem(3);
		styles.findViewById(R.id.SelectIdButton).performClick();
		styles.findViewById(R.id.PreviewCallerIdLayout).performClick();
		// The preview service is read from the styles activity, which started it.
		Intent preview = shadowOf(styles).getNextStartedService();
		assertEquals(Ios7NewStyleService.class.getName(), preview.getComponent().getClassName());
		View overlay = overlay(preview);
		List<String> shown = IncomingCallTest.texts(overlay, new ArrayList<String>());
		assertTrue(shown.toString(), shown.contains("Preview") && shown.contains("123456789"));
		// In the preview the video view's background is blur_bg.
		assertEquals(R.drawable.blur_bg, drawn(videoView(overlay)));

		// ring() destroys the preview service first, and the real call must show Ann with no trace
		// of the preview contact.
		shown = IncomingCallTest.texts(overlay(ring(MainScreenTest.ANN)), new ArrayList<String>());
		assertTrue(shown.toString(), shown.contains("Ann") && !shown.contains("Preview"));
	}
}
