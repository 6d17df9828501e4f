package com.prisatia.repeatrewardsmemmoblib;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

public class MRRMenuNonActivity extends MRRActivity {

	/* This class pulls in our standard menu when the activity is set to Menuabale
	 *  Home goes to MRRHomeActivity, the info item goes to MRRMoreActivity
	 */
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        // Handle item selection
        int itemId = item.getItemId();
        // CLEAR_TOP pops the activities above MRRHomeActivity, so Up returns to the existing home
        // screen instead of adding another on top.
        if (itemId == android.R.id.home) {
	            Intent intent = new Intent(this, MRRHomeActivity.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent);
        } else if (itemId == R.id.action_gomenuinfo) {
            		startActivity(new Intent(this, MRRMoreActivity.class));
        }
        // The base class still sees every item after these menu actions have run.
        return super.onOptionsItemSelected(item);
    }
    
}
