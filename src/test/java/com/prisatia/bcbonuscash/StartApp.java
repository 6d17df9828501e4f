package com.prisatia.bcbonuscash;

import static org.junit.Assert.assertTrue;

import com.prisatia.repeatrewardsmemmoblib.AppRun;
import com.prisatia.repeatrewardsmemmoblib.MRRHomeActivity;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start (README): the app from its launcher to Home against the stand-in back end; prints Home and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@After
	public void tearDown() {
		AppRun.finish();
	}

	@Test
	public void launcherLoadsTheMerchantAndOpensHome() throws Exception {
		AppRun.backEnd();
		// Waits until the splash opens Home, then runs Home for about three seconds of looper
		// time.
		MRRHomeActivity home = AppRun.start(Reward.class);
		List<String> texts = AppRun.texts(home);
		System.out.println("Home shows: " + texts);
		AppRun.screenshot(home, new File("target/home.png"));

		// The name may be part of a longer text; "Log In" must be a whole text.
		assertTrue(texts.toString(), texts.toString().contains("Maple Corner Market"));
		assertTrue(texts.toString(), texts.contains("Log In"));
	}
}
