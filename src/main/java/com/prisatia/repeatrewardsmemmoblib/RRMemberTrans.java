/*
 * Same layout as RRAwardsDealsOffers: eight public string lists starting empty; nothing here keeps
 * them equal in length or ties their entries together.
 */
package com.prisatia.repeatrewardsmemmoblib;

import java.util.ArrayList;

public class RRMemberTrans {

    public ArrayList<String> hdrSRC = new ArrayList<>();
    public ArrayList<String> hdrKey = new ArrayList<>();
    public ArrayList<String> hdrLine1 = new ArrayList<>();
    public ArrayList<String> hdrLine2 = new ArrayList<>();
    public ArrayList<String> hdrLine3 = new ArrayList<>();
    public ArrayList<String> hdrType = new ArrayList<>();
    public ArrayList<String> hdrClick = new ArrayList<>();
    public ArrayList<String> hdrCertNumberPromoNumber = new ArrayList<>();

}
