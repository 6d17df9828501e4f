/*
 * Runs a one-shot Bluetooth LE scan and reports the outcome to the calling MRRHomeActivity.
 * findBLEDevice reports code 2 through visitBeaconSearchResults when BLE is unsupported and code 1
 * when no enabled adapter exists; otherwise it starts a scan. mLeScanCallback hex-encodes each
 * advertisement and looks for the beacon prefix plus the AAAAAAAA pattern. On a match it stops
 * scanning and passes the hex record, major and minor to visitbeaconFoundCheckIn; otherwise a
 * delayed task stops the scan after SCAN_PERIOD.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The beacon/BLE section of MRRHomeActivity, kept apart
 * so the code can be reused in other modules.
 */
public class RRBLEScan {

    // Bluetooth stuff
    private Activity myAct;
    private Context thisContext;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private Handler mHandler;

    private static final int REQUEST_ENABLE_BT = 1;
    // Stops scanning after 30 seconds.
    private static final long SCAN_PERIOD = 30000;

    /**
     * theAct must be an MRRHomeActivity because every result is delivered by casting to it, and
     * the no-argument Handler binds to the calling thread's Looper, so call this from a thread
     * that has one, such as the UI thread.
     */
    public void findBLEDevice(Activity theAct) {
        mHandler = new Handler();
        thisContext = theAct.getApplicationContext();
        myAct = theAct;

        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!theAct.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ((MRRHomeActivity)myAct).visitBeaconSearchResults(2);
            return;
        }

        // Initializes a Bluetooth adapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) theAct.getSystemService(Context.BLUETOOTH_SERVICE);

        // Below JELLY_BEAN the adapter stays null, which the next check reports as code 1, the
        // same as Bluetooth switched off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        else {
            mBluetoothAdapter = null;
        }

        // Checks if Bluetooth is supported on the device and switched on.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            ((MRRHomeActivity)myAct).visitBeaconSearchResults(1);
            return;
        }
        else {
            scanLeDevice(true);
        }
    }



    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                // Null or empty records are ignored; matching works on the uppercase hex text from
                // bytesToHex, two characters per byte.
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    if (scanRecord == null || scanRecord.length == 0) {
                        return;
                    }
                    byte[] scrrecord = scanRecord;
                    String stdbytes2 = Arrays.toString(scanRecord);
                    String stdbytes = new String(scanRecord);
                    String substr0 = stdbytes.substring(0, 1);

                    int test1 = (int) scrrecord[0];

                    if ((test1 != 2)) {
                        String st2 = new String(scanRecord, StandardCharsets.UTF_8);
                    }


                    if (stdbytes.contains("4c")) {
                        String st2 = new String(scanRecord, StandardCharsets.UTF_8);
                    }

                    int len2 = scanRecord.length;

                    // iBeacon prefix: company id 4C00, type 02, length 15
                    String hexS = bytesToHex(scanRecord);

                    // Positions here are hex-character offsets: bstart is the first uuid character
                    // after the 8-character prefix and bend is 32 characters (16 bytes) later.
                    // Example: prefix at hex index 10 gives bstart 18, bend 50 and nbend 25, so
                    // major is read from bytes 25 and 26 and minor from 27 and 28.
                    if (hexS.contains("4C000215")) {

                        int bstart = hexS.indexOf("4C000215") + 8;
                        int bend = (hexS.indexOf("4C000215")+8) + 32;

                        // byte offset just past the 16-byte uuid
                        int nbend = bend/2;

                        // nbend + 3 < length ensures all four major and minor bytes exist before
                        // they are read; bstart <= nbend keeps the substring bounds ordered and
                        // holds only when the prefix starts at hex index 24 or earlier.
                        if (hexS.contains("AAAAAAAA")
                                && bstart <= nbend
                                && nbend + 3 < scanRecord.length) {

                            String santa = hexS.substring(bstart,nbend);

                            // major and minor are big-endian 16-bit values after the uuid
                            int beaconMajor = 0;
                            // Masking with 0xFF turns a signed byte into 0..255 before shifting;
                            // bytes 0x01 and 0x02 give major (1 << 8) | 2 = 258, and a byte of -1
                            // counts as 255.
                            int firstByte = (0x000000FF & ((int) scanRecord[nbend]));
                            int secondByte = (0x000000FF & ((int) scanRecord[nbend+1]));
                            beaconMajor = ((firstByte << 8) | secondByte) ;

                            int beaconMinor = 0;
                            int thirdByte = (0x000000FF & ((int) scanRecord[nbend+2]));
                            int fourthByte = (0x000000FF & ((int) scanRecord[nbend+3]));
                            beaconMinor = ((thirdByte << 8) | fourthByte) ;

                            // Stopping first clears mScanning, so the pending timeout task then
                            // does nothing.
                            scanLeDevice(false);
                            ((MRRHomeActivity)myAct).visitbeaconFoundCheckIn(hexS, beaconMajor, beaconMinor);

                        }  //endif hexS contains AAAAAAAA
                    }  //endif hexS contains 4C000215

                }
            }; // end onLeScan

    /**
     * true posts a delayed stop and starts scanning; false stops at once. mScanning lets the
     * delayed task skip its stop when a match already ended the scan.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mScanning){
                        mScanning = false;
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    }
                }
            }, SCAN_PERIOD);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Writes each byte as two uppercase hex digits, high nibble first, so the string is twice the
     * array length; 0x4C becomes "4C" and -1 becomes "FF".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }



    static class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;

    }

}
