package com.prisatia.repeatrewardsmemmoblib;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashSet;

public class MRRMenuActivity extends MRRActivity {

	/* Base of the screens that show the standard menu (R.menu.main) themselves.
	 *  Up goes to MRRHomeActivity, the info item goes to MRRMoreActivity, as in MRRMenuNonActivity.
	 *  mBeaconLocs starts as the beacon alert list the home screen last saved ("UUID|locID|major").
	 */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);

    	mBeaconLocs = new ArrayList<RRBeaconLoc>();
    	for (String s : getSharedPreferences(MYINFORMATION, 0).getStringSet(BEACON_ALERT_LIST, new HashSet<String>()))
    	{
    		String[] separated = s.split("\\|");
    		RRBeaconLoc locBeacon = new RRBeaconLoc();
    		locBeacon.beaconUUUID = separated[0];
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
	            Intent intent = new Intent(this, MRRHomeActivity.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent);
        } else if (itemId == R.id.action_gomenuinfo) {
            		startActivity(new Intent(this, MRRMoreActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

}
