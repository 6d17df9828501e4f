/*
 * Robolectric tests of the settings screen, location and beacon alerts, push registration,
 * screen-view analytics and the test tools on More. setUp keeps the stub back end, the application
 * and its saved preferences in fields, so tests can seed and inspect them. It also resets toasts
 * and clears altbeacon's static state before each test as well as after. Positions are faked
 * through the shadow LocationManager. Geofence entries are read from services the app started and
 * replayed into GeofenceTransitionsIntentService. Beacon entries are driven by calling the
 * application's didEnterRegion with a monitored Region. Notifications are read back from the
 * shadow NotificationManager.
 */
package com.prisatia.repeatrewardsmemmoblib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import backend.StubBackEnd;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.prisatia.bcbonuscash.Reward;
import com.prisatia.geohelp.GeofenceTransitionsIntentService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Settings, location and beacon alerts, push registration, analytics and the test tools. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAlertsTest {

	/**
	 * Latitude and longitude pairs; the geofence checks show the first falls inside location 0001
	 * and the second inside 0002.
	 */
	private static final double[] MAIN_STREET = { 39.9612, -82.9988 }, RIVERSIDE = { 40.0992, -83.1141 };

	/**
	 * The back end from setUp, used to look up what the server stored.
	 */
	private StubBackEnd server;
	private RepeatRewardsmemMobLib app;
	/**
	 * The app's own preferences, where device ids, location and beacon choices and the
	 * registration id are kept.
	 */
	private SharedPreferences saved;

	@Before
	public void setUp() throws Exception {
		server = AppRun.backEnd();
		app = (RepeatRewardsmemMobLib) RuntimeEnvironment.getApplication();
		saved = app.getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE);
		// Clears earlier toasts so lastToast reflects only this test.
		ShadowToast.reset();
		// Also runs before each test, so statics left by an earlier test class are cleared too.
		newBeaconProcess();
	}

	/** altbeacon keeps its manager and monitoring state in statics: none from another test's application. */
	@After
	public void newBeaconProcess() {
		AppRun.finish();
		// Nulling these statics makes the next getInstanceForApplication build fresh altbeacon
		// state for the current application.
		ReflectionHelpers.setStaticField(BeaconManager.class, "client", null);
		ReflectionHelpers.setStaticField(MonitoringStatus.class, "sInstance", null);
	}

	// ----- Settings

	@Test
	public void settingsShowsVersionAndSavesAnalyticsAndPushChoices() {
		MRRSettingsActivity settings = openSettings(AppRun.start(Reward.class));
		assertEquals("Version:  1.0", AppRun.text(settings, R.id.appsettings_appversion));

		settings.findViewById(R.id.appsettings_toggle1).performClick();
		// The analytics toggle is saved locally in the default preferences, and no server round
		// trip is awaited.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("trackingPreference", true));
		assertEquals("Successfully updated your setting.", AppRun.lastToast());

		ToggleButton push0 = settings.findViewById(R.id.appsettings_toggle_push0);
		// The push choices come from the server, which starts with this one on.
		assertTrue("the server's value", push0.isChecked());
		// Without this reset, the earlier toast would satisfy the wait below before the push
		// change is saved.
		ShadowToast.reset();
		push0.performClick();
		AppRun.until("the change to be saved", () -> AppRun.lastToast() != null);
		assertEquals("Successfully updated your setting.", AppRun.lastToast());

		// A new settings screen reads the choices back from the server, proving the change was
		// stored there.
		MRRSettingsActivity again = Robolectric.buildActivity(MRRSettingsActivity.class).setup().get();
		loaded();
		assertFalse(((ToggleButton) again.findViewById(R.id.appsettings_toggle_push0)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.appsettings_toggle_push2)).isChecked());
	}

	@Test
	public void pushChoicesOfADeviceTheServerDoesNotHoldAreNotKept() {
		AppRun.start(Reward.class);
		// Replaces the saved device id with one the stub back end has no record of.
		saved.edit().putString("RRUIDD", "RRU99999999").commit();
		MRRSettingsActivity settings = Robolectric.buildActivity(MRRSettingsActivity.class).setup().get();
		loaded();
		assertEquals("Unable to get your settings.", AppRun.lastToast());
		ToggleButton push0 = settings.findViewById(R.id.appsettings_toggle_push0);
		// When loading fails, the toggle keeps its default checked state.
		assertTrue(push0.isChecked());

		ShadowToast.reset();
		push0.performClick();
		AppRun.until("the answer", () -> AppRun.lastToast() != null);
		assertEquals("Unable to update your setting.", AppRun.lastToast());
	}

	@Test
	public void pushChoiceWithTheBackEndDownIsNotUpdated() throws Exception {
		MRRSettingsActivity settings = openSettings(AppRun.start(Reward.class));
		ShadowToast.reset();
		AppRun.backEndDown(() -> {
			// The update request fails while the back end is down, so the choice is not kept.
			settings.findViewById(R.id.appsettings_toggle_push0).performClick();
			AppRun.until("the answer", () -> AppRun.lastToast() != null);
			assertEquals("Unable to update your setting.", AppRun.lastToast());
		});
	}

	// ----- location and beacon alerts

	@Test
	public void locationToggleStopsAndStartsGeofencesAndBeaconRegions() {
		// Beacon support has to be in place before the app starts, so that it can bind altbeacon's
		// service and monitor regions.
		beaconsAvailable();
		MRRSettingsActivity settings = openSettings(AppRun.start(Reward.class));
		assertEquals(List.of("0001", "0002"), monitoredRegions());
		ToggleButton toggle = settings.findViewById(R.id.appsettings_toggle_push4);
		assertTrue(toggle.isChecked());

		toggle.performClick();
		AppRun.settle();
		assertFalse(saved.getBoolean("RRLocationAwarePreference", true));
		assertEquals("Successfully updated your setting.", AppRun.lastToast());
		// Turning location alerts off stops monitoring every beacon region.
		assertTrue(monitoredRegions().isEmpty());
		at(MAIN_STREET);
		// With geofences removed, moving into one starts no geofence service.
		assertNull(enteredGeofences());

		toggle.performClick();
		AppRun.settle();
		assertTrue(saved.getBoolean("RRLocationAwarePreference", false));
		assertEquals(List.of("0001", "0002"), monitoredRegions());
		// Re-adding the geofences while already at the first position reports that geofence as
		// entered.
		assertEquals("already inside", List.of("0001"), enteredGeofences());
		at(RIVERSIDE);
		assertEquals(List.of("0002"), enteredGeofences());
	}

	@Test
	public void enteringAGeofenceShowsTheServersAlertOncePerDay() {
		AppRun.start(Reward.class);
		at(RIVERSIDE);
		// Replays the entry intent into the geofence service, which fetches the alert text from
		// the server.
		handle(enteredGeofencesIntent());
		Notification n = notificationShown();
		assertEquals("You are near Maple Corner Market - Riverside: show this alert for a free coffee.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		at(MAIN_STREET);
		handle(enteredGeofencesIntent());
		AppRun.settle();
		// A second entry on the same day adds no notification.
		assertEquals(1, notifications().size());
	}

	@Test
	public void enteringABeaconRegionHomeSavedShowsTheServersPictureAlertOncePerDay() {
		beaconsAvailable();
		AppRun.start(Reward.class);
		// Home saved one beacon alert entry per location at start.
		assertEquals(2, saved.getStringSet("RRBeaconALERTList", null).size());
		assertEquals(List.of("0001", "0002"), monitoredRegions());

		app.didEnterRegion(region("0001"));
		Notification n = notificationShown();
		assertEquals("Welcome in! Today's special is at the bakery counter.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Beacon alerts use the big picture style, with the picture taken from the server.
		assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
		assertNotNull("the server's picture", n.extras.get(Notification.EXTRA_PICTURE));
		assertNotNull("what a tap opens", n.contentIntent);

		app.didEnterRegion(region("0002"));
		AppRun.settle();
		// Entering a second region on the same day shows no further alert.
		assertEquals(1, notifications().size());
	}

	@Test
	public void beaconRegionsHomeSavedAreMonitoredWhenTheAppStartsAgain() {
		AppRun.start(Reward.class);
		// Beacons become available only after this first start, so monitoring begins on the
		// simulated restart below.
		beaconsAvailable();
		// Calling onCreate again stands for a fresh app start, which reads the regions from the
		// list Home saved.
		app.onCreate();
		AppRun.settle();
		assertEquals(List.of("0001", "0002"), monitoredRegions());
		app.didEnterRegion(region("0002"));
		assertEquals("Welcome to Riverside! Double points on produce today.", notificationShown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	// ----- push registration and analytics

	@Test
	public void splashRegistersForPushOncePerAppVersionAndTheServerKeepsTheId() {
		AppRun.start(Reward.class);
		// The splash screen registers for push and saves the id along with the app version it was
		// taken for.
		String id = saved.getString("registration_id", "");
		assertFalse(id.isEmpty());
		assertEquals(1, saved.getInt("appVersion", 0));
		assertEquals(id, deviceRegistration());

		AppRun.start(Reward.class);
		// A second start at the same version keeps the same id.
		assertEquals(id, saved.getString("registration_id", ""));

		// A stored version that differs from the running one makes the next start register again.
		saved.edit().putInt("appVersion", 0).commit();
		AppRun.start(Reward.class);
		String newId = saved.getString("registration_id", "");
		assertNotEquals(id, newId);
		AppRun.start(Reward.class);
		// The new id reaches the server only on the start after the one that obtained it.
		assertEquals("sent at the next start", newId, deviceRegistration());
	}

	@Test
	public void eachScreenWithAPageNameSendsOneScreenViewUnlessOptedOut() {
		MRRHomeActivity home = AppRun.start(Reward.class);
		// Each screen with a page name sends exactly one screen view when it opens.
		assertEquals(1, screenViews("RRA_Home"));
		MRRSettingsActivity settings = openSettings(home);
		assertEquals(1, screenViews("RRA_More"));
		assertEquals(1, screenViews("RRA_Settings"));

		// Opting out of analytics means reopening settings adds no hits.
		settings.findViewById(R.id.appsettings_toggle1).performClick();
		int sent = GoogleAnalytics.getInstance(app).getSentHits().size();
		openSettings(home);
		assertEquals(sent, GoogleAnalytics.getInstance(app).getSentHits().size());
	}

	// ----- test tools

	@Test
	public void locationTestShowsThePositionAndItsUpdatesUntilStoppedAndAgainOnStart() {
		// The location test button is hidden for the Reward launcher and shown for the merchant id
		// "30027" used below.
		assertEquals(View.GONE, more(AppRun.start(Reward.class)).findViewById(R.id.more_btntestlocation).getVisibility());
		at(MAIN_STREET);
		TestFindLoc test = tool(more(AppRun.start("30027")), R.id.more_btntestlocation, TestFindLoc.class);
		// Lets the tool receive the current position before its fields are read.
		AppRun.settle();
		assertEquals("39.9612", AppRun.text(test, R.id.testfindloc_lat));
		assertEquals("-82.9988", AppRun.text(test, R.id.testfindloc_lng));

		at(RIVERSIDE);
		assertEquals("40.0992", AppRun.text(test, R.id.testfindloc_lat));
		// Each update received is announced with a toast.
		assertEquals("Updating location...", AppRun.lastToast());

		test.findViewById(R.id.testfindloc_stop_updates).performClick();
		at(MAIN_STREET);
		// After stop, moving leaves the shown position unchanged.
		assertEquals("40.0992", AppRun.text(test, R.id.testfindloc_lat));
		test.findViewById(R.id.testfindloc_start_updates).performClick();
		AppRun.settle();
		// Start picks up the current position again.
		assertEquals("39.9612", AppRun.text(test, R.id.testfindloc_lat));
	}

	@Test
	public void imageTestListsTheLocationsAndShowsALocationsSpecialImages() {
		assertEquals(View.GONE, more(AppRun.start(Reward.class)).findViewById(R.id.more_btntestimages).getVisibility());
		// Seeds an earlier login with this member id so that Home starts with the member logged
		// in.
		AppRun.loggedInEarlier("MX100005T");
		MRRHomeActivity home = AppRun.start(Reward.class);
		AppRun.until("the member on Home", () -> RRMember.getInstance().memberLoggedIn);
		MRRTestImages test = tool(more(home), R.id.more_btntestimages, MRRTestImages.class);
		Spinner stores = test.findViewById(R.id.testimages_spinner_store);
		AppRun.until("the images of the first location", () -> test.findViewById(R.id.testimages_viewtest1).getVisibility() == View.VISIBLE);
		assertEquals(2, stores.getCount());
		assertEquals("Maple Corner Market - Main Street", stores.getSelectedItem());
		assertEquals(View.GONE, test.findViewById(R.id.testimages_viewtest2).getVisibility());
		assertEquals(View.VISIBLE, test.findViewById(R.id.testimages_viewtest3).getVisibility());
		// The location spinner is still shown after the screen is paused and resumed.
		AppRun.awayAndBack(test);
		assertEquals(View.VISIBLE, stores.getVisibility());

		test.findViewById(R.id.testimages_viewtest3).performClick();
		AppRun.until("the image", () -> test.findViewById(R.id.testimages_areae1_layout).getVisibility() == View.VISIBLE);
		assertNotNull(((ImageView) test.findViewById(R.id.testimages_areae1_hpspecialimage)).getDrawable());

		stores.setSelection(1);
		// The second location has none of the first location's test images, so changing the
		// selection hides them.
		AppRun.until("the second location's images", () -> test.findViewById(R.id.testimages_viewtest1).getVisibility() == View.GONE);
		assertEquals(View.GONE, test.findViewById(R.id.testimages_viewtest3).getVisibility());
	}

	// ----- helpers

	private static MRRMoreActivity more(MRRHomeActivity home) {
		shadowOf(home).clickMenuItem(R.id.action_gomenuinfo);
		return AppRun.follow(home, MRRMoreActivity.class);
	}

	/** A test tool, opened with its button on More. */
	private static <T extends Activity> T tool(MRRMoreActivity more, int button, Class<T> screen) {
		// A hidden tool button fails the test instead of being clicked.
		assertEquals(View.VISIBLE, more.findViewById(button).getVisibility());
		more.findViewById(button).performClick();
		return AppRun.follow(more, screen);
	}

	private static MRRSettingsActivity openSettings(MRRHomeActivity home) {
		MRRMoreActivity more = more(home);
		more.findViewById(R.id.more_btnSettings).performClick();
		MRRSettingsActivity settings = AppRun.follow(more, MRRSettingsActivity.class);
		loaded();
		return settings;
	}

	/** Waits for the push choices (GetPN) behind the screen's progress dialog. */
	private static void loaded() {
		// Assumes the progress dialog is the latest dialog; it closes once the choices have
		// loaded.
		AppRun.until("the push choices", () -> !ShadowDialog.getLatestDialog().isShowing());
	}


	private void at(double[] position) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(position[0]);
		location.setLongitude(position[1]);
		// A 5 m fix stamped with the current time, so the app does not discard it as coarse or
		// stale.
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Lets the app's location listeners run before the test continues.
		AppRun.settle();
	}

	/** The intent an entered geofence sent (Robolectric records it as a started service), or null. */
	private Intent enteredGeofencesIntent() {
		// getNextStartedService removes each intent it returns, so later calls see only services
		// started since then; other services are skipped and lost.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(GeofenceTransitionsIntentService.class.getName())) return i;
		return null;
	}

	private List<String> enteredGeofences() {
		Intent i = enteredGeofencesIntent();
		// The geofence ids the entry reports, or null when no geofence service was started.
		return i == null ? null : i.getStringArrayListExtra("com.google.android.location.intent.extra.geofence_ids");
	}

	private static void handle(Intent geofenceIntent) {
		// Runs the service's handler synchronously on the test thread.
		Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, geofenceIntent).create().handleIntent();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Notification notificationShown() {
		// The notification is posted after the alert text arrives, so the test waits for it.
		AppRun.until("a notification", () -> !notifications().isEmpty());
		return notifications().get(0);
	}

	/** Bluetooth LE on, with altbeacon's BeaconService bound as on a device. */
	private void beaconsAvailable() {
		// Turns on the Bluetooth LE feature and adapter, the checks altbeacon needs to pass before
		// it monitors.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Intent intent = new Intent(app, BeaconService.class);
		// Binds the app's bindService call to a real BeaconService binder, so altbeacon connects
		// as it would on a device.
		shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(),
				Robolectric.buildService(BeaconService.class, intent).create().get().onBind(intent));
	}

	/** The unique ids (the location ids) of the regions altbeacon monitors, sorted. */
	private List<String> monitoredRegions() {
		List<String> ids = new ArrayList<String>();
		for (Region r : BeaconManager.getInstanceForApplication(app).getMonitoredRegions()) ids.add(r.getUniqueId());
		// Sorts by natural order so the comparison does not depend on the order the regions were
		// added.
		ids.sort(null);
		return ids;
	}

	private Region region(String id) {
		for (Region r : BeaconManager.getInstanceForApplication(app).getMonitoredRegions())
			if (r.getUniqueId().equals(id)) return r;
		// Fails the test when the id is not among the monitored regions.
		throw new AssertionError("region " + id + " not monitored");
	}

	private String deviceRegistration() {
		// Finds the server's device record whose rruid matches the saved device id and returns the
		// registration id stored on it.
		return StubBackEnd.find(server.section("devices"), "device", "rruid", saved.getString("RRUIDD", "")).getAttribute("regid");
	}

	private int screenViews(String page) {
		int n = 0;
		for (Map<String, String> hit : GoogleAnalytics.getInstance(app).getSentHits())
			if ("screenview".equals(hit.get("&t")) && page.equals(hit.get("&cd"))) n++;
		return n;
	}
}
