/*
 * Builds SOAP 1.2 request bodies as single strings: each public method fixes an operation name and
 * a run of argument elements, and soap wraps them in the XML declaration, envelope, body and the
 * sADo access element. The class keeps no state and needs no order of calls. MERCHANT_URL and
 * MERCHANT_ACCESSCODE are read again on every call, so a change to either shows in the next
 * request built. Arguments are placed in the text unchanged, and String.format writes a null one
 * as the word null.
 */
package com.prisatia.repeatrewardsmemmoblib;

/**
 * Builds the SOAP requests posted to MERCHANT_URL, in the form of RRGeo1.generateXMLForGETActBcnLOC:
 * the body element is the operation, the access code goes first in sADo, then one element per
 * argument. Free text goes inside CDATA; the other values are inserted as is.
 */
public class MRRXMLGenerate {

	/**
	 * Wraps the argument elements in the envelope and the operation element.
	 */
	private static String soap(String op, String args){
		// Five slots in order: op opens the body element, MERCHANT_URL's value plus "/" becomes
		// its default namespace, the access code fills sADo, args follows, and op closes the
		// element; e.g. op "GetCAbout" with args "<sC>7</sC>" gives "<GetCAbout xmlns=\"…/\">
		// <sADo>…</sADo> <sC>7</sC> </GetCAbout >" inside soap12:Body.
		return(String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?> <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"> <soap12:Body> <%s   xmlns=\"%s/\"> <sADo><![CDATA[%s]]></sADo> %s </%s > </soap12:Body> </soap12:Envelope>",op,Constants.StringConstant.MERCHANT_URL.value(),Constants.StringConstant.MERCHANT_ACCESSCODE.value(),args,op));
	}

	// ----- merchant and content

	public static String generateXMLForgetMerchDev(String corpID, String rruid, String pushRegID, String loyaltyMix){
		// sRRUID and sRegID come before sKeyDo here; only loyaltyMix is in CDATA, and the ids are
		// inserted raw.
		return soap("GetMerchDev", String.format("<sC>%s</sC> <sRRUID>%s</sRRUID> <sRegID>%s</sRegID> <sKeyDo><![CDATA[%s]]></sKeyDo>",corpID,rruid,pushRegID,loyaltyMix));
	}

	public static String generateXMLForgetLocationInfo(String corpID, String locationID, String androidID){
		// androidID is sent as sDevID after sL; the other location requests here send no device
		// id.
		return soap("GetLocation", String.format("<sC>%s</sC> <sL>%s</sL> <sDevID>%s</sDevID>",corpID,locationID,androidID));
	}

	/**
	 * The shortest body, sC alone after sADo; GetCAbout, GetLOLAbout, GetCDeals, GetCProdMenus and
	 * GETMVVInfo2 are built the same way.
	 */
	public static String generateXMLForgetAllLocations(String corpID){
		return soap("GetAllLocations", String.format("<sC>%s</sC>",corpID));
	}

	public static String generateXMLForGETTestImages(String corpID, String locationID){
		return soap("GETTestImages", String.format("<sC>%s</sC> <sL>%s</sL>",corpID,locationID));
	}

	public static String generateXMLForgetAboutUs(String corpID){
		return soap("GetCAbout", String.format("<sC>%s</sC>",corpID));
	}

	public static String generateXMLForgetAboutLOL(String corpID){
		return soap("GetLOLAbout", String.format("<sC>%s</sC>",corpID));
	}

	public static String generateXMLForgetMerchantDeals(String corpID){
		return soap("GetCDeals", String.format("<sC>%s</sC>",corpID));
	}

	public static String generateXMLForgetMerchantOneDeal(String corpID, String offerKey){
		// offerKey is wrapped in CDATA, so characters such as & or < in it reach the server as
		// text rather than markup.
		return soap("GetCDealOne", String.format("<sC>%s</sC> <sOfferKey><![CDATA[%s]]></sOfferKey>",corpID,offerKey));
	}

	public static String generateXMLForgetCProdMenus(String corpID){
		return soap("GetCProdMenus", String.format("<sC>%s</sC>",corpID));
	}

	public static String generateXMLForgetCProdMenuDtls(String corpID, String categoryID){
		// categoryID is CDATA, like offerKey in GetCDealOne.
		return soap("GetCProdMenuDtls", String.format("<sC>%s</sC> <sCatID><![CDATA[%s]]></sCatID>",corpID,categoryID));
	}

	public static String generateXMLForgetCEvents(String corpID, String startDate, String endDate){
		// Both dates go in raw, exactly as the caller formats them; no date conversion happens
		// here.
		return soap("GetCEvents", String.format("<sC>%s</sC> <sStartDate>%s</sStartDate> <sEndDate>%s</sEndDate>",corpID,startDate,endDate));
	}

	public static String generateXMLForgetCurrentBalance(String corpID, String cardNo, String cardAccess){
		return soap("GetGCOne", String.format("<sC>%s</sC> <sCardNo><![CDATA[%s]]></sCardNo> <sCardAccess><![CDATA[%s]]></sCardAccess>",corpID,cardNo,cardAccess));
	}

	// ----- device settings

	public static String generateXMLForGetPN(String corpID, String rruid){
		return soap("GetPN", String.format("<sC>%s</sC> <sRRUID>%s</sRRUID>",corpID,rruid));
	}

	public static String generateXMLForPNUpdate(String corpID, String rruid, String prefNo, String prefValue){
		// prefNo and prefValue follow sRRUID as raw text, sent exactly as the caller passes them.
		return soap("PNUpdate", String.format("<sC>%s</sC> <sRRUID>%s</sRRUID> <sPrefNo>%s</sPrefNo> <sPrefValue>%s</sPrefValue>",corpID,rruid,prefNo,prefValue));
	}

	// ----- members

	public static String generateXMLForverifyUserNamePassword(String corpID, String userName, String password, String rruid){
		// User name and password are CDATA, so typed characters such as & survive; sRRUID is raw
		// and comes last.
		return soap("VerifyAPPL", String.format("<sC>%s</sC> <sUser><![CDATA[%s]]></sUser> <sPass><![CDATA[%s]]></sPass> <sRRUID>%s</sRRUID>",corpID,userName,password,rruid));
	}

	public static String generateXMLForlolMemLogOff(String corpID, String loyaltyMix, String rruid){
		// Here sKeyDo precedes sRRUID, the reverse of GetMerchDev; each method's element order is
		// fixed by its own format string.
		return soap("LOLMemLogOff", String.format("<sC>%s</sC> <sKeyDo><![CDATA[%s]]></sKeyDo> <sRRUID>%s</sRRUID>",corpID,loyaltyMix,rruid));
	}

	public static String generateXMLForverifyMemberNumberCheck(String corpID, String checkValue, String checkType){
		// checkValue is CDATA and checkType is raw, both taken straight from the caller.
		return soap("CheckM", String.format("<sC>%s</sC> <sCheckValue><![CDATA[%s]]></sCheckValue> <sCheckType>%s</sCheckType>",corpID,checkValue,checkType));
	}

	public static String generateXMLForcreateUP(String corpID, String memNum, String memNumD, String userName, String password, String rruid){
		// Six slots matched by position: corpID, memNum, memNumD, userName, password, rruid.
		return soap("CreateMUP", String.format("<sC>%s</sC> <sMemNum><![CDATA[%s]]></sMemNum> <sMemNumD><![CDATA[%s]]></sMemNumD> <sUser><![CDATA[%s]]></sUser> <sPass><![CDATA[%s]]></sPass> <sRRUID>%s</sRRUID>",corpID,memNum,memNumD,userName,password,rruid));
	}

	public static String generateXMLForcreateLoyMem(String corpID, RRMemberAdd m){
		// 23 slots and 23 arguments matched by position: sC, then region and location from m, then
		// 20 member fields. memEmailOPT and memMPhoneOPT are raw; every other member field is
		// CDATA. A new field needs a slot and an argument at the same place: a missing argument
		// makes String.format throw MissingFormatArgumentException, while an extra one is silently
		// ignored.
		return soap("CreateMAdd", String.format("<sC>%s</sC> <sRegion>%s</sRegion> <sL>%s</sL> <memNumD><![CDATA[%s]]></memNumD> <memFName><![CDATA[%s]]></memFName> <memLName><![CDATA[%s]]></memLName> <memAddress1><![CDATA[%s]]></memAddress1> <memAddress2><![CDATA[%s]]></memAddress2> <memCity><![CDATA[%s]]></memCity> <memState><![CDATA[%s]]></memState> <memZip><![CDATA[%s]]></memZip> <memCountry><![CDATA[%s]]></memCountry> <memEmail><![CDATA[%s]]></memEmail> <memEmailOPT>%s</memEmailOPT> <memBDay><![CDATA[%s]]></memBDay> <memADay><![CDATA[%s]]></memADay> <memMPhone1><![CDATA[%s]]></memMPhone1> <memMPhone2><![CDATA[%s]]></memMPhone2> <memMPhone3><![CDATA[%s]]></memMPhone3> <memMPhoneOPT>%s</memMPhoneOPT> <memHPhone1><![CDATA[%s]]></memHPhone1> <memHPhone2><![CDATA[%s]]></memHPhone2> <memHPhone3><![CDATA[%s]]></memHPhone3>",
				corpID,m.regionID,m.locationID,m.memNumD,m.memFName,m.memLName,m.memAddress1,m.memAddress2,m.memCity,m.memState,m.memZip,m.memCountry,m.memEmail,m.memEmailOPT,m.memBDay,m.memADay,m.memMPhone1,m.memMPhone2,m.memMPhone3,m.memMPhoneOPT,m.memHPhone1,m.memHPhone2,m.memHPhone3));
	}

	/**
	 * Key-only member request, sC then the CDATA sKeyDo; GetMInfo, GetMTrans, GetMAWPRs,
	 * GETVisitBankedOffers and GetRedeemedBankOffer have the same shape.
	 */
	public static String generateXMLForgetLoyaltyMemberInfoTOP(String corpID, String loyaltyMix){
		return soap("TopInfo1", String.format("<sC>%s</sC> <sKeyDo><![CDATA[%s]]></sKeyDo>",corpID,loyaltyMix));
	}

	public static String generateXMLForgetLoyaltyMemberInfo(String corpID, String loyaltyMix){
		return soap("GetMInfo", String.format("<sC>%s</sC> <sKeyDo><![CDATA[%s]]></sKeyDo>",corpID,loyaltyMix));
	}

	public static String generateXMLForputMemInfo(String corpID, String loyaltyMix, RRMemberUpdate m){
		// Ten slots: sC, sKeyDo and eight fields of m, with no phones; the dates go as memBDate
		// and memADate, not the memBDay and memADay names CreateMAdd uses.
		return soap("PutMemInfo", String.format("<sC>%s</sC> <sKeyDo><![CDATA[%s]]></sKeyDo> <memAddress1><![CDATA[%s]]></memAddress1> <memAddress2><![CDATA[%s]]></memAddress2> <memCity><![CDATA[%s]]></memCity> <memState><![CDATA[%s]]></memState> <memZip><![CDATA[%s]]></memZip> <memEmail><![CDATA[%s]]></memEmail> <memBDate><![CDATA[%s]]></memBDate> <memADate><![CDATA[%s]]></memADate>",
				corpID,loyaltyMix,m.memAddress1,m.memAddress2,m.memCity,m.memState,m.memZip,m.memEmail,m.memBDate,m.memADate));
	}

	public static String generateXMLForgetLoyaltyMemberTrans(String corpID, String loyaltyMix){
		return soap("GetMTrans", String.format("<sC>%s</sC> <sKeyDo><![CDATA[%s]]></sKeyDo>",corpID,loyaltyMix));
	}

	// ----- rewards and offers

	public static String generateXMLForgetLoyaltyMemberRewardOffers(String corpID, String loyaltyMix){
		return soap("GetMAWPRs", String.format("<sC>%s</sC> <sKeyDo><![CDATA[%s]]></sKeyDo>",corpID,loyaltyMix));
	}

	public static String generateXMLForgetLoyaltyMemberOneRW(String corpID, String loyaltyMix, String offerKey){
		// sKeyDo then sOfferKey, both CDATA; GetMPROne, POSTMVisitRedPR, GETVisitOneBankedOffer
		// and POSTMVisitRedBank follow the same pattern.
		return soap("GetMAWOne", String.format("<sC>%s</sC> <sKeyDo><![CDATA[%s]]></sKeyDo> <sOfferKey><![CDATA[%s]]></sOfferKey>",corpID,loyaltyMix,offerKey));
	}

	public static String generateXMLForgetLoyaltyMemberOnePR(String corpID, String loyaltyMix, String offerKey){
		return soap("GetMPROne", String.format("<sC>%s</sC> <sKeyDo><![CDATA[%s]]></sKeyDo> <sOfferKey><![CDATA[%s]]></sOfferKey>",corpID,loyaltyMix,offerKey));
	}

	public static String generateXMLForPOSTMVisitRedCert(String corpID, String loyaltyMix, String offerCode){
		// Same shape as the offer-key requests, but the element here is sOfferCode.
		return soap("POSTMVisitRedCert", String.format("<sC>%s</sC> <sKeyDo><![CDATA[%s]]></sKeyDo> <sOfferCode><![CDATA[%s]]></sOfferCode>",corpID,loyaltyMix,offerCode));
	}

	public static String generateXMLForPOSTMVisitRedPR(String corpID, String loyaltyMix, String offerKey){
		return soap("POSTMVisitRedPR", String.format("<sC>%s</sC> <sKeyDo><![CDATA[%s]]></sKeyDo> <sOfferKey><![CDATA[%s]]></sOfferKey>",corpID,loyaltyMix,offerKey));
	}

	public static String generateXMLForGETVisitBankedOffers(String corpID, String loyaltyMix){
		return soap("GETVisitBankedOffers", String.format("<sC>%s</sC> <sKeyDo><![CDATA[%s]]></sKeyDo>",corpID,loyaltyMix));
	}

	public static String generateXMLForGETVisitOneBankedOffer(String corpID, String loyaltyMix, String offerKey){
		return soap("GETVisitOneBankedOffer", String.format("<sC>%s</sC> <sKeyDo><![CDATA[%s]]></sKeyDo> <sOfferKey><![CDATA[%s]]></sOfferKey>",corpID,loyaltyMix,offerKey));
	}

	public static String generateXMLForPOSTMVisitRedBank(String corpID, String loyaltyMix, String offerKey){
		return soap("POSTMVisitRedBank", String.format("<sC>%s</sC> <sKeyDo><![CDATA[%s]]></sKeyDo> <sOfferKey><![CDATA[%s]]></sOfferKey>",corpID,loyaltyMix,offerKey));
	}

	public static String generateXMLForGetRedeemedBankOffer(String corpID, String loyaltyMix){
		return soap("GetRedeemedBankOffer", String.format("<sC>%s</sC> <sKeyDo><![CDATA[%s]]></sKeyDo>",corpID,loyaltyMix));
	}

	// ----- visits

	public static String generateXMLForGetMVVInfo2(String corpID){
		return soap("GETMVVInfo2", String.format("<sC>%s</sC>",corpID));
	}

	public static String generateXMLForPOSTMVisit(String corpID, String loyaltyMix, String latitude, String longitude){
		// Latitude and longitude arrive as strings and are inserted raw, so the caller's text,
		// e.g. "40.5", is exactly what is sent.
		return soap("POSTMVisit", String.format("<sC>%s</sC> <sKeyDo><![CDATA[%s]]></sKeyDo> <sLat>%s</sLat> <sLong>%s</sLong>",corpID,loyaltyMix,latitude,longitude));
	}

	public static String generateXMLForPOSTMVisitB(String corpID, String loyaltyMix, String beaconID, String beaconMajor, String beaconMinor){
		// Beacon id, major and minor are raw strings that follow the member key.
		return soap("POSTMVisitB", String.format("<sC>%s</sC> <sKeyDo><![CDATA[%s]]></sKeyDo> <sBcnID>%s</sBcnID> <sBcnMajor>%s</sBcnMajor> <sBcnMinor>%s</sBcnMinor>",corpID,loyaltyMix,beaconID,beaconMajor,beaconMinor));
	}

	public static String generateXMLForPOSTMVisitQR(String corpID, String loyaltyMix, String qrText){
		// qrText goes in CDATA because scanned text may hold markup characters.
		return soap("POSTMVisitQR", String.format("<sC>%s</sC> <sKeyDo><![CDATA[%s]]></sKeyDo> <sQR><![CDATA[%s]]></sQR>",corpID,loyaltyMix,qrText));
	}

}
