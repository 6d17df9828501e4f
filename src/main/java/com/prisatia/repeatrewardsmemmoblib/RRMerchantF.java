/*
 * Loads the shared Merchant from an XML location response. SetMerchantInfo flattens the children
 * of every GetLocationResult element into a tag-to-value map and returns without changes unless
 * ValidMerchLoc is "Y". It then copies each known tag into its Merchant field, substituting a
 * fixed fallback when the tag is absent, and formats the business phone. Any exception while
 * parsing or checking is swallowed and the method just returns, so callers get no failure signal.
 */
package com.prisatia.repeatrewardsmemmoblib;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RRMerchantF {

    /**
     * Map lookups match tag names exactly, so each key below, such as oeUsePhoneMumber, must be
     * spelled as in the response.
     */
    public void SetMerchantInfo(String XMLt, String refreshLocationid) {
        Merchant myMerchant;

        try {
            myMerchant = Merchant.getInstance();
            HashMap<String, String> map = new HashMap<>();
            XMLParser parser = new XMLParser();
            Document xmlDocument = parser.getDomElement(XMLt);
            NodeList nl = xmlDocument.getElementsByTagName("GetLocationResult");
            // All GetLocationResult elements feed one map, so a tag repeated in a later element
            // overwrites the earlier value; each child node is cast to Element, and one that is
            // not ends the method through the outer catch before any field is written.
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                NodeList children = e.getChildNodes();
                for (int j = 0; j < children.getLength(); j++) {
                    Element child = (Element) children.item(j);
                    String key = child.getTagName();
                    String value = parser.getValue(e, key);
                    map.put(key, value);
                }
            }

            // A missing or non-"Y" ValidMerchLoc leaves every Merchant field, isUsingDefault
            // included, as it was.
            if (map.get("ValidMerchLoc") == null) {
                return;
            }
            if (!map.get("ValidMerchLoc").equals("Y")) {
                return;
            }

            // Area code "555" with number "1234567" gives "(555) 1234567"; an empty area code
            // gives "1234567"; an empty number gives "" whatever the area code.
            String locbusinessPhoneNumber="";
            try {
                if (map.get("business_phone_number").equals("")) {
                    locbusinessPhoneNumber = "";
                } else {
                    if (!map.get("business_phone_area_code").equals("")) {
                        locbusinessPhoneNumber = String.format("(%s) %s", map.get("business_phone_area_code"), map.get("business_phone_number"));
                    } else
                        locbusinessPhoneNumber = map.get("business_phone_number");
                }
            } catch (Exception loce){
                // missing phone fields leave the number empty
            }
            if(locbusinessPhoneNumber==null) locbusinessPhoneNumber="";

            // they are all loaded now..

            myMerchant.regionID = map.get("sRegionID");
            // Every field below uses the same pattern: only null, meaning the tag was absent,
            // triggers the fallback, so a present but empty value is stored as is.
            if (myMerchant.regionID == null) {
                myMerchant.regionID = "01";
            }
            // The location id comes from the argument, not the response; "0001" applies only when
            // the caller passes null.
            myMerchant.locationID = refreshLocationid;
            if (myMerchant.locationID == null) {
                myMerchant.locationID = "0001";
            }

            myMerchant.locationFriendlyName = map.get("LocationName");
            if (myMerchant.locationFriendlyName == null) {
                myMerchant.locationFriendlyName = "";
            }
            myMerchant.feedbackemail = map.get("feedbackemail");
            if (myMerchant.feedbackemail == null) {
                myMerchant.feedbackemail = "feedback@mail.example";
            }
            myMerchant.feedbackmerchantaddress = map.get("email");
            if (myMerchant.feedbackmerchantaddress == null) {
                myMerchant.feedbackmerchantaddress = "";
            }
            myMerchant.feedbackmerchantphone = locbusinessPhoneNumber;
            myMerchant.giftCardActive = map.get("sGCActive");
            if (myMerchant.giftCardActive == null) {
                myMerchant.giftCardActive = "N";
            }
            myMerchant.productType = map.get("prodMenuType");
            if (myMerchant.productType == null) {
                myMerchant.productType = "P";
            }
            myMerchant.isUsingDefault = "N";

            myMerchant.mobileEnrollment = map.get("mobileEnrollment");
            if (myMerchant.mobileEnrollment == null) {
                myMerchant.mobileEnrollment = "N";
            }

            myMerchant.oeAllowed = map.get("oeAllowed");
            if (myMerchant.oeAllowed == null) {
                myMerchant.oeAllowed = "N";
            }

            myMerchant.oeUsePhoneNumber = map.get("oeUsePhoneMumber");
            if (myMerchant.oeUsePhoneNumber == null) {
                myMerchant.oeUsePhoneNumber = "N";
            }

            myMerchant.phoneTran = map.get("phoneTran");
            if (myMerchant.phoneTran == null) {
                myMerchant.phoneTran = "N";
            }

            myMerchant.uses10Digits = map.get("uses10Digits");
            if (myMerchant.uses10Digits == null) {
                myMerchant.uses10Digits = "N";
            }

            myMerchant.hp_specialimage = map.get("hp_specialimage");
            if (myMerchant.hp_specialimage == null) {
                myMerchant.hp_specialimage = "";
            }



            // These fallbacks differ from Merchant's initial values: a loaded merchant without
            // mobileEnrollmentType gets "FULL" instead of "SHORT", and without enrollShowAN gets
            // "N" instead of "Y".
            myMerchant.mobileEnrollmentType = map.get("mobileEnrollmentType");
            if (myMerchant.mobileEnrollmentType == null) {
                myMerchant.mobileEnrollmentType = "FULL";
            }

            myMerchant.enrollShowAN = map.get("enrollShowAN");
            if (myMerchant.enrollShowAN == null) {
                myMerchant.enrollShowAN = "N";
            }

            myMerchant.enrollRequireEmail = map.get("enrollRequireEmail");
            if (myMerchant.enrollRequireEmail == null) {
                myMerchant.enrollRequireEmail = "N";
            }
            myMerchant.awardtype = map.get("awardType");
            if (myMerchant.awardtype == null) {
                myMerchant.awardtype = "R";
            }
            //////////////////////////
            myMerchant.locationCount = map.get("locationCount");
            if (myMerchant.locationCount == null) {
                myMerchant.locationCount = "1";
            }
            ///////////////////////////////

            myMerchant.hideHomeAreaAMerchantName = map.get("hideMerchantName");
            if (myMerchant.hideHomeAreaAMerchantName == null) {
                myMerchant.hideHomeAreaAMerchantName = "N";
            }
            //-----------------------------------------------

            myMerchant.allowMemEdit = map.get("mobileAllowMemEdit");
            if (myMerchant.allowMemEdit == null) {
                myMerchant.allowMemEdit = "N";
            }

            //-----------------------------------------------

            myMerchant.enrollDefaultCountry = map.get("enrollDefaultCountry");
            // An absent tag yields "USA" here, while a Merchant never loaded still holds "N".
            if (myMerchant.enrollDefaultCountry == null) {
                myMerchant.enrollDefaultCountry = "USA";
            }

        } catch (Exception e) {
            return;
        }
    }

}
