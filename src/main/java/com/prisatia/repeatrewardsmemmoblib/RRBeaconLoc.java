/*
 * Plain beacon-location holder: strings start empty, beaconMajor and beaconMinor start at zero.
 */
package com.prisatia.repeatrewardsmemmoblib;

public class RRBeaconLoc {
    public String beaconMerchLocID = "";
    public String beaconUUID = "";
    public int beaconMajor = 0;
    public int beaconMinor = 0;

    public String datadelim = "";
}
