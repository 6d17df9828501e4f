/*
 * Application class that, when the process starts, turns a saved list of beacon entries into
 * AltBeacon monitoring regions and sends a beacon notification when one of them is entered.
 * onCreate reads the RRInfoSaved preferences, parses each entry and hands the list to
 * startTheActiveBeacon. That method checks Bluetooth, tunes background scanning and registers the
 * regions through a RegionBootstrap, with this object as the notifier. The library then calls
 * didEnterRegion, which, while haveDetectedBeaconsSinceBoot is false, uses a stored date to send
 * at most one notification per day unless the debug constant is Y. stopTheActiveBeacon disables
 * the bootstrap that an earlier start created.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.prisatia.geohelp.RRNotificationsActBeacon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class RepeatRewardsmemMobLib extends Application implements BootstrapNotifier {
    private static final String TAG = "APRA";
    private RegionBootstrap regionBootstrap;
    private BackgroundPowerSaver backgroundPowerSaver;
    private boolean haveDetectedBeaconsSinceBoot = false;
    private MRRHomeActivity monitoringActivity = null;
    private BeaconManager mBeaconManager;

    public void onCreate() {
        super.onCreate();
        android.util.Log.d(TAG, "RR - Got a onCreate call");
        // Regions are registered only when the opt-in flag is on and MERCHANT_ID is non-empty; the
        // flag defaults to true, so a missing value counts as on.
        SharedPreferences settings=getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
        if (settings.getBoolean("RRLocationAwarePreference", true) &&
                ! settings.getString("MERCHANT_ID", "").equals("")){
            // Each stored entry has the form UUID|locationID|major; for example "U|L|7" gives
            // beaconUUID U, beaconMerchLocID L and beaconMajor 7. An entry with fewer than three
            // fields, or with a non-numeric major, throws here, and nothing in onCreate catches
            // it.
            Set<String> beaconInfos = settings.getStringSet("RRBeaconALERTList", new HashSet<String>());
            if (beaconInfos != null){
                List<RRBeaconLoc> mBeaconLocs = new ArrayList<RRBeaconLoc>();
                String[] separated;
                for (String s : beaconInfos){
                    // The pipe is escaped because split takes a regular expression, where a bare |
                    // would match the empty string.
                    separated = s.split("\\|");
                    RRBeaconLoc locBeacon = new RRBeaconLoc();
                    locBeacon.beaconUUID=separated[0];
                    locBeacon.beaconMerchLocID=separated[1];
                    locBeacon.beaconMajor=Integer.valueOf(separated[2]);
                    mBeaconLocs.add(locBeacon);
                }
                // An empty saved set registers nothing, so neither the Bluetooth check nor
                // scanning happens.
                if (mBeaconLocs.size() > 0) {
                    startTheActiveBeacon(mBeaconLocs);
                }
            }
        }
    }

    @Override
    public void didEnterRegion(Region region) {
        android.util.Log.d(TAG, "RR - Got a didEnterRegion call");
        // Fallback location ID, used only if reading the region's ID throws.
        String useLocationID ="0001";
        if (! haveDetectedBeaconsSinceBoot) {
            android.util.Log.d(TAG, "RR - Got a didEnterRegion call - 2");
            try {
                try {
                    // The region's unique ID is the merchant location ID given to it in
                    // startTheActiveBeacon, so that is the value that identifies the location to
                    // the notification.
                    useLocationID = region.getUniqueId().trim();
                } catch (Exception e){}
                // The yyyyMMdd day key is compared with the stored key to allow one alert per
                // calendar day; a second region entry on the same day finds equal keys and does
                // nothing.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String dateToUse = sdf.format(new Date());
                // make sure this only fires once a day
                SharedPreferences settings = getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
                String lastDate = settings.getString("MERCHANT_LASTBEACONALERTDATE", "");
                // When the debug state is Y, the stored date is ignored, so every region entry
                // sends a notification.
                if (Constants.StringConstant.MERCHANT_DEBUG_STATE.value.equals("Y")) {
                    lastDate = "";
                }
                android.util.Log.d(TAG, "RR - Got a didEnterRegion call - 3");
                if (! dateToUse.equals(lastDate)) {
                    // The date is committed before the notification is sent, so an exception
                    // during the send still counts as today's alert.
                    SharedPreferences.Editor prefEditor = settings.edit();
                    prefEditor.putString("MERCHANT_LASTBEACONALERTDATE", dateToUse);
                    prefEditor.commit();
                    android.util.Log.d(TAG, "RR - Got a didEnterRegion call - 4");
                    // If no member ID has been saved, an empty string is passed on as is.
                    String loyaltymemberID = settings.getString("loyaltymemberMIX", "");
                    RRNotificationsActBeacon thisBeacon=new RRNotificationsActBeacon();
                    android.util.Log.d(TAG, "RR - Got a didEnterRegion call - 5");
                    thisBeacon.doACTBEACONNotification(useLocationID, this, loyaltymemberID, "B");
                }
            } catch (Exception e) {}
        }
        else {
            try {
                android.util.Log.d(TAG, "RR - Got a didEnterRegion call - 7");
                try {
                    useLocationID = region.getUniqueId().trim();
                } catch (Exception e){}
                // This branch keeps its marker in a separate preferences file, thisapp, and reads
                // the member ID from RRInfoSaved through a second preferences object.
                SharedPreferences settings = getSharedPreferences("thisapp", MODE_PRIVATE);
                String todayISBEACON = settings.getString("todayISBEACON", "");
                if ( ! todayISBEACON.equals("20150126annnnnnn")) {
                    android.util.Log.d(TAG, "RR - Got a didEnterRegion call - 8");
                    SharedPreferences.Editor prefEditor = settings.edit();
                    prefEditor.putString("todayISBEACON", "20150126a");
                    prefEditor.commit();
                    SharedPreferences settings2=getSharedPreferences("RRInfoSaved", MODE_PRIVATE);
                    String loyaltymemberID = settings2.getString("loyaltymemberMIX", "");
                    android.util.Log.d(TAG, "RR - Got a didEnterRegion call - 9");
                    RRNotificationsActBeacon thisBeacon=new RRNotificationsActBeacon();
                    thisBeacon.doACTBEACONNotification(useLocationID, this, loyaltymemberID, "B");
                }
            } catch (Exception e) {}
        }
    }

    @Override
    public void didExitRegion(Region region) {
        android.util.Log.d(TAG, "RR - Got a didExitRegion call");
        if (monitoringActivity != null) {
        }
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        android.util.Log.d(TAG, "RR - Got a didDetermineStateForRegion call");
        if (monitoringActivity != null) {
        }
    }
    public void setMonitoringActivity(Activity activity) {
    }

    public void stopTheActiveBeacon(){
        android.util.Log.d(TAG, "RR - Got a stopTheActiveBeacon call");
        // regionBootstrap is set only after startTheActiveBeacon passes the Bluetooth check, so it
        // is null if monitoring never started.
        if (regionBootstrap != null) {
            regionBootstrap.disable();
        }
    }

    public void startTheActiveBeacon(List<RRBeaconLoc> mBeaconLocs){
        android.util.Log.d(TAG, "RR - Got a startTheActiveBeacon call");
            // When Bluetooth is unavailable, nothing is configured and regionBootstrap stays
            // unset.
            if (verifyBluetooth()) {
                mBeaconManager = BeaconManager.getInstanceForApplication(this);
                BeaconManager.setAndroidLScanningDisabled(true);
                // In the background, each scan lasts 1100 ms with 15000 ms between scans, a cycle
                // of 1100 + 15000 = 16100 ms.
                mBeaconManager.setBackgroundScanPeriod(1100l);
                mBeaconManager.setBackgroundBetweenScanPeriod(15000l);
                List<Region> regions = new ArrayList<Region>();
                for (RRBeaconLoc thisRRBeaconLoc : mBeaconLocs){
                    // Each region is keyed by the merchant location ID and matches the stored UUID
                    // and major; the null third identifier matches any minor.
                    Region region = new Region(thisRRBeaconLoc.beaconMerchLocID,Identifier.parse(thisRRBeaconLoc.beaconUUID),
                            Identifier.fromInt(thisRRBeaconLoc.beaconMajor),null);
                    regions.add(region);
                }
                // Creating the bootstrap starts monitoring all the regions and routes their enter,
                // exit and state callbacks to this object.
                regionBootstrap = new RegionBootstrap(this, regions);
                // Adds a layout so the manager can parse the beacon frames that these regions
                // match.
                mBeaconManager.getBeaconParsers().add(new BeaconParser().
                        setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
            }
    }
    private boolean verifyBluetooth() {
        android.util.Log.d(TAG, "RR - Got a verifyBluetooth call");
        boolean bValid = false;
        try {
            // checkAvailability returns false when Bluetooth is unavailable; a RuntimeException
            // from it is swallowed and also leaves the result false.
            if (!BeaconManager.getInstanceForApplication(this).checkAvailability()) {
                bValid = false;
            } else {
                bValid = true;
            }
        }  catch (RuntimeException ex) {
        }

        return bValid;
    }

}
