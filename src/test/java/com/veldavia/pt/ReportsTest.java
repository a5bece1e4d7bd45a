/*
 * Tests the four reports reached from menu item 9: recharge, refund, top-up and account. The
 * report helper first checks that a missing date is refused, then picks today and sends twice.
 * Each expected listing is matched whole, so an entry shown twice or a stray line fails the test.
 * The last test stops the portal to check that failed requests give a toast, while an empty result
 * gives none.
 */
package com.veldavia.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ReportsTest extends AppTestCase {

	/** Opens a report from the Reports menu and asks for today's entries, twice, as a user who sends again. */
	static Activity report(MainScreen menu, int item) {
		// Reports item order: 0 Recharge Report, 1 Refund Report, 2 Topup History, 3 Account
		// Report.
		Activity report = pick(pick(menu, 9), item);
		tap(report, R.id.btnSend);
		assertEquals("Please provide date.", toast());
		pickToday(report, R.id.etDate);
		send(report);
		// The second send must replace the listing, not add to it. The tests match the whole text,
		// so doubled rows would fail.
		send(report);
		return report;
	}

	static void send(Activity report) {
		tap(report, R.id.btnSend);
		confirm();
	}

	@Test
	public void reportsMenuOpensEachReport() {
		Reports reports = (Reports) pick(signIn(RETAILER, RETAILER_PWD), 9);
		assertEquals("Recharge Report\n|Refund Report\n|Topup History\n|Account Report\n|", items(reports));
		assertTrue(pick(reports, 0) instanceof Recharge_report);
		assertTrue(pick(reports, 1) instanceof Refund_report);
		assertTrue(pick(reports, 2) instanceof Topup_history);
		assertTrue(pick(reports, 3) instanceof Account_report);
	}

	@Test
	public void rechargeReportListsTodaysRecharges() {
		MainScreen menu = signIn(RETAILER, RETAILER_PWD);
		// Kind 2 is postpaid and operator 0 is POSTPAID AIRTEL, so the reference starts with AP.
		recharge(menu, 2, 0, "9876543210", "300");
		String row = shown(report(menu, 0));
		assertTrue(row, row.matches("\\d+\nAP\\d+\nPOSTPAID AIRTEL\n300\n.+\nSuccess\n9876543210\n"));
	}

	@Test
	public void refundReportListsRefunds() {
		MainScreen menu = signIn(RETAILER, RETAILER_PWD);
		recharge(menu, 0, 0, "98765x3210", "40");
		recharge(menu, 0, 0, "9876543210", "50");
		String rows = shown(report(menu, 1));
		// Only the invalid number is refunded. The row reads: before 960 (1000 − 40), amount 40,
		// after 1000. The refund report has no date line.
		assertTrue(rows, rows.matches("Refund of recharge \\d+\n960\n40\n1000\n"));
	}

	@Test
	public void topupHistoryListsBalanceReceived() {
		DistributorTest.addBalance(signIn(DISTRIBUTOR, DISTRIBUTOR_PWD), RETAILER, "500");
		String rows = shown(report(signIn(RETAILER, RETAILER_PWD), 2));
		// 1000 + 500 = 1500, and the line after the description is the date.
		assertTrue(rows, rows.matches("Balance received from 2001 \\(transaction \\d+\\)\n.+\n1000\n500\n1500\n"));
	}

	@Test
	public void accountReportListsEveryEntry() {
		MainScreen menu = signIn(RETAILER, RETAILER_PWD);
		recharge(menu, 0, 0, "9876543210", "100");
		recharge(menu, 0, 0, "98765", "20");
		String rows = shown(report(menu, 3));
		// The entries, in order: 1000 − 100 = 900; 900 − 20 = 880; the refund of the invalid
		// number, 880 + 20 = 900.
		assertTrue(rows, rows.matches("Recharge \\d+ of 9876543210\n.+\n1000\n-100\n900\n"
				+ "Recharge \\d+ of 98765\n.+\n900\n-20\n880\nRefund of recharge \\d+\n.+\n880\n20\n900\n"));
	}

	@Test
	public void failedRequestIsToldOfAndEmptyReportIsNot() {
		MainScreen menu = signIn(RETAILER, RETAILER_PWD);
		List<Activity> reports = new ArrayList<Activity>();
		for (int item = 0; item < 4; item++) {
			reports.add(report(menu, item));
			assertEquals("", shown(reports.get(item)));
			// The latest toast is still the missing-date one from report(), which shows that an
			// empty result adds no toast of its own.
			assertEquals("Please provide date.", toast());
		}
		portal.stop();
		for (Activity report : reports) {
			// The forms still hold today's date, so each send fails only because the portal is
			// down.
			send(report);
			assertEquals(NO_NETWORK, toast());
		}
	}
}
