/*
 * Stand-in for the recharge portal server, which can't be had here: a small working portal on
 * 127.0.0.1 that answers the GET paths and queries the app's screens send, in the forms their
 * code parses. The accounts a run starts with come from a data file (stubs/portal/accounts.txt);
 * recharges, transfers, complaints and the ledger live in memory for the life of the server.
 * Point the app at it with the system property portal.url (see common.getUrl()).
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * With no executor set, HttpServer runs every exchange on its one dispatcher thread, so requests
 * are handled one at a time.
 */
public class PortalServer {
	// the operators Recharge_Company offers: code, name; DTH numbers are any digits, others 10 digits
	private static final String[] OPERATORS = { "A", "Airtel", "V", "Vodafone", "I", "Idea",
			"BT", "BSNL - TOPUP", "BS", "BSNL - STV", "RC", "Reliance CDMA", "RG", "Reliance GSM",
			"D", "Docomo", "DS", "Docomo Special", "T", "TATA INDICOM", "AIR", "Aircel", "M", "MTS",
			"U", "Uninor", "US", "Uninor Special", "VD", "Videocon", "VS", "Videocon Special",
			"AP", "POSTPAID AIRTEL", "IP", "POSTPAID IDEA", "VP", "POSTPAID VODAFONE",
			"BP", "POSTPAID BSNL", "DP", "POSTPAID DOCOMO", "RCP", "POSTPAID RELICE CDMA",
			"RGP", "POSTPAID RELICE GSM", "PTA", "PostPaid TATA INDICOM", "PAC", "Postpaid Aircel",
			"DTV", "Dish TV DTH", "TTV", "Tata Sky DTH", "BTV", "Big TV DTH", "VTV", "Videocon DTH",
			"STV", "Sun DTH", "ATV", "Airtel DTH" };
	/**
	 * DTH operators take any digits as a number; the rest take exactly ten.
	 */
	private static final List<String> DTH = Arrays.asList("DTV", "TTV", "BTV", "VTV", "STV", "ATV");
	// the circle codes Recharge_Circle offers
	private static final List<String> CIRCLES = Arrays.asList("13", "24", "17", "22", "7", "5", "12", "20",
			"21", "25", "9", "14", "6", "4", "16", "27", "3", "26", "23", "1", "18", "8", "10", "11", "2");

	static class Account {
		String id, password, name, parent;
		BigDecimal balance;
		List<String[]> recharges = new ArrayList<String[]>(); // id, operator ref, company, amount, status, date, number
		List<String[]> ledger = new ArrayList<String[]>(); // kind, description, before, amount, after, date
		List<String> complaints = new ArrayList<String>(); // id#type#message#recharge id#solved date#response#status
	}

	static class Transfer {
		String from, to;
		/**
		 * What is left of a transfer to revert; it starts at the amount given.
		 */
		BigDecimal left;
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Transfer> transfers = new HashMap<String, Transfer>();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;
	/**
	 * One counter for recharges, transfers, complaints and new retailers; the first id is 1001.
	 */
	private int lastId = 1000;

