/*
 * Lets the user pick a date and view the recharge records reported for it. Tapping the date field
 * opens a picker that writes a day-month-year string into etDate; btnSend checks connectivity and
 * a non-empty date, then asks for confirmation in a custom dialog whose OK button starts SendData.
 * SendData clears earlier results and requests the report for that date; getValuefromUrl passes
 * the body to parseReport, which splits it into seven parallel lists. onPostExecute then shows a
 * toast if the shared netongetdata flag was raised, or calls createView to draw one row per
 * record.
 */
package com.veldavia.pt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class Recharge_report extends Activity {

	ProgressDialog dialog;
	protected static boolean isVisible = false;
	String username, password, response;

	LinearLayout llMain;
	private AdView mAdView;

	// Creating ArrayList
	ArrayList<String> idArray = new ArrayList<String>();
	/**
	 * These lists, with idArray, hold one record per index and are cleared in
	 * SendData.onPreExecute before each request, so results from an earlier date are not mixed in.
	 */
	ArrayList<String> opArray = new ArrayList<String>();
	ArrayList<String> cmpArray = new ArrayList<String>();
	ArrayList<String> amountArray = new ArrayList<String>();
	ArrayList<String> statusArray = new ArrayList<String>();
	ArrayList<String> rechargeDateArray = new ArrayList<String>();
	ArrayList<String> numberArray = new ArrayList<String>();

	// no network
	Boolean netongetdata = false;

	// Declaration
	private int mYear;
	/**
	 * Date the picker opens with; starts as today and is overwritten by each chosen date, so
	 * reopening the picker shows the last choice.
	 */
	private int mMonth;
	private int mDay;

	EditText etDate;
	EditText etMobileNo, etEnterAmount, etMSG;
	Button btnSend;

	/**
	 * The only id that onCreateDialog answers.
	 */
	final int DATE_DIALOG_ID1 = 0;
	/**
	 * Pads day and month to two digits, so 5 becomes 05.
	 */
	DecimalFormat df = new DecimalFormat("00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_report);

		llMain = (LinearLayout) findViewById(R.id.llMain);

		etDate = (EditText) findViewById(R.id.etDate);
		btnSend = (Button) findViewById(R.id.btnSend);

		// get login credentials from preferences
		SharedPreferences myPrefs = getSharedPreferences("login",
				Context.MODE_PRIVATE);
		username = myPrefs.getString("username", "nothing");
		password = myPrefs.getString("password", "nothing");

		// get current date
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		etDate.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Builds a new picker on each tap instead of going through onCreateDialog.
				DatePickerDialog dialog = new DatePickerDialog(
						Recharge_report.this, mDateSetListener1, mYear, mMonth,
						mDay);

				dialog.show();
			}
		});

		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Connectivity is checked first, then a date must have been picked; only when both
				// pass is the confirmation shown.
				if (isOnline()) {
					if (etDate.getText().toString().trim().equals("")) {
						Toast.makeText(Recharge_report.this,
								"Please provide date.", Toast.LENGTH_LONG)
								.show();
					} else {
						myAlertDialog();
					}
				} else {
					Toast.makeText(
							Recharge_report.this,
							"No network found. Please check your network settings.",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// Admob
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.smart_banner_id));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		AdRequest adRequest = new AdRequest.Builder().build();

		mAdView.loadAd(adRequest);

		mAdView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				RelativeLayout rl_adview = (RelativeLayout) findViewById(R.id.rl_addvertise);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rl_adview.removeAllViews();
				rl_adview.addView(mAdView, params);
			}

		});
	}

	/*******************************************************************
	 * myAlertDialog - creating Alert Dialog
	 ******************************************************************/
	private void myAlertDialog() {

		// Cancel and Close only dismiss; OK dismisses and starts a new SendData, so each press of
		// OK runs a fresh task.
		final Dialog alertDialog = new Dialog(Recharge_report.this);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.alert_dialog);

		Button btnCancel = (Button) alertDialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				alertDialog.dismiss();

			}
		});

		Button btnClose = (Button) alertDialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				alertDialog.dismiss();

			}
		});

		Button btnOK = (Button) alertDialog.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				alertDialog.dismiss();
				SendData si = new SendData();
				si.execute();

			}
		});

		alertDialog.show();
	}

	/**
	 * Stores the chosen date and writes it into etDate as day-month-year; monthOfYear is
	 * zero-based, hence the +1, so day 5 with monthOfYear 2 gives 05-03- followed by the year.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			etDate.setText(new StringBuilder().append(df.format(mDay))
					.append("-").append(df.format(mMonth + 1)).append("-")
					.append(mYear));

		}
	};

	/**
	 * Only id 0 (DATE_DIALOG_ID1) yields a dialog, a picker preset to the stored date; any other
	 * id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID1:
			return new DatePickerDialog(this, mDateSetListener1, mYear, mMonth,
					mDay);

		}
		return null;
	}

	/**
	 * Fetches the report as a string and passes it straight to parseReport; BasicResponseHandler
	 * throws for statuses of 300 and above, which lands in the catch, cancels the progress dialog
	 * and raises netongetdata.
	 */
	public void getValuefromUrl(String url) {

		try {

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);

			// Response handler returns response as string
			ResponseHandler<String> resHandler = new BasicResponseHandler();

			// Execute the method
			this.response = httpClient.execute(httpGet, resHandler);
			parseReport(response);

		} catch (Exception ex) {
			try {
				ex.printStackTrace();
				dialog.cancel();
			} catch (Exception ex2) {

			}
			netongetdata = true;

		}
	}

	public void parseReport(String Resp) {

		try {

			// An empty body would split into one empty string and fail on temp2arr[1]; mapping it
			// to no records lets an empty report reach createView instead of the error toast. A
			// null Resp throws here and is handled by the catch.
			String[] temp1arr = Resp.isEmpty() ? new String[0] : Resp.split("@@");

			for (int i = 0; i < temp1arr.length; i++) {

				// split drops trailing empty strings, so a record like "a#b#c#d#e#f#" has only six
				// parts and index 6 throws; the catch then raises the flag, and records parsed
				// before it stay in the lists but are not drawn.
				String[] temp2arr = temp1arr[i].split("#");

				// Assign string from array

				String str_recharge_id = temp2arr[0];
				String str_operator_id = temp2arr[1];
				String str_company = temp2arr[2];
				String str_amount = temp2arr[3];
				String str_status = temp2arr[4];
				String str_recharge_date = temp2arr[5];
				String str_number = temp2arr[6];

				idArray.add(str_recharge_id);
				opArray.add(str_operator_id);
				cmpArray.add(str_company);
				amountArray.add(str_amount);
				rechargeDateArray.add(str_recharge_date);
				statusArray.add(str_status);
				numberArray.add(str_number);

			}

		} catch (Exception ex) {
			try {
				ex.printStackTrace();
				dialog.cancel();
			} catch (Exception ex2) {

			}
			netongetdata = true;
		}

	}

	private void createView() {

		// Row count comes from idArray; the other lists are indexed by the same i. "Failure" shows
		// red, "Success" green, and any other status keeps the layout colour.
		for (int i = 0; i < idArray.size(); i++) {

			LinearLayout linearLayout = (LinearLayout) View.inflate(this,
					R.layout.recharge_transaction_item, null);

			TextView tvRechargeId = (TextView) linearLayout
					.findViewById(R.id.tvRechargeId);
			TextView tvOperatorId = (TextView) linearLayout
					.findViewById(R.id.tvOperatorId);
			TextView tvCMPName = (TextView) linearLayout
					.findViewById(R.id.tvCMPName);
			TextView tvAmount = (TextView) linearLayout
					.findViewById(R.id.tvAmount);
			TextView tvRechargeDate = (TextView) linearLayout
					.findViewById(R.id.tvRechargeDate);
			TextView tvStatus = (TextView) linearLayout
					.findViewById(R.id.tvStatus);
			TextView tvNumber = (TextView) linearLayout
					.findViewById(R.id.tvNumber);

			tvRechargeId.setText(idArray.get(i));
			tvOperatorId.setText(opArray.get(i));
			tvCMPName.setText(cmpArray.get(i));
			tvAmount.setText(amountArray.get(i));
			tvRechargeDate.setText(rechargeDateArray.get(i));
			tvStatus.setText(statusArray.get(i));
			tvNumber.setText(numberArray.get(i));

			if (statusArray.get(i).equals("Failure")) {
				tvStatus.setTextColor(Color.RED);
			} else if (statusArray.get(i).equals("Success")) {
				tvStatus.setTextColor(Color.GREEN);
			}

			llMain.addView(linearLayout);

		}

	}

	/**
	 * Gates btnSend before anything is sent; true only when an active network exists and is
	 * connected or connecting.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the static flag on Login, not this class's own isVisible; onPause clears it again.
		Login.isVisible=true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Login.isVisible=false;

	}

	/**
	 * One instance per press of OK; onPreExecute and onPostExecute run on the UI thread and
	 * doInBackground on a worker thread.
	 */
	private class SendData extends
			AsyncTask<Object, Integer, Object> {
		String url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Recharge_report.this);
			dialog.setMessage("Complain sending....");
			dialog.show();
			// Clearing the lists and the drawn rows first makes a repeat query replace the shown
			// results rather than append to them.
			idArray.clear();
			opArray.clear();
			cmpArray.clear();
			amountArray.clear();
			statusArray.clear();
			rechargeDateArray.clear();
			numberArray.clear();
			llMain.removeAllViews();

			// The URL is built here on the UI thread because it reads etDate; all three query
			// values are percent-encoded with Uri.encode.
			url = common.getUrl() + "mobile/recharge_report?username="
					+ Uri.encode(username) + "&pwd="
					+ Uri.encode(password) + "&date="+Uri.encode(etDate.getText().toString());
		}

		@Override
		protected Object doInBackground(Object... params) {

			getValuefromUrl(url);

			return null;

		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			dialog.cancel();
			if (netongetdata) {
				Toast.makeText(
						Recharge_report.this,
						"No network found. Please check your network settings.",
						Toast.LENGTH_LONG).show();
				// Cleared so the next SendData run starts without a stale error.
				netongetdata = false;
			} else {
				createView();
			}
		}
	}

}
