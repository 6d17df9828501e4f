/*
 * Plain holder for one location's coordinates, its shared range and its ID.
 */
package com.prisatia.geohelp;

public class RRGeoLoc {

	public double geoLat;
	public double geoLong;
	public float geoRange;
	public String geoLocID;
	
	public RRGeoLoc() {
		geoLat=0;
		geoLong=0;
		geoRange=0;
		geoLocID="0000";
	}
    
}
