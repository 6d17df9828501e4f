package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Stand-in back end, area Rewards: a member's reward certificates and the merchant's promotions,
 * redeeming them, banked rewards bought with points, what the member redeemed, and the offer of a
 * visit-based merchant. Not the real service. Data: backend.xml section rewards; the member's
 * points and certs are in section members.
 */
class Rewards {

	private final StubBackEnd be;

	private Rewards(StubBackEnd be) {
		this.be = be;
	}

	static void register(StubBackEnd be) {
		Rewards r = new Rewards(be);
		be.operation("GetMAWPRs", r::getMAWPRs);
		be.operation("GetMAWOne", (args, result) -> r.one(args, result, true));
		be.operation("GetMPROne", (args, result) -> r.one(args, result, false));
		be.operation("POSTMVisitRedCert", (args, result) -> r.redeem(args, result, true));
		be.operation("POSTMVisitRedPR", (args, result) -> r.redeem(args, result, false));
		be.operation("GETVisitBankedOffers", r::bankedOffers);
		be.operation("GETVisitOneBankedOffer", r::oneBankedOffer);
		be.operation("POSTMVisitRedBank", r::redeemBank);
		be.operation("GetRedeemedBankOffer", r::redeemedBank);
		be.operation("GETMVVInfo2", r::visitInfo);
	}

	/** The element of section rewards with this tag, merchant and id (id null: any), or null. */
	private Element item(String tag, String merchant, String id) {
		for (Element e : StubBackEnd.children(be.section("rewards"), tag))
			if (e.getAttribute("merchant").equals(merchant) && (id == null || e.getAttribute("id").equals(id))) return e;
		return null;
	}

	/** Appends copies of from's child elements whose names start with prefix. */
	private static void copy(Element from, Element to, String prefix) {
		for (Element e : StubBackEnd.children(from, null))
			if (e.getTagName().startsWith(prefix)) to.appendChild(to.getOwnerDocument().importNode(e, true));
	}

	private static String today() {
		return new SimpleDateFormat("MM/dd/yyyy").format(new Date());
	}

	/** The member's cert with this id, or null. */
	private static Element cert(Element member, String id) {
		return StubBackEnd.find(member, "cert", "id", id);
	}

	/** Whether the member has used this promotion (a redeemed cert of it). */
	private static boolean used(Element member, Element promo) {
		return StubBackEnd.find(member, "cert", "offer", promo.getAttribute("id")) != null;
	}

	/** The member's unused certificates, then the merchant's promotions the member has not used. */
	void getMAWPRs(Map<String, String> args, Element result) {
		Element member = Members.member(be, args.get("sC"), args.get("sKeyDo"));
		StubBackEnd.add(result, "bNotFound", String.valueOf(member == null));
		StubBackEnd.add(result, "bERR", "false");
		if (member == null) return;
		for (Element c : StubBackEnd.children(member, "cert")) {
			Element offer = item("offer", args.get("sC"), c.getAttribute("offer"));
			if (!c.hasAttribute("redeemed") && offer != null) row(result, "C", c.getAttribute("id"), offer);
		}
		for (Element offer : StubBackEnd.children(be.section("rewards"), "offer"))
			if (offer.getAttribute("merchant").equals(args.get("sC")) && !offer.getAttribute("src").equals("C") && !used(member, offer)) row(result, offer.getAttribute("src"), offer.getAttribute("id"), offer);
	}

	private static void row(Element result, String src, String key, Element offer) {
		Element row = StubBackEnd.add(result, "hdrInfo", null);
		StubBackEnd.add(row, "hdrSRC", src);
		StubBackEnd.add(row, "hdrKey", key);
		copy(offer, row, "hdr");
		StubBackEnd.add(row, "hdrCertNumberPromoNumber", key);
	}

	/** The certificate (cert id) or promotion (offer id) sOfferKey of the member; used ones too. */
	private Element offer(Element member, String merchant, String key, boolean cert) {
		if (member == null) return null;
		if (!cert) {
			Element promo = item("offer", merchant, key);
			return promo == null || promo.getAttribute("src").equals("C") ? null : promo;
		}
		Element c = cert(member, key);
		return c == null ? null : item("offer", merchant, c.getAttribute("offer"));
	}

