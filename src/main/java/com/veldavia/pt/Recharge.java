/*
 * Collects a phone number and an amount entered twice, checks them, and after the user confirms in
 * a custom dialog sends a recharge request as an HTTP GET on a background task. The operator and
 * circle codes arrive as intent extras, and the stored username and password come from the "login"
 * preferences. All of these values are URL-encoded into one query string. The background thread
 * hands its result to the UI thread through the shared response and netongetdata fields. The
 * shared dialog field holds the progress dialog shown before the request and cancelled after it.
 */
package com.veldavia.pt;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Recharge extends Activity {
	EditText etNumber,etAmount,etCAmount;
	String response,operatorcode,circlecode;
	Button btnRecharge;
	ProgressDialog dialog;
	/**
	 * Set when the request throws, then read and reset in onPostExecute to choose the error toast
	 * over the server reply.
	 */
	Boolean netongetdata = false;
	protected static boolean isVisible = false;
	private AdView mAdView;
	public void onCreate(Bundle b)
	{
		super.onCreate(b);
		
		setContentView(R.layout.recharge);
		etNumber = (EditText)findViewById(R.id.etNumber);
		etAmount = (EditText)findViewById(R.id.etAmount);
		etCAmount = (EditText)findViewById(R.id.etCAmount);
		btnRecharge = (Button)findViewById(R.id.btnRecharge);
		// Both extras must be supplied: getExtras() returns null when the starting intent carried
		// none, and these calls would then throw.
		operatorcode = getIntent().getExtras().getString("operatorcode");
		circlecode = getIntent().getExtras().getString("circlecode");
		btnRecharge.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// The checks run in order and stop at the first failure: number, then amount, then
				// confirm amount, then equality of the trimmed strings. The amounts are compared
				// as text, so "10" and "10.0" count as a mismatch.
				if(etNumber.getText().toString().trim().equals(""))
				{
					Toast.makeText(Recharge.this, "Please provide number.", Toast.LENGTH_LONG).show();
				}
				else
				if(etAmount.getText().toString().trim().equals(""))
				{
					Toast.makeText(Recharge.this, "Please provide amount.", Toast.LENGTH_LONG).show();
				}
				else
				if(etCAmount.getText().toString().trim().equals(""))
				{
					Toast.makeText(Recharge.this, "Please provide confirm amount.", Toast.LENGTH_LONG).show();
				}
				else
				if(etAmount.getText().toString().trim().equals(etCAmount.getText().toString().trim()))
				{
					if(isOnline())
					{
						myAlertDialog();
					}
					else
					{
						Toast.makeText(Recharge.this, "No network found. Please check your network settings.", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(Recharge.this, "Amount and confirm amount is not matched.", Toast.LENGTH_LONG).show();
				}
			}
		});

	    // The banner goes into rl_addvertise only after an ad loads. Clearing the container first
	    // lets a later load re-add the same view, which would otherwise already have a parent.
	    mAdView = new AdView(this);
	    mAdView.setAdUnitId(getResources().getString(R.string.smart_banner_id));
	    mAdView.setAdSize(AdSize.SMART_BANNER);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    mAdView.setAdListener(new AdListener() {
	        public void onAdLoaded() {
	            super.onAdLoaded();
	            RelativeLayout rl_adview = (RelativeLayout)findViewById(R.id.rl_addvertise);
	            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	            rl_adview.removeAllViews();
	            rl_adview.addView(mAdView, params);
	        }
	    });
	}
	
	/**
	 * Cancel and Close only dismiss the dialog, while OK dismisses it and starts one new request.
	 */
	private void myAlertDialog() {
		final Dialog alertDialog = new Dialog(this);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.alert_dialog);
		Button btnCancel = (Button)alertDialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		Button btnClose = (Button)alertDialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		Button btnOK = (Button)alertDialog.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// A new task is built on each tap because an AsyncTask instance can be executed
				// only once.
				RechargeNo r = new RechargeNo();
				r.execute();
			}
		});
		alertDialog.show();
	}
	/**
	 * Runs on the background thread and stores the reply body in response. BasicResponseHandler
	 * throws for a status of 300 or above, so those replies, like network errors, set netongetdata
	 * instead.
	 */
	public void getValuefromUrl(String url)
	    {
	        try {
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            HttpGet httpGet = new HttpGet(url);
	 
	            ResponseHandler<String> resHandler = new BasicResponseHandler();
	            response = httpClient.execute(httpGet, resHandler);
	        } catch (Exception e) {
	        	try{
	        	e.printStackTrace();
	        	// Any failure while cancelling is ignored so that the flag below is still set.
	        	dialog.cancel();
	        	}
	        	catch(Exception ex){}
	        	netongetdata = true;
	   	     
	        }        
	    }
	/**
	 * String.valueOf turns null into the text "null", so a missing value is sent as that word
	 * instead of throwing. For example, "a b&c" encodes to "a+b%26c".
	 */
	private static String encodeParam(String value) {
	    try {
	        return URLEncoder.encode(String.valueOf(value), "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	        throw new RuntimeException(e);
	    }
	}
	/**
	 * True only when an active network exists and is connected or connecting; this says nothing
	 * about whether the server can be reached.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	private class RechargeNo extends AsyncTask<Object,Integer,Object>
	{
		 String url;
		 protected void onPreExecute() {
	          super.onPreExecute();
	           
	           dialog = new ProgressDialog(Recharge.this);
	           dialog.setMessage("Please wait....");
	           dialog.show();
	           
	           // Missing credentials fall back to the literal "nothing" and are still sent.
	           SharedPreferences myPrefs = getSharedPreferences("login",MODE_PRIVATE);
			   String username = myPrefs.getString("username", "nothing");
			   String password= myPrefs.getString("password", "nothing");
	           // The field values are read here, on the UI thread, before doInBackground runs.
	           url = common.getUrl()+"mobile_api/api?username="+encodeParam(username)+"&pwd="+encodeParam(password)+"&circlecode="+encodeParam(circlecode)+"&operatorcode="+encodeParam(operatorcode)+"&number="+encodeParam(etNumber.getText().toString().trim())+"&amount="+encodeParam(etAmount.getText().toString().trim());
	          
	       }
		 @Override
		protected Object doInBackground(Object... params) 
		{
			getValuefromUrl(url);
			return null;
		}
		
		protected void onPostExecute(Object result) {
	          super.onPostExecute(result);
	          
	          dialog.cancel();
	          
	          if(netongetdata)
	          {
	        	  Toast.makeText(Recharge.this, "No network found. Please check your network settings.", Toast.LENGTH_LONG).show();
	        	  netongetdata=false;
	          }
	          else
	          {
	        	  // Any reply that does not throw lands here, including one that reports a refused
	        	  // recharge, and its text is shown as-is.
	        	  Toast.makeText(Recharge.this, response, Toast.LENGTH_LONG).show();
	        	  etAmount.setText("");
	    		  etCAmount.setText("");
	    		  etNumber.setText("");
	        	  Intent i = new Intent(Recharge.this,MainScreen.class);
	          		startActivity(i);
	          }
	     }
	}
	 /**
	  * Login.isVisible is true while this screen is in the foreground and false once it pauses.
	  */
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
