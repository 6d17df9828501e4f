package backend;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Stand-in back end, area Visits: visit check-ins (by location, beacon and QR code) and gift card
 * balances. Not the real service. Data: backend.xml section visits (check-in points), the
 * merchant's bcinfos (beacons), section content (gift cards); a visit is recorded on the member
 * (section members).
 */
class Visits {

	private final StubBackEnd be;

	private Visits(StubBackEnd be) {
		this.be = be;
	}

	static void register(StubBackEnd be) {
		Visits v = new Visits(be);
		be.operation("POSTMVisit", v::postMVisit);
		be.operation("POSTMVisitB", v::postMVisitB);
		be.operation("POSTMVisitQR", v::postMVisitQR);
		be.operation("GetGCOne", v::getGCOne);
	}

	/** Check-in by position: 1 at the nearest check-in point within its range, else 10. */
	void postMVisit(Map<String, String> args, Element result) {
		double lat = Double.parseDouble(args.get("sLat")), lon = Double.parseDouble(args.get("sLong"));
		Element near = null;
		for (Element p : StubBackEnd.children(be.section("visits"), "checkin"))
			if (p.getAttribute("merchant").equals(args.get("sC")) && metres(lat, lon, p) <= Double.parseDouble(p.getAttribute("range")) && (near == null || metres(lat, lon, p) < metres(lat, lon, near))) near = p;
		if (near == null) reply(result, "10", "We could not find one of our stores at your location.");
		else visit(args, result, near);
	}

	/** Check-in by an iBeacon of the merchant's bcinfos list: 1, else 12. */
	void postMVisitB(Map<String, String> args, Element result) {
		for (Element b : StubBackEnd.children(StubBackEnd.child(be.merchant(args.get("sC")), "devSettings"), "bcinfos"))
			if (StubBackEnd.text(b, "bcid").replace("-", "").equalsIgnoreCase(args.get("sBcnID"))) {
				visit(args, result, StubBackEnd.find(be.section("visits"), "checkin", "merchant", args.get("sC")));
				return;
			}
		reply(result, "12", "We could not find one of our stores nearby.");
	}

	/** Check-in by a store's QR code: 1, else 11. */
	void postMVisitQR(Map<String, String> args, Element result) {
		for (Element p : StubBackEnd.children(be.section("visits"), "checkin"))
			if (p.getAttribute("merchant").equals(args.get("sC")) && p.getAttribute("qrcode").equals(args.get("sQR"))) {
				visit(args, result, p);
				return;
			}
		reply(result, "11", "This is not one of our check-in QR codes.");
	}

	/** Records a visit of the member at the check-in point's location: 1, or 2 for an unknown member. */
	private void visit(Map<String, String> args, Element result, Element point) {
		Element member = Members.member(be, args.get("sC"), args.get("sKeyDo"));
		if (member == null) {
			reply(result, "2", "We could not find your membership.  Please log in again.");
			return;
		}
		Members.addTrans(member, point.getAttribute("location"), "V", Integer.parseInt(point.getAttribute("points")), "");
		Element location = StubBackEnd.find(StubBackEnd.child(be.merchant(args.get("sC")), "locations"), "location", "id", point.getAttribute("location"));
		reply(result, "1", "Thank you for visiting " + StubBackEnd.text(location, "LocationName") + ".  Your visit has been recorded.");
	}

	private static void reply(Element result, String code, String message) {
		StubBackEnd.add(result, "iResult", code);
		StubBackEnd.add(result, "addlMsg", message);
	}

	/** Distance in metres from a position to a check-in point. */
	private static double metres(double lat, double lon, Element point) {
		double pLat = Math.toRadians(Double.parseDouble(point.getAttribute("latitude"))), pLon = Math.toRadians(Double.parseDouble(point.getAttribute("longitude")));
		double dLat = Math.toRadians(lat) - pLat, dLon = Math.toRadians(lon) - pLon;
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(pLat) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** A gift card's balance: found with its access code (or any code when the merchant requires none), else bNotFound true. */
	void getGCOne(Map<String, String> args, Element result) {
		Element merchant = be.merchant(args.get("sC"));
		boolean anyCode = StubBackEnd.text(StubBackEnd.child(merchant, "devSettings"), "gc_donotrequire_accesscode").equals("Y");
		Element card = null;
		for (Element c : StubBackEnd.children(be.section("content"), "giftcard"))
			if (c.getAttribute("merchant").equals(args.get("sC")) && c.getAttribute("number").equals(args.get("sCardNo").trim()) && (anyCode || c.getAttribute("accessCode").equals(args.get("sCardAccess").trim()))) card = c;
		StubBackEnd.add(result, "bNotFound", String.valueOf(card == null));
		StubBackEnd.add(result, "bERR", "false");
		if (card != null) StubBackEnd.add(result, "gcBalance", "$" + card.getAttribute("balance"));
	}
}
