/*
 * Fetches the user's complaint list and shows one inflated row per complaint. onCreate reads the
 * stored credentials and starts GetReportValue. Its background step calls getValuefromUrl, which
 * downloads the body and passes it to parseReport, which fills seven parallel lists. Back on the
 * UI thread, onPostExecute either shows the network toast or calls createView to add the rows to
 * llMain. Any exception during download or parsing sets netongetdata, so no rows are drawn after a
 * failure. A smart-banner ad is attached once it loads.
 */
package com.veldavia.pt;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Complain_list extends Activity {
	protected static boolean isVisible = false;
	String username, password, response;
	/**
	 * Set by a failed download or parse, and cleared after the toast is shown.
	 */
	Boolean netongetdata = false;
	ProgressDialog dialog;
	private AdView mAdView;
	/**
	 * The container that createView appends the complaint rows to.
	 */
	LinearLayout llMain;
	/**
	 * Parallel lists: index i in each holds one field of the i-th complaint. parseReport appends
	 * to all seven together, so their sizes stay equal.
	 */
	ArrayList<String> idArray = new ArrayList<String>();
	ArrayList<String> typeArray = new ArrayList<String>();
	ArrayList<String> msgArray = new ArrayList<String>();
	ArrayList<String> recidArray = new ArrayList<String>();
	ArrayList<String> statusArray = new ArrayList<String>();
	ArrayList<String> solvDateArray = new ArrayList<String>();
	ArrayList<String> respArray = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain_list);

		llMain = (LinearLayout) findViewById(R.id.llMain);

		SharedPreferences myPrefs = this.getSharedPreferences("login",MODE_PRIVATE);

		username = myPrefs.getString("username", "nothing");
		password = myPrefs.getString("password", "nothing");

		// The fetch starts right away. The screen shows only the progress dialog until
		// onPostExecute runs.
		GetReportValue grv = new GetReportValue();
		grv.execute();

		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.smart_banner_id));
		mAdView.setAdSize(AdSize.SMART_BANNER);



		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		mAdView.loadAd(adRequestBuilder.build());

		mAdView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();

				// The container is emptied before the ad is added, so a later load does not attach
				// the view twice.
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_addvertise);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rl.removeAllViews();
				rl.addView(mAdView, params);


			}
		});

	}

	public void getValuefromUrl(String url) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			ResponseHandler<String> resHandler = new BasicResponseHandler();
			response = httpClient.execute(httpGet, resHandler);
			// Parsing also runs on the background thread, so the lists are complete before
			// onPostExecute reads them.
			parseReport(response);
		} catch (Exception ex) {
			try {
				ex.printStackTrace();
				dialog.cancel();
			} catch (Exception ex1) {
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

	/**
	 * Records are separated by "@@" and fields by "#", in the order id, type, message, recharge
	 * id, solved date, response message and status. An empty body yields no records. For example,
	 * "7#A#m#9#d#ok#Success" gives one record whose status is "Success". A record with fewer than
	 * seven fields throws before any of its fields are added, so earlier records stay, but
	 * netongetdata is set. split drops trailing empty strings, so a record ending in an empty
	 * status also throws.
	 */
	public void parseReport(String Resp) {
		try {
				String[] temp1arr = Resp.isEmpty() ? new String[0] : Resp.split("@@");
				for (int i = 0; i < temp1arr.length; i++) {
					String[] temp2arr = temp1arr[i].split("#");
					String complain_id = temp2arr[0];
					String complain_type = temp2arr[1];
					String messagestr = temp2arr[2];
					String recharge_id = temp2arr[3];
					String solvdate = temp2arr[4];
					String respmsg = temp2arr[5];
					String status = temp2arr[6];

					idArray.add(complain_id);
					typeArray.add(complain_type);
					msgArray.add(messagestr);
					recidArray.add(recharge_id);
					solvDateArray.add(solvdate);
					statusArray.add(status);
					respArray.add(respmsg);


				}

		} catch (Exception ex) {
			try {
				ex.printStackTrace();
				dialog.cancel();
			} catch (Exception ex1) {
			}
			netongetdata = true;
		}
	}

	/**
	 * Inflates complain_list_item once per complaint. Status "Failure" is red, "Success" is green,
	 * and any other value keeps the layout's color. Rows are appended to llMain, not replaced.
	 */
	private void createView() {
		for (int i = 0; i < idArray.size(); i++) {
			LinearLayout linearLayout = (LinearLayout) View.inflate(this,
					R.layout.complain_list_item, null);

			TextView tvComplainId=(TextView)linearLayout.findViewById(R.id.tvComplainId);
			TextView tvctype=(TextView)linearLayout.findViewById(R.id.tvctype);
			TextView tvMessage=(TextView)linearLayout.findViewById(R.id.tvMessage);
			TextView tvRechargeId=(TextView)linearLayout.findViewById(R.id.tvRechargeId);
			TextView tvSolvDate=(TextView)linearLayout.findViewById(R.id.tvSolvDate);
			TextView tvStatus=(TextView)linearLayout.findViewById(R.id.tvStatus);
			TextView tvRespMsg=(TextView)linearLayout.findViewById(R.id.tvRespMsg);

			tvComplainId.setText(idArray.get(i));
			tvctype.setText(typeArray.get(i));
			tvMessage.setText(msgArray.get(i));
			tvRechargeId.setText(recidArray.get(i));
			tvSolvDate.setText(solvDateArray.get(i));
			tvStatus.setText(statusArray.get(i));
			tvRespMsg.setText(respArray.get(i));

			if (statusArray.get(i).equals("Failure")) {
				tvStatus.setTextColor(Color.RED);
			} else if (statusArray.get(i).equals("Success")) {
				tvStatus.setTextColor(Color.GREEN);
			}
			llMain.addView(linearLayout);
		}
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

	/**
	 * Loads the report once. The dialog covers the fetch and parse, and the rows are drawn only if
	 * neither failed.
	 */
	private class GetReportValue extends AsyncTask<Object, Integer, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Complain_list.this);
			dialog.setMessage("Fetching Report....");
			dialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Uses Uri.encode rather than URLEncoder, so a space becomes "%20" instead of "+".
			getValuefromUrl(common.getUrl()
					+ "mobile/complain_list?username=" + Uri.encode(username)
					+ "&pwd=" + Uri.encode(password));
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			dialog.cancel();
			// A failure skips createView, even if parseReport had already added some records.
			if (netongetdata) {
				Toast.makeText(Complain_list.this,
						"No network found. Please check your network settings.",
						Toast.LENGTH_LONG).show();
				netongetdata = false;
			}else{
				createView();
			}


		}
	}

}
