package com.prisatia.repeatrewardsmemmoblib;

/**
 *
 * Configurable Program Variables
 *
 * 			This is intended to hold all the progam variables that may be
 * 			modified for each use of the Merchant App to customize it 
 * 			for that Merchant.
 * 
 * */
public class Constants {
	// Suppress default constructor for noninstantiability
	public Constants() {
		// Reflection or a subclass reaching this constructor fails at once, so the class holds
		// only nested types and the one instance method below.
		throw new AssertionError();
	}
	/**
	 * String Value Program Constants
	 * 
	 * */
	public enum StringConstant implements ConstantType {		
		
		DB_HOST("localhost"), 
		MERCHANT_DEBUG_STATE("N"),

		// this is location of RR middle tier
		MERCHANT_URL("https://data.memberservice.example/rrmem/RRANDRV1.asmx"),
		// this is location of RR js file
		MERCHANT_PRODMENU_URL("https://www.merchantmenu.example/merchantmenu/mymenu.aspx"), 
		// this is location of merchant iphone pic
		MERCHANT_HPSPECIAL_URL("https://data.memberservice.example/rrmemimages/be/"),
		// this is location of the alert and push notification pictures (folders be/ and push/)
		MERCHANT_NOTIFICATIONIMAGE_URL("http://images.example/rrmemimages/"),

		// this is local to this library for PROD
		MERCHANT_ACCESSCODE("aa"),
		MERCHANT_ID("aa"),

		MERCHANT_APPDESIGNTYPE("C"), 
		DEFAULT_REGIONID("01"),  // coming from database, defaulting to 01
		DEFAULT_LOCATIONID("0001"), DEFAULT_LOCATIONFRIENDLYNAME("My Store"),

		DEFAULT_FEEDBACKEMAIL("feedback@memberservice.example"),
		DEFAULT_FEEDBACKMERCHANTADDRESS("merchantservices@memberservice.example"),
		DEFAULT_FEEDBACKMERCHANTPHONE("(555) 010-0100"),
		
		DEFAULT_GIFTCARDACTIVE("Y"),
		DEFAULT_PRODUCTTYPE("P"),
		DEFAULT_AWARDTYPE("R"),
		DEFAULT_GOOGLEANALYTICS("N"),
		DEFAULT_GOOGLEANALYTICS_CODE(""),
		DEFAULT_GOOGLEANALYTICS_PAGENAME(""),
		DEFAULT_GOOGLEANALYTICS_SECONDS("600"),
		
		punch_status("N"), punch_countneed("0"),
		punch_homeareaB1_show("N"), punch_homeareaA_show("N"),
		punch_iscustom("N"), 
		punch_name("eVi$it"),

		visit_visit_balance("0"), visit_visit_needed("0"),
		visit_visit_offer("0"), visit_visit_disclaimer(""),

		DEFAULT_BarCodeType("1"),
		DEFAULT_POINTSACCUM_TYPE("D"),
		
		mobile_visit_memcard("N"),
		visitbased_homeareab2_show("N"),
		
		uses_qrcode_checkin("N"),
		uses_beacon_checkin("N"),
		uses_locationservices_checkin("N");

		/**
		 * Public and non-final, so any caller can rewrite a value at run time; the change is
		 * process-wide and lasts until the process ends.
		 */
		public String value;

		public String value() {
			return value;
		}

		/**
		 * Replaces the shared value for every reader of this constant, as the activities do with
		 * the analytics page name.
		 */
		public void setThisValue(String newValue) {
			value = newValue;
		}

		public void setMerchantId(String newMerchantID) {
		}
		
		private StringConstant(String value) {
			this.value = value;
		}
	}

	/**
	 * Integer Program Constants
	 * */
	public enum IntConstant implements ConstantType {
		DB_PORT(3128), MAX_PAGE_SIZE(100);

		private int value;

		public int value() {
			return value;
		}

		private IntConstant(int value) {
			this.value = value;
		}
	}

	/**
	 * Simple String Constants, where enumeration value = enum name
	 * */
	public enum SimpleConstant implements ConstantType {
		/**
		 * Each constant's name() is its string value, so no constructor argument is needed.
		 */
		STATE_INIT, STATE_START, STATE_END
	}

	/**
	 * Marker interface shared by the constant enums.
	 * */
	public interface ConstantType {
	}

	public void setDefaultProducttype(String newvalue) {
		// Sets the award type to "A" whatever the argument is, and leaves the product type as it
		// was.
		StringConstant.DEFAULT_AWARDTYPE.value = "A";
	}

}
