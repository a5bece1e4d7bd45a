/*
 * Shows an account report for a chosen date. A date picker fills etDate. After a network check and
 * a confirmation dialog, SendData clears the old results and builds the request URL on the UI
 * thread from the stored login and the date. On a background thread, getValuefromUrl downloads the
 * body and parseReport splits it into five parallel lists. Back on the UI thread, createView
 * inflates one row per record into llMain. Failures in the background set netongetdata, which
 * onPostExecute reads to show a toast instead of rows, and then resets.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Account_report extends Activity {
	protected static boolean isVisible=false;
	EditText etMobileNo, etDate, etEnterAmount, etMSG;
	LinearLayout llMain;
	ProgressDialog dialog;
	String response;
	
	private AdView mAdView;
	String username;
	String password;
	Button btnSend;
	/**
	 * These five lists run in parallel: index i in each belongs to the same record. parseReport
	 * appends to all five in one step, and createView walks them by the size of descArray.
	 */
	ArrayList<String> descArray=new ArrayList<String>();
	ArrayList<String> paydateArray=new ArrayList<String>();
	ArrayList<String> beforbalArray=new ArrayList<String>();
	ArrayList<String> refundArray=new ArrayList<String>();
	ArrayList<String> balanceArray=new ArrayList<String>();
	/**
	 * Set on the background thread when the download or parsing fails. It is read and cleared in
	 * SendData.onPostExecute.
	 */
	Boolean netongetdata=false;
	
	final int DATE_DIALOG_ID1 = 0;
	/**
	 * Pads day and month to two digits, so 5 becomes "05".
	 */
	DecimalFormat df = new DecimalFormat("00");
	/**
	 * Holds the last picked date. It starts as today and seeds both the picker opened from etDate
	 * and the one from onCreateDialog.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_report);
		llMain=(LinearLayout) findViewById(R.id.llMain);
		etDate=(EditText) findViewById(R.id.etDate);
		btnSend=(Button) findViewById(R.id.btnSend);
		
		// Both values fall back to "nothing" when no login has been stored. They are then sent as
		// is in the request URL.
		SharedPreferences myPrefs = this.getSharedPreferences("login", Context.MODE_PRIVATE);
		username=myPrefs.getString("username", "nothing");
		password=myPrefs.getString("password", "nothing");
		
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// A fresh picker opens on every tap, showing the last chosen date. Its result arrives
		// through mDateSetListener1.
		etDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(Account_report.this,
						mDateSetListener1, mYear, mMonth, mDay);
				dialog.show();			
			}
		});
		
		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Connectivity is checked before the date. A date that is empty or only whitespace
				// is rejected with a toast.
				if(isOnline())
				{
					if(etDate.getText().toString().trim().equals(""))
					{
						Toast.makeText(Account_report.this, "Please provide date.", Toast.LENGTH_LONG).show();
					}
					else {
						myAlertDialog();
					}
				}
				else
				{
					Toast.makeText(Account_report.this, "No network found. Please check your network settings.", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// The banner is added to rl_addvertise only once an ad has loaded. Clearing the container
		// first keeps a later onAdLoaded from adding the same view again while it still has a
		// parent.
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
	 * Builds a titleless confirmation dialog from alert_dialog. Cancel and Close only dismiss it.
	 * OK dismisses it and starts a new SendData, because each AsyncTask instance can run only
	 * once.
	 */
	private void myAlertDialog() 
	{
		final Dialog alertDialog=new Dialog(Account_report.this);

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
				SendData si=new SendData();
				si.execute();
			}
		});

		alertDialog.show();
	}
	
	/**
	 * Serves the older showDialog path. It returns the date picker for DATE_DIALOG_ID1 and null
	 * for any other id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID1:
			dialog = new DatePickerDialog(this, mDateSetListener1, mYear, mMonth,mDay);
			break;
		}
		return dialog;
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// monthOfYear is zero-based, so one is added. For example, day 7 and month index 2
			// produce text that starts with "07-03-", followed by the four-digit year.
			etDate.setText(df.format(mDay) + "-" + df.format(mMonth + 1) + "-"+ mYear);
			
		}
	};
	
	
	/**
	 * Runs inside doInBackground. BasicResponseHandler returns the body for a success status and
	 * throws otherwise. Any exception, including a non-success status, a parse error or a null
	 * body, cancels the progress dialog and sets netongetdata. As a result, the UI reports every
	 * failure as a missing network.
	 */
	public void getValuefromUrl(String url)
	{
		try
		{
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			ResponseHandler<String> resHandler = new BasicResponseHandler();
			response = httpClient.execute(httpGet, resHandler);
			parseReport(response);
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
	
	public void parseReport(String Resp)
	{
		try
		{
			String[] temp1arr=Resp.isEmpty() ? new String[0] : Resp.split("@@");
			for(int i=0;i<temp1arr.length;i++)
			{
				String[] temp2arr=temp1arr[i].split("#");
				String desc=temp2arr[0];
				String beforebalance=temp2arr[1];
				String refund=temp2arr[2];
				String balance=temp2arr[3];
				String paydate=temp2arr[4];
				
				descArray.add(desc);
				paydateArray.add(paydate);
				beforbalArray.add(beforebalance);
				refundArray.add(refund);
				balanceArray.add(balance);
			}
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
	
	
	/**
	 * Touches views, so it must run on the UI thread; it is called only from onPostExecute. Each
	 * record gets its own inflated topup_report_item appended to llMain.
	 */
	private void createView()
	{
		for(int i=0;i<descArray.size();i++)
		{
			LinearLayout linearLayout = (LinearLayout) View.inflate(this, R.layout.topup_report_item, null);
			TextView tvDesc=(TextView) linearLayout.findViewById(R.id.tvDesc);
			TextView tvPayDate=(TextView) linearLayout.findViewById(R.id.tvPayDate);
			TextView tvBeforeBal=(TextView) linearLayout.findViewById(R.id.tvBeforeBal);
			TextView tvRef=(TextView) linearLayout.findViewById(R.id.tvRef);
			TextView tvBalance=(TextView) linearLayout.findViewById(R.id.tvBalance);
			
			tvDesc.setText(descArray.get(i));
			tvBeforeBal.setText(beforbalArray.get(i));
			tvRef.setText(refundArray.get(i));
			tvBalance.setText(balanceArray.get(i));
			tvPayDate.setText(paydateArray.get(i));
			
			llMain.addView(linearLayout);
		}
	}
	
	/**
	 * True when an active network is connected or connecting. No active network gives false.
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
	 * Runs a single report request. The lists, the views, the dialog and the flag are shared with
	 * the activity, so two tasks running at once would interleave their results.
	 */
	private class SendData extends AsyncTask<Object, Integer, Object>
	{
		String url;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the field so that getValuefromUrl and parseReport can cancel it from the
			// failure path.
			dialog=new ProgressDialog(Account_report.this);
			dialog.setMessage("Complain sending....");
			dialog.show();
			// Clearing before each request keeps earlier results from piling up, both in the lists
			// and in llMain.
			descArray.clear();
			paydateArray.clear();
			beforbalArray.clear();
			refundArray.clear();
			balanceArray.clear();
			llMain.removeAllViews();
			// Built here because it reads etDate, which must happen on the UI thread. Each value
			// is URI-encoded.
			url=common.getUrl()+"mobile/account_report?username="+Uri.encode(username)+"&pwd="+Uri.encode(password)+"&date="+Uri.encode(etDate.getText().toString());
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
			// Reset after use so the next request starts with no failure recorded.
			if(netongetdata)
			{
				Toast.makeText(Account_report.this, "No network found. Please check your network settings.", Toast.LENGTH_LONG).show();
				netongetdata=false;
			}
			else
			{
				createView();
			}
		}
	}
	
	/**
	 * Sets Login.isVisible to true while this screen is in the foreground. onPause sets it back to
	 * false.
	 */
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
}
