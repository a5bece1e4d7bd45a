package com.veldavia.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestCase {

	@Test
	public void signInOpensMenuAndIsRemembered() {
		signIn(RETAILER, RETAILER_PWD);
		Login again = launch();
		assertEquals(RETAILER, text(again.findViewById(R.id.etUsername)).trim());
		assertEquals(RETAILER_PWD, text(again.findViewById(R.id.etPassword)).trim());
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		Login login = launch();
		tap(login, R.id.btnLogin);
		assertEquals("Please provide username.", toast());
		type(login, R.id.etUsername, RETAILER);
		tap(login, R.id.btnLogin);
		assertEquals("Please provide password.", toast());
		type(login, R.id.etPassword, "wrong");
		tap(login, R.id.btnLogin);
		assertEquals("Username or Password is incorrect.", toast());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void noNetworkOrNoPortalIsToldOf() {
		Login login = launch();
		type(login, R.id.etUsername, RETAILER);
		type(login, R.id.etPassword, RETAILER_PWD);
		portal.stop();
		tap(login, R.id.btnLogin);
		assertEquals(NO_NETWORK, toast());

		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(login, R.id.btnLogin);
		assertEquals(NO_NETWORK, toast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerOpensTheRegistrationForm() {
		signIn(DISTRIBUTOR, DISTRIBUTOR_PWD);
		Login login = launch();
		tap(login, R.id.btnRegister);
		Add_retailer form = (Add_retailer) next(login);
		type(form, R.id.etName, "New Shop");
		type(form, R.id.etMobile, "9876500000");
		tap(form, R.id.btnAdd);
		confirm();
		assertTrue(toast(), toast().startsWith("Retailer New Shop registered. User id: 10"));
	}

	@Test
	public void menuHasDistributorItemsOnlyForDistributors() {
		String common = "Mobile Recharge\n|DTH Recharge\n|Postpaid Recharge\n|Recharge Transaction\n|"
				+ "Search Transaction\n|Current Balance\n|Complain\n|Complain List\n|Change Password\n|Reports\n|";
		assertEquals(common, items(signIn(RETAILER, RETAILER_PWD)));
		assertEquals(common + "Add Balance\n|Revert Balance\n|Add Retailer\n|",
				items(signIn(DISTRIBUTOR, DISTRIBUTOR_PWD)));
	}
}
