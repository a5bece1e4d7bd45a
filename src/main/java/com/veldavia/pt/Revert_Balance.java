/*
 * Sends a balance-revert request for another user's ID, an amount and a transaction ID, then shows
 * the server's reply as a toast. The button handler checks connectivity and the three fields in
 * turn, and then a confirm dialog's OK starts RevertBalance. RevertBalance builds the URL from the
 * stored login and the fields, fetches it on a background thread through getValuefromUrl, and
 * reports the result in onPostExecute. The response field and the netongetdata flag carry the
 * outcome from the background fetch to onPostExecute.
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
import android.view.ViewGroup.LayoutParams;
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

public class Revert_Balance extends Activity {

	protected static boolean isVisible = false;
	
	private AdView mAdView;
	
	/**
	 * Read from the "login" preferences with "nothing" as the fallback, and sent with every revert
	 * request.
	 */
	String username, password;	
	String response;
	
	ProgressDialog dialog;

	EditText etUserID;
	EditText etAmount;
	EditText etTransactionID;
	
	Button btnRevert;
	
	//flag
	Boolean netongetdata = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.revert_balance);
		
		etUserID = (EditText) findViewById(R.id.etUserID);
		etAmount = (EditText) findViewById(R.id.etRevertBAmount);
		etTransactionID = (EditText) findViewById(R.id.etTransactionID);		
		btnRevert = (Button) findViewById(R.id.btnRevert);
		
		//get the sharefprefrance
		SharedPreferences myPrefs = this.getSharedPreferences("login", MODE_PRIVATE);
		username = myPrefs.getString("username", "nothing");
		password = myPrefs.getString("password", "nothing");
		
		//send button click
		btnRevert.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks stop at the first problem, in the order network, user ID, amount,
				// transaction ID; a whitespace-only field counts as blank. The amount is not
				// parsed as a number here, so whatever text was typed is sent.
				if(isOnline()){
					if(etUserID.getText().toString().trim().equals("")){
						Toast.makeText(Revert_Balance.this, "Please provide other user ID.", Toast.LENGTH_LONG).show();
					}else if(etAmount.getText().toString().trim().equals("")){
						Toast.makeText(Revert_Balance.this, "Please provide amount.", Toast.LENGTH_LONG).show();
					}else if(etTransactionID.getText().toString().trim().equals("")){
						Toast.makeText(Revert_Balance.this, "Please provide transaction ID.", Toast.LENGTH_LONG).show();
					}else{
						myAlertDialog();}
				}
				else{
					Toast.makeText(Revert_Balance.this, "No network found. Please check your network settings.", Toast.LENGTH_LONG).show();
				}
			}
		});

		//addvertise 
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.smart_banner_id));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.loadAd(new AdRequest.Builder().build());
		// The banner is attached only once an ad has loaded; removeAllViews lets a later load
		// re-add the same view without a parent clash.
		mAdView.setAdListener(new AdListener() {
			
			public void onAdLoaded() {
				super.onAdLoaded();	
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_addvertise);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);					
				layout.removeAllViews();
				layout.addView(mAdView, params);
			};
		});
	}
	
	/**
	 * Cancel and Close only dismiss the dialog; OK dismisses it and starts one new RevertBalance
	 * per confirmation.
	 */
	private void myAlertDialog(){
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
				RevertBalance si = new RevertBalance();
				si.execute();
				
			}
		});
		
		alertDialog.show();
	}		
			
    /**
     * Runs on the background thread. BasicResponseHandler throws for statuses of 300 and above, so
     * any such reply or I/O failure sets the flag; response then keeps its earlier value, which
     * onPostExecute reads only when the flag is clear.
     */
    public void getValuefromUrl(String url)
    {    	
    	try
    	{
    		DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet   httpGet = new HttpGet(url);
			ResponseHandler <String> resHandler = new BasicResponseHandler();
			response = httpClient.execute(httpGet, resHandler);			
    	}catch(final Exception ex){
    		try{
    			ex.printStackTrace();
				dialog.cancel();}catch(Exception e){}
    		//cancel button on the premise that we are going to set "no network.." toast on PostExecution 
    		//just to facilitate this purpose i have set a flag here that is "netongetdata"
    		netongetdata = true;
    	}
    }

	// encode a value for use as a query parameter
	private static String encode(String value) {
		// UTF-8 is always available; for example "a b&c" becomes "a+b%26c", so & or = typed into a
		// field cannot split the query.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
    	
	private class RevertBalance extends AsyncTask<Object, Integer, Object>{
		
		String url;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// This dialog is cancelled in onPostExecute, and also in the fetch error path.
			dialog = new ProgressDialog(Revert_Balance.this);
			dialog.setMessage("Please wait....");
			dialog.show();	
			
			// The field text is read here on the UI thread before doInBackground starts; the other
			// user's ID goes in OthersId and the transaction ID in OPT.
			url =common.getUrl()+"mobile_api/revertBalance?username="+encode(username)+"&pwd="+encode(password)+"&OthersId="+encode(etUserID.getText().toString())+"&amount="+encode(etAmount.getText().toString())+"&OPT="+encode(etTransactionID.getText().toString());		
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
				Toast.makeText(Revert_Balance.this,"No network found. Please check your network settings.", Toast.LENGTH_LONG).show();
				// Reset so the next attempt starts with the flag clear.
				netongetdata = false;
			} else {
				// The server's body is shown verbatim, and the fields are cleared only on this
				// path, so after a failure the user can retry without retyping.
				Toast.makeText(Revert_Balance.this, response, Toast.LENGTH_LONG).show();
				etAmount.setText("");
				etTransactionID.setText("");
				etUserID.setText("");
			}
		}
		
	}
	
	
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager)
	      getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // True when an active network is connected or connecting; it does not show that the server
	    // can be reached.
	    return (netInfo != null && netInfo.isConnectedOrConnecting());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks Login.isVisible true while this screen is in the foreground; onPause clears it
		// again.
		Login.isVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Login.isVisible = false;
	}

	
}
