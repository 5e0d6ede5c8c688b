/*
 * Drives the whole app under Robolectric. It fills a contacts provider from the "contacts" system
 * property, starts the package's launcher activity and then whatever activity that one starts
 * next, and reports each screen. Given a "phone" property, it then broadcasts a ringing call,
 * builds the service that the broadcast started, and reports every window that service adds. The
 * steps only work in this order: the provider is registered before the inserts, and the main
 * looper is idled after each launch or broadcast so that posted work runs before the screen is
 * read. show prints the visible texts gathered by texts and renders the root view to a PNG.
 */
package com.lanromex.callerd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.devicestub.contacts.ContactsStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The app's start, run under Robolectric, which plays the device: the contacts app (the
 * stand-in, filled from -Dcontacts=name:number,...), the launcher and, given -Dphone=number, the
 * phone ringing. For each screen it prints the class and visible texts and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Registers the provider class under the contacts authority, so both the inserts below and
		// the app's own queries on Phone.CONTENT_URI go to it.
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		// With no property the default "" splits to one empty entry, which has no colon and is
		// skipped. "Ann:555,Bob:777" inserts two rows. Only the first two colon-separated parts
		// are used, so "a:1:2" stores number "1".
		for (String pair : System.getProperty("contacts", "").split(",")) {
			if (!pair.contains(":"))
				continue;
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Contacts.DISPLAY_NAME, pair.split(":")[0]);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, pair.split(":")[1]);
			app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
		}

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(activity(launch), launch).setup().get();
		// Runs two seconds of the paused main looper's clock, so work the launch activity posts
		// with a delay can run before it is captured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		show("splash", splash.getClass().getName(), splash.getWindow().getDecorView());

		Intent next = null;
		// Polls up to 100 times, 100 ms apart, for at most about ten seconds of real time. If
		// nothing is started, next stays null and activity(next) fails.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(app).getNextStartedActivity();
		}
		Activity main = Robolectric.buildActivity(activity(next), next).setup().get();
		show("main", main.getClass().getName(), main.getWindow().getDecorView());

		String phone = System.getProperty("phone", "");
		// Without a phone number the run ends after the second screen.
		if (phone.isEmpty())
			return;
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, phone));
		// Delivers the queued broadcast to the app's registered receivers.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records only the intent passed to startService, so the service itself is
		// built and started by hand below.
		Intent service = shadowOf(app).getNextStartedService();
		if (service == null) {
			System.out.println("A call from " + phone + " started no caller ID service.");
			return;
		}
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// The window count before the service runs, so the loop below reports only the views the
		// service adds.
		int shown = windows.getViews().size();
		// create() then startCommand with flags 0 and start id 1 walks the service through
		// onCreate and onStartCommand.
		Robolectric.buildService(Class.forName(service.getComponent().getClassName())
				.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (View overlay : windows.getViews().subList(shown, windows.getViews().size()))
			show("overlay", service.getComponent().getClassName(), overlay);
	}

	private static Class<? extends Activity> activity(Intent intent) throws ClassNotFoundException {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	/**
	 * name is the PNG's base name under the "shots" property, which defaults to target/shots, and
	 * what is the class name printed beside it.
	 */
	private static void show(String name, String what, View root) throws Exception {
		List<String> texts = new ArrayList<String>();
		texts(root, texts);
		System.out.println(name + ": " + what + " shows " + texts);
		// The view must already be laid out, because a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("shots", "target/shots"), name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(name + ": screenshot " + file.getAbsolutePath());
	}

	/**
	 * Walks the tree depth first in child order. A view that is not VISIBLE cuts off its whole
	 * subtree, so a visible child of a hidden parent is never listed. Buttons are TextViews too,
	 * so their labels appear, while empty texts are left out.
	 */
	private static void texts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
	}
}
