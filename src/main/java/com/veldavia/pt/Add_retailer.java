/*
 * Registers a new user. It checks connectivity and requires the name and mobile fields; email is
 * not checked and may be empty. After a confirmation dialog, AddRetailer builds a registration URL
 * from the stored login and the three fields on the UI thread. getValuefromUrl then fetches the
 * reply on a background thread, and onPostExecute shows it and clears the form. A failure is
 * passed from the background thread to the UI thread through netongetdata.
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

public class Add_retailer extends Activity 
{
	EditText etName, etMobile, etEmail;
	
	TextView uinfo,balinfo;
	ProgressDialog dialog;
	String response;
	Button btnSubmit;
	String username;
	String password;
	/**
	 * Set on a failed request and cleared in onPostExecute once the toast has been shown.
	 */
	Boolean netongetdata=false;
	protected static boolean isVisible=false;
	private AdView mAdView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.add_retailer);
	    etName=(EditText) findViewById(R.id.etName);
	    etMobile=(EditText) findViewById(R.id.etMobile);
	    etEmail=(EditText) findViewById(R.id.etEmail);
	    
	    
	    // Both values fall back to "nothing" when no login has been stored.
	    SharedPreferences myPrefs = this.getSharedPreferences("login", Context.MODE_PRIVATE);
		username=myPrefs.getString("username", "nothing");
		password=myPrefs.getString("password", "nothing");
		
	    btnSubmit=(Button) findViewById(R.id.btnAdd);
	    btnSubmit.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The name is checked before the mobile number, and only the first empty field
				// gets a toast.
				if(isOnline())
				{
					if(etName.getText().toString().trim().equals(""))
					{
						Toast.makeText(Add_retailer.this, "Please provide other user ID.", Toast.LENGTH_LONG).show();
					}
					else if(etMobile.getText().toString().trim().equals(""))
					{
						Toast.makeText(Add_retailer.this, "Please provide amount.", Toast.LENGTH_LONG).show();
					}
					else 
					{
						myAlertDialog();	
					}
				}
				else {
					Toast.makeText(Add_retailer.this, "No network found. Please check your network settings.", Toast.LENGTH_LONG).show();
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
	 * True only when an active network exists and is connected or connecting.
	 */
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
	
	/**
	 * OK starts a new AddRetailer, because task instances cannot be reused. Cancel and Close only
	 * close the dialog.
	 */
	private void myAlertDialog() 
	{
		final Dialog alertDialog=new Dialog(Add_retailer.this);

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
				AddRetailer si=new AddRetailer();
				si.execute();
			}
		});

		alertDialog.show();
	}
	
	/**
	 * Stores the raw reply in response. On any exception, including a non-success HTTP status, it
	 * cancels the progress dialog and flags netongetdata.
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
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sets Login.isVisible while this screen is in the foreground. onPause sets it back to
		// false.
		Login.isVisible=true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		Login.isVisible=false;
	}
	
	/**
	 * Uses the shared response, dialog and flag fields, so its result depends on no other request
	 * running at the same time.
	 */
	private class AddRetailer extends AsyncTask<Object, Integer, Object>
	{
		String url;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=new ProgressDialog(Add_retailer.this);
			dialog.setMessage("Please wait....");
			dialog.show();
			// Every query value is URI-encoded. An empty email is sent as an empty parameter.
			url=common.getUrl()+"mobile_api/registration?username="+Uri.encode(username)+"&pwd="+Uri.encode(password)+"&name="+Uri.encode(etName.getText().toString())+"&mobile="+Uri.encode(etMobile.getText().toString())+"&email="+Uri.encode(etEmail.getText().toString());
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
				Toast.makeText(Add_retailer.this, "No network found. Please check your network settings.", Toast.LENGTH_LONG).show();
				netongetdata=false;
			}
			else
			{
				// On success the server's text is shown unchanged, and all three fields are
				// emptied for the next entry.
				Toast.makeText(Add_retailer.this, response, Toast.LENGTH_LONG).show();
				etName.setText("");
				etMobile.setText("");
				etEmail.setText("");
			}
		}
	}
}
