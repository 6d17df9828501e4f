package backend;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Stand-in back end, area Members: member look-up, enrolment, logins, member records and
 * transactions. Not the real service. Data: backend.xml section members.
 */
public class Members {

	private final StubBackEnd be;

	private Members(StubBackEnd be) {
		this.be = be;
	}

	static void register(StubBackEnd be) {
		Members m = new Members(be);
		be.operation("VerifyAPPL", m::verifyAPPL);
		be.operation("TopInfo1", m::topInfo1);
		be.operation("CheckM", m::checkM);
		be.operation("CreateMUP", m::createMUP);
		be.operation("CreateMAdd", m::createMAdd);
		be.operation("GetMInfo", m::getMInfo);
		be.operation("PutMemInfo", m::putMemInfo);
		be.operation("GetMTrans", m::getMTrans);
		be.operation("LOLMemLogOff", m::logOff);
	}

	/** The member of this merchant whose member key (MIX, sent as sKeyDo) is key, or null. */
	public static Element member(StubBackEnd be, String merchant, String key) {
		for (Element m : StubBackEnd.children(be.section("members"), "member"))
			if (m.getAttribute("merchant").equals(merchant) && !key.isEmpty() && m.getAttribute("key").equals(key)) return m;
		return null;
	}

	/** The merchant's points program (rewardAt, structMeth, punch). */
	public static Element program(StubBackEnd be, String merchant) {
		return StubBackEnd.find(be.section("members"), "program", "merchant", merchant);
	}

