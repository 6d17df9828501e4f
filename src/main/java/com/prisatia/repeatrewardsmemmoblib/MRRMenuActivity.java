package com.prisatia.repeatrewardsmemmoblib;

import android.os.Bundle;
import android.view.Menu;

import java.util.ArrayList;
import java.util.HashSet;

public class MRRMenuActivity extends MRRMenuNonActivity {

	/* Base of the screens that show the standard menu (R.menu.main) themselves;
	 *  MRRMenuNonActivity handles its items.
	 *  mBeaconLocs starts as the beacon alert list the home screen last saved ("UUID|locID|major").
	 */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);

    	// Rebuilt on each onCreate; the order is the stored set's iteration order, not the order
    	// saved.
    	mBeaconLocs = new ArrayList<RRBeaconLoc>();
    	for (String s : getSharedPreferences(MYINFORMATION, MODE_PRIVATE).getStringSet(BEACON_ALERT_LIST, new HashSet<String>()))
    	{
    		// split takes a regex, so the pipe is escaped. An entry needs three parts and an
    		// integer third, or onCreate throws.
    		String[] separated = s.split("\\|");
    		RRBeaconLoc locBeacon = new RRBeaconLoc();
    		locBeacon.beaconUUID = separated[0];
    		locBeacon.beaconMerchLocID = separated[1];
    		locBeacon.beaconMajor = Integer.valueOf(separated[2]);
    		locBeacon.datadelim = s;
    		mBeaconLocs.add(locBeacon);
    	}
    }

    // Builds the action bar menu again for the content just set.
    public void doMenu() {
    	invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

}
