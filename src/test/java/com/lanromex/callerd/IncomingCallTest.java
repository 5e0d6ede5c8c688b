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

/** Job 3: a ringing call through IncommingCallReceiver2 and the style service it starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = IncomingCallTest.AnsweringTelecomManager.class)
public class IncomingCallTest {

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

	private void save(int button, String path) {
		MainScreenTest.choose(Robolectric.buildActivity(MainActivity.class).setup().get(), button, path);
	}

	private void broadcast(String state, String number) {
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
				.putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves the style, rings, and returns the service intent that the receiver started. */
	private Intent ring(int style, String number) {
		new DatabaseHandler(app).addCallerStyle(style);
		broadcast(TelephonyManager.EXTRA_STATE_RINGING, number);
		return shadowOf(app).getNextStartedService();
	}

	/** The host's part: creates and starts the service from the intent the app gave. */
	private ServiceController<? extends Service> run(Intent started) throws Exception {
		ServiceController<? extends Service> controller = Robolectric.buildService(
				Class.forName(started.getComponent().getClassName()).asSubclass(Service.class),
				started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return controller;
	}

	private static List<View> overlays() {
		return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private static ViewGroup overlay() {
		return (ViewGroup) overlays().get(overlays().size() - 1);
	}

	private static VideoView background() {
		return (VideoView) overlay().getChildAt(0);
	}

	/** The texts that show, in layout order. */
	private static List<String> texts(View view, List<String> into) {
		if (view.getVisibility() != View.VISIBLE)
			return into;
		if (view instanceof TextView)
			into.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), into);
		return into;
	}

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

	private static int resId(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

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
		assertEquals("[Incoming call, Ann, " + ANN + ", Decline, Answer]",
				texts(overlay(), new ArrayList<String>()).toString());
		ShadowVideoView video = shadowOf(background());
		assertEquals(VIDEO, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void answeringStartsAcceptCallActivityWhichAnswersAndTheOverlayGoes() throws Exception {
		startVideoCall(2);
		overlay().findViewById(R.id.AndroidCallReceiveImageView).performClick();
		Intent answer = shadowOf(app).getNextStartedActivity();
		assertEquals(ButtonStyleService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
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
		service.destroy();
		assertFalse(overlays().contains(shown));
	}

	@Test
	public void theEndOfTheCallStopsTheServiceAndRestoresTheVolumes() throws Exception {
		ServiceController<? extends Service> service = startVideoCall(0);
		View shown = overlay();
		broadcast(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(KitKatCallerIdService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertFalse(overlays().contains(shown));
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
	}
}
