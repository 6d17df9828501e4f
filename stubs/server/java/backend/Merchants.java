package backend;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Stand-in back end, area Merchants/Content: merchant settings per device, locations.
 * Data: backend.xml sections merchants and devices.
 */
class Merchants {

	private final StubBackEnd be;

	private Merchants(StubBackEnd be) {
		this.be = be;
	}

	static void register(StubBackEnd be) {
		Merchants m = new Merchants(be);
		be.operation("GetMerchDev", m::getMerchDev);
		be.operation("GetLocation", m::getLocation);
		be.operation("GetAllLocations", m::getAllLocations);
	}

	/**
	 * Merchant colours, flags and settings (merchant's devSettings; specials_count counted from
	 * the content's specials). Issues an rruid to a device
	 * that sends none, keeps one it sends, and keeps the push registration id and member key with it.
	 */
	void getMerchDev(Map<String, String> args, Element result) {
		Element merchant = be.merchant(args.get("sC"));
		if (merchant == null) {
			StubBackEnd.add(result, "validMerchLoc", "N");
			return;
		}
		Element device = device(args.get("sRRUID"), args.get("sC"));
		if (!args.get("sRegID").isEmpty()) device.setAttribute("regid", args.get("sRegID"));
		device.setAttribute("memberKey", args.get("sKeyDo"));
		StubBackEnd.add(result, "validMerchLoc", "Y");
		StubBackEnd.add(result, "rruid", device.getAttribute("rruid"));
		StubBackEnd.copy(StubBackEnd.child(merchant, "devSettings"), result);
		StubBackEnd.add(result, "specials_count", String.valueOf(Content.specials(be, args.get("sC")).size()));
	}

	/** The device with this rruid; a new one (with a new rruid when "" is sent) if there is none. */
	private Element device(String rruid, String merchantId) {
		Element devices = be.section("devices");
		Element device = StubBackEnd.find(devices, "device", "rruid", rruid);
		if (device != null && !rruid.isEmpty()) return device;
		for (int n = StubBackEnd.children(devices, "device").size() + 1; rruid.isEmpty(); n++)
			if (StubBackEnd.find(devices, "device", "rruid", String.format("RRU%08d", n)) == null) rruid = String.format("RRU%08d", n);
		device = StubBackEnd.add(devices, "device", null);
		device.setAttribute("rruid", rruid);
		device.setAttribute("merchant", merchantId);
		return device;
	}

	/** One location: its own elements, then the merchant's locationSettings it does not override. */
	void getLocation(Map<String, String> args, Element result) {
		Element merchant = be.merchant(args.get("sC"));
		Element locations = StubBackEnd.child(merchant, "locations");
		Element location = StubBackEnd.find(locations, "location", "id", args.get("sL"));
		if (location == null) {
			StubBackEnd.add(result, "ValidMerchLoc", "N");
			StubBackEnd.add(result, "ValidMerchLocS", merchant == null ? "Please contact us regarding the status of this application." : "This location is not available.");
			return;
		}
		StubBackEnd.add(result, "ValidMerchLoc", "Y");
		StubBackEnd.copy(location, result);
		for (Element e : StubBackEnd.children(StubBackEnd.child(merchant, "locationSettings"), null))
			if (StubBackEnd.child(location, e.getTagName()) == null) result.appendChild(result.getOwnerDocument().importNode(e, true));
		StubBackEnd.add(result, "locationCount", String.valueOf(StubBackEnd.children(locations, "location").size()));
	}

	/** Every location of the merchant, in data order: merchLocation with locID and locName. */
	void getAllLocations(Map<String, String> args, Element result) {
		Element merchant = be.merchant(args.get("sC"));
		for (Element location : StubBackEnd.children(StubBackEnd.child(merchant, "locations"), "location")) {
			Element e = StubBackEnd.add(result, "merchLocation", null);
			StubBackEnd.add(e, "locID", location.getAttribute("id"));
			StubBackEnd.add(e, "locName", StubBackEnd.text(location, "LocationName"));
		}
	}
}
