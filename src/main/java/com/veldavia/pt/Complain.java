/*
 * Sends a complaint (mobile number, amount, date and message) to the server for the logged-in
 * user. The date field opens a DatePickerDialog. Its listener writes the chosen day as two-digit
 * day, two-digit month and year, and keeps that day as the next initial selection. The send button
 * checks connectivity and that each field is non-blank, then a confirmation dialog starts
 * SendData. SendData builds the GET URL on the UI thread, fetches it in the background via
 * getValuefromUrl, and reports back through the shared response and netongetdata fields. On a
 * "success" body all four fields are cleared, and a smart-banner ad is attached once it loads.
 */
package com.veldavia.pt;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Complain extends Activity {

	EditText etMobileNo, etEnterAmount,etDate,etMSG;
	Button btnSend;

	protected static boolean isVisible = false;
	/**
	 * response holds the last body read by the background fetch, and onPostExecute checks it.
	 */
	String username, password,response;
	/**
	 * Set on a failed request and reset to false after the failure toast is shown.
	 */
	Boolean netongetdata = false;
	ProgressDialog dialog;
	private AdView mAdView;
	/**
	 * The id that onCreateDialog maps to the date picker.
	 */
	final int DATE_DIALOG_ID1 = 0;
	/**
	 * The picker's current selection. It starts at today and is updated on each pick, and mMonth
	 * is zero-based as in Calendar.
	 */
	private int mYear,mMonth,mDay;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain);

		etMobileNo = (EditText) findViewById(R.id.etMobileNo);
		etEnterAmount = (EditText) findViewById(R.id.etEnterAmount);
		etDate = (EditText) findViewById(R.id.etDate);
		etMSG = (EditText) findViewById(R.id.etEnterMSG);

		btnSend = (Button) findViewById(R.id.btnSend);

		SharedPreferences myPrefs = this.getSharedPreferences("login",MODE_PRIVATE);

		username = myPrefs.getString("username", "nothing");
		password = myPrefs.getString("password", "nothing");
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		etDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog on each tap, opened at the last chosen date.
				DatePickerDialog dialog = new DatePickerDialog(Complain.this,mDateSetListener1,mYear,mMonth,mDay);
				dialog.show();
			}
		});

			btnSend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Fields are checked in order, mobile, amount, date and then message, and the
					// first blank one (after trimming) stops the check with its own toast.
					if (isOnline()) {
						if (etMobileNo.getText().toString().trim().equals("")) {
							Toast.makeText(Complain.this,
									"Please provide mobile no.",
									Toast.LENGTH_LONG).show();
						} else if (etEnterAmount.getText().toString().trim().equals("")) {
							Toast.makeText(Complain.this,
									"Please provide amount.",
									Toast.LENGTH_LONG).show();
						} else if (etDate.getText().toString().trim().equals("")) {
							Toast.makeText(Complain.this,
									"Please provide date.",
									Toast.LENGTH_LONG).show();
						} else if (etMSG.getText().toString().trim().equals("")) {
							Toast.makeText(Complain.this,
									"Please provide Message.",
									Toast.LENGTH_LONG).show();
						} else {
							// The request is sent only after the user confirms in this dialog.
							myAlertDialog();

						}
					} else {
						Toast.makeText(Complain.this,
								"No network found. Please check your network settings.",
								Toast.LENGTH_LONG).show();
					}
				}
			});

		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.smart_banner_id));
		mAdView.setAdSize(AdSize.SMART_BANNER);


		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		mAdView.loadAd(adRequestBuilder.build());

		// The ad view is attached only after it loads. removeAllViews empties the container first
		// so the view is not added twice on a later load.
		mAdView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();

				RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_addvertise);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rl.removeAllViews();
				rl.addView(mAdView, params);


			}
		});
	}

	/**
	 * Cancel and Close only dismiss the dialog. OK dismisses it and starts a new SendData, since
	 * an AsyncTask runs only once.
	 */
	private void myAlertDialog() {
		final Dialog alertDialog = new Dialog(this);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.alert_dialog);
		Button btnCancel = (Button) alertDialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		Button btnClose = (Button) alertDialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		Button btnOK = (Button) alertDialog.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				SendData si = new SendData();
				si.execute();
			}
		});
		alertDialog.show();
	}

	/**
	 * Pads to two digits: 5 becomes "05" and 12 stays "12".
	 */
	DecimalFormat df = new DecimalFormat("00");
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog md = null;
		switch (id) {
			case DATE_DIALOG_ID1:
				md = new DatePickerDialog(this,mDateSetListener1,mYear,mMonth,mDay);
				break;
		}
		return md;
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener1 =
			new DatePickerDialog.OnDateSetListener() {

				// Stores the pick so the next dialog opens on it.
				public void onDateSet(DatePicker view, int year,
									  int monthOfYear, int dayOfMonth) {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					Log.d("dfd", ""+mMonth);
					// The +1 turns the zero-based month into calendar numbering. For example, day
					// 5 and monthOfYear 2 produce "05/03/" followed by the year.
					etDate.setText(new StringBuilder().append(df.format(mDay)).append("/")
							.append(df.format(mMonth + 1)).append("/").append(mYear));
				}
			};

	/**
	 * Runs on the background thread. BasicResponseHandler throws for non-2xx statuses, so a server
	 * error is reported the same way as a network failure, and response keeps its earlier value.
	 */
	public void getValuefromUrl(String url) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			ResponseHandler<String> resHandler = new BasicResponseHandler();
			response = httpClient.execute(httpGet, resHandler);
		} catch (Exception ex) {
			// Exceptions from cancelling are swallowed so that the failure flag is still set.
			try {
				ex.printStackTrace();
				dialog.cancel();
			} catch (Exception ex1) {
			}
			netongetdata = true;
		}
	}

	/**
	 * True only when an active network is connected or connecting. It says nothing about whether
	 * the server answers.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	// Encodes a value for use as a URL query parameter.
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Not expected to run because UTF-8 is always available. If it did, the raw value
			// would go into the URL.
			return value;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Login.isVisible is true while this screen is in the foreground, and onPause clears it.
		Login.isVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Login.isVisible = false;
	}

	/**
	 * Sends one complaint. It shows a progress dialog during the request and maps the outcome to a
	 * toast.
	 */
	private class SendData extends AsyncTask<Object, Integer, Object> {
		String url;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Complain.this);
			dialog.setMessage("Complain sending....");
			dialog.show();

			// Built on the UI thread because it reads the EditTexts. Only the amount is trimmed,
			// while mobile, date and message are sent as typed. Validation still required all of
			// them to be non-blank after trimming.
			url = common.getUrl()
					+ "mobile_api/complain?username="+encode(username)
					+"&pwd="+encode(password)
					+"&mobile="+encode(etMobileNo.getText().toString())
					+"&amount="+encode(etEnterAmount.getText().toString().trim())
					+"&date="+encode(etDate.getText().toString())
					+"&message="+encode(etMSG.getText().toString());
		}

		@Override
		protected Object doInBackground(Object... params) {
			getValuefromUrl(url);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The dialog is cancelled on every outcome before the result is examined.
			dialog.cancel();
			if (netongetdata) {
				Toast.makeText(Complain.this,
						"No network found. Please check your network settings.",
						Toast.LENGTH_LONG).show();
				netongetdata = false;
			} else if ("success".equals(response)) {
				Toast.makeText(Complain.this,
						"Your complain send successfully.", Toast.LENGTH_LONG)
						.show();
				etDate.setText("");
				etEnterAmount.setText("");
				etMobileNo.setText("");
				etMSG.setText("");
			} else {
				// Any other body is shown verbatim as the server's message.
				Toast.makeText(Complain.this, response, Toast.LENGTH_LONG).show();
			}
		}
	}
}
