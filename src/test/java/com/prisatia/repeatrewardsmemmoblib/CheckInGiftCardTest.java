/*
 * Drives the member Home screen through its check-in paths, and the gift card balance screen,
 * under Robolectric. Each test starts with AppRun.backEnd() and ends with AppRun.finish().
 * Check-in tests first set the GPS position or the Bluetooth LE state, then tap check-in. They
 * then feed the app what it asks for: a scan result to every registered LE scan callback, or a
 * generated QR picture handed to the capture screen through a system property. Results are read
 * from the titled alert dialog and from the points count on Home. The helpers share no fields, and
 * camera() relies on the capture intent still being queued on the starting activity's shadow.
 */
package com.prisatia.repeatrewardsmemmoblib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prisatia.bcbonuscash.Reward;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Visit check-in by location, beacon and QR code, the punch card, and gift card balances. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckInGiftCardTest {

	/**
	 * Hex digits spliced into the middle of the advertisement payload that
	 * beaconCheckInRecordsTheVisit hands to the scan callbacks.
	 */
	private static final String BEACON = "7B3F0A529C1D4E86B2A451D6E9C03F18";

	@Before
	public void setUp() throws Exception {
		// The stub back end is started fresh before each test; its returned handle is not needed
		// in this class.
		AppRun.backEnd();
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, passed or failed, so each test's app is closed before
		// the next begins.
		AppRun.finish();
	}

	// ----- check-in

	@Test
	public void locationCheckInRecordsTheVisit() {
		// Set before Home starts, so the check-in finds the store in reach;
		// locationTooFarTriesTheBeacon uses a point 0.0114 degrees further north (39.9900 -
		// 39.9786) for the out-of-reach case.
		at(39.9786, -83.0027);
		MRRHomeActivity home = memberHome();
		// The count before the visit; a recorded check-in should take it from 4 to 5.
		assertEquals("4", AppRun.text(home, R.id.currentPoints));
		home.findViewById(R.id.home_areab2_btncheckin).performClick();
		assertEquals("Thank you for visiting Short North Bagels.  Your visit has been recorded.", AppRun.message(dialog("Success")));
		// Home updates its count after the success dialog, so this waits for the new value instead
		// of reading it once.
		AppRun.until("Home's new count", () -> AppRun.text(home, R.id.currentPoints).equals("5"));
	}

	@Test
	public void memberWhoLoggedInWhileHomeWasAwayChecksInAsThatMember() {
		at(39.9786, -83.0027);
		// Home starts with no member; the login is stored only afterwards, and Home is sent away
		// and back, so the check-in must use the member Home finds on its return.
		MRRHomeActivity home = AppRun.start("32682");
		AppRun.loggedInEarlier("MX400001B");
		AppRun.awayAndBack(home);
		AppRun.until("the member on Home", () -> !AppRun.text(home, R.id.lblMemberName).isEmpty());
		home.findViewById(R.id.home_areab2_btncheckin).performClick();
		assertEquals("Thank you for visiting Short North Bagels.  Your visit has been recorded.", AppRun.message(dialog("Success")));
	}

	@Test
	public void locationTooFarTriesTheBeacon() {
		// North of the store by 0.0114 degrees, so the location check-in fails and the app moves
		// on to its next method.
		at(39.9900, -83.0030);
		// The LE feature and an enabled adapter let the app register a scan; the test only checks
		// that some callback was registered.
		bluetoothOn();
		MRRHomeActivity home = memberHome();
		home.findViewById(R.id.home_areab2_btncheckin).performClick();
		AppRun.until("the beacon scan", () -> !shadowOf(scanner()).getScanCallbacks().isEmpty());
	}

	@Test
	public void beaconCheckInRecordsTheVisit() {
		bluetoothOn();
		MRRHomeActivity home = memberHome();
		home.findViewById(R.id.home_areab2_btncheckin).performClick();
		// hex() turns the string into advertisement bytes, and ScanRecord.parseFromBytes parses
		// them into the record the app's callback reads.
		byte[] advert = hex("0201061AFF4C000215" + BEACON + "00010002C5");
		// An arbitrary device address, an RSSI of -60 dBm and a timestamp of 0.
		ScanResult beacon = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(advert), -60, 0);
		// Every registered callback gets the result, because the test cannot tell which one the
		// app registered.
		for (ScanCallback callback : shadowOf(scanner()).getScanCallbacks()) callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon);
		assertEquals("Thank you for visiting Short North Bagels.  Your visit has been recorded.", AppRun.message(dialog("Success")));
		AppRun.until("Home's new count", () -> AppRun.text(home, R.id.currentPoints).equals("5"));
	}

	@Test
	public void noBeaconLeadsToTheQrScanThatRecordsTheVisit() throws Exception {
		// qrStep(true) leaves no location and no beacon result, so after its wait the app offers
		// the QR scan.
		MRRHomeActivity home = qrStep(true);
		// This text is accepted as a check-in code, while wrongQrCodeGetsItsError shows one that
		// is refused.
		scan(home, "RRVISIT-32682-0301");
		assertEquals("Thank you for visiting Short North Bagels.  Your visit has been recorded.", AppRun.message(dialog("Success")));
		AppRun.until("Home's new count", () -> AppRun.text(home, R.id.currentPoints).equals("5"));
	}

	@Test
	public void withoutQrCheckInAFailedCheckInEnablesCheckInAgain() {
		MRRHomeActivity home = memberHome();
		// QR check-in is switched off after Home has started, so the failed check-in has no QR
		// step and the button must come back on by itself.
		Constants.StringConstant.uses_qrcode_checkin.setThisValue("N");
		home.findViewById(R.id.home_areab2_btncheckin).performClick();
		AppRun.until("check-in to be enabled again", () -> home.findViewById(R.id.home_areab2_btncheckin).isEnabled());
	}

	@Test
	public void wrongQrCodeGetsItsError() throws Exception {
		MRRHomeActivity home = qrStep(true);
		scan(home, "SOMEWHERE-ELSE");
		assertEquals("This is not one of our check-in QR codes.", AppRun.message(dialog("Error")));
	}

	@Test
	public void withoutBluetoothLeHomeOffersTheQrScanAndACancelledScanEnablesCheckInAgain() {
		// qrStep(false) removes the Bluetooth LE feature, so the app reaches the QR offer without
		// scanning.
		MRRHomeActivity home = qrStep(false);
		// Home stays open during the scan, with check-in disabled until the scan screen answers.
		assertFalse(home.isFinishing());
		assertFalse(home.findViewById(R.id.home_areab2_btncheckin).isEnabled());
		// Points the capture screen at a file named no-picture.png, which the test expects to
		// yield no code, so the answer is the same as a cancelled scan.
		System.setProperty(CaptureActivity.IMAGE_PROPERTY, "no-picture.png");
		camera(home);
		assertTrue(home.findViewById(R.id.home_areab2_btncheckin).isEnabled());
	}

	@Test
	public void punchCardShowsThePunchesUnderItsName() {
		MRRHomeActivity home = memberHome();
		// The first area's button opens the punch card; its title is the card name, and the count
		// reads punches over punches needed.
		home.findViewById(R.id.home_areab1_btncheckin).performClick();
		MemberPunch punch = AppRun.follow(home, MemberPunch.class);
		assertEquals("Bagel Club Card", punch.getTitle().toString());
		assertEquals("4/10", AppRun.text(punch, R.id.memberpunch_count));
	}

	// ----- gift card

	@Test
	public void scannedGiftCardShowsItsBalance() throws Exception {
		MRRGiftCard1Activity card = giftCard();
		card.findViewById(R.id.giftcard1_btnscan).performClick();
		// The scan fills in the card number, so only the security code is typed by hand.
		scan(card, "6035710012345678");
		AppRun.type(card, R.id.giftcard1_seccode, "4821");
		card.findViewById(R.id.giftcard1_btngetBalance).performClick();
		// The balance dialog has a fixed caption as its title and the amount as its message.
		assertEquals("$25.00", AppRun.message(dialog("Your Current Balance")));
	}

	@Test
	public void giftCardWrongCodeOrBlankNumberGetsTheAppsMessage() {
		MRRGiftCard1Activity card = giftCard();
		AppRun.type(card, R.id.giftcard1_seccode, "4821");
		// The security code is typed but the card number is left blank.
		card.findViewById(R.id.giftcard1_btngetBalance).performClick();
		AlertDialog blank = dialog("Error");
		assertEquals("Your must enter a gift card number.  Please try again.", AppRun.message(blank));
		// Dismissing the first error and idling the main looper closes it, so the dialog("Error")
		// call below cannot match this dialog again.
		blank.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AppRun.type(card, R.id.giftcard1_cardnumber, "6035710012345678");
		// A card number with code 1111 instead of 4821 gets the not-found text.
		AppRun.type(card, R.id.giftcard1_seccode, "1111");
		card.findViewById(R.id.giftcard1_btngetBalance).performClick();
		assertEquals("Unable to find gift card/access code combination.", AppRun.message(dialog("Error")));
	}

	// ----- helpers

	/** Home of the check-in merchant for its member, logged in earlier (member key kept in the prefs). */
	private static MRRHomeActivity memberHome() {
		// The member key is stored before Home starts, so Home reads it at launch.
		AppRun.loggedInEarlier("MX400001B");
		MRRHomeActivity home = AppRun.start("32682");
		// The name appears only after Home has loaded the member, so callers can count on a member
		// being shown.
		AppRun.until("the member on Home", () -> !AppRun.text(home, R.id.lblMemberName).isEmpty());
		return home;
	}

	/** Check-in with no location and no beacon in reach, on a device with or without Bluetooth LE: the QR step, then its scan. */
	private static MRRHomeActivity qrStep(boolean bluetoothLe) {
		// Either declares LE and enables the adapter, or removes the LE feature so the app cannot
		// scan at all.
		if (bluetoothLe) bluetoothOn();
		else shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		MRRHomeActivity home = memberHome();
		home.findViewById(R.id.home_areab2_btncheckin).performClick();
		// Advances the main looper 16 simulated seconds so the app's timed steps before the QR
		// offer can run without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		AlertDialog qr = dialog("QR Code Scan");
		// Accepting the offer starts the capture screen for a result, and idle() lets that start
		// happen before the caller's scan() looks for it.
		qr.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** The device's position, as the platform's GPS reports it. */
	private static void at(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// A fix with the current time as its timestamp; simulateLocation passes it to the shadow
		// LocationManager as a GPS fix.
		location.setTime(System.currentTimeMillis());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
	}

	private static void bluetoothOn() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	private static android.bluetooth.le.BluetoothLeScanner scanner() {
		return BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
	}

	private static byte[] hex(String s) {
		// Each pair of hex digits becomes one byte, so "0A1F" gives {10, 31}; the cast stores
		// values above 127 as negative bytes ("FF" becomes -1), and the division drops an odd
		// trailing digit.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** Home's gift card button opens the balance screen. */
	private static MRRGiftCard1Activity giftCard() {
		MRRHomeActivity home = AppRun.start(Reward.class);
		home.findViewById(R.id.home_btnGiftcard).performClick();
		return AppRun.follow(home, MRRGiftCard1Activity.class);
	}

	/** The showing message dialog with this title (spinners that follow it aside), once it shows. */
	private static AlertDialog dialog(String title) {
		// A one-slot array lets the lambda record its match, since a lambda can only capture
		// effectively final locals.
		AlertDialog[] found = new AlertDialog[1];
		AppRun.until("the dialog " + title, () -> {
			// Walks every dialog Robolectric has seen shown, skipping progress dialogs and
			// dismissed ones; later matches overwrite earlier ones, so the last matching dialog
			// wins.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}




	/** Shows the camera a QR code of text, then hands the scan screen's answer back. */
	private static void scan(Activity from, String text) throws Exception {
		// Encodes the text as a 240x240 matrix and copies it pixel by pixel, with set modules
		// black and others white, because the capture screen reads a picture file, not a matrix.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < 240; y++)
				picture.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
		// A temporary PNG, deleted when the JVM exits; the quality of 100 is ignored for PNG,
		// which is lossless.
		File file = File.createTempFile("scan", ".png");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// CaptureActivity.IMAGE_PROPERTY names the file the capture screen reads as its camera
		// picture.
		System.setProperty(CaptureActivity.IMAGE_PROPERTY, file.getPath());
		camera(from);
	}

	/** Hands the scan screen's answer, for the picture the camera sees, back to the activity that started it. */
	private static void camera(Activity from) {
		// Robolectric keeps one list of the screens started for a result (or not) by all activities.
		Intent intent;
		// Takes started-for-result intents off the queue until it reaches the capture screen's,
		// discarding any before it; if none is queued, the call returns null and the test fails
		// with a NullPointerException.
		do intent = shadowOf(from).getNextStartedActivityForResult().intent;
		while (!intent.getComponent().getClassName().equals(CaptureActivity.class.getName()));
		// Running the capture screen through setup() lets it read the picture and set its result,
		// which its shadow then reports.
		ShadowActivity camera = shadowOf(Robolectric.buildActivity(CaptureActivity.class, intent).setup().get());
		// receiveResult delivers the result code and data to the starting activity's
		// onActivityResult, as the framework would on return.
		shadowOf(from).receiveResult(intent, camera.getResultCode(), camera.getResultIntent());
	}
}
