/*
 * Tests the retailer's account screens: sending a complaint, the complaint list, and changing the
 * password, including a password that must survive URL encoding on every screen. Each test signs
 * in, opens a menu item by its position (6 Complain, 7 Complain List, 8 Change Password), fills
 * fields, taps, answers the confirm dialog and reads the latest toast. Every test gets a new
 * portal server from AppTestCase, so balances start from the accounts file each time. Stopping
 * that server partway through a test checks how a failed request is reported.
 */
package com.veldavia.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class AccountTest extends AppTestCase {

	@Test
	public void currentBalanceIsShown() {
		// The test expects the distributor to start at 5000. No earlier test can have moved this,
		// because each test starts a new portal.
		assertEquals("5000", balance(signIn(DISTRIBUTOR, DISTRIBUTOR_PWD)));
	}

	/** Sends a complaint about a recharge of 9876543210 for 100, dated today by the picker. */
	static Complain complain(MainScreen menu) {
		// Menu item 6 is Complain.
		return complain((Complain) pick(menu, 6));
	}

	/**
	 * This overload works on a form that is already open, so complaintIsSent can send the same
	 * form again after the portal stops.
	 */
	static Complain complain(Complain c) {
		type(c, R.id.etMobileNo, "9876543210");
		type(c, R.id.etEnterAmount, "100");
		pickToday(c, R.id.etDate);
		// The date field is expected to hold the picker's date as dd/MM/yyyy, with surrounding
		// space ignored.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(c.findViewById(R.id.etDate)).trim());
		type(c, R.id.etEnterMSG, "Not credited");
		tap(c, R.id.btnSend);
		confirm();
		return c;
	}

	@Test
	public void complaintIsSent() {
		Complain c = complain(signIn(RETAILER, RETAILER_PWD));
		// After a successful send the message field is expected to be cleared.
		assertEquals("Your complain send successfully.", toast());
		assertEquals("", text(c.findViewById(R.id.etEnterMSG)).trim());
		// With the portal stopped the request fails, and the app is expected to give the same
		// toast as for no network. The message must then stay in the field so the user can resend
		// it.
		portal.stop();
		complain(c);
		assertEquals(NO_NETWORK, toast());
		assertEquals("Not credited", text(c.findViewById(R.id.etEnterMSG)).trim());
	}

	@Test
	public void complaintsAreListedWithTheirRecharge() {
		MainScreen menu = signIn(RETAILER, RETAILER_PWD);
		recharge(menu, 0, 0, "9876543210", "100");
		// The success toast reads "Recharge <id> of <number> for <amount> successful.", so word 1
		// is the recharge id, e.g. "1001".
		String rechargeId = toast().split(" ")[1];
		complain(menu);
		String row = shown(pick(menu, 7));
		// The complaint matches the recharge by number and amount, so its row shows type
		// "Recharge" and the recharge id. The two "-" lines are the still-empty solved date and
		// response, and the status is Pending.
		assertTrue(row, row.matches("\\d+\nRecharge\nNot credited\n" + rechargeId + "\n-\n-\nPending\n"));
	}

	@Test
	public void emptyComplaintIsRefused() {
		Complain c = (Complain) pick(signIn(RETAILER, RETAILER_PWD), 6);
		// The form checks the mobile number before anything else. With the number and amount
		// filled, the next field refused is the date.
		tap(c, R.id.btnSend);
		assertEquals("Please provide mobile no.", toast());
		type(c, R.id.etMobileNo, "9876543210");
		type(c, R.id.etEnterAmount, "100");
		tap(c, R.id.btnSend);
		assertEquals("Please provide date.", toast());
	}

	static void changePassword(Change_password cp, String old, String fresh) {
		type(cp, R.id.etOldPwd, old);
		type(cp, R.id.etNewPwd, fresh);
		type(cp, R.id.etConfPwd, fresh);
		tap(cp, R.id.btnSubmit);
		// The request is only sent once the confirm dialog is answered with OK.
		confirm();
	}

	@Test
	public void passwordIsChanged() {
		MainScreen menu = signIn(RETAILER, RETAILER_PWD);
		Change_password cp = (Change_password) pick(menu, 8);
		// Checks are expected in this order: old password first, then whether the new password
		// matches the confirmation.
		tap(cp, R.id.btnSubmit);
		assertEquals("Please provide Old Password.", toast());
		type(cp, R.id.etOldPwd, RETAILER_PWD);
		type(cp, R.id.etNewPwd, "fresh1");
		type(cp, R.id.etConfPwd, "fresh2");
		tap(cp, R.id.btnSubmit);
		assertEquals("New Password and Confirm Password is not matched.", toast());
		changePassword(cp, RETAILER_PWD, "fresh1");
		assertEquals("Your Request send successfully.", toast());
		// The menu opened before the change still reads the balance. This shows that later
		// requests are expected to carry the new password.
		assertEquals("1000", balance(menu));
		// signIn succeeds only if the new password is accepted, because it asserts that a next
		// screen starts.
		signIn(RETAILER, "fresh1");
		Login old = launch();
		// Login keeps the remembered username, so only the password is replaced, here with the old
		// one.
		type(old, R.id.etPassword, RETAILER_PWD);
		tap(old, R.id.btnLogin);
		assertEquals("Username or Password is incorrect.", toast());
	}

	@Test
	public void refusedOrFailedPasswordChangeIsToldOf() {
		Change_password cp = (Change_password) pick(signIn(RETAILER, RETAILER_PWD), 8);
		changePassword(cp, "wrong", "fresh1");
		assertEquals("Old password is incorrect.", toast());
		changePassword(cp, RETAILER_PWD, "fresh1");
		assertEquals("Your Request send successfully.", toast());
		portal.stop();
		// The password is now fresh1, so this request is valid and can only fail because the
		// portal is down.
		changePassword(cp, "fresh1", "fresh2");
		assertEquals(NO_NETWORK, toast());
	}

	@Test
	public void passwordWithReservedCharactersWorksOnEveryScreen() {
		// The characters &, space, # and % all have meaning in a URL query, so each screen must
		// encode the password to be understood.
		String password = "a&b #1%";
		changePassword((Change_password) pick(signIn(RETAILER, RETAILER_PWD), 8), RETAILER_PWD, password);
		// The top-up gives the retailer a Topup History entry and enough balance for the recharge
		// below.
		DistributorTest.addBalance(signIn(DISTRIBUTOR, DISTRIBUTOR_PWD), RETAILER, "500");
		MainScreen menu = signIn(RETAILER, password);
		recharge(menu, 0, 0, "9876543210", "100");
		complain(menu);
		// Menu item 3 lists the recharge transactions; item 7 below is the complaint list.
		assertTrue(shown(pick(menu, 3)).contains("9876543210"));
		Search_transaction search = (Search_transaction) pick(menu, 4);
		type(search, R.id.etNumber, "9876543210");
		tap(search, R.id.button1);
		assertTrue(shown(search).contains("9876543210"));
		assertTrue(shown(pick(menu, 7)).contains("Not credited"));
		// Report 0 is the Recharge Report and report 2 is Topup History. Both are fetched with the
		// same password.
		assertTrue(shown(ReportsTest.report(menu, 0)).contains("9876543210"));
		assertTrue(shown(ReportsTest.report(menu, 2)).contains("Balance received from 2001"));
	}
}
