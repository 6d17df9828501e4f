/*
 * Runs member account flows against a StubBackEnd under Robolectric: login, look-up by member
 * number or phone, creating a login, enrolment, viewing and editing the record, transactions, the
 * barcode card and log-out. Each test gets a new back end in setUp, kept in be so a test can
 * change how it replies or check its members afterwards. Screens are driven by calling activity
 * handlers with a null view or by clicking views, and each next screen is taken with
 * AppRun.follow. Replies are read from the latest alert dialog that is not a progress dialog. ok()
 * dismisses it and idles the main looper, so the next dialog() waits for a new one. Some tests
 * change fields on the shared Merchant instance partway through to reach another branch.
 */
package com.prisatia.repeatrewardsmemmoblib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import backend.Members;
import backend.StubBackEnd;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.prisatia.bcbonuscash.Reward;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Member look-up, enrolment, logins, member info, transactions, card and log-out. */
@RunWith(RobolectricTestRunner.class)
public class MemberAccountsTest {

	/**
	 * The current test's stub back end; tests set its indented flag or query it through
	 * Members.member.
	 */
	private StubBackEnd be;

	@Before
	public void setUp() throws Exception {
		// Rebuilt for every test, so changes a test makes to be do not carry over.
		be = AppRun.backEnd();
	}

	@After
	public void tearDown() {
		// Runs after every test, passed or failed.
		AppRun.finish();
	}

	// ----- helpers

	/** Home as the app opens it for a member who logged in earlier (member key kept in the prefs). */
	private static MRRHomeActivity homeAs(String key) {
		// The key is saved before the launcher starts Home, and memberHome then waits for the
		// name.
		AppRun.loggedInEarlier(key);
		return memberHome(AppRun.start(Reward.class));
	}

	/** Waits until Home shows the member. */
	private static MRRHomeActivity memberHome(MRRHomeActivity home) {
		// The name fills in only after Home has loaded the member.
		AppRun.until("the member on Home", () -> !AppRun.text(home, R.id.lblMemberName).isEmpty());
		return home;
	}



	/** Home's enrol form with the required fields filled in (a Columbus, OH address). */
	private static MRRMemberEnrollActivity enrolForm(String number, String first, String last, String address) {
		MRRHomeActivity home = AppRun.start(Reward.class);
		// Home's handler for the enrol form, called with a null view.
		home.goHometest1(null);
		MRRMemberEnrollActivity form = AppRun.follow(home, MRRMemberEnrollActivity.class);
		// Only the required fields are filled in; each test adds email or a birth date itself.
		AppRun.type(form, R.id.memberenroll_memnum, number);
		AppRun.type(form, R.id.memberenroll_memfname, first);
		AppRun.type(form, R.id.memberenroll_memlname, last);
		AppRun.type(form, R.id.memberenroll_memaddress1, address);
		AppRun.type(form, R.id.memberenroll_memcity, "Columbus");
		AppRun.type(form, R.id.memberenroll_memstate, "OH");
		AppRun.type(form, R.id.memberenroll_memZip, "43210");
		return form;
	}