	/** One certificate (GetMAWOne) or promotion (GetMPROne): bNotFound false with its detail. */
	void one(Map<String, String> args, Element result, boolean cert) {
		Element offer = offer(Members.member(be, args.get("sC"), args.get("sKeyDo")), args.get("sC"), args.get("sOfferKey"), cert);
		StubBackEnd.add(result, "bNotFound", String.valueOf(offer == null));
		StubBackEnd.add(result, "bERR", "false");
		if (offer == null) return;
		StubBackEnd.add(result, "offerFound", "Y");
		copy(offer, result, "offer");
		if (cert) {
			StubBackEnd.add(result, "offerBarcode", args.get("sOfferKey"));
			StubBackEnd.add(result, "offerCode", args.get("sOfferKey"));
		}
	}

	/**
	 * Redeems a certificate (by its code, the cert id) or a promotion (by its id): iResult 1 with the
	 * message and timer, 2 when the member does not hold it or has used it.
	 */
	void redeem(Map<String, String> args, Element result, boolean cert) {
		Element member = Members.member(be, args.get("sC"), args.get("sKeyDo"));
		String key = args.get(cert ? "sOfferCode" : "sOfferKey");
		Element offer = offer(member, args.get("sC"), key, cert);
		boolean usable = offer != null && (cert ? !cert(member, key).hasAttribute("redeemed") : !used(member, offer));
		StubBackEnd.add(result, "iResult", usable ? "1" : "2");
		if (!usable) {
			StubBackEnd.add(result, "addlMsg", "This offer has already been used.");
			return;
		}
		Element c = cert ? cert(member, key) : StubBackEnd.add(member, "cert", null);
		if (!cert) {
			c.setAttribute("id", key + "-" + member.getAttribute("number"));
			c.setAttribute("offer", key);
		}
		c.setAttribute("redeemed", today());
		StubBackEnd.add(result, "addlMsg", StubBackEnd.text(offer, "addlMsg"));
		StubBackEnd.add(result, "iRedeemTimer", StubBackEnd.text(offer, "iRedeemTimer"));
	}

	/** Adds a BankedOffer element for a banked reward. */
	private static void bankedOffer(Element result, Element banked) {
		Element e = StubBackEnd.add(result, "BankedOffer", null);
		StubBackEnd.add(e, "OfferKey", banked.getAttribute("id"));
		StubBackEnd.copy(banked, e);
	}

	/** The merchant's banked rewards: iResult 1 with them, 2 member not found, 20 none. */
	void bankedOffers(Map<String, String> args, Element result) {
		Element member = Members.member(be, args.get("sC"), args.get("sKeyDo"));
		Element bank = item("bank", args.get("sC"), null);
		StubBackEnd.add(result, "iResult", member == null ? "2" : item("banked", args.get("sC"), null) == null ? "20" : "1");
		StubBackEnd.add(result, "OfferColorBankAvail", StubBackEnd.text(bank, "OfferColorBankAvail"));
		if (member == null) return;
		for (Element banked : StubBackEnd.children(be.section("rewards"), "banked"))
			if (banked.getAttribute("merchant").equals(args.get("sC"))) bankedOffer(result, banked);
	}

	/** One banked reward with the merchant's redeem settings: iResult 1, 2 member not found, 20 no such reward. */
	void oneBankedOffer(Map<String, String> args, Element result) {
		Element member = Members.member(be, args.get("sC"), args.get("sKeyDo"));
		Element banked = item("banked", args.get("sC"), args.get("sOfferKey"));
		StubBackEnd.add(result, "iResult", member == null ? "2" : banked == null ? "20" : "1");
		if (member == null || banked == null) return;
		Element bank = item("bank", args.get("sC"), null);
		for (String tag : new String[] { "OfferRedeemWarningBanked", "ALLOWREDEMPTION" })
			StubBackEnd.add(result, tag, StubBackEnd.text(bank, tag));
		bankedOffer(result, banked);
	}

