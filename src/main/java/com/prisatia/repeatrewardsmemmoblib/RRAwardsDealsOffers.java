/*
 * Holds eight public string lists, each starting empty, for callers to fill and read; nothing here
 * keeps the lists the same length or links their entries.
 */
package com.prisatia.repeatrewardsmemmoblib;

import java.util.ArrayList;

public class RRAwardsDealsOffers {

    public ArrayList<String> hdrSRC = new ArrayList<>();
    public ArrayList<String> hdrKey = new ArrayList<>();
    public ArrayList<String> hdrLine1 = new ArrayList<>();
    public ArrayList<String> hdrLine2 = new ArrayList<>();
    public ArrayList<String> hdrLine3 = new ArrayList<>();
    public ArrayList<String> hdrType = new ArrayList<>();
    public ArrayList<String> hdrClick = new ArrayList<>();
    public ArrayList<String> hdrCertNumberPromoNumber = new ArrayList<>();

}
