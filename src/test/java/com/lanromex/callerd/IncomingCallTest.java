/*
 * Robolectric tests of a ringing call that arrives as a PHONE_STATE broadcast. The receiver reads
 * the caller style saved in DatabaseHandler and starts one style service; the tests take its class
 * from the started intent and run it by hand with ServiceController. The service adds an overlay
 * window: overlays() reads every window from the shadow WindowManager, overlay() takes the newest,
 * and texts and find walk its view tree. The tests then drive each style's answer and reject
 * controls and end calls with IDLE or OFFHOOK broadcasts. They check the stopped service, the
 * removed window, the chosen background, and the audio volumes during and after a call. @Before
 * registers one contact and clears the answered flag of AnsweringTelecomManager.
 */
package com.lanromex.callerd;

import static com.lanromex.callerd.MainScreenTest.ANN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.fima.glowpadview.GlowPadView;
import com.lanromex.custom.services.AcceptCallActivity;
import com.lansanix.callerd.services.AndroidFroyoStyleService;
import com.lansanix.callerd.services.ButtonStyleService;
import com.lansanix.callerd.services.FlowerStyleService;
import com.lansanix.callerd.services.HorrorStyleService;
import com.lansanix.callerd.services.Ios7NewStyleService;
import com.lansanix.callerd.services.Ios7StyleService;
import com.lansanix.callerd.services.IphoneButtonStyleServide;
import com.lansanix.callerd.services.IphoneSlideStyleServide;
import com.lansanix.callerd.services.MyCallerIdStyleService;
import com.lansanix.callerd.setting.Pref;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A ringing call through IncommingCallReceiver2 and the style service it starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = IncomingCallTest.AnsweringTelecomManager.class)
public class IncomingCallTest {

	/**
	 * Only the path string matters here: the tests compare it with the VideoView's URI, and no
	 * file is written for it.
	 */
	static final String VIDEO = "/sdcard/Movies/ann_caller_video.mp4";

	/** The platform's answer, which Robolectric's shadow leaves unrecorded. */
	@Implements(TelecomManager.class)
	public static class AnsweringTelecomManager extends ShadowTelecomManager {
		static boolean answered;

