package com.prisatia.repeatrewardsmemmoblib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.StubBackEnd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Runs the app as Android would, against the in-process stand-in back end. */
public final class AppRun {

	private static StubBackEnd server;
	/**
	 * Values right after the URLs were set; newProcess puts these back, so the URLs stay and a
	 * test's own changes go.
	 */
	private static final Map<Constants.StringConstant, String> firstValues = new EnumMap<>(Constants.StringConstant.class);

	private AppRun() {
	}

	/**
	 * The back end, started once per class loader with fresh data on every call. The app's URLs
	 * are pointed at it before its classes read them (they keep them in statics).
	 */
	public static StubBackEnd backEnd() throws Exception {
		if (server == null) {
			server = StubBackEnd.start(0, new File("stubs/server/data"));
			Constants.StringConstant.MERCHANT_URL.setThisValue(server.url());
			Constants.StringConstant.MERCHANT_HPSPECIAL_URL.setThisValue(server.imageUrl());
			// replace drops every "be/", not only the last: "x/be/i" gives "x/i".
			Constants.StringConstant.MERCHANT_NOTIFICATIONIMAGE_URL.setThisValue(server.imageUrl().replace("be/", ""));
			for (Constants.StringConstant c : Constants.StringConstant.values()) firstValues.put(c, c.value());
		}
		server.reset();
		newProcess();
		return server;
	}

	/** Runs the steps with the back end down, as when it can't be reached; it is up again after them. */
	public static void backEndDown(Runnable steps) throws IOException {
		server.stop();
		try {
			steps.run();
		} finally {
			// Restarted even when the steps throw, so the next test finds it up.
			server.restart();
		}
	}

	/** Lets the calls a test started end within it: their replies would reach the next test. */
	public static void finish() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// A task queued but not started still counts as pending.
		until("the test's background calls", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	/** What a new process starts with: the app's constants and singletons as first made. */
	public static void newProcess() {
		firstValues.forEach(Constants.StringConstant::setThisValue);
		// Each gets a new instance from its no-argument constructor; ourInstance must be a static
		// field that is not final.
		for (Class<?> c : new Class<?>[] {Merchant.class, RRMember.class, com.prisatia.helper.RRColorVars.class}) remake(c);
	}

	private static void remake(Class<?> singleton) {
		try {
			Constructor<?> make = singleton.getDeclaredConstructor();
			make.setAccessible(true);
			Field instance = singleton.getDeclaredField("ourInstance");
			instance.setAccessible(true);
			instance.set(null, make.newInstance());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the main looper and the clock run until the condition holds (background calls finish). */
	public static void until(String what, BooleanSupplier condition) {
		// 20 s of real time. Each turn moves the looper clock 100 ms and sleeps 10 ms, so at most
		// about 200 s of looper time pass.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				// The real sleep lets background threads run; idleFor only moves the looper's
				// clock.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the activity that the given one started last, with its intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity takes the intent off the list, so each one is returned once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		if (!expected.getName().equals(intent.getComponent().getClassName()))
			fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
		// The new activity is built from that intent, so its extras reach it.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The user leaves the screen and comes back: it stops and resumes without being made again. */
	public static void awayAndBack(Activity activity) {
		// No saved state and no destroy: the same instance carries on.
		Instrumentation steps = ShadowInstrumentation.getInstrumentation();
		steps.callActivityOnPause(activity);
		steps.callActivityOnStop(activity);
		steps.callActivityOnRestart(activity);
		steps.callActivityOnStart(activity);
		steps.callActivityOnResume(activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Keeps the member key in the prefs, as the app does for a member who logged in earlier. */
	public static void loggedInEarlier(String memberKey) {
		// commit writes before returning, so the next screen made reads the key.
		RuntimeEnvironment.getApplication().getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE).edit()
				.putString("loyaltymemberMIX", memberKey).putString("typeDefault", "L").commit();
	}

	/** Starts the app from its launcher with the given merchant and waits for Home. */
	public static MRRHomeActivity start(Class<? extends MRRSplashActivity> launcher) {
		return home(splash(launcher));
	}

	/**
	 * Starts the app of another merchant of the data as its own launcher would (Reward is 32679's),
	 * in a new process: there Merchant is first made when Home uses it, after the splash.
	 */
	public static MRRHomeActivity start(String merchantId) {
		Constants.StringConstant.MERCHANT_ID.setThisValue(merchantId);
		MRRSplashActivity splash = splash(MRRSplashActivity.class);
		remake(Merchant.class);
		return home(splash);
	}

	private static MRRSplashActivity splash(Class<? extends MRRSplashActivity> launcher) {
		MRRSplashActivity splash = Robolectric.buildActivity(launcher).setup().get();
		// peek leaves the intent for follow to take.
		until("Home to be opened", () -> shadowOf(splash).peekNextStartedActivity() != null);
		return splash;
	}

	private static MRRHomeActivity home(MRRSplashActivity splash) {
		MRRHomeActivity home = follow(splash, MRRHomeActivity.class);
		settle();
		return home;
	}

	/** Lets the screens' background calls and animations run for a while. */
	public static void settle() {
		// 30 turns: 3 s of looper time and at least 0.6 s real, with no condition checked.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The texts a person sees on the screen, in order. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts shown in a view and the views in it, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// INVISIBLE and GONE views are skipped with all they hold.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			// Hints are not part of getText; blank texts are left out.
			String t = ((TextView) v).getText().toString().trim();
			if (!t.isEmpty()) out.add(t);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	/** The text of a TextView of the screen, without the spaces around it. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	/** Types into a field of the screen. */
	public static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	public static String message(android.app.AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Draws the window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A fixed 480 by 800 pixel window; it is measured and laid out at that size before
		// drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// The path must name a parent folder, as target/home.png does.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
