/*
 * Shows the user's balance. onCreate reads the saved credentials and at once starts a background
 * task that fetches the balance text over HTTP and puts it in a TextView. The task and
 * getValuefromUrl pass results through instance fields: response carries the body, netongetdata
 * flags a failure, and dialog is the progress dialog opened before the request. A banner ad is
 * requested alongside and added to its container only once it loads.
 */
package com.veldavia.pt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Current_Balance extends Activity {
	Boolean netongetdata = false;
	private AdView mAdView;
	protected static boolean isVisible = false;
	String response, username, password;
	TextView tvCurrentBalance;
	ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_balance);
		SharedPreferences myPrefs = this.getSharedPreferences(
				"login", MODE_PRIVATE);
		username = myPrefs.getString("username", "nothing");
		password = myPrefs.getString("password", "nothing");
		tvCurrentBalance = (TextView) findViewById(R.id.tvCurrentBalance);
		// Started with no isOnline check, so a connection failure only shows up afterwards through
		// netongetdata.
		CurrentBalance cb = new CurrentBalance();
		cb.execute();

		// display ad.
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.smart_banner_id));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.loadAd(new AdRequest.Builder().build());
		// The banner is attached only after an ad loads, so the container stays empty otherwise.
		// removeAllViews keeps a repeated load from adding the same view a second time.
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Display ad
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_addvertise);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				layout.removeAllViews();
				layout.addView(mAdView, params);
			}
		});
	}

	private class CurrentBalance extends AsyncTask<Object, Integer, Object> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Current_Balance.this);
			dialog.setMessage("Please wait....");
			dialog.show();
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			// Runs off the UI thread. Uri.encode percent-encodes the credentials so characters
			// such as & or a space cannot break the query string.
			getValuefromUrl(common.getUrl()
					+ "mobile_api/balance?username=" + Uri.encode(username)
					+ "&pwd=" + Uri.encode(password));
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			dialog.cancel();
			if (netongetdata) {
				Toast.makeText(
						Current_Balance.this,
						"No network found. Please check your network settings.",
						Toast.LENGTH_LONG).show();
				netongetdata = false;
			} else {
				tvCurrentBalance.setText(response);
			}
		}
	}

	public void getValuefromUrl(String url) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			ResponseHandler<String> resHandler = new BasicResponseHandler();
			// BasicResponseHandler returns the whole body as a string and throws for a status of
			// 300 or above, which lands in the catch like any I/O error.
			response = httpClient.execute(httpGet, resHandler);
		} catch (Exception e) {
			try {
				e.printStackTrace();
				// This runs on the background thread, and any exception it throws is swallowed.
				// onPostExecute cancels the dialog again either way.
				dialog.cancel();
			} catch (Exception eee) {
			}
			netongetdata = true;
		}
	}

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
		Login.isVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Login.isVisible = false;
	}
}
