/*
 * Lets a logged-in user change their password on the server. onCreate reads the stored credentials
 * from the "login" preferences. The submit handler checks connectivity and the three fields, then
 * a confirmation dialog starts SendData. SendData builds a GET URL on the UI thread, fetches it in
 * the background through getValuefromUrl, and reads the shared fields response and netongetdata
 * back in onPostExecute. On a "success" body the new password replaces the stored one, so later
 * requests send it. A smart-banner ad is placed into the layout only once it has loaded.
 */
package com.veldavia.pt;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Change_password extends Activity {
	EditText oldPassword, newPassword, ConfPassword;
	Button btnSubmit;

	protected static boolean isVisible = false;
	/**
	 * response holds the raw body of the last request. It is written on the background thread and
	 * read in onPostExecute.
	 */
	String username, password, response;
	/**
	 * Set when a request fails. onPostExecute shows the network toast and resets it to false, so
	 * one failure does not carry into the next attempt.
	 */
	Boolean netongetdata = false;
	/**
	 * Created in SendData.onPreExecute. getValuefromUrl may also cancel it on failure.
	 */
	ProgressDialog dialog;
	private AdView mAdView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);

		oldPassword = (EditText) findViewById(R.id.etOldPwd);
		newPassword = (EditText) findViewById(R.id.etNewPwd);
		ConfPassword = (EditText) findViewById(R.id.etConfPwd);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		SharedPreferences myPrefs = this.getSharedPreferences("login",MODE_PRIVATE);

		// Falls back to "nothing" when no login has been stored, and that value is then sent as
		// is.
		username = myPrefs.getString("username", "nothing");
		password = myPrefs.getString("password", "nothing");

		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The checks run in order and stop at the first one that fails, so each tap shows
				// at most one toast. Fields are compared after trimming, so whitespace-only input
				// counts as empty, and " abc" matches "abc".
				if (isOnline()) {
					if (oldPassword.getText().toString().trim().equals("")) {
						Toast.makeText(Change_password.this,
								"Please provide Old Password.",
								Toast.LENGTH_LONG).show();
					} else if (newPassword.getText().toString().trim()
							.equals("")) {
						Toast.makeText(Change_password.this,
								"Please provide New Password.",
								Toast.LENGTH_LONG).show();
					} else if (ConfPassword.getText().toString().trim()
							.equals("")) {
						Toast.makeText(Change_password.this,
								"Please Confirm Password.",
								Toast.LENGTH_LONG).show();
					} else if (!newPassword.getText().toString().trim()
							.equals(ConfPassword.getText().toString().trim())) {
						Toast.makeText(Change_password.this,
								"New Password and Confirm Password is not matched.",
								Toast.LENGTH_LONG).show();
					} else {
						// Nothing is sent until the user confirms in the dialog.
						myAlertDialog();
					}
				} else {
					Toast.makeText(Change_password.this,
							"No network found. Please check your network settings.",
							Toast.LENGTH_LONG).show();
				}
			}
		});


		// Create an ad.
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.smart_banner_id));
		mAdView.setAdSize(AdSize.SMART_BANNER);



		// Create an ad request.
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		// Start loading the ad in the background.
		mAdView.loadAd(adRequestBuilder.build());

		// removeAllViews empties the container before adding the ad view. A later load then does
		// not add the view to the container again while it still has a parent there.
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
	 * Shows a custom confirmation dialog. Cancel and Close only dismiss it, while OK dismisses it
	 * and starts a new SendData.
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
				// A fresh task is created on each confirmation, because an AsyncTask instance can
				// be executed only once.
				si.execute();
			}
		});
		alertDialog.show();
	}

	/**
	 * Runs on the background thread. BasicResponseHandler returns the body for 2xx statuses and
	 * throws for others. A server error status therefore takes the same path as a network failure:
	 * netongetdata is set and response keeps its previous value.
	 */
	public void getValuefromUrl(String url) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			ResponseHandler<String> resHandler = new BasicResponseHandler();
			response = httpClient.execute(httpGet, resHandler);
		} catch (Exception ex) {
			// Any exception from cancelling is swallowed so that netongetdata is still set.
			// onPostExecute cancels the dialog again anyway.
			try {
				ex.printStackTrace();
				dialog.cancel();
			} catch (Exception ex1) {
			}
			netongetdata = true;
		}
	}

	/**
	 * True when there is an active network that is connected or connecting. This reflects only the
	 * device state, not whether the server answers.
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
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run. If it did, the value would be sent unencoded.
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
	 * Sends the change request. The progress dialog is shown before the fetch and cancelled after
	 * it.
	 */
	private class SendData extends AsyncTask<Object, Integer, Object> {
		String url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Change_password.this);
			dialog.setMessage("Request sending....");
			dialog.show();

			// Built in onPreExecute because it reads the EditTexts on the UI thread. The old
			// password is sent untrimmed, while the new one is trimmed to match the value stored
			// on success. For example, a username "a b" is encoded as "a+b".
			url = common.getUrl()
					+ "mobile_api/change_pwd?username="+encode(username)
					+"&pwd="+encode(password)
					+"&oldpwd="+encode(oldPassword.getText().toString())
					+"&newpwd="+encode(newPassword.getText().toString().trim());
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
				Toast.makeText(Change_password.this,
						"No network found. Please check your network settings.",
						Toast.LENGTH_LONG).show();
				netongetdata = false;
			} else if ("success".equals(response)) {
				Toast.makeText(Change_password.this,
						"Your Request send successfully.", Toast.LENGTH_LONG)
						.show();
				// Stores the trimmed new password so later requests send the updated credential.
				// commit writes synchronously before the fields are cleared.
				password = newPassword.getText().toString().trim();
				getSharedPreferences("login", MODE_PRIVATE).edit()
						.putString("password", password).commit();
				oldPassword.setText("");
				newPassword.setText("");
				ConfPassword.setText("");
			} else {
				Toast.makeText(Change_password.this, response,
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
