// Stand-in for the Barcode Scanner app's scan screen, written for this project.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;

// The "camera" sees the image file named by the system property capture.image; its code is decoded with
// zxing core and returned as SCAN_RESULT / SCAN_RESULT_FORMAT with RESULT_OK, else RESULT_CANCELED.
public class CaptureActivity extends Activity {
	public static final String IMAGE_PROPERTY = "capture.image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// decodeStream, not decodeFile: under Robolectric decodeFile's close needs java.io opened to it.
		try (FileInputStream in = new FileInputStream(System.getProperty(IMAGE_PROPERTY))) {
			Bitmap picture = BitmapFactory.decodeStream(in);
			int width = picture.getWidth();
			int height = picture.getHeight();
			int[] pixels = new int[width * height];
			picture.getPixels(pixels, 0, width, 0, 0, width, height);
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
			Intent data = new Intent("com.google.zxing.client.android.SCAN");
			data.putExtra("SCAN_RESULT", result.getText());
			data.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
			setResult(RESULT_OK, data);
		} catch (Exception e) {
			// A failed decode cancels at once; the real scanner keeps scanning until backed out.
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
