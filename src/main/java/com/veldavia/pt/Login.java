/*
 * Handles sign-in. onCreate pre-fills the fields from saved credentials, and the login button
 * checks the input and connectivity before running Signin, which sends the credentials to the
 * authentication endpoint. A body of exactly "true" saves the typed credentials to the "login"
 * preferences and opens MainScreen; anything else shows an error. Signin and getValuefromUrl share
 * the response, netongetdata and dialog fields. This screen also creates the static interstitial
 * ad that MainScreen reuses.
 */
package com.veldavia.pt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Login extends Activity {
	EditText etUsername, etPassword;
	/**
	 * Static so that other screens can set it as well; Login, MainScreen and Current_Balance set
	 * it true in onResume and false in onPause.
	 */
	protected static boolean isVisible = false;
	Boolean netongetdata = false;
	String response, username, password;
	Button btnLogin, btnRegister;
	ProgressDialog dialog;
	private AdView mAdView;
	/**
	 * Static and shared with MainScreen, which creates it if it is null and sets its close
	 * listener.
	 */
	public static InterstitialAd mInterstitial ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		SharedPreferences myPrefs = this
				.getSharedPreferences("login", MODE_PRIVATE);
		// The sentinel default "nothing112" marks a missing key, so on a first launch both fields
		// stay empty.
		username = myPrefs.getString("username", "nothing112");
		password = myPrefs.getString("password", "nothing112");
		if (!username.equals("nothing112")) {
			etUsername.setText(username);
		}
		if (!password.equals("nothing112")) {
			etPassword.setText(password);
		}
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed before the check, so whitespace-only input counts as empty.
				if (etUsername.getText().toString().trim().equals("")) {
					Toast.makeText(Login.this, "Please provide username.",
							Toast.LENGTH_LONG).show();
				} else if (etPassword.getText().toString().trim().equals("")) {
					Toast.makeText(Login.this, "Please provide password.",
							Toast.LENGTH_LONG).show();
				} else {
					// isOnline only checks for an active network. A server that cannot be reached
					// is still reported through getValuefromUrl.
					if (isOnline()) {
						Signin si = new Signin();
						si.execute();
					} else {
						Toast.makeText(
								Login.this,
								"No network found. Please check your network settings.",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(Login.this, Add_retailer.class));
			}
		});
		
		// display ad.
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.smart_banner_id));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.loadAd(new AdRequest.Builder().build());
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
		
		// load interstitial ad.
		mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(getResources().getString(R.string.intertitial_id));
        mInterstitial.loadAd(new AdRequest.Builder().build());
	}

	private class Signin extends AsyncTask<Object, Integer, Object> {
		String url;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Login.this);
			dialog.setMessage("Please wait....");
			dialog.show();
			// The URL is built here in onPreExecute, on the UI thread, because it reads the
			// EditText views. doInBackground only uses the finished string.
			url = common.getUrl()
					+ "mobile_api/authentication?username="
					+ Uri.encode(etUsername.getText().toString().trim()) + "&pwd="
					+ Uri.encode(etPassword.getText().toString().trim());
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			getValuefromUrl(url);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			dialog.cancel();
			// A failure is reported here, but the response check below still runs, using whatever
			// response holds from any earlier call.
			if (netongetdata) {
				Toast.makeText(
						Login.this,
						"No network found. Please check your network settings.",
						Toast.LENGTH_LONG).show();
				netongetdata = false;
			}
			try {
				// Only the exact body "true" counts as success. If response is still null, equals
				// throws and the empty catch below ignores it.
				if (response.equals("true")) {
					SharedPreferences myPrefs = Login.this
							.getSharedPreferences("login",
									MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = myPrefs.edit();
					// The untrimmed field text is saved here, while the request URL used the
					// trimmed values.
					prefsEditor.putString("username", etUsername.getText()
							.toString());
					prefsEditor.putString("password", etPassword.getText()
							.toString());
					prefsEditor.commit();
					// Login is not finished, so it stays on the back stack below MainScreen.
					startActivity(new Intent(Login.this, MainScreen.class));
				} else {
					Toast.makeText(Login.this,
							"Username or Password is incorrect.",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
		}
	}

	public void getValuefromUrl(String url) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			ResponseHandler<String> resHandler = new BasicResponseHandler();
			// BasicResponseHandler throws for a status of 300 or above, so those replies set
			// netongetdata just as network errors do.
			response = httpClient.execute(httpGet, resHandler);
		} catch (Exception e) {
			try {
				e.printStackTrace();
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
		isVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}

}
