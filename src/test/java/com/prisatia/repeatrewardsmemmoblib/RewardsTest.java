/*
 * Robolectric tests that drive the offer, redemption, banked-reward, redeemed-history and
 * visit-based Home screens end to end against the stub back end that AppRun.backEnd starts before
 * each test and AppRun.finish ends after it. Each test reaches its screen the way a user would:
 * start opens Home for a merchant id, logIn goes through the login screen, and the offers, banked,
 * offerDetail, redeemScreen and bankedReward helpers click through to the next activity. Each
 * helper waits with AppRun.until for the data loaded in the background before it returns. rows and
 * tap read list rows by building each adapter view, and decode reads a barcode back from the drawn
 * bitmap with ZXing. Dialogs are read from ShadowAlertDialog's latest dialog, so each check has to
 * follow the click that opened that dialog.
 */
package com.prisatia.repeatrewardsmemmoblib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.prisatia.bcbonuscash.Reward;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Offers, redeeming them, banked rewards, what was redeemed, and the visit-based Home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardsTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from the stub back end's seeded members, offers and rewards.
		AppRun.backEnd();
	}

	@After
	public void tearDown() {
		// Ends the app run so no activity or back end carries into the next test.
		AppRun.finish();
	}

	@Test
	public void offersShowTheMembersRewardsAndPromotionsAndLoggedOutTheChoices() {
		MRRHomeActivity home = start("32681");
		// Logged out, the visit-based Home's split image still opens the offers screen, which then
		// offers only the login and sign-up choices.
		home.findViewById(R.id.homepageb3a_split).performClick();
		MRRDealsOffersActivity out = AppRun.follow(home, MRRDealsOffersActivity.class);
		assertTrue(AppRun.texts(out).containsAll(List.of("Member Login", "About Our Loyalty Program", "Sign Up Now")));

		// Once logged in, the same screen lists the member's offers, each row's texts joined with
		// " / " by rows.
		MRRDealsOffersActivity in = offers(logIn(home, "opark", "lakeside8"));
		assertEquals(List.of("Free Basic Wash / Earned with 8 visits / Good for 60 days", "$3 Off Any Wash / This week only / Once per member"), rows(list(in, R.id.dealsoffers_listview)));
	}

	@Test
	public void offerDetailShowsItsTextAndCode39Barcode() throws Exception {
		// offerDetail logs in a member of the merchant launched through Reward and opens the offer
		// with this title.
		MRRDealsOffers2Activity detail = offerDetail("Double Points Tuesday");
		assertEquals("Double Points Tuesday", AppRun.text(detail, R.id.dealsoffers2_offerHDR));
		// decode needs real pixels in the drawn bitmap, which the class's native graphics mode
		// supplies.
		Result code = decode(detail.findViewById(R.id.dealsoffers2_viewbarcode));
		assertEquals(BarcodeFormat.CODE_39, code.getBarcodeFormat());
		assertEquals("MC-2X-TUE", code.getText());
	}

	@Test
	public void offerWithoutBarcodeHidesTheBarcodeView() {
		MRRDealsOffers2Activity detail = offerDetail("Free Coffee");
		assertEquals("Free coffee with breakfast", AppRun.text(detail, R.id.dealsoffers2_offerHDR));
		assertEquals(View.GONE, detail.findViewById(R.id.dealsoffers2_viewbarcode).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.dealsoffers2_notfound).getVisibility());
	}

	@Test
	public void offerWithABarcodeCode39CannotEncodeStillShows() {
		// The title holds accented letters, which Code 39's character set cannot encode, so no
		// barcode can be drawn for this offer.
		MRRDealsOffers2Activity detail = offerDetail("Crème Brûlée Latte");
		// Lets any background barcode work finish before the checks below.
		AppRun.settle();
		assertEquals("$1 off a Crème Brûlée Latte", AppRun.text(detail, R.id.dealsoffers2_offerHDR));
		// Even without a barcode, neither the not-found view nor a toast appears.
		assertEquals(View.GONE, detail.findViewById(R.id.dealsoffers2_notfound).getVisibility());
		assertNull(AppRun.lastToast());
	}

	@Test
	public void redeemingAnOfferShowsTheMessageAndCountdownAndBackAsksFirst() throws Exception {
		// redeemScreen returns only once Use Now is visible, so the offer has loaded.
		MRRDealsOffers2a offer = redeemScreen(offers(logIn(start("32681"), "opark", "lakeside8")), "Free Basic Wash");
		Result code = decode(offer.findViewById(R.id.dealsoffers2a_viewbarcode));
		assertEquals(BarcodeFormat.QR_CODE, code.getBarcodeFormat());
		assertEquals("C300001-1", code.getText());

		// redeem confirms the dialog and returns the question it asked.
		assertEquals("Use your free wash now? It is 100% on us.", redeem(offer));
		// The countdown shows only after the back end accepts the redemption, so the test polls
		// for it.
		AppRun.until("the countdown", () -> offer.findViewById(R.id.dealsoffers2a_countdown).getVisibility() == View.VISIBLE);
		AppRun.settle();
		assertEquals("Show this screen to the attendant.", AppRun.text(offer, R.id.dealsoffers2a_countdown2));
		// Only the prefix is checked, because the seconds keep ticking while the test runs.
		assertTrue(AppRun.text(offer, R.id.dealsoffers2a_countdown).startsWith("Time Remaining: 9:"));
		assertEquals(View.GONE, offer.findViewById(R.id.dealsoffers2a_btnUseNow).getVisibility());

		// Back during a redemption only asks for confirmation; the activity is not finishing until
		// the user confirms.
		offer.onBackPressed();
		assertEquals("Are you sure you want to leave this page?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(offer.isFinishing());
	}

	@Test
	public void redeemingAUsedOfferAgainGetsTheErrorDialog() {
		MRRDealsOffersActivity offers = offers(logIn(start("32681"), "opark", "lakeside8"));
		MRRDealsOffers2a first = redeemScreen(offers, "$3 Off Any Wash");
		redeem(first);
		// Waits until the first redemption is accepted before trying the same offer again.
		AppRun.until("the countdown", () -> first.findViewById(R.id.dealsoffers2a_countdown).getVisibility() == View.VISIBLE);

		MRRDealsOffers2a again = redeemScreen(offers, "$3 Off Any Wash");
		redeem(again);
		// The back end refuses a second redemption of this offer, and the refusal arrives
		// asynchronously, so the test polls for the error dialog.
		AppRun.until("the error dialog", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals("Error"));
		assertEquals("Unable to process your request at this time.  Please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The failed attempt never shows a countdown.
		assertEquals(View.GONE, again.findViewById(R.id.dealsoffers2a_countdown).getVisibility());
	}

	@Test
	public void bankedRewardsListThenRedeemingOneTakesThePointsAndIssuesACertificate() {
		MRRMemberBanked banked = banked();
		// The member starts with 120 points; in the rows, Available! marks rewards at or under
		// that balance (50 and 100, but not 250).
		assertEquals("Current Points:  120", AppRun.text(banked, R.id.memberbanked_hdr1));
		assertEquals(List.of("Free Drip Coffee / Points Needed:  50 / Available!", "$5.00 Certificate / Points Needed:  100 / Available!", "Free Bag of House Beans / Points Needed:  250"), rows(list(banked, R.id.memberbanked_listview)));

		MRRMemberBanked2 reward = bankedReward(banked, "$5.00 Certificate");
		// 120 points minus the 100 the certificate needs leaves 20.
		assertEquals("Balance After Redemption:  20  points", AppRun.text(reward, R.id.memberbanked2_lblNewBalance));
		reward.findViewById(R.id.memberbanked2_btnRedeemNow).performClick();
		assertEquals("Redeem this reward now? The points will be taken off your balance.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirms the redemption dialog; the certificate appears only after the back end answers.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.until("the certificate", () -> reward.findViewById(R.id.memberbanked2_countdown3).getVisibility() == View.VISIBLE);
		assertEquals("Certificate Number:  C200001-3", AppRun.text(reward, R.id.memberbanked2_countdown3));
		assertEquals("Show this screen to the barista.", AppRun.text(reward, R.id.memberbanked2_countdown2));

		// Up navigation also asks first; once it is confirmed, the banked list reloads and shows
		// the reduced balance of 20.
		reward.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.settle();
		assertEquals("Current Points:  20", AppRun.text(AppRun.follow(reward, MRRMemberBanked.class), R.id.memberbanked_hdr1));
	}

	@Test
	public void bankedRewardOutOfReachSaysAtHowManyPoints() {
		MRRMemberBanked2 reward = bankedReward(banked(), "Free Bag of House Beans");
		// 250 points are needed against a balance of 120, so the screen shows both figures and no
		// Redeem Now button.
		assertEquals("Available at:  250 points", AppRun.text(reward, R.id.memberbanked2_theOfferNotAvail));
		assertEquals("Current Balance:  120 points", AppRun.text(reward, R.id.memberbanked2_theOfferNotAvail2));
		assertEquals(View.GONE, reward.findViewById(R.id.memberbanked2_btnRedeemNow).getVisibility());
	}

	@Test
	public void bankedDollarRewardShowsInACommaDecimalLocale() {
		Locale before = Locale.getDefault();
		// The default locale is global to the JVM, so it is restored in finally to keep other
		// tests on their own locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			// Under the German locale the same reward's title reads with a comma, so the amount
			// follows the default locale's decimal separator.
			MRRMemberBanked2 reward = bankedReward(banked(), "$5,00 Certificate");
			assertEquals("$5,00 Certificate", AppRun.text(reward, R.id.memberbanked2_theOffer));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void bankedRewardsWithTheBackEndDownShowTheErrorDialog() throws Exception {
		MRRHomeActivity home = logIn(start("32680"), "mchen", "harbor2024");
		// The block runs while the back end is down, so the banked rewards request fails.
		AppRun.backEndDown(() -> {
			banked(home);
			// String.valueOf lets the poll run before any dialog has a title.
			AppRun.until("the error dialog", () -> "Error".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
			assertEquals("Unable to process your request at this time.  Please try again.", AppRun.message(ShadowAlertDialog.getLatestAlertDialog()));
		});
	}

	@Test
	public void previouslyRedeemedListsTheRewardsWithTheirDates() {
		MRRHomeActivity home = logIn(start("32680"), "mchen", "harbor2024");
		home.findViewById(R.id.btnLoyaltyMyInfo).performClick();
		MRRMemberInfoActivity info = AppRun.follow(home, MRRMemberInfoActivity.class);
		// The redeemed-rewards button appears only once the member's details have loaded.
		AppRun.until("the member's details", () -> info.findViewById(R.id.memberinfo_btnViewBankedRedeemed).getVisibility() == View.VISIBLE);
		info.findViewById(R.id.memberinfo_btnViewBankedRedeemed).performClick();
		MRRBankedRedeemed redeemed = AppRun.follow(info, MRRBankedRedeemed.class);
		ListView list = list(redeemed, R.id.bankedredeemed_listview);
		// Each redeemed row carries the reward's title and the date it was redeemed.
		assertEquals(List.of("Free Drip Coffee / Redeemed:  10/05/2026", "$5.00 Certificate / Redeemed:  11/21/2026"), rows(list));
	}

	@Test
	public void visitBasedHomeShowsTheVisitOfferAndFillsAStampPerVisit() {
		MRRHomeActivity home = logIn(start("32681"), "opark", "lakeside8");
		List<ImageView> stamps = new ArrayList<>();
		// The stamps are spread over two rows of ImageViews, read in order as one list of eight.
		for (int id : new int[] { R.id.homepageb3c_punches, R.id.homepageb3c_punches2 }) {
			LinearLayout row = home.findViewById(id);
			for (int i = 0; i < row.getChildCount(); i++) stamps.add((ImageView) row.getChildAt(i));
		}
		Bitmap filled = BitmapFactory.decodeResource(home.getResources(), R.drawable.punchv_stampa);
		List<Boolean> seen = new ArrayList<>();
		// A stamp counts as filled when its bitmap matches the filled stamp drawable pixel for
		// pixel.
		for (ImageView stamp : stamps) seen.add(((BitmapDrawable) stamp.getDrawable()).getBitmap().sameAs(filled));
		// The first three of eight stamps are filled, one per visit.
		assertEquals(List.of(true, true, true, false, false, false, false, false), seen);

		home.findViewById(R.id.home_areab3a_view_visit).performClick();
		// The visit area's info dialog states the number of visits needed and the offer they earn.
		assertEquals("Visit 8 times to receive an offer for:\n\nA free Deluxe Wash\n\nVisits are counted once a day.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	// ----- helpers

	/** Starts the app of this merchant the way its launcher does, up to Home. */
	private static MRRHomeActivity start(String merchant) {
		// The merchant id "32679" starts through the Reward launcher; any other id goes through
		// AppRun.start(String).
		return merchant.equals("32679") ? AppRun.start(Reward.class) : AppRun.start(merchant);
	}

	/** Logs in through Home's login button and the login screen; returns the Home it opens. */
	private static MRRHomeActivity logIn(MRRHomeActivity home, String user, String password) {
		home.findViewById(R.id.btnLolLogin).performClick();
		MRRMemberLogin login = AppRun.follow(home, MRRMemberLogin.class);
		((EditText) login.findViewById(R.id.memberlogin_u)).setText(user);
		((EditText) login.findViewById(R.id.memberlogin_p)).setText(password);
		// Calls the login button's handler directly; the view argument is not needed here, so null
		// is passed.
		login.doCheckLogin(null);
		// The login is checked in the background, so the test waits until the screen starts its
		// next activity.
		AppRun.until("Home after login", () -> shadowOf(login).peekNextStartedActivity() != null);
		MRRHomeActivity loggedIn = AppRun.follow(login, MRRHomeActivity.class);
		// Home fills in the member's figures after it opens; waiting on the member singleton's
		// flag keeps later steps from reading empty views.
		AppRun.until("the member's figures", () -> RRMember.getInstance().memberLoggedIn);
		AppRun.settle();
		return loggedIn;
	}

	/** Home's offers control shown to a logged-in member: the visit-based Home's split image, else area B. */
	private static MRRDealsOffersActivity offers(MRRHomeActivity home) {
		// The points accumulation type picks the control: "VV" uses the visit-based split image,
		// any other type uses area B.
		View offers = home.findViewById(Constants.StringConstant.DEFAULT_POINTSACCUM_TYPE.value().equals("VV") ? R.id.homepageb3a_split : R.id.home_areab_split);
		// A hidden control fails the test here rather than being clicked unseen.
		assertTrue(offers.isShown());
		offers.performClick();
		return AppRun.follow(home, MRRDealsOffersActivity.class);
	}

	/** A logged-in member of the points merchant opens an offer. */
	private static MRRDealsOffers2Activity offerDetail(String title) {
		// Uses a member of the merchant launched through Reward.
		MRRDealsOffersActivity offers = offers(logIn(AppRun.start(Reward.class), "jwhitfield", "maple2024"));
		tap(offers, list(offers, R.id.dealsoffers_listview), title);
		MRRDealsOffers2Activity detail = AppRun.follow(offers, MRRDealsOffers2Activity.class);
		AppRun.until("the offer", () -> detail.findViewById(R.id.dealsoffers2_offerHDR).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static MRRDealsOffers2a redeemScreen(MRRDealsOffersActivity offers, String title) {
		tap(offers, list(offers, R.id.dealsoffers_listview), title);
		MRRDealsOffers2a offer = AppRun.follow(offers, MRRDealsOffers2a.class);
		// Use Now appears only once the offer has loaded.
		AppRun.until("the offer", () -> offer.findViewById(R.id.dealsoffers2a_btnUseNow).getVisibility() == View.VISIBLE);
		return offer;
	}

	/** Taps "Use Now" and confirms; returns the question asked. */
	private static String redeem(MRRDealsOffers2a offer) {
		offer.findViewById(R.id.dealsoffers2a_btnUseNow).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Clicking the positive button confirms the redemption; the same dialog reference is then
		// read for its message.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return shadowOf(confirm).getMessage().toString();
	}

	private static MRRMemberBanked banked() {
		return banked(logIn(start("32680"), "mchen", "harbor2024"));
	}

	/** The banked-rewards member's Home offers button opens the banked rewards. */
	private static MRRMemberBanked banked(MRRHomeActivity home) {
		// Fails if the member's Home does not show the offers control.
		assertTrue(home.findViewById(R.id.home_areab_split).isShown());
		home.findViewById(R.id.home_areab_split).performClick();
		return AppRun.follow(home, MRRMemberBanked.class);
	}

	private static MRRMemberBanked2 bankedReward(MRRMemberBanked banked, String title) {
		tap(banked, list(banked, R.id.memberbanked_listview), title);
		MRRMemberBanked2 reward = AppRun.follow(banked, MRRMemberBanked2.class);
		// Waits for the reward's title, which shows only after the reward has loaded.
		AppRun.until("the reward", () -> reward.findViewById(R.id.memberbanked2_theOffer).getVisibility() == View.VISIBLE);
		return reward;
	}

	/** The list, once its rows have come. */
	private static ListView list(Activity activity, int id) {
		ListView list = activity.findViewById(id);
		// The adapter is set only once the rows arrive from the back end, so a null adapter means
		// not loaded yet.
		AppRun.until("the list", () -> list.getAdapter() != null);
		return list;
	}

	/** Each row's texts joined with " / ". */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		// getView with a null convert view builds a fresh view for every row, so reading rows does
		// not depend on what is on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.join(" / ", AppRun.texts(list.getAdapter().getView(i, null, list))));
		return rows;
	}

	private static void tap(Activity activity, ListView list, String text) {
		// Clicks the first row whose texts include this exact string, passing that row's position
		// and id as a real tap would.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppRun.texts(row).contains(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		// Names the activity so a missing row is easy to place.
		fail("no row " + text + " on " + activity.getClass().getSimpleName());
	}


	/** Reads the barcode drawn in the view. */
	private static Result decode(ImageView view) throws Exception {
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Copies the bitmap's ARGB pixels row by row, with the stride equal to the width.
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// The hybrid binarizer turns luminance into black and white, and MultiFormatReader tries
		// each barcode format; it throws if none is found.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))));
	}
}
