package com.prisatia.repeatrewardsmemmoblib;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Punch card: the member's punches out of those needed, as filled and empty stamps, under the
 * merchant's name for its punches.
 */
public class MemberPunch extends MRRMenuNonActivity {
	private static final String theGAPageName = "RRA_MemberPunch";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberpunch);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(Constants.StringConstant.punch_name.value());

		((TextView) findViewById(R.id.memberpunch_count)).setText(RRMember.getInstance().memberPunchCount + "/" + Constants.StringConstant.punch_countneed.value().trim());

		// Counts are parsed as the home screen parses its stamps; six stamps to a row.
		int punches = (int) Double.parseDouble(RRMember.getInstance().memberPunchCount);
		// Both casts truncate: "4.9" gives 4. A value that is not a number throws.
		int needed = (int) Double.parseDouble(Constants.StringConstant.punch_countneed.value().trim());
		LinearLayout stamps = (LinearLayout) findViewById(R.id.memberpunch_stamps);
		LinearLayout row = null;
		// Rows start at z = 1, 7, 13: needed 14 gives rows of 6, 6 and 2. needed 0 adds no stamps;
		// punches above needed fill every stamp.
		for (int z = 1; z <= needed; z++) {
			if (z % 6 == 1) {
				row = new LinearLayout(this);
				stamps.addView(row);
			}
			ImageView img = new ImageView(this);
			img.setImageResource(z <= punches ? R.drawable.punchv_stampa : R.drawable.punchv_stampb);
			row.addView(img);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
