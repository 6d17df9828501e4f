/*
 * Checks the Reward launcher against a freshly reset back end: it shows its splash image and saves
 * merchant id 32679 under MERCHANT_ID in the RRInfoSaved preferences.
 */
package com.prisatia.bcbonuscash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import com.prisatia.repeatrewardsmemmoblib.AppRun;
import com.prisatia.repeatrewardsmemmoblib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {

	@After
	public void tearDown() {
		AppRun.finish();
	}

	@Test
	public void launcherShowsSplashAndSavesItsMerchant() throws Exception {
		// Must run before the activity is built, so the app's URLs point at the back end and its
		// constants and singletons start fresh.
		AppRun.backEnd();
		Reward reward = Robolectric.buildActivity(Reward.class).setup().get();

		assertNotNull(reward.findViewById(R.id.imageViewSplash));
		assertEquals("32679", reward.getSharedPreferences("RRInfoSaved", Context.MODE_PRIVATE).getString("MERCHANT_ID", ""));
	}
}
