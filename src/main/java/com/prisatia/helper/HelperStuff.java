package com.prisatia.helper;

public class HelperStuff {

	/**
	 * Turns a server colour ("ffffff", "#ffffff", "0xffffff", or 8 digits with alpha) into the
	 * "#rrggbb" form Color.parseColor takes. A missing, empty or unreadable value gives "#ffffff",
	 * the default the colour fields start with.
	 */
	public String hexit(String value) {
		// Only one prefix goes: "##ffffff" keeps a "#", fails the match and gives "#ffffff".
		String v = (value == null) ? "" : value.trim().replaceFirst("^(#|0[xX])", "");
		return v.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}") ? "#" + v : "#ffffff";
	}
}