	/** Records a purchase (type P) or visit (type V) now and adds its points to the balance; sale "" for none. */
	public static Element addTrans(Element member, String location, String type, int points, String sale) {
		Element t = member.getOwnerDocument().createElement("trans");
		t.setAttribute("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
		t.setAttribute("location", location);
		t.setAttribute("type", type);
		t.setAttribute("points", String.valueOf(points));
		t.setAttribute("sale", sale);
		member.appendChild(t);
		StubBackEnd.child(member, "points").setTextContent(String.valueOf(Integer.parseInt(StubBackEnd.text(member, "points")) + points));
		return t;
	}

	/** Whether the member's home location is one of its merchant's locations. */
	private boolean participating(Element member) {
		Element merchant = be.merchant(member.getAttribute("merchant"));
		return StubBackEnd.find(StubBackEnd.child(merchant, "locations"), "location", "id", member.getAttribute("location")) != null;
	}

	/** The member's key, issuing one when it has none. */
	private static String logIn(Element member) {
		if (!member.hasAttribute("key")) member.setAttribute("key", "MX" + member.getAttribute("number") + Long.toString(System.nanoTime() % 1000000, 36).toUpperCase());
		return member.getAttribute("key");
	}

	/** Login: ErrorNumber 0 with the MIX; N no such username/password; 9 home location not participating. */
	void verifyAPPL(Map<String, String> args, Element result) {
		Element member = null;
		for (Element m : StubBackEnd.children(be.section("members"), "member"))
			if (m.getAttribute("merchant").equals(args.get("sC")) && m.hasAttribute("username") && m.getAttribute("username").equalsIgnoreCase(args.get("sUser")) && m.getAttribute("password").equals(args.get("sPass"))) member = m;
		String code = member == null ? "N" : !participating(member) ? "9" : "0";
		StubBackEnd.add(result, "ErrorNumber", code);
		StubBackEnd.add(result, "ErrorMessage", code.equals("0") ? "" : "Login failed");
		StubBackEnd.add(result, "MIX", code.equals("0") ? logIn(member) : "");
	}

	/** Home's member summary: bNotFound false with the member's figures, or bNotFound true and bERR false. */
	void topInfo1(Map<String, String> args, Element result) {
		Element member = member(be, args.get("sC"), args.get("sKeyDo"));
		StubBackEnd.add(result, "bNotFound", String.valueOf(member == null));
		StubBackEnd.add(result, "bERR", "false");
		if (member == null) return;
		Element program = program(be, args.get("sC"));
		int points = Integer.parseInt(StubBackEnd.text(member, "points"));
		int certs = 0;
		for (Element c : StubBackEnd.children(member, "cert"))
			if (!c.hasAttribute("redeemed")) certs++;
		int visits = 0;
		for (Element t : StubBackEnd.children(member, "trans"))
			if (t.getAttribute("type").equals("V")) visits++;
		StubBackEnd.add(result, "sMemberNumberDisplay", member.getAttribute("card"));
		StubBackEnd.add(result, "FirstName", StubBackEnd.text(member, "firstName"));
		StubBackEnd.add(result, "LastName", StubBackEnd.text(member, "lastName"));
		StubBackEnd.add(result, "RewardsCount", String.valueOf(certs));
		StubBackEnd.add(result, "CurrentBal", String.valueOf(points));
		StubBackEnd.add(result, "LocationID", member.getAttribute("location"));
		StubBackEnd.add(result, "CurrentBalRD", String.valueOf(points));
		StubBackEnd.add(result, "PointsAwayRD", String.valueOf(Math.max(0, Integer.parseInt(program.getAttribute("rewardAt")) - points)));
		StubBackEnd.add(result, "PunchCount", String.valueOf(visits));
		StubBackEnd.add(result, "PunchIsVisible", program.getAttribute("punch"));
		StubBackEnd.add(result, "RewardStructMeth", program.getAttribute("structMeth"));
	}

	/**
	 * Look-up by member number or card number (type M) or 10-digit phone (type P): 0 found with a
	 * login, 1 found without, 5 several matches, 9 home location not participating, 10 none.
	 */
	void checkM(Map<String, String> args, Element result) {
		if (be.merchant(args.get("sC")) == null) {
			StubBackEnd.add(result, "validMerch", "N");
			return;
		}
		String value = args.get("sCheckValue").trim();
		Element found = null;
		int count = 0;
		for (Element m : StubBackEnd.children(be.section("members"), "member")) {
			boolean match = args.get("sCheckType").equals("P")
					? StubBackEnd.text(m, "phone").equals(value) || StubBackEnd.text(m, "mobile").equals(value)
					: m.getAttribute("number").equals(value) || m.getAttribute("card").equals(value);
			if (m.getAttribute("merchant").equals(args.get("sC")) && match) {
				found = m;
				count++;
			}
		}
		StubBackEnd.add(result, "validMerch", "Y");
		StubBackEnd.add(result, "returnResponse", count == 0 ? "10" : count > 1 ? "5" : !participating(found) ? "9" : found.hasAttribute("username") ? "0" : "1");
		if (count == 1) {
			StubBackEnd.add(result, "memberNumberD", found.getAttribute("card"));
			StubBackEnd.add(result, "memberNumber", found.getAttribute("number"));
		}
	}

	/**
	 * A login for the member of sMemNum (or card sMemNumD): 4 with the MIX, 1 no such member, 2 it
	 * has a login, 3 username taken, 6 shorter than 7.
	 */
	void createMUP(Map<String, String> args, Element result) {
		Element member = null;
		boolean taken = false;
		for (Element m : StubBackEnd.children(be.section("members"), "member")) {
			if (!m.getAttribute("merchant").equals(args.get("sC"))) continue;
			if (args.get("sMemNum").isEmpty() ? m.getAttribute("card").equals(args.get("sMemNumD")) : m.getAttribute("number").equals(args.get("sMemNum"))) member = m;
			if (m.hasAttribute("username") && m.getAttribute("username").equalsIgnoreCase(args.get("sUser"))) taken = true;
		}
		String code = member == null ? "1" : member.hasAttribute("username") ? "2" : taken ? "3" : args.get("sUser").length() < 7 || args.get("sPass").length() < 7 ? "6" : "4";
		if (code.equals("4")) {
			member.setAttribute("username", args.get("sUser"));
			member.setAttribute("password", args.get("sPass"));
		}
		StubBackEnd.add(result, "hadErr", "N");
		StubBackEnd.add(result, "validMerch", be.merchant(args.get("sC")) == null ? "N" : "Y");
		StubBackEnd.add(result, "returnResponse", code);
		StubBackEnd.add(result, "MIX", code.equals("4") ? logIn(member) : "");
	}

	/** A date as the app's date picker writes it, MM/dd/yyyy, not after today; "" is no date. */
	private static boolean validDate(String date) {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("MM/dd/yyyy");
		f.setLenient(false);
		try {
			return date.isEmpty() || (date.length() == 10 && !f.parse(date).after(new java.util.Date()));
		} catch (java.text.ParseException e) {
			return false;
		}
	}

	/**
	 * Enrols a member: 1 with its numbers (the card is the typed member number, or the home phone
	 * when none is typed), 2 card already held, 11/12 bad birth/anniversary date.
	 */
	void createMAdd(Map<String, String> args, Element result) {
		Element merchant = be.merchant(args.get("sC"));
		StubBackEnd.add(result, "validMerch", merchant == null ? "N" : "Y");
		if (merchant == null) return;
		Element members = be.section("members");
		String phone = args.get("memHPhone1") + args.get("memHPhone2") + args.get("memHPhone3");
		String card = args.get("memNumD").isEmpty() ? phone : args.get("memNumD");
		int number = 100000;
		boolean held = card.isEmpty();
		for (Element m : StubBackEnd.children(members, "member")) {
			number = Math.max(number, Integer.parseInt(m.getAttribute("number")));
			if (m.getAttribute("merchant").equals(args.get("sC")) && m.getAttribute("card").equals(card)) held = true;
		}
		String code = !validDate(args.get("memBDay")) ? "11" : !validDate(args.get("memADay")) ? "12" : held ? "2" : "1";
		StubBackEnd.add(result, "returnResponse", code);
		if (!code.equals("1")) return;
		Element m = StubBackEnd.add(members, "member", null);
		m.setAttribute("merchant", args.get("sC"));
		m.setAttribute("number", String.valueOf(number + 1));
		m.setAttribute("card", card);
		boolean known = StubBackEnd.find(StubBackEnd.child(merchant, "locations"), "location", "id", args.get("sL")) != null;
		m.setAttribute("location", known ? args.get("sL") : StubBackEnd.child(StubBackEnd.child(merchant, "locations"), "location").getAttribute("id"));
		String[][] fields = { { "firstName", "memFName" }, { "lastName", "memLName" }, { "address1", "memAddress1" }, { "address2", "memAddress2" }, { "city", "memCity" }, { "state", "memState" }, { "zip", "memZip" } };
		for (String[] f : fields) StubBackEnd.add(m, f[0], args.get(f[1]));
		StubBackEnd.add(m, "country", args.get("memCountry").equals("CAN") ? "CANADA" : args.get("memCountry").equals("OTH") ? "OTHER" : "USA");
		StubBackEnd.add(m, "email", args.get("memEmail"));
		StubBackEnd.add(m, "emailOpt", args.get("memEmailOPT"));
		StubBackEnd.add(m, "phone", phone);
		StubBackEnd.add(m, "mobile", args.get("memMPhone1") + args.get("memMPhone2") + args.get("memMPhone3"));
		StubBackEnd.add(m, "birthday", args.get("memBDay"));
		StubBackEnd.add(m, "anniversary", args.get("memADay"));
		StubBackEnd.add(m, "enrolled", new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date()));
		StubBackEnd.add(m, "points", "0");
		StubBackEnd.add(result, "memNumberD", card);
		StubBackEnd.add(result, "memNumber", m.getAttribute("number"));
	}

