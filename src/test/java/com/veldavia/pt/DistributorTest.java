/*
 * Tests the distributor-only screens: Add Balance with its lookup of the other user, Revert
 * Balance, and Add Retailer. Helpers open menu items 10 to 12 from a distributor's menu, fill the
 * fields, confirm, and read back the toast or the labels shown. The worked balances rely on the
 * distributor starting at 5000 and the retailer at 1000 in each new portal.
 */
package com.veldavia.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DistributorTest extends AppTestCase {

	/** Adds balance to a user from the Add Balance screen; answers the transaction id. */
	static String addBalance(MainScreen menu, String user, String amount) {
		// Menu item 10 is Add Balance.
		Add_Balance add = (Add_Balance) pick(menu, 10);
		type(add, R.id.etUserID, user);
		type(add, R.id.etAddBAmount, amount);
		tap(add, R.id.btnAdd);
		confirm();
		assertTrue(toast(), toast().startsWith("Balance " + amount + " added to " + user + ". Transaction id: "));
		// The toast ends with the transaction id after its last space. For example, "Balance 250
		// added to 1001. Transaction id: 1002" gives "1002".
		return toast().substring(toast().lastIndexOf(' ') + 1);
	}

	/** Lets the other user's id field of Add Balance lose its focus and answers what it then shows. */
	static String otherUser(MainScreen menu, String user) {
		Add_Balance add = (Add_Balance) pick(menu, 10);
		// The field is focused first so that the later focus change counts as leaving it, which is
		// what triggers the lookup.
		add.findViewById(R.id.etUserID).requestFocus();
		type(add, R.id.etUserID, user);
		add.findViewById(R.id.etAddBAmount).requestFocus();
		// Runs the main-looper work that puts the lookup result into userinfo and balinfo.
		idle();
		return text(add.findViewById(R.id.userinfo)) + text(add.findViewById(R.id.balinfo));
	}

	@Test
	public void addBalanceShowsTheUserAndMovesBalance() {
		MainScreen menu = signIn(DISTRIBUTOR, DISTRIBUTOR_PWD);
		assertEquals("BusinessName : Corner Mobile Shop\nCurrent Balance : 1000\n", otherUser(menu, RETAILER));
		// An unknown id is expected to show "No such user" and an empty balance.
		assertEquals("BusinessName : No such user\nCurrent Balance : \n", otherUser(menu, "9999"));
		Add_Balance add = (Add_Balance) pick(menu, 10);
		tap(add, R.id.btnAdd);
		assertEquals("Please provide other user ID.", toast());
		addBalance(menu, RETAILER, "250");
		// 5000 − 250 = 4750 left with the distributor.
		assertEquals("4750", balance(menu));
		// 1000 + 250 = 1250 now held by the retailer.
		assertEquals("BusinessName : Corner Mobile Shop\nCurrent Balance : 1250\n", otherUser(menu, RETAILER));
	}

	@Test
	public void revertTakesBackNoMoreThanWasGiven() {
		MainScreen menu = signIn(DISTRIBUTOR, DISTRIBUTOR_PWD);
		String transaction = addBalance(menu, RETAILER, "250");
		Revert_Balance revert = (Revert_Balance) pick(menu, 11);
		type(revert, R.id.etUserID, RETAILER);
		type(revert, R.id.etRevertBAmount, "100");
		tap(revert, R.id.btnRevert);
		// A missing transaction id is refused before any confirm dialog appears, so confirm is not
		// called here.
		assertEquals("Please provide transaction ID.", toast());
		type(revert, R.id.etTransactionID, transaction);
		tap(revert, R.id.btnRevert);
		confirm();
		assertEquals("Balance 100 reverted from 1001.", toast());
		type(revert, R.id.etUserID, RETAILER);
		type(revert, R.id.etRevertBAmount, "151");
		type(revert, R.id.etTransactionID, transaction);
		tap(revert, R.id.btnRevert);
		confirm();
		// Of the 250 given, 100 has been reverted and 150 remains, so 151 is refused.
		assertEquals("Amount is more than can be reverted.", toast());
		// 5000 − 250 + 100 = 4850.
		assertEquals("4850", balance(menu));
	}

	@Test
	public void addedRetailerCanSignIn() {
		Add_retailer add = (Add_retailer) pick(signIn(DISTRIBUTOR, DISTRIBUTOR_PWD), 12);
		tap(add, R.id.btnAdd);
		assertEquals("Please provide other user ID.", toast());
		type(add, R.id.etName, "Kiosk Two");
		type(add, R.id.etMobile, "9000000001");
		type(add, R.id.etEmail, "kiosk@example.com");
		tap(add, R.id.btnAdd);
		confirm();
		assertTrue(toast(), toast().startsWith("Retailer Kiosk Two registered. User id: "));
		// The toast ends "User id: <id> Password: <password>". Counting words from the end, the id
		// is third from last and the password is last, whatever spaces the name contains.
		String[] words = toast().split(" ");
		MainScreen retailerMenu = signIn(words[words.length - 3], words[words.length - 1]);
		// A retailer's menu has 10 items, with none of the distributor's three extra items.
		assertEquals(10, items(retailerMenu).split("\\|").length);
		assertEquals("0", balance(retailerMenu));
	}
}
