/*
 * Robolectric tests that drive the app's first screens against the back end that AppRun.backEnd()
 * prepares before each test. They cover the splash (built as Reward, which the assignments show is
 * an MRRSplashActivity), the home screen, store info, the member login and the set-home-store
 * picker. Several pieces of state outlive a single activity: the RRColorVars singleton, the
 * "RRInfoSaved" shared preferences and ShadowToast's last toast. That is why message() resets the
 * toast after reading it.
 */
package com.prisatia.repeatrewardsmemmoblib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;


import com.prisatia.bcbonuscash.Reward;
import com.prisatia.helper.RRColorVars;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start, an unknown merchant, no server, store info, set home store. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test builds its activities against a fresh AppRun back
		// end.
		AppRun.backEnd();
	}

	@After
	public void tearDown() {
		// @After runs even when the test fails, so each test's run is always finished before the
		// next begins.
		AppRun.finish();
	}

	/**
	 * Reads the store name that the home screen shows in its locationName TextView.
	 */
	private static String storeName(MRRHomeActivity home) {
		return ((TextView) home.findViewById(R.id.locationName)).getText().toString();
	}

	@Test
	public void splashAppliesTheMerchantAndHomeShowsItsStore() {
		MRRSplashActivity splash = Robolectric.buildActivity(Reward.class).setup().get();
		// peekNextStartedActivity, unlike getNextStartedActivity, leaves the started intent queued
		// for the follow below.
		AppRun.until("Home to be opened", () -> shadowOf(splash).peekNextStartedActivity() != null);
		// The singleton holds the merchant's colors once the splash has applied them.
		RRColorVars colors = RRColorVars.getInstance();
		assertEquals("#1F2A36", colors.color_main);
		assertEquals("#0B6E4F", colors.color_b_background_bottom);
		assertEquals("Y", colors.color_list_top_override_flag);
		assertEquals("#1565C0", colors.color_colorlink);
		// The "" default makes a missing RRUIDD entry fail this check, the same as an empty one.
		assertFalse(splash.getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE).getString("RRUIDD", "").isEmpty());

		MRRHomeActivity home = AppRun.follow(splash, MRRHomeActivity.class);
		// Home was started while the splash finished itself, so pressing Back from Home has no
		// splash to return to.
		assertTrue("Back from Home leaves the app", splash.isFinishing());
		ImageView special = home.findViewById(R.id.home_areae1_hpspecialimage);
		// The special image arrives after the screen opens, so the test waits for it instead of
		// checking at once.
		AppRun.until("the special image", () -> special.getDrawable() != null);
		assertTrue(AppRun.texts(home).containsAll(List.of("Maple Corner Market - Main Street", "Log In", "Enroll")));
	}

	@Test
	public void splashOpensHomeWhenTheMerchantComesAfterTenFades() {
		CountDownLatch slowNetwork = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time, so this latch wait holds back every AsyncTask
		// queued after it, the splash's network work included, until countDown.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				slowNetwork.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		MRRSplashActivity splash = Robolectric.buildActivity(Reward.class).setup().get();
		// Moves the main Looper's clock forward 25 seconds and runs every message due in that
		// time, while the network is still blocked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		assertEquals("Unable to retrieve information from internet", AppRun.lastToast());
		// Unblocks the serial executor, so the splash's queued network work can finally run and
		// open Home.
		slowNetwork.countDown();
		AppRun.until("Home to be opened", () -> shadowOf(splash).peekNextStartedActivity() != null);
	}

	@Test
	public void unknownMerchantIsAskedToContactUs() {
		// The test expects the back end not to know merchant 99999; this splash is built as
		// MRRSplashActivity rather than Reward.
		Constants.StringConstant.MERCHANT_ID.setThisValue("99999");
		MRRSplashActivity splash = Robolectric.buildActivity(MRRSplashActivity.class).setup().get();
		AppRun.until("the splash's message", () -> AppRun.lastToast() != null);
		assertEquals("Please contact us regarding the status of this application.", AppRun.lastToast());
		assertNull(shadowOf(splash).peekNextStartedActivity());
	}

	/** The screen's message once it shows. */
	private static String message(String screen) {
		AppRun.until(screen + "'s message", () -> AppRun.lastToast() != null);
		String shown = AppRun.lastToast();
		// Resetting lets the next call wait for a new toast instead of returning this one again.
		ShadowToast.reset();
		return shown;
	}

	@Test
	public void noServerIsUnableToRetrieveInformation() throws Exception {
		MRRHomeActivity home = AppRun.start(Reward.class);
		// Drops the toasts that start() left behind, so message() below only sees toasts raised
		// while the back end is down.
		ShadowToast.reset();
		AppRun.backEndDown(() -> {
			home.findViewById(R.id.home_btnbusinessinfo).performClick();
			AppRun.follow(home, MRRStoreInfoActivity.class);
			assertEquals("Unable to retrieve information at this time", message("Store Info"));

			// Both actions are called directly with a null View, the same as an XML onClick
			// handler would be.
			home.doMemberLogin(null);
			MRRMemberLogin login = AppRun.follow(home, MRRMemberLogin.class);
			AppRun.type(login, R.id.memberlogin_u, "jwhitfield");
			AppRun.type(login, R.id.memberlogin_p, "maple2024");
			login.doCheckLogin(null);
			assertEquals("Unable to retrieve information at this time", message("the login"));

			MRRSplashActivity splash = Robolectric.buildActivity(Reward.class).setup().get();
			assertEquals("Unable to retrieve information at this time", message("the splash"));
			// The splash's message is already checked, so settling lets any later step run before
			// the test asserts that no activity was started.
			AppRun.settle();
			assertNull(shadowOf(splash).peekNextStartedActivity());
		});
	}

	@Test
	public void storeInfoShowsTheStoreAndCallsAndVisitsIt() {
		MRRHomeActivity home = AppRun.start(Reward.class);
		home.findViewById(R.id.home_btnbusinessinfo).performClick();
		MRRStoreInfoActivity info = AppRun.follow(home, MRRStoreInfoActivity.class);
		// The expected texts must match the views exactly, including the three spaces in "OH,
		// 43215".
		AppRun.until("the store", () -> AppRun.texts(info).containsAll(List.of("Maple Corner Market - Main Street",
				"1420 Main Street", "Suite 100", "Columbus", "OH,   43215", "Mon-Fri 7:00 AM - 9:00 PM",
				"Sat-Sun 8:00 AM - 6:00 PM", "(614) 555-0142", "http://www.maplecorner.example/mainstreet")));

		info.findViewById(R.id.storeinfo_callus).performClick();
		// getNextStartedActivity removes the intent it returns, so the one read below is the
		// intent from the visit click.
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// The shown number "(614) 555-0142" is dialled as its digits only.
		assertEquals("tel:6145550142", call.getDataString());
		info.findViewById(R.id.storeinfo_visitus).performClick();
		Intent visit = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visit.getAction());
		assertEquals("http://www.maplecorner.example/mainstreet", visit.getDataString());
	}

	@Test
	public void setHomeStoreKeepsThePickAlsoAfterARestart() throws Exception {
		MRRHomeActivity home = AppRun.start(Reward.class);
		home.findViewById(R.id.btnSetHomeStore).performClick();
		MRRSetHomeStoreActivity pick = AppRun.follow(home, MRRSetHomeStoreActivity.class);
		Spinner stores = pick.findViewById(R.id.sethomestore_spinner_store);
		// The wait needs both the two spinner entries and the first store's address before the
		// selections below run.
		AppRun.until("the stores", () -> stores.getCount() == 2 && AppRun.texts(pick).contains("1420 Main Street"));
		assertEquals(List.of("Maple Corner Market - Main Street", "Maple Corner Market - Riverside"),
				List.of(stores.getItemAtPosition(0), stores.getItemAtPosition(1)));

		stores.setSelection(1);
		AppRun.until("the picked store", () -> AppRun.texts(pick).containsAll(List.of("87 Riverside Drive", "Dublin", "OH,   43017")));
		// Picking index 1 (Riverside) stores its id "0002" under nonloyalSavedLocation.
		assertEquals("0002", pick.getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE).getString("nonloyalSavedLocation", ""));
		stores.setSelection(0);
		AppRun.until("the first store again, with its address line 2", () -> AppRun.texts(pick).contains("Suite 100"));
		stores.setSelection(1);
		AppRun.until("the picked store", () -> AppRun.texts(pick).contains("87 Riverside Drive"));

		// The action bar's Up item returns to Home, which must then show the picked store.
		shadowOf(pick).clickMenuItem(android.R.id.home);
		MRRHomeActivity back = AppRun.follow(pick, MRRHomeActivity.class);
		AppRun.settle();
		assertEquals("Maple Corner Market - Riverside", storeName(back));
		// After a new process the pick has to come back from storage, not from any in-memory
		// state.
		AppRun.newProcess();
		assertEquals("Maple Corner Market - Riverside", storeName(AppRun.start(Reward.class)));
	}
}
