package backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Stand-in back end, area Content: about-us and loyalty texts, specials, product categories and
 * their items, events. Not the real service. Data: backend.xml section content, one info element
 * per merchant.
 */
class Content {

	private final StubBackEnd be;

	private Content(StubBackEnd be) {
		this.be = be;
	}

	static void register(StubBackEnd be) {
		Content c = new Content(be);
		be.operation("GetCAbout", c::getCAbout);
		be.operation("GetLOLAbout", c::getLOLAbout);
		be.operation("GetCDeals", c::getCDeals);
		be.operation("GetCDealOne", c::getCDealOne);
		be.operation("GetCProdMenus", c::getCProdMenus);
		be.operation("GetCProdMenuDtls", c::getCProdMenuDtls);
		be.operation("GetCEvents", c::getCEvents);
	}

	/** The merchant's specials, in data order (none for a merchant without content). */
	static List<Element> specials(StubBackEnd be, String merchantId) {
		return StubBackEnd.children(StubBackEnd.find(be.section("content"), "info", "merchant", merchantId), "special");
	}

	private Element info(Map<String, String> args) {
		return StubBackEnd.find(be.section("content"), "info", "merchant", args.get("sC"));
	}

	/** ValidMerchLoc Y and Cinfo for a merchant it holds, else ValidMerchLoc N. */
	private void text(Map<String, String> args, Element result, String tag) {
		StubBackEnd.add(result, "ValidMerchLoc", be.merchant(args.get("sC")) == null ? "N" : "Y");
		StubBackEnd.add(result, "Cinfo", StubBackEnd.text(info(args), tag));
	}

	void getCAbout(Map<String, String> args, Element result) {
		text(args, result, "about");
	}

	void getLOLAbout(Map<String, String> args, Element result) {
		text(args, result, "loyalty");
	}

	/** Flags false, then an hdrInfo (hdrKey and the special's hdrInfo elements) per special. */
	void getCDeals(Map<String, String> args, Element result) {
		StubBackEnd.add(result, "bNotFound", "false");
		StubBackEnd.add(result, "bERR", "false");
		for (Element special : specials(be, args.get("sC"))) {
			Element hdr = StubBackEnd.add(result, "hdrInfo", null);
			StubBackEnd.add(hdr, "hdrKey", special.getAttribute("key"));
			StubBackEnd.copy(StubBackEnd.child(special, "hdrInfo"), hdr);
		}
	}

	/** The special with key sOfferKey: flags false and its offer elements; else bNotFound true. */
	void getCDealOne(Map<String, String> args, Element result) {
		Element special = StubBackEnd.find(info(args), "special", "key", args.get("sOfferKey"));
		StubBackEnd.add(result, "bNotFound", String.valueOf(special == null));
		StubBackEnd.add(result, "bERR", "false");
		if (special != null) StubBackEnd.copy(StubBackEnd.child(special, "offer"), result);
	}

	/** An hdrPMenuInfo (hdrKey, hdrCatDesc) per product category. */
	void getCProdMenus(Map<String, String> args, Element result) {
		for (Element category : StubBackEnd.children(info(args), "category")) {
			Element e = StubBackEnd.add(result, "hdrPMenuInfo", null);
			StubBackEnd.add(e, "hdrKey", category.getAttribute("key"));
			StubBackEnd.add(e, "hdrCatDesc", category.getAttribute("name"));
		}
	}

	/** A dtlPMenuInfo (dtlKey and the item's elements) per item of category sCatID. */
	void getCProdMenuDtls(Map<String, String> args, Element result) {
		for (Element item : StubBackEnd.children(StubBackEnd.find(info(args), "category", "key", args.get("sCatID")), "item")) {
			Element e = StubBackEnd.add(result, "dtlPMenuInfo", null);
			StubBackEnd.add(e, "dtlKey", item.getAttribute("key"));
			StubBackEnd.copy(item, e);
		}
	}

	/**
	 * validMerch, hadErr N, and a corpEvent per event dated from sStartDate to sEndDate (yyyyMMdd).
	 * An event's date is its day attribute counted in days from today.
	 */
	void getCEvents(Map<String, String> args, Element result) {
		StubBackEnd.add(result, "validMerch", be.merchant(args.get("sC")) == null ? "N" : "Y");
		StubBackEnd.add(result, "hadErr", "N");
		for (Element event : StubBackEnd.children(info(args), "event")) {
			String date = LocalDate.now().plusDays(Long.parseLong(event.getAttribute("day"))).format(DateTimeFormatter.BASIC_ISO_DATE);
			if (date.compareTo(args.get("sStartDate")) < 0 || date.compareTo(args.get("sEndDate")) > 0) continue;
			Element e = StubBackEnd.add(result, "corpEvent", null);
			StubBackEnd.add(e, "eventID", event.getAttribute("id"));
			StubBackEnd.add(e, "eventDate", date);
			StubBackEnd.copy(event, e);
		}
	}
}
