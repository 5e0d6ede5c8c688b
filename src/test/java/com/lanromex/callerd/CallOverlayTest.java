/*
 * Robolectric tests drive the older incoming-call overlay. Each test broadcasts
 * IncomingCallReceiver.CALL_ACTION_INCOMING with a ringing state, then polls the window manager's
 * views through IncomingCallTest.overlays until the overlay appears. Call-state changes are then
 * pushed through the shadowed TelephonyManager, and the tests check which rows of the overlay show
 * and when the view leaves the window manager. Contacts are registered first through
 * MainScreenTest.contacts so the overlay can find a name for the number. A last test builds the
 * sample activity and checks that its answer and decline views lie on screen.
 */
package com.lanromex.callerd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.lanromex.custom.services.AcceptCallActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older call overlay: IncomingCallReceiver under its own action. */
@RunWith(RobolectricTestRunner.class)
public class CallOverlayTest {

	/** Sends the ringing broadcast and waits for the handler to add the overlay. */
	static View ring(String number) throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(IncomingCallReceiver.CALL_ACTION_INCOMING)
						.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
						.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		// Runs at most 300 rounds, each one idling the main looper and sleeping 10 ms, which is
		// about three seconds of real time. It stops at the first window, so a fast receiver costs
		// one round.
		for (int i = 0; i < 300 && IncomingCallTest.overlays().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Exactly one window must exist, so a window left over from an earlier ring in the same
		// test fails here; index 0 is then the overlay.
		assertEquals(1, IncomingCallTest.overlays().size());
		return IncomingCallTest.overlays().get(0);
	}

	/**
	 * Setting the shadow's call state notifies the registered phone-state listeners, and idling
	 * the main looper lets their callbacks change the overlay before the caller asserts.
	 */
	static void callState(int state) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(state);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ringingShowsTheCallerUntilIdle() throws Exception {
		MainScreenTest.contacts("Ann:" + MainScreenTest.ANN);
		View overlay = ring(MainScreenTest.ANN);
		assertEquals("Ann", ((TextView) overlay.findViewById(R.id.contact_name_preview)).getText().toString());
		assertEquals(MainScreenTest.ANN,
				((TextView) overlay.findViewById(R.id.contact_num_preview)).getText().toString());
		// The hang-up row stays hidden while the phone is ringing; it only appears after off-hook,
		// as the answer test checks.
		assertEquals(View.GONE, overlay.findViewById(R.id.hangup_layout).getVisibility());
		// The phone reports ringing to the listener as soon as it is registered.
		callState(TelephonyManager.CALL_STATE_RINGING);
		// A second ringing report keeps the single window rather than adding another overlay.
		assertEquals(1, IncomingCallTest.overlays().size());
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(IncomingCallTest.overlays().isEmpty());
	}

	@Test
	public void rejectRemovesTheOverlay() throws Exception {
		// With no pairs, the contacts provider is registered empty, so the number has no name;
		// rejecting must still remove the window.
		MainScreenTest.contacts();
		ring(MainScreenTest.ANN).findViewById(R.id.btnReject).performClick();
		assertTrue(IncomingCallTest.overlays().isEmpty());
	}

	@Test
	public void answerThenOffHookSwapsToTheHangUpRow() throws Exception {
		MainScreenTest.contacts();
		View overlay = ring(MainScreenTest.ANN);
		overlay.findViewById(R.id.btnAnswer).performClick();
		// The answer button must start AcceptCallActivity with FLAG_ACTIVITY_NEW_TASK, which
		// startActivity requires when it is called from a context that is not an activity.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AcceptCallActivity.class.getName(), answer.getComponent().getClassName());
		assertTrue((answer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Off-hook keeps the same window but swaps rows: unmute turns invisible and keeps its
		// space, the answer row is gone, and the hang-up row shows.
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(1, IncomingCallTest.overlays().size());
		assertEquals(View.INVISIBLE, overlay.findViewById(R.id.callerId_unmute_btn).getVisibility());
		assertEquals(View.GONE, overlay.findViewById(R.id.answerLayout).getVisibility());
		assertEquals(View.VISIBLE, overlay.findViewById(R.id.hangup_layout).getVisibility());
		overlay.findViewById(R.id.Hangup).performClick();
		assertTrue(IncomingCallTest.overlays().isEmpty());
	}

	@Test
	public void closeRemovesTheOverlayAndStopsListening() throws Exception {
		MainScreenTest.contacts();
		View overlay = ring(MainScreenTest.ANN);
		overlay.findViewById(R.id.close_call_overlay).performClick();
		assertTrue(IncomingCallTest.overlays().isEmpty());
		// The window is already gone, so this off-hook change only tests the listener. The
		// detached view's hang-up row stays GONE, which shows the listener no longer reacts.
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(View.GONE, overlay.findViewById(R.id.hangup_layout).getVisibility());
	}

	@Test
	public void sampleShowsItsAnswerAndDeclineOnTheScreen() {
		sample screen = Robolectric.buildActivity(sample.class).setup().get();
		assertTrue(screen.callReceiverView.getGlobalVisibleRect(new Rect()));
		assertTrue(screen.callRejectView.getGlobalVisibleRect(new Rect()));
		View band = (View) screen.callRejectView.getParent();
		// The reject view's centre must lie within one pixel of its parent's vertical middle. For
		// example, a 200-pixel parent with the view at top 80 and height 40 gives 80 + 20 = 100 =
		// 200 / 2.
		assertEquals(band.getHeight() / 2,
				screen.callRejectView.getTop() + screen.callRejectView.getHeight() / 2, 1);
	}
}
