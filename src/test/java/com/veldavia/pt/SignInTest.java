/*
 * Tests the Login screen: validation, remembered sign-in, how failures are reported, the Register
 * button, and the menu contents for each role. It also checks screens that read the remembered
 * sign-in without Login having run first. Helpers from AppTestCase launch the app as its launcher
 * icon would, and the tests read toasts and the next started screen.
 */
package com.veldavia.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestCase {

	@Test
	public void signInOpensMenuAndIsRemembered() {
		signIn(RETAILER, RETAILER_PWD);
		// A fresh launch is expected to show the last username and password that signed in.
		Login again = launch();
		assertEquals(RETAILER, text(again.findViewById(R.id.etUsername)).trim());
		assertEquals(RETAILER_PWD, text(again.findViewById(R.id.etPassword)).trim());
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		Login login = launch();
		// Fields are checked in order: username, then password, then the credentials against the
		// portal.
		tap(login, R.id.btnLogin);
		assertEquals("Please provide username.", toast());
		type(login, R.id.etUsername, RETAILER);
		tap(login, R.id.btnLogin);
		assertEquals("Please provide password.", toast());
		type(login, R.id.etPassword, "wrong");
		tap(login, R.id.btnLogin);
		assertEquals("Username or Password is incorrect.", toast());
		// A refused sign-in must start no screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void noNetworkOrNoPortalIsToldOf() {
		Login login = launch();
		type(login, R.id.etUsername, RETAILER);
		type(login, R.id.etPassword, RETAILER_PWD);
		// A stopped portal and a missing network are both expected to give the same toast.
		portal.stop();
		tap(login, R.id.btnLogin);
		assertEquals(NO_NETWORK, toast());

		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(login, R.id.btnLogin);
		assertEquals(NO_NETWORK, toast());
		// Exactly two toasts means neither attempt showed anything else.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerOpensTheRegistrationForm() {
		// Signing in as the distributor first leaves that sign-in remembered for the registration
		// form to use.
		signIn(DISTRIBUTOR, DISTRIBUTOR_PWD);
		Login login = launch();
		tap(login, R.id.btnRegister);
		Add_retailer form = (Add_retailer) next(login);
		type(form, R.id.etName, "New Shop");
		type(form, R.id.etMobile, "9876500000");
		tap(form, R.id.btnAdd);
		confirm();
		// New retailer ids are expected to start with "10". The email field is left empty here.
		assertTrue(toast(), toast().startsWith("Retailer New Shop registered. User id: 10"));
	}

	@Test
	public void menuHasDistributorItemsOnlyForDistributors() {
		String common = "Mobile Recharge\n|DTH Recharge\n|Postpaid Recharge\n|Recharge Transaction\n|"
				+ "Search Transaction\n|Current Balance\n|Complain\n|Complain List\n|Change Password\n|Reports\n|";
		assertEquals(common, items(signIn(RETAILER, RETAILER_PWD)));
		// Distributors get the same ten items plus three more.
		assertEquals(common + "Add Balance\n|Revert Balance\n|Add Retailer\n|",
				items(signIn(DISTRIBUTOR, DISTRIBUTOR_PWD)));
	}

	/**
	 * Each screen that reads the remembered sign-in may be the first to open it, as when it is restored,
	 * and must keep it private: platforms since 7.0 refuse world-readable files to the apps that target them.
	 */
	@Test
	public void rememberedSignInIsOpenedPrivately() {
		Application app = RuntimeEnvironment.getApplication();
		// Targeting 7.0 (N) makes the platform throw on a world-readable preferences file. The
		// test has no assertion and fails only if starting a screen throws.
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		for (Class<?> screen : new Class<?>[] { Recharge_Transaction.class, Search_transaction.class,
				Recharge_report.class, Topup_history.class }) {
			// Deleting the file makes each screen the first to create it.
			app.deleteSharedPreferences("login");
			start(new Intent(app, screen));
		}
	}

	/** The menu restored after the app's process ended, with no sign-in in this run. */
	@Test
	public void restoredMenuOpensItsItems() {
		signIn(RETAILER, RETAILER_PWD);
		// Clears the static that a sign-in set, as a new process would have it.
		Login.mInterstitial = null;
		MainScreen menu = (MainScreen) start(new Intent(RuntimeEnvironment.getApplication(), MainScreen.class));
		// Menu item 5 must still open Current Balance.
		assertTrue(pick(menu, 5) instanceof Current_Balance);
	}
}
