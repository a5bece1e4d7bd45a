package com.veldavia.pt;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** Starts the portal stand-in for each test and drives the app's screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * The portal treats ids starting with 20 or 30 as distributors, so 2001 is one and 1001 is
	 * not.
	 */
	static final String DISTRIBUTOR = "2001", DISTRIBUTOR_PWD = "dist123";
	static final String RETAILER = "1001", RETAILER_PWD = "ret123";
	static final String NO_NETWORK = "No network found. Please check your network settings.";

	PortalServer portal;

	@Before
	public void startPortal() throws Exception {
		// Port 0 lets the system pick a free port; each test gets a fresh portal, so balances and
		// ledgers start over from the data file.
		portal = new PortalServer(0, "stubs/portal/accounts.txt");
		System.setProperty("portal.url", portal.url());
		// Runs AsyncTask work on the calling thread, so a tap's request is answered within tap()
		// and its toast can be read at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopPortal() {
		portal.stop();
		System.clearProperty("portal.url");
	}

	/** The app as its launcher icon starts it. */
	static Login launch() {
		return (Login) start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.veldavia.pt"));
	}

	static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() creates, starts and resumes the screen, so its views exist for findViewById.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen that the given one started last. */
	static Activity next(Activity from) {
		// Takes the intent off the screen's queue, so a second call without a new start finds none
		// and fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		return start(intent);
	}

	static MainScreen signIn(String id, String password) {
		Login login = launch();
		type(login, R.id.etUsername, id);
		type(login, R.id.etPassword, password);
		tap(login, R.id.btnLogin);
		return (MainScreen) next(login);
	}

	/** Taps an item of a list screen (menu, operators, circles, reports) and opens what it starts. */
	static Activity pick(Activity list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		// The item handler gets a null view, so this works only while the app's handlers read the
		// position, not the view.
		lv.performItemClick(null, position, position);
		return next(list);
	}

	/** Recharges a number from the menu: kind (menu item 0-2), operator, the first circle, confirmed. */
	static Recharge recharge(MainScreen menu, int kind, int operator, String number, String amount) {
		// Menu item, then the operator on Recharge_Company, then the first circle on
		// Recharge_Circle.
		Recharge r = (Recharge) pick(pick(pick(menu, kind), operator), 0);
		type(r, R.id.etNumber, number);
		type(r, R.id.etAmount, amount);
		// The confirm amount must equal the amount, or the screen refuses with a toast.
		type(r, R.id.etCAmount, amount);
		tap(r, R.id.btnRecharge);
		confirm();
		return r;
	}

	static String balance(MainScreen menu) {
		return text(pick(menu, 5).findViewById(R.id.tvCurrentBalance)).trim();
	}

	static String items(Activity list) {
		ListAdapter adapter = ((ListView) list.findViewById(R.id.listView1)).getAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every row's text ends in "|", e.g. "Airtel\n|Vodafone\n|"; a row without text still
			// adds "|".
			names.append(text(adapter.getView(i, null, null))).append('|');
		}
		return names.toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs what the click posted, so the screen's answer and toast are there before the caller
		// checks them.
		idle();
	}

	/** Answers the confirm dialog with OK. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		idle();
	}

	/** Taps a date field and sets the date the picker offers, today. */
	static void pickToday(Activity a, int id) {
		tap(a, id);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts a view shows, one line a text view. */
	static String text(View v) {
		if (v instanceof TextView) {
			// EditTexts are TextViews, so fields count too; a view that is neither gives "".
			// Callers trim the trailing "\n".
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	static String shown(Activity a) {
		// llMain holds the rows a list screen builds from the portal's answer.
		return text(a.findViewById(R.id.llMain));
	}
}
