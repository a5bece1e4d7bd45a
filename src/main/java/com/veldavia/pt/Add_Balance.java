/*
 * Transfers balance to another user. When the user-ID field loses focus, ShowBName looks up that
 * ID and shows the business name and current balance it returns. The Add button checks
 * connectivity, the ID and the amount, asks for confirmation, and then runs AddBalance. AddBalance
 * sends the stored login, the target ID and the amount, then shows the server reply and clears the
 * fields. Both tasks share getValuefromUrl, the response and dialog fields, and the netongetdata
 * failure flag, which the background thread sets and onPostExecute reads and resets.
 */
package com.veldavia.pt;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

public class Add_Balance extends Activity 
{
	EditText etUserID, etAmount;
	TextView uinfo,balinfo;
	ProgressDialog dialog;
	String response;
	Button btnAdd;
	String username;
	String password;
	/**
	 * Set by getValuefromUrl on any failure. Each task's onPostExecute reads it and then clears
	 * it.
	 */
	Boolean netongetdata=false;
	protected static boolean isVisible=false;
	
	private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_balance);
		uinfo=(TextView)findViewById(R.id.userinfo);
		balinfo=(TextView)findViewById(R.id.balinfo);
		
		etUserID=(EditText) findViewById(R.id.etUserID);
		etAmount=(EditText) findViewById(R.id.etAddBAmount);
		
		
		// A lookup runs every time the ID field loses focus, even when the field is empty or
		// unchanged.
		etUserID.setOnFocusChangeListener(new OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (!hasFocus) 
		        {
		        	// Each lookup needs a new task instance, because an AsyncTask can execute only
		        	// once.
		        	ShowBName sb=new ShowBName();
		        	sb.execute();
		        }
		    }
		});
		
		
		
		btnAdd=(Button) findViewById(R.id.btnAdd);
		
		
		// Falls back to "nothing" when no login is stored.
		SharedPreferences myPrefs = this.getSharedPreferences("login", Context.MODE_PRIVATE);
		username=myPrefs.getString("username", "nothing");
		password=myPrefs.getString("password", "nothing");
		
		btnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks run in a fixed order: network, then user ID, then amount. Only the first
				// failure is reported, and the confirmation dialog appears only when all of them
				// pass.
				if(isOnline())
				{
					if(etUserID.getText().toString().trim().equals(""))
					{
						Toast.makeText(Add_Balance.this, "Please provide other user ID.", Toast.LENGTH_LONG).show();
					}
					else if(etAmount.getText().toString().trim().equals(""))
					{
						Toast.makeText(Add_Balance.this, "Please provide amount.", Toast.LENGTH_LONG).show();
					}
					else 
					{
						myAlertDialog();	
					}
				}
				else {
					Toast.makeText(Add_Balance.this, "No network found. Please check your network settings.", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.smart_banner_id));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				RelativeLayout layout = (RelativeLayout)findViewById(R.id.rl_addvertise);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				layout.removeAllViews();
				layout.addView(mAdView, params);  
			}

		});	

	}
	
	
	/**
	 * Cancel and Close only dismiss. OK dismisses and then starts a new AddBalance.
	 */
	private void myAlertDialog() 
	{
		final Dialog alertDialog=new Dialog(Add_Balance.this);

		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		alertDialog.setContentView(R.layout.alert_dialog);

		Button btnCancel=(Button)alertDialog.findViewById(R.id.btnCancel); 
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		Button btnClose=(Button)alertDialog.findViewById(R.id.btnClose); 
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		Button btnOK=(Button)alertDialog.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				AddBalance si=new AddBalance();
				si.execute();
			}
		});

		alertDialog.show();
	}
	
	/**
	 * Runs on a background thread and only stores the body in response, with no parsing. A
	 * non-success status or any other exception cancels the progress dialog and sets netongetdata
	 * instead.
	 */
	public void getValuefromUrl(String url)
	{
		try
		{
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			ResponseHandler<String> resHandler = new BasicResponseHandler();
			response = httpClient.execute(httpGet, resHandler);
		}
		catch(Exception ex)
		{
			try {
				ex.printStackTrace();
				dialog.cancel();
			} catch (Exception e) {}
			netongetdata=true;
		}
	}
	
	public boolean isOnline() 
	{
		ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting())
		{
			return true;
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Login.isVisible=true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		Login.isVisible=false;
	}
	
	/**
	 * Looks up the name and balance for the ID currently typed into etUserID.
	 */
	private class ShowBName extends AsyncTask<Object, Integer, Object>
	{
		String url;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=new ProgressDialog(Add_Balance.this);
			dialog.setMessage("Please wait....");
			dialog.show();
			// Only the typed ID is sent, URI-encoded. The stored login is not included.
			url=common.getUrl()+"mobile_api/getBName?username="+Uri.encode(etUserID.getText().toString());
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
			if(netongetdata)
			{
				Toast.makeText(Add_Balance.this, "No network found. Please check your network settings.", Toast.LENGTH_LONG).show();
				netongetdata=false;
			}
			else
			{
				// The raw reply is first shown as a toast. It is then split on "#": "Shop#250"
				// shows name Shop and balance 250. A reply with no "#" becomes the whole name,
				// with an empty balance.
				Toast.makeText(Add_Balance.this, response, Toast.LENGTH_LONG).show();
				String[] strarr=response.split("#");
				uinfo.setText("BusinessName : "+strarr[0]);
				balinfo.setText("Current Balance : "+(strarr.length>1 ? strarr[1] : ""));
			}
		}
	}
	
	/**
	 * Sends the transfer. The URL is built on the UI thread because it reads both input fields.
	 */
	private class AddBalance extends AsyncTask<Object, Integer, Object>
	{
		String url;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=new ProgressDialog(Add_Balance.this);
			dialog.setMessage("Please wait....");
			dialog.show();
			// Every query value is URI-encoded, so spaces or "&" in the typed fields cannot split
			// the parameters.
			url=common.getUrl()+"mobile_api/addBalance?username="+Uri.encode(username)+"&pwd="+Uri.encode(password)+"&OthersId="+Uri.encode(etUserID.getText().toString())+"&amount="+Uri.encode(etAmount.getText().toString());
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
			if(netongetdata)
			{
				Toast.makeText(Add_Balance.this, "No network found. Please check your network settings.", Toast.LENGTH_LONG).show();
				netongetdata=false;
			}
			else
			{
				// The reply is shown as returned, and both inputs are cleared so the same transfer
				// is not resent by accident.
				Toast.makeText(Add_Balance.this, response, Toast.LENGTH_LONG).show();
				etAmount.setText("");
				etUserID.setText("");
			}
		}
	}
}
