/*
 * Tests the recharge flow from menu to operator list, circle list and Recharge form, as well as
 * the transaction list and the search screen. The intent extras carried from screen to screen and
 * the toasts are checked, along with balances before and after. Menu items 0 to 2 pick mobile, DTH
 * or postpaid. The helper recharge always takes the first circle.
 */
package com.veldavia.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class RechargeTest extends AppTestCase {

	@Test
	public void operatorsFollowTheRechargeKind() {
		MainScreen menu = signIn(RETAILER, RETAILER_PWD);
		// The mobile kind offers 16 operators.
		assertEquals(16, items(pick(menu, 0)).split("\\|").length);
		assertTrue(items(pick(menu, 1)).startsWith("Dish TV DTH\n|Tata Sky DTH\n|"));
		Recharge_Company postpaid = (Recharge_Company) pick(menu, 2);
		assertTrue(items(postpaid).startsWith("POSTPAID AIRTEL\n|POSTPAID IDEA\n|"));
		Recharge_Circle circles = (Recharge_Circle) pick(postpaid, 1);
		// Position 1 of the postpaid list is POSTPAID IDEA, which is handed on to the circle
		// screen as operator code "IP".
		assertEquals("IP", circles.getIntent().getStringExtra("operatorcode"));
	}

	@Test
	public void circlePickHandsOnOperatorAndCircle() {
		// Position 2 of the mobile operators is Idea, whose code "I" is checked below.
		Recharge_Circle circles = (Recharge_Circle) pick(pick(signIn(RETAILER, RETAILER_PWD), 0), 2);
		String[] names = items(circles).split("\\|");
		assertEquals(25, names.length);
		// The circle is found by its name, so the test does not depend on where Kerala sits in the
		// list of 25.
		Intent recharge = ((Recharge) pick(circles, Arrays.asList(names).indexOf("Kerala\n"))).getIntent();
		assertEquals("I", recharge.getStringExtra("operatorcode"));
		assertEquals("14", recharge.getStringExtra("circlecode"));
	}

	@Test
	public void rechargeDebitsTheBalanceAndReturnsToMenu() {
		MainScreen menu = signIn(RETAILER, RETAILER_PWD);
		Recharge r = recharge(menu, 0, 0, "9876543210", "100");
		assertTrue(toast(), toast().matches("Recharge \\d+ of 9876543210 for 100 successful\\."));
		// After a successful recharge the form starts the menu again.
		assertTrue(next(r) instanceof MainScreen);
		// 1000 − 100 = 900.
		assertEquals("900", balance(menu));
	}

	@Test
	public void rechargeFormIsChecked() {
		// DTH operator 0 with circle 0; the fields are then checked in the order the form refuses
		// them.
		Recharge r = (Recharge) pick(pick(pick(signIn(RETAILER, RETAILER_PWD), 1), 0), 0);
		tap(r, R.id.btnRecharge);
		assertEquals("Please provide number.", toast());
		// Eight digits are enough to get past the empty-number check for DTH.
		type(r, R.id.etNumber, "12345678");
		tap(r, R.id.btnRecharge);
		assertEquals("Please provide amount.", toast());
		type(r, R.id.etAmount, "100");
		tap(r, R.id.btnRecharge);
		assertEquals("Please provide confirm amount.", toast());
		type(r, R.id.etCAmount, "10");
		tap(r, R.id.btnRecharge);
		assertEquals("Amount and confirm amount is not matched.", toast());
		type(r, R.id.etCAmount, "100");
		ConnectivityManager cm = (ConnectivityManager) r.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network reported, the app refuses the recharge before sending anything.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(r, R.id.btnRecharge);
		assertEquals(NO_NETWORK, toast());
	}

	@Test
	public void badNumberFailsAndIsRefunded() {
		MainScreen menu = signIn(RETAILER, RETAILER_PWD);
		// Five digits are not a valid mobile number, so the recharge fails and is expected to be
		// refunded.
		recharge(menu, 0, 0, "98765", "100");
		assertTrue(toast(), toast().endsWith("failed: invalid number 98765. Amount refunded."));
		// The debit is refunded: 1000 − 100 + 100 = 1000.
		assertEquals("1000", balance(menu));
		Recharge_Transaction list = (Recharge_Transaction) pick(menu, 3);
		TextView status = (TextView) list.findViewById(R.id.tvStatus);
		assertEquals("Failure", status.getText().toString());
		// A failed row is drawn in red, while a successful one is drawn in green.
		assertEquals(Color.RED, status.getCurrentTextColor());
	}

	@Test
	public void rechargePastTheBalanceIsRefused() {
		MainScreen menu = signIn(RETAILER, RETAILER_PWD);
		// 1000.01 is more than the balance of 1000 by 0.01, so the whole recharge is refused and
		// nothing is debited.
		recharge(menu, 1, 0, "123456", "1000.01");
		assertEquals("Insufficient balance.", toast());
		assertEquals("1000", balance(menu));
	}

	@Test
	public void transactionsListTheRecharges() {
		MainScreen menu = signIn(RETAILER, RETAILER_PWD);
		recharge(menu, 1, 1, "123456", "250");
		Recharge_Transaction list = (Recharge_Transaction) pick(menu, 3);
		String row = shown(list);
		// The row fields, in order, are: recharge id; operator reference, which is the Tata Sky
		// code TTV followed by the id; company; amount; date and time; status; number.
		assertTrue(row, row.matches("\\d+\nTTV\\d+\nTata Sky DTH\n250\n\\d\\d-\\d\\d-\\d{4} .*\nSuccess\n123456\n"));
		assertEquals(Color.GREEN, ((TextView) list.findViewById(R.id.tvStatus)).getCurrentTextColor());
	}

	@Test
	public void searchFindsOnlyThatNumber() {
		MainScreen menu = signIn(RETAILER, RETAILER_PWD);
		recharge(menu, 0, 0, "9876543210", "100");
		recharge(menu, 0, 1, "9123456789", "20");
		Search_transaction search = (Search_transaction) pick(menu, 4);
		// Searching with an empty number is refused with a toast.
		tap(search, R.id.button1);
		assertEquals("Please Enter Mobile Number", toast());
		type(search, R.id.etNumber, "9123456789");
		tap(search, R.id.button1);
		String rows = shown(search);
		// Operator 1 is Vodafone with 20, and operator 0 is Airtel with 100. Each search must show
		// only its own number's rows.
		assertTrue(rows, rows.contains("Vodafone\n20\n"));
		assertFalse(rows, rows.contains("9876543210"));
		type(search, R.id.etNumber, "9876543210");
		tap(search, R.id.button1);
		rows = shown(search);
		assertTrue(rows, rows.contains("Airtel\n100\n"));
		assertFalse(rows, rows.contains("9123456789"));
	}
}