	/** The next message dialog (not a progress spinner) once it shows. */
	private static AlertDialog dialog() {
		AppRun.until("a dialog", () -> {
			// The latest alert dialog must be showing and not a ProgressDialog, which is an
			// AlertDialog subclass; a dialog dismissed by an earlier ok() never matches.
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		// Read again after the wait, since the lambda's result is only a boolean.
		return ShadowAlertDialog.getLatestAlertDialog();
	}


	private static void ok(AlertDialog d) {
		// Clicking OK runs the dialog's listener, which may start the next screen; idle() lets
		// that run before the test follows it.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A look-up on the member screen by member number or phone. */
	private static void lookUp(MRRMemberNew1Activity screen, String memberNumber, String phone) {
		// Both fields are typed every time, one of them empty, so text from an earlier look-up
		// never carries over.
		AppRun.type(screen, R.id.membernew1_memnum, memberNumber);
		AppRun.type(screen, R.id.membernew1_phone, phone);
		screen.findViewById(R.id.membernew1_checknow).performClick();
	}

	private static MRRMemberNew1Activity lookUpScreen() {
		MRRHomeActivity home = AppRun.start(Reward.class);
		// Home's look-up handler, called with a null view.
		home.goNewMemberCheckHome(null);
		return AppRun.follow(home, MRRMemberNew1Activity.class);
	}

	/** Picks a date in the DatePickerFragment the screen has opened. */
	private static void pickDate(Activity a, int year, int month, int day) {
		// Idles first so the fragment the screen opened is attached and can be found by its
		// datePicker tag.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog d = (DatePickerDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
		// updateDate takes a 0-based month, so May is passed as 5 and set as 4.
		d.updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String savedDate() {
		// Read straight from the app's RRInfoSaved preferences; empty when no summary date is
		// saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE).getString("loyaltySavedDate", "");
	}

	private static String today() {
		// The yyyyMMdd form that savedDate is compared with.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	// ----- jobs

	@Test
	public void logInShowsTheMemberOnHome() {
		MRRHomeActivity home = AppRun.start(Reward.class);
		// Opens the login screen through Home's handler with a null view.
		home.doMemberLogin(null);
		MRRMemberLogin login = AppRun.follow(home, MRRMemberLogin.class);
		AppRun.type(login, R.id.memberlogin_u, "jwhitfield");
		AppRun.type(login, R.id.memberlogin_p, "maple2024");
		login.doCheckLogin(null);
		// peek leaves the start queued, so follow can still take it.
		AppRun.until("Home to open", () -> shadowOf(login).peekNextStartedActivity() != null);
		home = memberHome(AppRun.follow(login, MRRHomeActivity.class));

		// Home shows the first and last name on two lines, with a space before the last.
		assertEquals("Jane\n Whitfield", AppRun.text(home, R.id.lblMemberName));
		assertEquals("4100123456", AppRun.text(home, R.id.lblCardNumber));
		// 84 points plus 16 to go puts this member's next reward at 100.
		assertEquals("84", AppRun.text(home, R.id.currentPoints));
		assertEquals("16", AppRun.text(home, R.id.currentPointsToNextReward));
		assertEquals("points to next reward", AppRun.text(home, R.id.currentPointsToNextReward2));
	}

	@Test
	public void logInRefusesBlankFieldsAndAWrongPassword() {
		MRRHomeActivity home = AppRun.start(Reward.class);
		home.doMemberLogin(null);
		MRRMemberLogin login = AppRun.follow(home, MRRMemberLogin.class);
		// Only the username is typed, so the blank check fires first.
		AppRun.type(login, R.id.memberlogin_u, "jwhitfield");
		login.doCheckLogin(null);
		AlertDialog blank = dialog();
		assertEquals("Username and Password cannot be blank.", AppRun.message(blank));
		ok(blank);

		// A wrong password this time; no screen may start.
		AppRun.type(login, R.id.memberlogin_p, "maple2025");
		login.doCheckLogin(null);
		assertEquals("We are unable to find your username/password combination. \n Please try again.", AppRun.message(dialog()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void lookUpSendsMembersToCreateALoginOrToLogIn() {
		MRRMemberNew1Activity screen = lookUpScreen();
		// A number that has a member but no login leads, after OK, to the create-login screen with
		// the number carried over.
		lookUp(screen, "4100123457", "");
		AlertDialog found = dialog();
		assertTrue(AppRun.message(found), AppRun.message(found).startsWith("We found a matching member number, but you still need to create"));
		ok(found);
		assertEquals("4100123457", AppRun.text(AppRun.follow(screen, MRRMemberNew2Activity.class), R.id.membernew2_memnum));

		// A phone belonging to a member who has a login leads, after OK, to the login screen.
		lookUp(screen, "", "6145550101");
		found = dialog();
		assertTrue(AppRun.message(found), AppRun.message(found).startsWith("We found a matching account."));
		ok(found);
		AppRun.follow(screen, MRRMemberLogin.class);
	}

	@Test
	public void lookUpRoutesNoMatchSeveralMatchesAndABadPhone() throws Exception {
		MRRMemberNew1Activity screen = lookUpScreen();
		// Eight digits fail the 10-digit phone rule.
		lookUp(screen, "", "61455501");
		AlertDialog bad = dialog();
		assertEquals("Phone Numbers must be 10 numeric digits with no spaces.", AppRun.message(bad));
		ok(bad);

		// A phone shared by several members opens the too-many-matches screen with no dialog
		// first.
		lookUp(screen, "", "6145550199");
		AppRun.until("a screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
		MRRMemberNew2errActivity several = AppRun.follow(screen, MRRMemberNew2errActivity.class);
		assertTrue(AppRun.text(several, R.id.membernew2err_message).startsWith("Unfortunately we found too many matches"));

		// With no match the app offers enrolment, and the form arrives with the phone split over
		// three fields that join back into the typed number.
		lookUp(screen, "", "6145559999");
		AlertDialog enrol = dialog();
		assertEquals("We could not find a match in our system.  Please enroll in our loyalty program.", AppRun.message(enrol));
		ok(enrol);
		MRRMemberEnrollActivity form = AppRun.follow(screen, MRRMemberEnrollActivity.class);
		assertEquals("6145559999", AppRun.text(form, R.id.memberenroll_hphone1) + AppRun.text(form, R.id.memberenroll_hphone2) + AppRun.text(form, R.id.memberenroll_hphone3));

		// where the merchant does not enrol from the app
		Merchant.getInstance().mobileEnrollment = "N";
		lookUp(screen, "4100000000", "");
		AppRun.until("a screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
		AppRun.follow(screen, MRRMemberNew2dActivity.class);
	}

	@Test
	public void createALoginLogsTheMemberIn() {
		MRRMemberNew1Activity screen = lookUpScreen();
		lookUp(screen, "4100123457", "");
		ok(dialog());
		MRRMemberNew2Activity create = AppRun.follow(screen, MRRMemberNew2Activity.class);
		// Both the username and the password meet the 7-character minimum that the next test
		// checks.
		AppRun.type(create, R.id.membernew2_username, "rokafor");
		AppRun.type(create, R.id.membernew2_userpass, "birchlane9");
		AppRun.type(create, R.id.membernew2_userpass2, "birchlane9");
		create.findViewById(R.id.membernew2_createup).performClick();
		AppRun.until("Home to open", () -> shadowOf(create).peekNextStartedActivity() != null);
		MRRHomeActivity home = memberHome(AppRun.follow(create, MRRHomeActivity.class));

		// Home shows the member who owned the looked-up number, under that same card number.
		assertEquals("Robert\n Okafor", AppRun.text(home, R.id.lblMemberName));
		assertEquals("4100123457", AppRun.text(home, R.id.lblCardNumber));
	}

	@Test
	public void createALoginChecksTheFormAndATakenUsername() {
		MRRMemberNew1Activity screen = lookUpScreen();
		lookUp(screen, "4100123457", "");
		ok(dialog());
		MRRMemberNew2Activity create = AppRun.follow(screen, MRRMemberNew2Activity.class);
		// Each row holds the username, password, confirmation and expected message; for example,
		// rokaf has 5 characters while the passwords are valid, so only the username length fails.
		String[][] cases = { { "", "birchlane9", "birchlane9", "Username cannot be blank" },
				{ "rokafor", "", "", "Password cannot be blank" },
				{ "rokaf", "birchlane9", "birchlane9", "Username must be 7 or more characters" },
				{ "rokafor", "birch", "birch", "Password must be 7 or more characters" },
				{ "rokafor", "birchlane9", "birchlane8", "Passwords do not match" },
				{ "jwhitfield", "birchlane9", "birchlane9", "Please use a different username and password" } };
		// The same screen is reused for every case, and ok() closes each dialog so dialog() waits
		// for the next.
		for (String[] c : cases) {
			AppRun.type(create, R.id.membernew2_username, c[0]);
			AppRun.type(create, R.id.membernew2_userpass, c[1]);
			AppRun.type(create, R.id.membernew2_userpass2, c[2]);
			create.findViewById(R.id.membernew2_createup).performClick();
			AlertDialog d = dialog();
			assertEquals(c[3], AppRun.message(d));
			ok(d);
		}
		// None of the cases may start Home.
		assertNull(shadowOf(create).getNextStartedActivity());
	}

	@Test
	public void enrolAddsTheMemberWhoThenCreatesALogin() {
		MRRMemberEnrollActivity form = enrolForm("4100777001", "Kim", "Novak", "3 Oak Court");
		// The birth date button opens the picker, and the picked day then shows on the button as
		// MM/dd/yyyy.
		AppRun.type(form, R.id.memberenroll_mememail, "kim.novak@mail.example");
		form.findViewById(R.id.memberenroll_membdate).performClick();
		pickDate(form, 1991, 5, 17);
		assertEquals("05/17/1991", AppRun.text(form, R.id.memberenroll_membdate));
		form.doAddMemberInfo(null);
		// The next screen starts once the stub has answered, so the test waits for the start
		// before following it.
		AppRun.until("the enrolment answer", () -> shadowOf(form).peekNextStartedActivity() != null);
		MRRMemberEnroll2Activity enrolled = AppRun.follow(form, MRRMemberEnroll2Activity.class);
		assertEquals("4100777001", AppRun.text(enrolled, R.id.memberenroll2_memnum));

		// The new member creates a login on the screen that follows enrolment, and Home then opens
		// as that member.
		AppRun.type(enrolled, R.id.memberenroll2_username, "kimnovak");
		AppRun.type(enrolled, R.id.memberenroll2_userpass1, "oakcourt3");
		AppRun.type(enrolled, R.id.memberenroll2_userpass2, "oakcourt3");
		enrolled.findViewById(R.id.memberenroll2_btnnew).performClick();
		AppRun.until("Home to open", () -> shadowOf(enrolled).peekNextStartedActivity() != null);
		MRRHomeActivity home = memberHome(AppRun.follow(enrolled, MRRHomeActivity.class));
		assertEquals("Kim\n Novak", AppRun.text(home, R.id.lblMemberName));
		// The record fetched for the new member keeps the birth date and email entered at
		// enrolment.
		home.goMemberInfo(null);
		MRRMemberInfoActivity info = AppRun.follow(home, MRRMemberInfoActivity.class);
		AppRun.until("the record", () -> !AppRun.text(info, R.id.memberinfo_tvName).isEmpty());
		assertEquals("05/17/1991", AppRun.text(info, R.id.memberinfo_tvBD));
		assertEquals("kim.novak@mail.example", AppRun.text(info, R.id.memberinfo_tvEmail));
	}

	@Test
	public void enrolListsMissingFieldsInOneDialogAndTheEmailWhenRequired() {
		MRRHomeActivity home = AppRun.start(Reward.class);
		home.goHometest1(null);
		MRRMemberEnrollActivity form = AppRun.follow(home, MRRMemberEnrollActivity.class);
		// An empty form gets every missing required field in one message, one line each, in form
		// order.
		form.doAddMemberInfo(null);
		AlertDialog d = dialog();
		assertEquals("You must fill in a valid member number\nYou must fill in your first name.\nYou must fill in your last name."
				+ "\nYou must fill in an address.\nYou must fill in your city.\nYou must fill in your state.\nYou must fill in your zip code.", AppRun.message(d));
		ok(d);

		// a merchant that requires the email: its star shows, and the email field itself is checked
		Merchant.getInstance().enrollRequireEmail = "Y";
		home.goHometest1(null);
		form = AppRun.follow(home, MRRMemberEnrollActivity.class);
		assertEquals(View.VISIBLE, form.findViewById(R.id.memberenroll_emailreqstar).getVisibility());
		// Only the first name is typed, so the list still runs through the zip code and adds the
		// email line last.
		AppRun.type(form, R.id.memberenroll_memfname, "Kim");
		form.doAddMemberInfo(null);
		assertTrue(AppRun.message(dialog()).endsWith("zip code.\nYou must fill in your email address."));
	}

	@Test
	public void enrolRefusesABirthDateInTheFuture() {
		MRRMemberEnrollActivity form = enrolForm("4100777002", "Tom", "Berg", "5 Pine Road");
		// The birth date handler is called directly; a date in 2099 is refused and no screen
		// starts.
		form.showDatePickerDialogBD(null);
		pickDate(form, 2099, 1, 1);
		form.doAddMemberInfo(null);
		assertEquals("Invalid birth date.", AppRun.message(dialog()));
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void memberInfoShowsTheRecordAndRefreshReloadsHome() {
		MRRHomeActivity home = homeAs("MX100001J");
		home.goMemberInfo(null);
		MRRMemberInfoActivity info = AppRun.follow(home, MRRMemberInfoActivity.class);
		AppRun.until("the record", () -> !AppRun.text(info, R.id.memberinfo_tvName).isEmpty());
		// The record's name, street, formatted phone and MM/dd/yyyy birth date as the info screen
		// shows them.
		assertEquals("Jane Whitfield", AppRun.text(info, R.id.memberinfo_tvName));
		assertEquals("212 Elm Street", AppRun.text(info, R.id.memberinfo_tvAddress1));
		assertEquals("(614) 555-0101", AppRun.text(info, R.id.memberinfo_tvPhone));
		assertEquals("04/18/1986", AppRun.text(info, R.id.memberinfo_tvBD));

		// Refresh marks Home's copy as stale; the new Home fetches the summary again and dates it today
		info.findViewById(R.id.memberinfo_btnLoyaltyRefresh).performClick();
		// Right after the tap the saved date is not today; it becomes today once the new Home has
		// loaded.
		assertNotEquals(today(), savedDate());
		memberHome(AppRun.follow(info, MRRHomeActivity.class));
		assertEquals(today(), savedDate());
	}

	@Test
	public void memberInfoReadsAReplyWithIndentedTags() {
		// The stub indents its reply tags for this test only, since be is rebuilt in setUp.
		be.indented = true;
		MRRHomeActivity home = homeAs("MX100001J");
		home.goMemberInfo(null);
		MRRMemberInfoActivity info = AppRun.follow(home, MRRMemberInfoActivity.class);
		AppRun.until("the record", () -> !AppRun.text(info, R.id.memberinfo_tvName).isEmpty());
		assertEquals("Jane Whitfield", AppRun.text(info, R.id.memberinfo_tvName));
	}

	@Test
	public void editChangesTheRecordOnTheServer() {
		// The same member also appears in transactionsSayWhenThereAreNone.
		MRRHomeActivity home = homeAs("MX100003L");
		home.goMemberInfo(null);
		MRRMemberInfoActivity info = AppRun.follow(home, MRRMemberInfoActivity.class);
		// Waits until the edit button is visible, which happens after the record has loaded.
		AppRun.until("the record", () -> info.findViewById(R.id.memberinfo_btnInfoEdit).getVisibility() == View.VISIBLE);
		info.findViewById(R.id.memberinfo_btnInfoEdit).performClick();
		MRRMemberInfoEdit edit = AppRun.follow(info, MRRMemberInfoEdit.class);
		// Waits for the form to show the current address before changing it.
		AppRun.until("the form", () -> !AppRun.text(edit, R.id.memberinfoedit_address1).isEmpty());
		AppRun.type(edit, R.id.memberinfoedit_address1, "700 Harbor Way");
		// The second address line is cleared and later checked as empty; the city is not touched
		// and stays Dublin.
		AppRun.type(edit, R.id.memberinfoedit_address2, "");
		AppRun.type(edit, R.id.memberinfoedit_email, "luis.r@mail.example");
		edit.findViewById(R.id.memberinfoedit_bdset).performClick();
		pickDate(edit, 1979, 9, 2);
		edit.findViewById(R.id.memberinfoedit_btnUpdateInfo).performClick();
		AppRun.until("the update", () -> "Your information has been updated".equals(AppRun.lastToast()));

		// A new info screen reads the record back from the stub, so the changes must have been
		// stored there.
		home.goMemberInfo(null);
		MRRMemberInfoActivity again = AppRun.follow(home, MRRMemberInfoActivity.class);
		AppRun.until("the record", () -> !AppRun.text(again, R.id.memberinfo_tvName).isEmpty());
		assertEquals("700 Harbor Way", AppRun.text(again, R.id.memberinfo_tvAddress1));
		assertEquals("", AppRun.text(again, R.id.memberinfo_tvAddress2));
		assertEquals("Dublin", AppRun.text(again, R.id.memberinfo_tvCity));
		assertEquals("luis.r@mail.example", AppRun.text(again, R.id.memberinfo_tvEmail));
		assertEquals("09/02/1979", AppRun.text(again, R.id.memberinfo_tvBD));
	}

	/** The transactions screen of the member, loaded. */
	private static MRRMemberTransActivity transactions(String key) {
		MRRHomeActivity home = homeAs(key);
		home.goMemberInfo(null);
		MRRMemberInfoActivity info = AppRun.follow(home, MRRMemberInfoActivity.class);
		// The transactions button becomes visible once the record has loaded.
		AppRun.until("the record", () -> info.findViewById(R.id.memberinfo_btnViewMyTran).getVisibility() == View.VISIBLE);
		info.findViewById(R.id.memberinfo_btnViewMyTran).performClick();
		MRRMemberTransActivity trans = AppRun.follow(info, MRRMemberTransActivity.class);
		// AppRun.settle() gives the list time to load before callers count its rows.
		AppRun.settle();
		return trans;
	}

	@Test
	public void transactionsShowTheLast5_15_30() {
		MRRMemberTransActivity trans = transactions("MX100001J");
		ListView list = trans.findViewById(R.id.membertrans_listview);
		// The default range is the last 5; each row is a map holding the purchDate and saleTotal
		// keys that the list shows.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("11/12/2026", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("purchDate"));
		assertEquals("$36.89", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("saleTotal"));
		RadioGroup last = trans.findViewById(R.id.membertrans_radiolast);
		// Buttons 1 and 2 ask for the last 15 and the last 30, but this member has only 18, so the
		// last range shows all 18.
		last.getChildAt(1).performClick();
		assertEquals(15, list.getAdapter().getCount());
		last.getChildAt(2).performClick();
		assertEquals(18, list.getAdapter().getCount());
	}

	@Test
	public void transactionsSayWhenThereAreNone() {
		MRRMemberTransActivity trans = transactions("MX100003L");
		// For a member with no transactions the list is hidden and the message shows instead.
		assertEquals(View.VISIBLE, trans.findViewById(R.id.membertrans_notrans).getVisibility());
		assertEquals(View.GONE, trans.findViewById(R.id.membertrans_listview).getVisibility());
		assertEquals("No transactions found.", AppRun.text(trans, R.id.membertrans_notrans));
	}

	/** The number the barcode on the card screen reads as. */
	private static String scan(MRRMemberBarcode card) throws Exception {
		// Copies the ImageView's bitmap pixels and decodes them with MultiFormatReader, so the
		// test checks the drawn barcode itself; decode throws NotFoundException when nothing
		// readable is drawn.
		Bitmap b = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.memberbarcode_viewbarcode)).getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
	}

	@Test
	public void memberCardDrawsTheCardNumberFromHomeAndMemberInfo() throws Exception {
		MRRHomeActivity home = homeAs("MX100001J");
		// The card opens from Home's button, and again below from member info; both must encode
		// the same card number.
		home.findViewById(R.id.btnLoyaltyCard).performClick();
		assertEquals("4100123456", scan(AppRun.follow(home, MRRMemberBarcode.class)));

		home.goMemberInfo(null);
		MRRMemberInfoActivity info = AppRun.follow(home, MRRMemberInfoActivity.class);
		// The card button on member info becomes visible after the record has loaded.
		AppRun.until("the record", () -> info.findViewById(R.id.memberinfo_btnLoyaltyCard).getVisibility() == View.VISIBLE);
		info.findViewById(R.id.memberinfo_btnLoyaltyCard).performClick();
		assertEquals("4100123456", scan(AppRun.follow(info, MRRMemberBarcode.class)));
	}

	@Test
	public void logOutTellsTheServerAndHomeShowsTheNonMemberScreen() {
		MRRHomeActivity home = homeAs("MX100001J");
		// Opens More through Home's handler with a null view.
		home.doMoreClick(null);
		MRRMoreActivity more = AppRun.follow(home, MRRMoreActivity.class);
		more.findViewById(R.id.more_btnlogout).performClick();
		AlertDialog sure = dialog();
		assertEquals("Are you sure you want to log out of your loyalty account?", AppRun.message(sure));
		// Confirms the log-out.
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until Members.member finds no entry for this key under merchant 32679.
		AppRun.until("the server to be told", () -> Members.member(be, "32679", "MX100001J") == null);
		// Home reopens from More with the anonymous area and login button shown and the member
		// area hidden.
		MRRHomeActivity after = AppRun.follow(more, MRRHomeActivity.class);
		AppRun.until("the non-member screen", () -> after.findViewById(R.id.btnLolLogin).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, after.findViewById(R.id.home_areaanonl).getVisibility());
		assertEquals(View.GONE, after.findViewById(R.id.home_areaal).getVisibility());
	}
}
