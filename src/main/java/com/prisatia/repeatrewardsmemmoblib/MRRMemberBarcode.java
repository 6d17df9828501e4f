package com.prisatia.repeatrewardsmemmoblib;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

/**
 * The member's card number as a barcode, drawn as the offer screens draw theirs: barcode type
 * "2" is a QR code, any other type a Code 39 strip.
 */
public class MRRMemberBarcode extends MRRMenuNonActivity {
	private static final String theGAPageName = "RRA_MemberBarcode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, as in the other screens, so it is already in place when the
		// base onCreate runs.
		Constants.StringConstant.DEFAULT_GOOGLEANALYTICS_PAGENAME.setThisValue(theGAPageName);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberbarcode);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		String myCode = RRMember.getInstance().memberCardNumber.trim();
		((TextView) findViewById(R.id.memberbarcode_number)).setText(myCode);
		// If encoding throws, the number is already shown and the image keeps what the layout
		// gives it.
		try {
			// the offer screen's encodeAsBitmap uses nothing of its activity
			MRRDealsOffers2Activity drawer = new MRRDealsOffers2Activity();
			Bitmap bitmap;
			// QR codes are square, 400 by 400; Code 39 is a wide 600 by 200 strip.
			if (Constants.StringConstant.DEFAULT_BarCodeType.value.trim().equals("2"))
				bitmap = drawer.encodeAsBitmap(myCode, BarcodeFormat.QR_CODE, 400, 400);
			else
				bitmap = drawer.encodeAsBitmap(myCode, BarcodeFormat.CODE_39, 600, 200);
			((ImageView) findViewById(R.id.memberbarcode_viewbarcode)).setImageBitmap(bitmap);
		} catch (WriterException e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
