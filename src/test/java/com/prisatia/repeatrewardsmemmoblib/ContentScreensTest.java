/*
 * Opens each content screen from Home or the More screen under Robolectric, against the stub back
 * end, and checks what it shows. Screens are reached by tapping visible text, which a depth-first
 * walk of the window's views finds, and the next screen is taken with AppRun.follow. List rows are
 * clicked through performItemClick. Most tests use the merchant that the launcher starts, which
 * lists specials, products, events and info texts. Two tests start merchant 32690, which lists
 * none of these and has its menu on the web. Checks that depend on the date format today plus an
 * offset in the MM/dd/yyyy pattern the screens show.
 */
package com.prisatia.repeatrewardsmemmoblib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.prisatia.bcbonuscash.Reward;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Specials, products, calendar, about, loyalty, feedback, More and the web screens. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

	@Before
	public void setUp() throws Exception {
		// A fresh stub back end for each test.
		AppRun.backEnd();
	}

	@After
	public void tearDown() {
		// Runs after every test, passed or failed.
		AppRun.finish();
	}

	/** Taps the visible view showing this text. */
	private static void tap(Activity activity, String text) {
		// The search starts at the decor view, so the action bar and the content are both covered.
		View v = find(activity.getWindow().getDecorView(), text);
		// Fails with the missing text and the screen's class name, so a wrong label is easy to
		// spot.
		if (v == null) fail("no \"" + text + "\" on " + activity.getClass().getSimpleName());
		v.performClick();
	}

	private static View find(View v, String text) {
		// A view that is not visible cuts off its whole subtree, so hidden buttons with the same
		// label are never tapped.
		if (v.getVisibility() != View.VISIBLE) return null;
		// Matches exact text only (case and spaces count); Buttons match as well, since they are
		// TextViews.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		// Depth-first in child order, and the first match wins.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	/** Taps the list row at this position. */
	private static void tapRow(ListView list, int position) {
		// getChildAt takes an index among the views laid out on screen, so the position is shifted
		// by the first visible position: with position 1 and a first visible position of 0, child
		// 1 is used.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
	}

	private static MRRMoreActivity more(MRRHomeActivity home) {
		tap(home, "More");
		return AppRun.follow(home, MRRMoreActivity.class);
	}

	/** Today plus days, in the given format. */
	private static String day(int days, String format) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries into the next month and year, so day(3, ...) on the 30th of a
		// 31-day month gives the 2nd; the default time zone and locale apply.
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(format).format(c.getTime());
	}

	private static String loadedUrl(Activity web) {
		// getLastLoadedUrl records loadUrl calls only; a page sent with loadData shows up under
		// getLastLoadData instead.
		return shadowOf((WebView) web.findViewById(R.id.mainwebgo_merchsite)).getLastLoadedUrl();
	}

	/** The app from its launcher, once Home shows the store (the merchant's details are loaded). */
	private static MRRHomeActivity start() {
		MRRHomeActivity home = AppRun.start(Reward.class);
		// Waiting for the store name ensures the merchant's details are on Home before any test
		// taps something.
		AppRun.until("the store", () -> AppRun.texts(home).contains("Maple Corner Market - Main Street"));
		return home;
	}

	/**
	 * The first start of an app for merchant 32690, which lists no content and has its menu on the
	 * web.
	 */
	private static MRRHomeActivity startWebMenuMerchant() throws Exception {
		// The merchant number given to start picks which merchant's app runs.
		MRRHomeActivity home = AppRun.start("32690");
		AppRun.until("the store", () -> AppRun.texts(home).contains("River Bistro"));
		return home;
	}

	@Test
	public void specialsListOpensASpecialsPage() throws Exception {
		MRRHomeActivity home = start();
		tap(home, "Specials");
		MRRSpecialsActivity specials = AppRun.follow(home, MRRSpecialsActivity.class);
		// Both specials' title, text and schedule must show together, and the empty-list message
		// must not.
		AppRun.until("the specials", () -> AppRun.texts(specials).containsAll(List.of("Fresh Bread Friday", "Second loaf half off",
				"Every Friday", "Coffee Club", "Free coffee with a $20 purchase", "Weekdays before 10 AM")));
		assertFalse(AppRun.texts(specials).contains("There are currently no specials available. Check back soon."));

		// Row 1 is the second special, and its page follows.
		tapRow(specials.findViewById(R.id.specials_listview), 1);
		MRRSpecials2Activity page = AppRun.follow(specials, MRRSpecials2Activity.class);
		WebView info = page.findViewById(R.id.specials2_info);
		// The special's HTML arrives through loadData, and the test URL-decodes it as UTF-8 before
		// comparing.
		AppRun.until("the special's page", () -> shadowOf(info).getLastLoadData() != null);
		assertEquals("<h3>Coffee Club</h3><p>A free medium coffee with any purchase of $20 or more.</p>",
				URLDecoder.decode(shadowOf(info).getLastLoadData().data, "UTF-8"));
		// The not-found view stays GONE because the special exists.
		assertEquals(View.GONE, page.findViewById(R.id.specials2_notfound).getVisibility());
	}

	@Test
	public void productsListTheCategoriesAndACategorysItems() {
		MRRHomeActivity home = start();
		tap(home, "Products");
		MRRProduct1Activity categories = AppRun.follow(home, MRRProduct1Activity.class);
		// The list header reads Products above the two categories.
		AppRun.until("the categories", () -> AppRun.texts(categories).containsAll(List.of("Products", "Bakery", "Deli")));

		// Row 1 is the second category, whose items follow under its name.
		tapRow(categories.findViewById(R.id.products1_listview), 1);
		MRRProduct2Activity items = AppRun.follow(categories, MRRProduct2Activity.class);
		AppRun.until("the items", () -> AppRun.texts(items).containsAll(List.of("Deli", "Turkey Club",
				"Roast turkey, bacon, lettuce and tomato on wheat", "$8.95", "House Pickles", "Free with any sandwich")));
		// No row shows $0.00, not even the item whose text calls it free.
		assertFalse(AppRun.texts(items).contains("$0.00"));
	}

	@Test
	public void calendarShowsTodaysEventsThenAPickedDaysAndOpensAnEvent() {
		MRRMoreActivity more = more(start());
		tap(more, "Calendar");
		MRRCalendarActivity calendar = AppRun.follow(more, MRRCalendarActivity.class);
		// Today's date heads the list, above today's two events.
		AppRun.until("today's events", () -> AppRun.texts(calendar).containsAll(List.of(day(0, "MM/dd/yyyy"), "Cheese Tasting", "Cooking Demo")));

		Calendar picked = Calendar.getInstance();
		picked.add(Calendar.DAY_OF_MONTH, 3);
		((CalendarView) calendar.findViewById(R.id.calendarView1)).setDate(picked.getTimeInMillis());
		AppRun.until("the picked day's event", () -> AppRun.texts(calendar).containsAll(List.of(day(3, "MM/dd/yyyy"), "Kids Baking Class")));
		// Today's events are gone, so the list was replaced, not added to.
		assertFalse(AppRun.texts(calendar).contains("Cheese Tasting"));

		tapRow(calendar.findViewById(R.id.calendar_listview), 0);
		MRRCalendar2Activity event = AppRun.follow(calendar, MRRCalendar2Activity.class);
		// Row 0 of the new day's list opens its event; the first three texts there are the date,
		// the title and the multi-line description.
		assertEquals(List.of(day(3, "MM/dd/yyyy"), "Kids Baking Class", "Children bake and decorate cookies.\nAges 6 to 12, sign up at the register."),
				AppRun.texts(event).subList(0, 3));
	}

	@Test
	public void calendarDayWithoutEventsSaysNoEventsFound() {
		MRRMoreActivity more = more(start());
		tap(more, "Calendar");
		MRRCalendarActivity calendar = AppRun.follow(more, MRRCalendarActivity.class);
		AppRun.until("today's events", () -> AppRun.texts(calendar).contains("Cheese Tasting"));

		Calendar picked = Calendar.getInstance();
		// Tomorrow has no events: the screen shows a toast and hides its list, but still shows the
		// picked date.
		picked.add(Calendar.DAY_OF_MONTH, 1);
		((CalendarView) calendar.findViewById(R.id.calendarView1)).setDate(picked.getTimeInMillis());
		AppRun.until("the message", () -> "No Events Found".equals(AppRun.lastToast()));
		assertEquals(View.GONE, calendar.findViewById(R.id.calendar_listview).getVisibility());
		assertTrue(AppRun.texts(calendar).contains(day(1, "MM/dd/yyyy")));
	}

	@Test
	public void oldDevicesCalendarShowsTodaysEventsThenAPickedDays() {
		AppRun.start(Reward.class);
		// The older calendar screen is built on its own, after AppRun.start has brought the app
		// up.
		MRRCalendarAPI10Activity calendar = Robolectric.buildActivity(MRRCalendarAPI10Activity.class).setup().get();
		AppRun.until("today's events", () -> AppRun.texts(calendar).containsAll(List.of(day(0, "MM/dd/yyyy"), "Cheese Tasting", "Cooking Demo")));

		Calendar picked = Calendar.getInstance();
		picked.add(Calendar.DAY_OF_MONTH, 3);
		((DatePicker) calendar.findViewById(R.id.calendar2_datepicker)).updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
		AppRun.until("the picked day's event", () -> AppRun.texts(calendar).containsAll(List.of(day(3, "MM/dd/yyyy"), "Kids Baking Class")));

		tapRow(calendar.findViewById(R.id.calendarapi10_listview), 0);
		MRRCalendar2Activity event = AppRun.follow(calendar, MRRCalendar2Activity.class);
		assertTrue(AppRun.texts(event).contains("Children bake and decorate cookies.\nAges 6 to 12, sign up at the register."));
	}

	@Test
	public void aboutUsAndLoyaltyProgramShowTheMerchantsTexts() {
		MRRMoreActivity more = more(start());
		tap(more, "About Us");
		MRRInfoAboutActivity about = AppRun.follow(more, MRRInfoAboutActivity.class);
		// The about text keeps a blank line between its paragraphs.
		AppRun.until("the about text", () -> AppRun.texts(about).contains("Maple Corner Market has been the neighborhood grocery on Main Street since 1987.\n\n"
				+ "Fresh bread every morning, local produce and a full deli."));

		// Both screens open from the same More screen, one after the other.
		tap(more, "Our Rewards Program");
		MRRInfoLoyaltyActivity loyalty = AppRun.follow(more, MRRInfoLoyaltyActivity.class);
		AppRun.until("the loyalty text", () -> AppRun.texts(loyalty).contains("Earn one point for every dollar you spend.\nEvery 100 points earns a $5 reward."));
	}

	@Test
	public void feedbackShowsTheStoreAndSendsMailAndAcknowledgementsOpen() {
		MRRMoreActivity more = more(start());
		tap(more, "Tell Us About Your Visit");
		MRRInfoFeedback1Activity feedback = AppRun.follow(more, MRRInfoFeedback1Activity.class);
		// The feedback screen shows the store's phone and email, and its first text names the
		// store.
		assertTrue(AppRun.texts(feedback).containsAll(List.of("(614) 555-0142", "merchant@maplecorner.example")));
		assertTrue(AppRun.texts(feedback).get(0).contains("your last experience at Maple Corner Market - Main Street."));

		tap(more, "App Feedback");
		MRRInfoFeedback2Activity appFeedback = AppRun.follow(more, MRRInfoFeedback2Activity.class);
		tap(appFeedback, "feedback@loyalty-app.example");
		// The tap starts a chooser that wraps the mail intent in EXTRA_INTENT, so the send intent
		// is taken out of it first.
		Intent mail = shadowOf(appFeedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@loyalty-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The subject ends with the number of the merchant the launcher starts.
		assertEquals("Android Device Feedback - 32679", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		tap(more, "Terms & Acknowledgements");
		MRRInfoAckActivity ack = AppRun.follow(more, MRRInfoAckActivity.class);
		assertTrue(AppRun.texts(ack).get(0).startsWith("Terms of Use\n\nThis app shows your rewards"));
	}

	@Test
	public void moreOpensEachScreenAndShowsTheExtraButtonAndSpecialsBadge() {
		MRRMoreActivity more = more(start());
		// The badge counts the two specials this merchant lists.
		assertEquals("2", ((TextView) more.findViewById(R.id.more_specials_badge)).getText().toString());
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_specials_badge).getVisibility());

		// Each label is paired with the simple class name it should start; for this merchant,
		// Products opens the web menu screen.
		String[][] opens = {{"Specials", "MRRSpecialsActivity"}, {"Calendar", "MRRCalendarActivity"}, {"Products", "MRRMenuWeb"},
				{"About Us", "MRRInfoAboutActivity"}, {"Our Rewards Program", "MRRInfoLoyaltyActivity"},
				{"Tell Us About Your Visit", "MRRInfoFeedback1Activity"}, {"App Feedback", "MRRInfoFeedback2Activity"},
				{"Settings", "MRRSettingsActivity"}, {"Terms & Acknowledgements", "MRRInfoAckActivity"}};
		for (String[] button : opens) {
			// getNextStartedActivity removes the start it returns, so each check sees only the
			// start from its own tap; the label serves as the failure message.
			tap(more, button[0]);
			assertEquals(button[0], MRRMoreActivity.class.getPackage().getName() + "." + button[1],
					shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
		// The extra button's label comes from the merchant, and it opens the web screen with the
		// flyer address in MERCHANTWEBPAGE.
		tap(more, "Weekly Flyer");
		Intent extra = shadowOf(more).getNextStartedActivity();
		assertEquals(MRRMenuWeb.class.getName(), extra.getComponent().getClassName());
		assertEquals("http://www.maplecorner.example/flyer", extra.getStringExtra("MERCHANTWEBPAGE"));
	}

	@Test
	public void webScreensLoadThePageTheyAreGiven() throws Exception {
		MRRHomeActivity home = startWebMenuMerchant();
		// For this merchant, Home's specials button opens the menu web page, not a specials list.
		home.findViewById(R.id.home_btnspecials).performClick();
		assertEquals("http://www.riverbistro.example/menu", loadedUrl(AppRun.follow(home, MainWebGo.class)));
		MRRMoreActivity more = more(home);
		// More labels its products entry Menu here, and it loads the same page.
		tap(more, "Menu");
		assertEquals("http://www.riverbistro.example/menu", loadedUrl(AppRun.follow(more, MRRMenuWeb.class)));
	}

	@Test
	public void merchantWithoutContentShowsNoSpecialsNoProductsAndNoExtraButtonOrBadge() throws Exception {
		MRRHomeActivity home = startWebMenuMerchant();
		tap(home, "Products");
		MRRProduct1Activity products = AppRun.follow(home, MRRProduct1Activity.class);
		// The products screen keeps its title but shows the empty-content message.
		AppRun.until("the empty menu", () -> AppRun.texts(products).containsAll(List.of("Menu", "There is nothing to show at this time. Check back soon.")));

		MRRMoreActivity more = more(home);
		// With nothing listed there is no specials badge and no extra button.
		assertEquals(View.GONE, more.findViewById(R.id.more_specials_badge).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.more_btnextra1).getVisibility());
		assertTrue(AppRun.texts(more).contains("Menu"));
		tap(more, "Specials");
		MRRSpecialsActivity specials = AppRun.follow(more, MRRSpecialsActivity.class);
		// The specials screen shows its empty message instead of rows.
		AppRun.until("the message", () -> AppRun.texts(specials).contains("There are currently no specials available. Check back soon."));
	}
}