		@Implementation
		protected void acceptRingingCall() {
			answered = true;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	@Before
	public void annIsAContact() {
		MainScreenTest.contacts("Ann:" + ANN);
		AnsweringTelecomManager.answered = false;
	}

	/**
	 * Picks the path for the main screen's first contact row through a fresh MainActivity. It then
	 * clears the started-activity queue so that the gallery pick is not later read as the answer
	 * activity.
	 */
	private void save(int button, String path) {
		MainScreenTest.choose(Robolectric.buildActivity(MainActivity.class).setup().get(), button, path);
		shadowOf(app).clearNextStartedActivities();
	}

	/** Broadcasts a PHONE_STATE change, as the phone does, and lets the receiver run. */
	public static void broadcast(String state, String number) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
				.putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		// Idling the main looper delivers the broadcast, so the receiver has already run and
		// started any service by the time this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves the style, rings, and returns the service intent that the receiver started. */
	private Intent ring(int style, String number) {
		// The style is saved before the broadcast because the receiver reads it to choose a
		// service. The result is null when nothing was started, which the default-caller-ID test
		// relies on.
		new DatabaseHandler(app).addCallerStyle(style);
		broadcast(TelephonyManager.EXTRA_STATE_RINGING, number);
		return shadowOf(app).getNextStartedService();
	}

	/** The host's part: creates and starts the service from the intent the app gave. */
	private ServiceController<? extends Service> run(Intent started) throws Exception {
		// Calls onCreate and then onStartCommand with flags 0 and start id 1, as the system would.
		// It then advances two seconds of looper time so work the service posts with a delay, such
		// as adding the overlay, has run.
		ServiceController<? extends Service> controller = Robolectric.buildService(
				Class.forName(started.getComponent().getClassName()).asSubclass(Service.class),
				started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return controller;
	}

	/** Every window added through the WindowManager, the overlays last. */
	public static List<View> overlays() {
		// The list is in the order windows were added, and removed windows drop out of it; the
		// tests check that an overlay is gone through contains.
		return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	public static ViewGroup overlay() {
		// This is the newest window, i.e. the latest style service's overlay; with no window at
		// all it throws IndexOutOfBoundsException.
		return (ViewGroup) overlays().get(overlays().size() - 1);
	}

	private static VideoView background() {
		// Assumes the overlay's first child is the VideoView that carries the background; any
		// other first child makes the cast fail.
		return (VideoView) overlay().getChildAt(0);
	}

	/** The texts that show, in layout order. */
	public static List<String> texts(View view, List<String> into) {
		// A view that is not VISIBLE skips its whole subtree, so texts under a GONE parent are
		// left out. A view's own text is added before its children's, giving depth-first layout
		// order.
		if (view.getVisibility() != View.VISIBLE)
			return into;
		if (view instanceof TextView)
			into.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), into);
		return into;
	}

	/**
	 * Depth-first search that can match the starting view itself. It returns the first instance
	 * found, or null when the tree has none.
	 */
	private static <T extends View> T find(View view, Class<T> cls) {
		if (cls.isInstance(view))
			return cls.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	public static int resId(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * The user's volumes (music 7, ring 5) and the saved video volumes (3, 2) all differ. This
	 * tells them apart: during the call the streams read 3 and 2, and after the service is
	 * destroyed they read 7 and 5 again.
	 */
	private ServiceController<? extends Service> startVideoCall(int style) throws Exception {
		save(R.id.VideoButton, VIDEO);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		Pref.saveIntPref(app, Pref.VIDEO_MEDIA_VOLUME, 3);
		Pref.saveIntPref(app, Pref.VIDEO_RINGER_VOLUME, 2);
		return run(ring(style, ANN));
	}

	@Test
	public void aVideoCallShowsTheOverlayWithTheCallerAndPlaysThePath() throws Exception {
		startVideoCall(2);
		// The expected list is the header, name and number, then the Decline and Answer labels, in
		// layout order of the visible views.
		assertEquals("[Incoming call, Ann, " + ANN + ", Decline, Answer]",
				texts(overlay(), new ArrayList<String>()).toString());
		ShadowVideoView video = shadowOf(background());
		assertEquals(VIDEO, video.getVideoURIString());
		// START records that playback was started on the view, not merely that a URI was set.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void answeringStartsAcceptCallActivityWhichAnswersAndTheOverlayGoes() throws Exception {
		startVideoCall(2);
		overlay().findViewById(R.id.AndroidCallReceiveImageView).performClick();
		Intent answer = shadowOf(app).getNextStartedActivity();
		// Answering stops the style service at once; style 2 is ButtonStyleService.
		assertEquals(ButtonStyleService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Only creating AcceptCallActivity from that intent answers the call, through
		// acceptRingingCall, and the activity finishes itself within onCreate.
		AcceptCallActivity activity = Robolectric.buildActivity(AcceptCallActivity.class, answer)
				.create().get();
		assertTrue(AnsweringTelecomManager.answered);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rejectingStopsTheServiceAndItsOverlayGoes() throws Exception {
		save(R.id.VideoButton, VIDEO);
		ServiceController<? extends Service> service = run(ring(2, ANN));
		View shown = overlay();
		// On SDK 35 the host's ITelephony has no endCall: the error is printed, not thrown.
		overlay().findViewById(R.id.AndroidCallRejectImageView).performClick();
		assertEquals(ButtonStyleService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The stop request is only recorded by the shadow; the window goes away once destroy runs
		// onDestroy.
		service.destroy();
		assertFalse(overlays().contains(shown));
	}

	@Test
	public void theEndOfTheCallStopsTheServiceAndRestoresTheVolumes() throws Exception {
		ServiceController<? extends Service> service = startVideoCall(0);
		View shown = overlay();
		// IDLE with no number ends the call. Style 0 runs KitKatCallerIdService, which this stop
		// must name.
		broadcast(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(KitKatCallerIdService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertFalse(overlays().contains(shown));
		// The volumes are back to the 7 and 5 set before the call, so onDestroy puts back the
		// levels it replaced.
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	/**
	 * Indexed by caller style 0 to 9; the index order must match the receiver's style numbers.
	 */
	static final Class<?>[] SERVICES = { KitKatCallerIdService.class, AndroidFroyoStyleService.class,
			ButtonStyleService.class, Ios7NewStyleService.class, Ios7StyleService.class,
			IphoneSlideStyleServide.class, HorrorStyleService.class, FlowerStyleService.class,
			IphoneButtonStyleServide.class, MyCallerIdStyleService.class };

	@Test
	public void eachSavedStyleStartsItsServiceWhoseOverlayShowsTheCallerUntilTheCallEnds()
			throws Exception {
		save(R.id.VideoButton, VIDEO);
		// These two arrays run in parallel, indexed by the froyo index computed below: the STYLE
		// extra expected and the receive drawable each variant must show.
		int[] froyoStyle = { 1, 8, 9, 10, 11 };
		int[] froyoReceive = { R.drawable.android_call_receive_white,
				R.drawable.android_call_receive_black, R.drawable.android_call_receive_green,
				R.drawable.android_call_receive_pink, R.drawable.android_call_receive_yellow };
		for (int style = 0; style <= 13; style++) {
			Intent started = ring(style, ANN);
			// Styles 10 to 13 all start AndroidFroyoStyleService, the same service as style 1, and
			// differ only by their extra.
			Class<?> expected = SERVICES[style < 10 ? style : 1];
			assertEquals("style " + style, expected.getName(), started.getComponent().getClassName());
			ServiceController<? extends Service> service = run(started);
			View shown = overlay();
			List<String> texts = texts(shown, new ArrayList<String>());
			assertTrue(style + " " + texts, texts.contains("Ann") && texts.contains(ANN));
			// Style 1 gives index 0, styles 10 to 13 give 1 to 4, and every other style gives -1
			// and skips the checks. For example, style 12 gives 3, so it expects STYLE 10 and the
			// pink receive drawable.
			int froyo = style == 1 ? 0 : style >= 10 ? style - 9 : -1;
			if (froyo >= 0) {
				assertEquals(froyoStyle[froyo], started.getIntExtra("STYLE", -1));
				assertEquals(froyoReceive[froyo],
						resId(shown.findViewById(R.id.AndroidCallReceiveImageView)));
			}
			// Off-hook ends the ringing screen just as IDLE does, so the same service must be
			// stopped.
			broadcast(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
			assertEquals(expected.getName(),
					shadowOf(app).getNextStoppedService().getComponent().getClassName());
			// Destroying the service removes its window before the next style rings, so the next
			// overlay() is the new one.
			service.destroy();
			assertFalse(overlays().contains(shown));
		}
	}

	/** The system restarts a killed service with no intent; the overlay is still drawn. */
	@Test
	public void aStyleServiceRestartedWithoutAnIntentStillShowsTheCaller() throws Exception {
		save(R.id.VideoButton, VIDEO);
		// A normal style-1 call runs and is destroyed first. The restart below has no intent, so
		// the caller it shows can only come from that earlier call.
		run(ring(1, ANN)).destroy();
		Robolectric.buildService(AndroidFroyoStyleService.class).create().get()
				.onStartCommand(null, 0, 2);
		assertEquals(R.drawable.android_call_receive_white,
				resId(overlay().findViewById(R.id.AndroidCallReceiveImageView)));
		assertTrue(texts(overlay(), new ArrayList<String>()).contains("Ann"));
	}

	/** A press let go within half a second leaves both of the iOS 7 bar's buttons showing. */
	@Test
	public void aQuickPressAndReleaseKeepsBothButtons() throws Exception {
		save(R.id.VideoButton, VIDEO);
		run(ring(3, ANN));
		View receive = overlay().findViewById(R.id.AndroidCallReceiveImageView);
		// Down and up at the same point with no move; the one second of looper time lets any
		// delayed hiding of the buttons run before the check.
		touch(receive, MotionEvent.ACTION_DOWN, 0);
		touch(receive, MotionEvent.ACTION_UP, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE,
				overlay().findViewById(R.id.AndroidCallRejectImageView).getVisibility());
	}

	private static void touch(View view, int action, float x) {
		// Down time and event time are both 0, y is fixed at 10, and meta state is 0; x is in the
		// view's own coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	/** Drags or taps the style's own answer (or reject) control. */
	private static void use(Service service, boolean answer) {
		// Picks how to work the style's control: a glow pad is dragged, some styles take a plain
		// click, and the rest take an edge-to-edge slide.
		View root = overlay();
		int width = root.getWidth();
		GlowPadView pad = find(root, GlowPadView.class);
		if (pad != null) {
			// The drag length is half the pad's smaller side less 36 dp. For a 400 by 300 pad at
			// density 2 that is 150 - 72 = 78, so the finger ends 78 pixels right of centre to
			// answer and left to reject.
			float radius = Math.min(pad.getWidth(), pad.getHeight()) / 2f
					- 36 * pad.getResources().getDisplayMetrics().density;
			float y = pad.getHeight() / 2f;
			pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, y, 0));
			float x = pad.getWidth() / 2f + (answer ? radius : -radius);
			pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
			pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
			return;
		}
		View control = root.findViewById(answer ? R.id.AndroidCallReceiveImageView
				: R.id.AndroidCallRejectImageView);
		// These styles answer and reject with a click. The slide style only rejects by click and
		// still needs a slide to answer.
		if (service instanceof ButtonStyleService || service instanceof HorrorStyleService
				|| service instanceof IphoneButtonStyleServide
				|| (service instanceof IphoneSlideStyleServide && !answer)) {
			control.performClick();
			return;
		}
		// The slide starts at the edge the control sits at, x 0 to answer or the overlay width to
		// reject. It then waits 100 ms of looper time and moves to the far edge, using the overlay
		// width in the control's coordinates.
		touch(control, MotionEvent.ACTION_DOWN, answer ? 0 : width);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		touch(control, MotionEvent.ACTION_MOVE, answer ? width - 1 : 0);
	}

	@Test
	public void eachStylesOwnControlsAnswerAndReject() throws Exception {
		save(R.id.VideoButton, VIDEO);
		for (int style = 0; style <= 9; style++) {
			for (boolean answer : new boolean[] { true, false }) {
				ServiceController<? extends Service> service = run(ring(style, ANN));
				use(service.get(), answer);
				// Answering must start AcceptCallActivity, while rejecting must start no activity;
				// both must stop the style's service.
				Intent activity = shadowOf(app).getNextStartedActivity();
				if (answer)
					assertEquals("style " + style, AcceptCallActivity.class.getName(),
							activity.getComponent().getClassName());
				else
					assertNull("style " + style, activity);
				Intent stopped = shadowOf(app).getNextStoppedService();
				assertEquals("style " + style + " answer " + answer, SERVICES[style].getName(),
						stopped == null ? null : stopped.getComponent().getClassName());
				service.destroy();
			}
		}
	}

	/** Writes a picture of one colour; the background shows it when its middle has that colour. */
	private String picture(String name, int color) throws Exception {
		File file = new File(app.getFilesDir(), name);
		// A single-colour 90 by 60 picture keeps its colour at every pixel even when it is scaled
		// or cropped, so checking one middle pixel is enough.
		Bitmap bitmap = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	private static void assertBackgroundShows(String what, int color) {
		Bitmap shown = ((BitmapDrawable) background().getBackground()).getBitmap();
		// Reads the middle pixel of the bitmap behind the overlay's first child; a background that
		// is not a BitmapDrawable fails the cast.
		assertEquals(what, color, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void videoPhotoOrDefaultByTheSavedEnableAndTheDefaultCallerIdSetting() throws Exception {
		// A number with no saved path gets the default caller ID while that setting is on.
		run(ring(2, "+15559990000"));
		// VIDEO_OR_PHOTO is static state that the service sets for the current call.
		assertEquals(Global.DEFAULT_ENABLE, Global.VIDEO_OR_PHOTO);
		assertTrue(texts(overlay(), new ArrayList<String>()).contains("Unknown"));
		assertEquals(R.drawable.blur_bg, resId(background()));
		Pref.saveContactBooleanPref(app, Global.DEFAULT_CALLER_ID_PREF, false);
		// With the setting off, an unknown number starts no service, so ring returns null.
		assertNull(ring(2, "+15559990000"));
		// Off, a saved video still plays, and the saved video volumes are not applied.
		save(R.id.VideoButton, VIDEO);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		Pref.saveIntPref(app, Pref.VIDEO_MEDIA_VOLUME, 3);
		run(ring(2, ANN));
		assertEquals(VIDEO, shadowOf(background()).getVideoURIString());
		// Music stays at 7: with the default caller ID off, the saved video volume 3 is not
		// applied.
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// A saved photo is the background.
		save(R.id.PhotoButton, picture("ann_caller_photo.png", Color.MAGENTA));
		run(ring(2, ANN));
		assertEquals(Global.PHOTO_ENABLE, Global.VIDEO_OR_PHOTO);
		assertBackgroundShows("photo", Color.MAGENTA);
	}

	@Test
	public void aChosenDefaultBackgroundComesBeforeTheContactPhotoAndBlurBg() throws Exception {
		// A default background turned on with a cyan picture must win over the contact's photo and
		// blur_bg for every style from 0 to 9.
		Pref.saveBooleanPref(app, Global.PREF_DEFAULT_BG_KEY, true);
		Pref.saveStringPref(app, Global.DEFAULT_BG_PATH, picture("default_background.png", Color.CYAN));
		for (int style = 0; style <= 9; style++) {
			run(ring(style, ANN));
			assertBackgroundShows("style " + style, Color.CYAN);
		}
		// The same setting given a video path is played on the VideoView instead of being drawn as
		// a picture.
		Pref.saveStringPref(app, Global.DEFAULT_BG_PATH, "/sdcard/Movies/default_background.mp4");
		run(ring(2, ANN));
		assertEquals("/sdcard/Movies/default_background.mp4",
				shadowOf(background()).getVideoURIString());
	}

	@Test
	public void theSwitchesHideThePhotoNameNumberAndIndicator() throws Exception {
		save(R.id.VideoButton, VIDEO);
		// Every switch is turned off before any call, so each of the ten styles must hide the
		// name, the number and the "Incoming call" text.
		for (String key : new String[] { Global.PREF_PHOTO_ENABLE_KEY, Global.PREF_NAME_ENABLE_KEY,
				Global.PREF_NUMBER_ENABLE_KEY, Global.PREF_CALL_INDICATOR_KEY })
			Pref.saveContactBooleanPref(app, key, false);
		for (int style = 0; style <= 9; style++) {
			run(ring(style, ANN));
			List<String> texts = texts(overlay(), new ArrayList<String>());
			assertFalse(style + " " + texts, texts.contains("Ann") || texts.contains(ANN)
					|| texts.contains("Incoming call"));
			// Style 0's photo is looked up by the id 1999; the photo may be missing or GONE, but
			// not shown.
			View photo = overlay().findViewById(style == 0 ? 1999 : R.id.AndroidCallReciverUserImage);
			assertTrue("style " + style, photo == null || photo.getVisibility() == View.GONE);
		}
	}
}