	/** A 10-digit phone as (614) 555-0101; anything else as it is. */
	private static String phone(String p) {
		return p.length() == 10 ? "(" + p.substring(0, 3) + ") " + p.substring(3, 6) + "-" + p.substring(6) : p;
	}

	/** The member's record, formatted for display. */
	void getMInfo(Map<String, String> args, Element result) {
		Element member = member(be, args.get("sC"), args.get("sKeyDo"));
		StubBackEnd.add(result, "bNotFound", String.valueOf(member == null));
		if (member == null) return;
		String[][] fields = { { "mFirstName", "firstName" }, { "mLastName", "lastName" }, { "mAddress1", "address1" }, { "mAddress2", "address2" }, { "mCity", "city" }, { "mState", "state" }, { "mZip", "zip" }, { "mCountry", "country" }, { "mEmail", "email" }, { "mBirthday", "birthday" }, { "mAnnday", "anniversary" } };
		for (String[] f : fields) StubBackEnd.add(result, f[0], StubBackEnd.text(member, f[1]));
		StubBackEnd.add(result, "mEmailOpt", StubBackEnd.text(member, "emailOpt").equals("Y") ? "Yes" : "No");
		StubBackEnd.add(result, "mPhone", phone(StubBackEnd.text(member, "phone")));
		StubBackEnd.add(result, "mMobilePhone", phone(StubBackEnd.text(member, "mobile")));
	}

