/*
 * Holds the one shared record of the member's profile, card and reward status, reached through
 * getInstance and read or written directly by callers. Counts such as points and punches are
 * strings starting at "0", and flags are "Y"/"N" strings starting at "N". memberLocationID starts
 * from the default location constant. Fields are public and unsynchronized, so a change is visible
 * to every caller at once.
 */
package com.prisatia.repeatrewardsmemmoblib;

public class RRMember {
    /**
     * Built at class load, so getInstance returns this same object on every call.
     */
    private static RRMember ourInstance = new RRMember();

    public boolean memberLoggedIn = false;
    public String memberFirstName = "";
    public String memberLastName = "";
    public String memberAddress1 = "";
    public String memberAddress2 = "";
    public String memberCity = "";
    public String memberState = "";
    public String memberZip = "";
    public String memberCountry = "";
    public String memberEmail = "";
    public String memberEmailOpt = "";
    public String memberMobileAreaCode = "";
    public String memberMobilePhone = "";
    public String memberCardNumber = "";
    public String memberUnRedCerts = "";
    public String memberUnRedOffers = "";
    public String memberUnRedPromo = "";
    public String memberCurrentPoints = "0";
    public String memberCurrentPointsRD = "0";
    public String memberPointsAwayRD = "0";

    public String memberLocationID = Constants.StringConstant.DEFAULT_LOCATIONID.value();
    public String memberRewardNext = "";
    public String memberPunchCount = "0";
    public String memberPunchIsVisible = "N";
    public String memberRewardAct = "N";
    public String memberRewardAprv = "N";

    public String memberRewardStructMeth = "D";

    private RRMember() {
    }

    public static RRMember getInstance() {
        return ourInstance;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // This is a singleton, trying to clone errors out
        throw new CloneNotSupportedException();
    }



}
