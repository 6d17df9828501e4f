/*
 * Keeps one shared, mutable set of merchant and location settings, reached through getInstance.
 * Fields start from Constants values or fixed flag strings such as "Y" and "N".
 * RRMerchantF.SetMerchantInfo later overwrites them in place from a location response. The fields
 * are public and unsynchronized, so every caller sees whatever the last writer stored.
 */
package com.prisatia.repeatrewardsmemmoblib;

// this is a Singleton holding location details for a merchant.

public class Merchant {
    /**
     * Created eagerly when the class loads, so getInstance needs no null check or locking.
     */
    private static Merchant ourInstance = new Merchant();

    public String corpID = Constants.StringConstant.MERCHANT_ID.value();
    public String regionID = Constants.StringConstant.DEFAULT_REGIONID.value();
    public String locationID = Constants.StringConstant.DEFAULT_LOCATIONID.value();
    public String locationFriendlyName = Constants.StringConstant.DEFAULT_LOCATIONFRIENDLYNAME.value();
    public String feedbackemail = Constants.StringConstant.DEFAULT_FEEDBACKEMAIL.value();
    public String feedbackmerchantaddress = Constants.StringConstant.DEFAULT_FEEDBACKMERCHANTADDRESS.value();
    public String feedbackmerchantphone = Constants.StringConstant.DEFAULT_FEEDBACKMERCHANTPHONE.value();
    /**
     * Starts as "Y"; SetMerchantInfo switches it to "N" only after a response whose ValidMerchLoc
     * is "Y".
     */
    public String isUsingDefault = "Y";
    public String giftCardActive = Constants.StringConstant.DEFAULT_GIFTCARDACTIVE.value();
    public String productType = Constants.StringConstant.DEFAULT_PRODUCTTYPE.value();
    public String mobileEnrollment = "N";
    public String oeAllowed = "N";
    public String oeUsePhoneNumber = "N";
    public String phoneTran = "N";
    public String uses10Digits = "N";
    public String mobileEnrollmentType = "SHORT";
    public String noConnection = "";
    public String enrollShowAN = "Y";
    public String enrollRequireEmail = "Y";
    public String alertNOW="N";
    public String awardtype = Constants.StringConstant.DEFAULT_AWARDTYPE.value();
    public String locationCount = "1";
    public String hideHomeAreaAMerchantName = "N";
    public String enrollDefaultCountry = "N";
    public String allowMemEdit = "N";
    public String hp_specialimage = "";

    /**
     * Private, so the object built in ourInstance stays the only one handed out.
     */
    private Merchant() {}

    public static Merchant getInstance() {
        return ourInstance;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // This is a singleton, trying to clone errors out
        throw new CloneNotSupportedException();
    }

}
