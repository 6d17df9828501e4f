package backend;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Stand-in back end, area Alerts: push preferences per device, geofence locations, geofence and
 * beacon alert messages, a location's test images. Data: backend.xml section alerts, the
 * positions (lat, lng; geoRange on locations) of the merchant's locations, and the devices
 * GetMerchDev keeps (their push preferences pref0-2, "1" until changed).
 */
class Alerts {

	private final StubBackEnd be;

	private Alerts(StubBackEnd be) {
		this.be = be;
	}

	static void register(StubBackEnd be) {
		Alerts a = new Alerts(be);
		be.operation("GetPN", a::getPN);
		be.operation("PNUpdate", a::pnUpdate);
		be.operation("GETActBcnLOC", a::getActBcnLOC);
		be.operation("GETActBcnMessage", a::getActBcnMessage);
		be.operation("GETTestImages", a::getTestImages);
	}

	private Element device(Map<String, String> args) {
		Element device = StubBackEnd.find(be.section("devices"), "device", "rruid", args.get("sRRUID"));
		return device != null && device.getAttribute("merchant").equals(args.get("sC")) ? device : null;
	}

	private static String pref(Element device, String no) {
		return device.hasAttribute("pref" + no) ? device.getAttribute("pref" + no) : "1";
	}

	/** The device's three push preferences; bNotFound 1 for a device it does not hold. */
	void getPN(Map<String, String> args, Element result) {
		Element device = device(args);
		StubBackEnd.add(result, "bNotFound", device == null ? "1" : "0");
		if (device == null) return;
		for (String no : new String[] { "0", "1", "2" })
			StubBackEnd.add(result, "pref" + no, pref(device, no));
	}

	/** Keeps one preference (sPrefNo 0-2, sPrefValue 1/0): the result is 1, else 0. */
	void pnUpdate(Map<String, String> args, Element result) {
		Element device = device(args);
		boolean ok = device != null && args.get("sPrefNo").matches("[012]") && args.get("sPrefValue").matches("[01]");
		if (ok) device.setAttribute("pref" + args.get("sPrefNo"), args.get("sPrefValue"));
		result.setTextContent(ok ? "1" : "0");
	}

	/** The merchant's locations that have a position, with the merchant's alert range; iResult 0 when none has. */
	void getActBcnLOC(Map<String, String> args, Element result) {
		Element locations = StubBackEnd.child(be.merchant(args.get("sC")), "locations");
		Element iResult = StubBackEnd.add(result, "iResult", "0");
		StubBackEnd.add(result, "geoRange", locations == null ? "" : locations.getAttribute("geoRange"));
		Element geolocs = StubBackEnd.add(result, "geolocs", null);
		for (Element location : StubBackEnd.children(locations, "location")) {
			if (!location.hasAttribute("lat")) continue;
			iResult.setTextContent("1");
			Element geoloc = StubBackEnd.add(geolocs, "geoloc", null);
			StubBackEnd.add(geoloc, "geoLat", location.getAttribute("lat"));
			StubBackEnd.add(geoloc, "geoLong", location.getAttribute("lng"));
			StubBackEnd.add(geoloc, "geoLocationid", location.getAttribute("id"));
		}
	}

	/** The alert for the location sL and type sType (G/B): iResult 1 and its message and image, else 0. */
	void getActBcnMessage(Map<String, String> args, Element result) {
		Element merchant = StubBackEnd.find(be.section("alerts"), "merchant", "id", args.get("sC"));
		Element alert = null;
		for (Element a : StubBackEnd.children(merchant, "alert"))
			if (a.getAttribute("location").equals(args.get("sL")) && a.getAttribute("type").equals(args.get("sType"))) alert = a;
		StubBackEnd.add(result, "iResult", alert == null ? "0" : "1");
		if (alert == null) return;
		String image = StubBackEnd.text(alert, "bcmImageNam");
		StubBackEnd.add(result, "bcnMessage", StubBackEnd.text(alert, "bcnMessage"));
		StubBackEnd.add(result, "bcnImageUse", image.isEmpty() ? "0" : "1");
		StubBackEnd.add(result, "bcmImageNam", image);
	}

	/** The special images 1-4 of the location sL ("" for none); iResult 0 for a location it does not hold. */
	void getTestImages(Map<String, String> args, Element result) {
		Element location = StubBackEnd.find(StubBackEnd.child(be.merchant(args.get("sC")), "locations"), "location", "id", args.get("sL"));
		StubBackEnd.add(result, "iResult", location == null ? "0" : "1");
		if (location == null) return;
		Element images = StubBackEnd.find(StubBackEnd.find(be.section("alerts"), "merchant", "id", args.get("sC")), "testImages", "location", args.get("sL"));
		for (String no : new String[] { "1", "2", "3", "4" })
			StubBackEnd.add(result, "hp_specialimage_" + no, StubBackEnd.text(images, "hp_specialimage_" + no));
	}
}