	/**
	 * Saves the member's address and email as sent, and the dates; "" leaves a date as it is (the
	 * edit screen sends one only where none is on file). 0 done, 1 no member, 2 bad date.
	 */
	void putMemInfo(Map<String, String> args, Element result) {
		Element member = member(be, args.get("sC"), args.get("sKeyDo"));
		String bad = !validDate(args.get("memBDate")) ? "Invalid birth date." : !validDate(args.get("memADate")) ? "Invalid anniversary date." : "";
		StubBackEnd.add(result, "responseResult", member == null ? "1" : bad.isEmpty() ? "0" : "2");
		StubBackEnd.add(result, "responseInfo", bad);
		if (member == null || !bad.isEmpty()) return;
		String[][] fields = { { "address1", "memAddress1" }, { "address2", "memAddress2" }, { "city", "memCity" }, { "state", "memState" }, { "zip", "memZip" }, { "email", "memEmail" }, { "birthday", "memBDate" }, { "anniversary", "memADate" } };
		for (String[] f : fields)
			if (!args.get(f[1]).isEmpty() || !f[1].endsWith("Date")) StubBackEnd.child(member, f[0]).setTextContent(args.get(f[1]));
	}

	/** The member's purchases and visits, newest first. */
	void getMTrans(Map<String, String> args, Element result) {
		Element member = member(be, args.get("sC"), args.get("sKeyDo"));
		StubBackEnd.add(result, "bNotFound", String.valueOf(member == null));
		StubBackEnd.add(result, "bERR", "false");
		List<Element> trans = StubBackEnd.children(member, "trans");
		trans.sort((a, b) -> b.getAttribute("date").compareTo(a.getAttribute("date")));
		Element locations = StubBackEnd.child(be.merchant(args.get("sC")), "locations");
		for (Element t : trans) {
			Element row = StubBackEnd.add(result, "memTran", null);
			String d = t.getAttribute("date");
			StubBackEnd.add(row, "locName", StubBackEnd.text(StubBackEnd.find(locations, "location", "id", t.getAttribute("location")), "LocationName"));
			StubBackEnd.add(row, "ptTotal", t.getAttribute("points"));
			StubBackEnd.add(row, "saleTotal", t.getAttribute("sale").isEmpty() ? "" : "$" + t.getAttribute("sale"));
			StubBackEnd.add(row, "purchDate", d.substring(5, 7) + "/" + d.substring(8, 10) + "/" + d.substring(0, 4));
			StubBackEnd.add(row, "purchType", t.getAttribute("type"));
		}
	}

	/** Logs the member of sKeyDo off: its key is no longer valid. */
	void logOff(Map<String, String> args, Element result) {
		Element member = member(be, args.get("sC"), args.get("sKeyDo"));
		if (member != null) member.removeAttribute("key");
		StubBackEnd.add(result, "iResult", member == null ? "0" : "1");
	}
}