	public PortalServer(int port, String accountsFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(accountsFile))) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			// Lines read id,password,name,balance,parent; the -1 limit keeps an empty trailing
			// parent as "" instead of dropping it.
			String[] f = line.split(",", -1);
			Account a = new Account();
			a.id = f[0];
			a.password = f[1];
			a.name = f[2];
			a.balance = new BigDecimal(f[3]);
			a.parent = f[4];
			accounts.put(a.id, a);
		}
		// Loopback only; port 0 picks a free port, which url() reports.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		// Stops at once, without waiting for exchanges in progress.
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		PortalServer portal = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				"stubs/portal/accounts.txt");
		System.out.println("Portal stand-in at " + portal.url());
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		// The raw query is split before decoding, so an encoded "&" (%26) stays inside its value;
		// pairs with no name or no "=" are dropped.
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				// A repeated key keeps its last value; URLDecoder turns "+" into a space.
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String answer = answer(ex.getRequestURI().getPath().substring(1), q);
		byte[] body = (answer == null ? "Not found" : answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		// Length -1 means no body; 0 would mean a chunked body of any length.
		ex.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private String answer(String path, Map<String, String> q) {
		// getBName needs no password; it answers for any user id.
		Account me = accounts.get(q.get("username"));
		if (path.equals("mobile_api/getBName")) {
			return me == null ? "No such user" : me.name + "#" + me.balance;
		}
		// authentication answers "true" or "false" as text, never an error.
		boolean signedIn = me != null && me.password.equals(q.get("pwd"));
		if (path.equals("mobile_api/authentication")) {
			return String.valueOf(signedIn);
		}
		if (!signedIn) {
			return me == null ? "No such user." : "Wrong password.";
		}
		// With no date, "" is a prefix of every entry's date, so all entries match.
		String date = q.containsKey("date") ? q.get("date") : "";
		switch (path) {
		case "mobile_api/api":
			// The circle is checked before the operator.
			if (!CIRCLES.contains(q.get("circlecode"))) {
				return "Unknown circle.";
			}
			return recharge(me, q.get("operatorcode"), q.get("number"), amount(q.get("amount")));
		case "mobile_api/getTransaction1":
			return transactions(me, null);
		case "mobile_api/searchTransaction":
			return transactions(me, q.get("mobile"));
		case "mobile_api/balance":
			return me.balance.toPlainString();
		case "mobile_api/complain":
			return complain(me, q.get("mobile"), amount(q.get("amount")), q.get("message"));
		case "mobile/complain_list":
			return String.join("@@", me.complaints);
		case "mobile_api/change_pwd":
			if (!me.password.equals(q.get("oldpwd"))) {
				return "Old password is incorrect.";
			}
			me.password = q.get("newpwd");
			return "success";
		case "mobile_api/addBalance":
			return addBalance(me, accounts.get(q.get("OthersId")), amount(q.get("amount")));
		case "mobile_api/revertBalance":
			return revertBalance(me, q.get("OthersId"), amount(q.get("amount")), q.get("OPT"));
		case "mobile_api/registration":
			return registration(me, q.get("name"));
		case "mobile/recharge_report":
			List<String> rows = new ArrayList<String>();
			for (String[] r : me.recharges) {
				// Dates are "dd-MM-yyyy HH:mm:ss", so a day in "dd-MM-yyyy" form matches all its
				// entries.
				if (r[5].startsWith(date)) {
					rows.add(String.join("#", r));
				}
			}
			return String.join("@@", rows);
		case "mobile/refund_report":
			// Refunds carry 4 fields, without the date; the other reports carry 5.
			return ledger(me, "refund", date, 4);
		case "mobile/topup_history":
			return ledger(me, "topup", date, 5);
		case "mobile/account_report":
			return ledger(me, null, date, 5);
		}
		return null;
	}

	private String recharge(Account me, String operator, String number, BigDecimal amount) {
		int op = Arrays.asList(OPERATORS).indexOf(operator);
		// Codes sit at even places and names at odd ones, so a name such as "Airtel" is refused.
		if (op < 0 || op % 2 != 0) {
			return "Unknown operator.";
		}
		// The balance is checked before the number, so a bad number is still debited and then
		// refunded.
		String refused = refusal(me, amount);
		if (refused != null) {
			return refused;
		}
		String id = nextId();
		// A null number fails; DTH takes any digits, others exactly ten.
		boolean valid = number != null && number.matches(DTH.contains(operator) ? "\\d+" : "\\d{10}");
		// A failed recharge gets "-" as its operator reference.
		me.recharges.add(new String[] { id, valid ? operator + id : "-", OPERATORS[op + 1],
				amount.toPlainString(), valid ? "Success" : "Failure", now(), number });
		post(me, "recharge", "Recharge " + id + " of " + number, amount.negate());
		if (!valid) {
			post(me, "refund", "Refund of recharge " + id, amount);
			return "Recharge " + id + " failed: invalid number " + number + ". Amount refunded.";
		}
		return "Recharge " + id + " of " + number + " for " + amount.toPlainString() + " successful.";
	}

	private String transactions(Account me, String number) {
		StringBuilder xml = new StringBuilder("<Recharges>");
		for (String[] r : me.recharges) {
			if (number == null || number.equals(r[6])) {
				xml.append("<Recharge>");
				String[] tags = { "Recharge_id", "Operator_id", "Company", "Amount", "Status", "RechargeDate", "Number" };
				for (int i = 0; i < tags.length; i++) {
					// Escaping "&" and "<" keeps values from breaking the XML; ">" needs no escape
					// in text.
					xml.append('<').append(tags[i]).append('>')
							.append(r[i].replace("&", "&amp;").replace("<", "&lt;"))
							.append("</").append(tags[i]).append('>');
				}
				xml.append("</Recharge>");
			}
		}
		return xml.append("</Recharges>").toString();
	}

	private String complain(Account me, String mobile, BigDecimal amount, String message) {
		String rechargeId = "-";
		for (String[] r : me.recharges) {
			// Amounts compare by value, so "100.00" matches "100"; the last matching recharge
			// wins.
			if (r[6].equals(mobile) && amount != null && new BigDecimal(r[3]).compareTo(amount) == 0) {
				rechargeId = r[0];
			}
		}
		me.complaints.add(nextId() + "#" + (rechargeId.equals("-") ? "General" : "Recharge") + "#"
				+ message + "#" + rechargeId + "#-#-#Pending");
		return "success";
	}

	private String addBalance(Account me, Account other, BigDecimal amount) {
		if (!isDistributor(me)) {
			return "Only distributors can add balance.";
		}
		// A distributor can't add balance to itself.
		if (other == null || other == me) {
			return "No such user.";
		}
		String refused = refusal(me, amount);
		if (refused != null) {
			return refused;
		}
		String id = nextId();
		Transfer t = new Transfer();
		t.from = me.id;
		t.to = other.id;
		t.left = amount;
		transfers.put(id, t);
		// The sender is debited, then the same amount credited to the other, under one transaction
		// id.
		post(me, "transfer", "Balance added to " + other.id + " (transaction " + id + ")", amount.negate());
		post(other, "topup", "Balance received from " + me.id + " (transaction " + id + ")", amount);
		return "Balance " + amount.toPlainString() + " added to " + other.id + ". Transaction id: " + id;
	}

	private String revertBalance(Account me, String otherId, BigDecimal amount, String transaction) {
		Transfer t = transfers.get(transaction);
		if (!isDistributor(me) || t == null || !t.from.equals(me.id) || !t.to.equals(otherId)) {
			return "No balance given to " + otherId + " in transaction " + transaction + ".";
		}
		Account other = accounts.get(otherId);
		if (amount == null) {
			return "Invalid amount.";
		}
		// A revert is capped both by what is left of the transfer and by the other's current
		// balance.
		if (amount.compareTo(t.left) > 0 || amount.compareTo(other.balance) > 0) {
			return "Amount is more than can be reverted.";
		}
		t.left = t.left.subtract(amount);
		post(other, "revert", "Balance reverted to " + me.id + " (transaction " + transaction + ")", amount.negate());
		post(me, "revert", "Balance reverted from " + otherId + " (transaction " + transaction + ")", amount);
		return "Balance " + amount.toPlainString() + " reverted from " + otherId + ".";
	}

	private String registration(Account me, String name) {
		if (!isDistributor(me)) {
			return "Only distributors can add retailers.";
		}
		Account a = new Account();
		// Counter 1003 gives id "101003"; ids not starting with 20 or 30 are retailers.
		a.id = "10" + nextId();
		// Six digits with leading zeros, e.g. 42 gives "000042".
		a.password = String.format("%06d", random.nextInt(1000000));
		a.name = name;
		a.balance = BigDecimal.ZERO;
		a.parent = me.id;
		accounts.put(a.id, a);
		return "Retailer " + name + " registered. User id: " + a.id + " Password: " + a.password;
	}

	// description#balance before#amount#balance after[#date] of the entries of one kind (all: null)
	private String ledger(Account me, String kind, String date, int fields) {
		List<String> rows = new ArrayList<String>();
		for (String[] e : me.ledger) {
			if ((kind == null || kind.equals(e[0])) && e[5].startsWith(date)) {
				// Fields 4 copies description to balance after; 5 adds the date.
				rows.add(String.join("#", Arrays.copyOfRange(e, 1, 1 + fields)));
			}
		}
		return String.join("@@", rows);
	}

	private void post(Account a, String kind, String description, BigDecimal amount) {
		BigDecimal before = a.balance;
		// No lower bound here; callers check the amount with refusal() first.
		a.balance = before.add(amount);
		a.ledger.add(new String[] { kind, description, before.toPlainString(), amount.toPlainString(),
				a.balance.toPlainString(), now() });
	}

	// why an amount can't be taken from an account, or null when it can
	private static String refusal(Account a, BigDecimal amount) {
		// An amount equal to the balance is allowed, leaving zero.
		return amount == null ? "Invalid amount." : amount.compareTo(a.balance) > 0 ? "Insufficient balance." : null;
	}

	private static boolean isDistributor(Account a) {
		return a.id.startsWith("20") || a.id.startsWith("30");
	}

	private static BigDecimal amount(String text) {
		try {
			BigDecimal amount = new BigDecimal(text.trim());
			// Zero, negative, null and non-numeric text all give null; the NullPointerException
			// from null text is caught too.
			return amount.signum() > 0 ? amount : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private String nextId() {
		return String.valueOf(++lastId);
	}

	private static String now() {
		return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
	}
}