	/**
	 * Redeems a banked reward: takes its points off and issues a certificate (a redeemed cert of the
	 * member). iResult 1, 2 not found, 3 not enough points or redemption not allowed; the balance is
	 * always sent.
	 */
	void redeemBank(Map<String, String> args, Element result) {
		Element member = Members.member(be, args.get("sC"), args.get("sKeyDo"));
		Element banked = item("banked", args.get("sC"), args.get("sOfferKey"));
		Element bank = item("bank", args.get("sC"), null);
		int points = member == null ? 0 : Integer.parseInt(StubBackEnd.text(member, "points"));
		String code = member == null || banked == null ? "2" : points < Integer.parseInt(StubBackEnd.text(banked, "OfferPoints")) || !StubBackEnd.text(bank, "ALLOWREDEMPTION").equals("Y") ? "3" : "1";
		StubBackEnd.add(result, "iResult", code);
		if (code.equals("1")) {
			points -= Integer.parseInt(StubBackEnd.text(banked, "OfferPoints"));
			StubBackEnd.child(member, "points").setTextContent(String.valueOf(points));
			Element c = StubBackEnd.add(member, "cert", null);
			c.setAttribute("id", "C" + member.getAttribute("number") + "-" + StubBackEnd.children(member, "cert").size());
			c.setAttribute("offer", banked.getAttribute("id"));
			c.setAttribute("redeemed", today());
			StubBackEnd.add(result, "addlMsg", StubBackEnd.text(bank, "addlMsg"));
			StubBackEnd.add(result, "iRedeemTimer", StubBackEnd.text(bank, "iRedeemTimer"));
			StubBackEnd.add(result, "sCertNum", c.getAttribute("id"));
			StubBackEnd.add(result, "OfferShowCertNum", StubBackEnd.text(bank, "OfferShowCertNum"));
		} else {
			StubBackEnd.add(result, "addlMsg", code.equals("3") ? "This reward is not available to you now." : "");
		}
		StubBackEnd.add(result, "NewCurrentBal", String.valueOf(points));
		StubBackEnd.add(result, "NewCurrentBalRD", String.valueOf(points));
	}

	/** The banked rewards the member redeemed: iResult 21 with them, 2 member not found, 20 none. */
	void redeemedBank(Map<String, String> args, Element result) {
		Element member = Members.member(be, args.get("sC"), args.get("sKeyDo"));
		Element iResult = StubBackEnd.add(result, "iResult", member == null ? "2" : "20");
		if (member == null) return;
		for (Element c : StubBackEnd.children(member, "cert")) {
			Element banked = item("banked", args.get("sC"), c.getAttribute("offer"));
			if (banked == null || !c.hasAttribute("redeemed")) continue;
			iResult.setTextContent("21");
			boolean dollar = StubBackEnd.text(banked, "OfferType").equals("Dollar");
			Element e = StubBackEnd.add(result, "RedeemedBankOffer", null);
			StubBackEnd.add(e, "AwardK", c.getAttribute("id"));
			StubBackEnd.add(e, "AwardType", StubBackEnd.text(banked, "OfferType"));
			StubBackEnd.add(e, "AwardAmount", StubBackEnd.text(banked, "OfferPoints"));
			StubBackEnd.add(e, "AwardDesc", dollar ? String.format("$%.2f Certificate", Double.parseDouble(StubBackEnd.text(banked, "OfferDollarValue"))) : StubBackEnd.text(banked, "OfferText"));
			StubBackEnd.add(e, "AwardValue", StubBackEnd.text(banked, "OfferDollarValue"));
			StubBackEnd.add(e, "AwardRedDateReadable", c.getAttribute("redeemed"));
		}
	}

	/** A visit-based merchant's offer: iResult 1 with visits needed, offer and disclaimer; 0 none. */
	void visitInfo(Map<String, String> args, Element result) {
		Element offer = item("visitOffer", args.get("sC"), null);
		StubBackEnd.add(result, "iResult", offer == null ? "0" : "1");
		StubBackEnd.copy(offer, result);
	}
}
