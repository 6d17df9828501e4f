package com.prisatia.repeatrewardsmemmoblib;

public class RRMemberF {

	/**
	 * Turns the VerifyAPPL reply into the code the login screen routes on: ErrorNumber "0" with a
	 * member key is "Y" (logged in); any other ErrorNumber is passed on as the code itself
	 * ("N", "D", "H1", "H", "C", "9"; anything else gets the generic message).
	 */
	public String LoginResults(String errNo, String errMsg, String mix) {
		// Both must hold: ErrorNumber "0" with a blank key is returned as "0", not "Y".
		if (errNo.trim().equals("0") && !mix.trim().equals("")) return "Y";
		return errNo.trim();
	}
}
