/*
 * Shows the signed-in user's recharge history as a list of rows built from an XML report. onCreate
 * reads the stored credentials and starts GetReportValue, whose background step passes a report
 * URL to parseReport. parseReport fetches and parses that XML into seven parallel lists that share
 * one index per record. onPostExecute then either shows a toast, when the shared netongetdata flag
 * was raised, or calls createView to inflate one row per record. A banner ad is requested
 * alongside and is placed on screen only once it has loaded.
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

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Recharge_Transaction extends Activity {
	
	/**
	 * Progress dialog created in onPreExecute; both error paths and onPostExecute cancel it.
	 */
	ProgressDialog dialog;
	protected static boolean isVisible = false;
	String username, password, response;
	LinearLayout llMain;
	private AdView mAdView;

	// Creating ArrayList
	ArrayList<String> idArray = new ArrayList<String>();
	/**
	 * These lists, with idArray above, are filled together by parseReport, so index i in each
	 * belongs to the same record; createView relies on all seven having equal length.
	 */
	ArrayList<String> opArray = new ArrayList<String>();
	ArrayList<String> cmpArray = new ArrayList<String>();
	ArrayList<String> amountArray = new ArrayList<String>();
	ArrayList<String> statusArray = new ArrayList<String>();
	ArrayList<String> rechargeDateArray = new ArrayList<String>();
	ArrayList<String> numberArray = new ArrayList<String>();

	// no network
	Boolean netongetdata = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_transaction);

		llMain = (LinearLayout) findViewById(R.id.llMain);

		// get login credentials from preferences

		SharedPreferences myPrefs = getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// Missing keys fall back to the literal "nothing", which is then sent in the report URL
		// like any other credential.
		username = myPrefs.getString("username", "nothing");
		password = myPrefs.getString("password", "nothing");

		// The report fetch runs on a worker thread and does not wait for the ad setup below.
		GetReportValue grv = new GetReportValue();
		grv.execute();
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.smart_banner_id));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		AdRequest adRequest = new AdRequest.Builder().build();

		mAdView.loadAd(adRequest);

		// The ad view is attached to the rl_addvertise container only after a successful load;
		// removeAllViews first clears whatever the layout placed there.
		mAdView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				RelativeLayout rl_adview = (RelativeLayout) findViewById(R.id.rl_addvertise);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rl_adview.removeAllViews();
				rl_adview.addView(mAdView, params);
			}

		});
	}

	/**
	 * Fetches url with a string response handler, keeps the body in response and hands that body
	 * to parseReport; BasicResponseHandler throws for statuses of 300 and above, so such replies
	 * end in the catch below.
	 */
	public void getValuefromUrl(String url) {

		try {

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);

			// Response handler returns response as string
			ResponseHandler<String> resHandler = new BasicResponseHandler();

			// Execute the method
			this.response = httpClient.execute(httpGet, resHandler);
			parseReport(response);

		} catch (Exception ex) {
			// cancel sits in its own try so a failure there cannot stop netongetdata from being
			// set, which onPostExecute reads to choose the toast over createView.
			try {
				ex.printStackTrace();
				dialog.cancel();
			} catch (Exception ex2) {

			}
			netongetdata = true;

		}
	}

	/**
	 * Returns true when an active network exists and is connected or still connecting; no active
	 * network gives null and so false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Treats its argument as the address to request: runs a GET and, only for status 200, parses
	 * the body as XML and appends one entry per Recharge element to the seven lists. Any other
	 * status adds nothing and raises no flag, so createView then shows an empty list.
	 */
	public void parseReport(String url) {

		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory
					.newDocumentBuilder();
			// never resolve external entities from the server response
			docBuilder.setEntityResolver(new EntityResolver() {
				// Returning an empty reader for every publicId and systemId makes each external
				// entity expand to nothing instead of being fetched.
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			HttpClient hc = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);

			HttpResponse rp = hc.execute(httpGet);

			if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// The body is read fully into a string and then turned back into bytes for the
				// parser; getBytes uses the platform default charset.
				String responseText = EntityUtils.toString(rp.getEntity());
				InputStream inputStream = new ByteArrayInputStream(
						responseText.getBytes());
				Document doc = docBuilder.parse(new InputSource(inputStream));

				// normalize merges adjacent text nodes, so item(0) below returns the whole text of
				// each field rather than a fragment.
				doc.getDocumentElement().normalize();

				NodeList listOfRecharges = doc.getElementsByTagName("Recharge");

				for (int s = 0; s < listOfRecharges.getLength(); s++) {

					Node rechargeNode = listOfRecharges.item(s);
					if (rechargeNode.getNodeType() == Node.ELEMENT_NODE) {

						Element rechargeElement = (Element) rechargeNode;

						// Recharge_id
						NodeList RecIdList = rechargeElement
								.getElementsByTagName("Recharge_id");
						// Each field takes the first matching descendant's first child; a Recharge
						// without that tag, or with an empty tag, makes item(0) null and the
						// dereference throws, sending the whole parse to the catch.
						Element RecIdElement = (Element) RecIdList.item(0);

						NodeList textRecIdList = RecIdElement.getChildNodes();
						String Recharge_id = textRecIdList.item(0)
								.getNodeValue().trim();

						// OPERATOR_ID
						NodeList OpList = rechargeElement
								.getElementsByTagName("Operator_id");

						Element OpElement = (Element) OpList.item(0);
						NodeList textOpList = OpElement.getChildNodes();
						String Operator_id = textOpList.item(0)
								.getNodeValue().trim();

						// COMPANY_NAME
						NodeList companyList = rechargeElement
								.getElementsByTagName("Company");

						Element companyElement = (Element) companyList
								.item(0);
						NodeList textCompanyList = companyElement.getChildNodes();
						String Company = textCompanyList.item(0)
								.getNodeValue().trim();

						// AMOUNT
						NodeList amountList = rechargeElement
								.getElementsByTagName("Amount");

						Element amountElement = (Element) amountList.item(0);
						NodeList textAmountList = amountElement.getChildNodes();
						String Amount = textAmountList.item(0)
								.getNodeValue().trim();

						// RECHARGE_DATE
						NodeList dateList = rechargeElement
								.getElementsByTagName("RechargeDate");

						Element dateElement = (Element) dateList.item(0);
						NodeList textDateList = dateElement.getChildNodes();
						String RechargeDate = textDateList.item(0)
								.getNodeValue().trim();

						// STATUS
						NodeList statusList = rechargeElement
								.getElementsByTagName("Status");

						Element statusElement = (Element) statusList.item(0);
						NodeList textstatusList = statusElement
								.getChildNodes();
						String Status = textstatusList.item(0)
								.getNodeValue().trim();

						// NUMBER
						NodeList numberList = rechargeElement
								.getElementsByTagName("Number");
						Element numberElement = (Element) numberList
								.item(0);
						NodeList textnumberList = numberElement
								.getChildNodes();
						String Number = textnumberList.item(0)
								.getNodeValue().trim();

						// Adding Rawdata to the array list

						idArray.add(Recharge_id);
						// The seven values are added only after all of them were read, so a
						// failure partway through a record leaves the lists equal in length.
						opArray.add(Operator_id);
						cmpArray.add(Company);
						amountArray.add(Amount);
						rechargeDateArray.add(RechargeDate);
						statusArray.add(Status);
						numberArray.add(Number);

					}
				}

			}

		} catch (Exception ex) {
			// A failure mid-loop keeps the records already appended, but the raised flag makes
			// onPostExecute show the toast instead of drawing them.
			try {
				ex.printStackTrace();
				dialog.cancel();
			} catch (Exception ex2) {

			}
			netongetdata = true;
		}

	}

	private void createView() {

		// Iterates by cmpArray's size and indexes the other six lists with the same i. A status of
		// exactly "Failure" turns red and "Success" green; any other text keeps the layout's
		// colour.
		for (int i = 0; i < cmpArray.size(); i++) {

			LinearLayout linearLayout = (LinearLayout) View.inflate(this,
					R.layout.recharge_transaction_item, null);

			TextView tvRechargeId = (TextView) linearLayout
					.findViewById(R.id.tvRechargeId);
			TextView tvOperatorId = (TextView) linearLayout
					.findViewById(R.id.tvOperatorId);
			TextView tvCMPName = (TextView) linearLayout
					.findViewById(R.id.tvCMPName);
			TextView tvAmount = (TextView) linearLayout
					.findViewById(R.id.tvAmount);
			TextView tvRechargeDate = (TextView) linearLayout
					.findViewById(R.id.tvRechargeDate);
			TextView tvStatus = (TextView) linearLayout
					.findViewById(R.id.tvStatus);
			TextView tvNumber = (TextView) linearLayout
					.findViewById(R.id.tvNumber);

			tvRechargeId.setText(idArray.get(i));
			tvOperatorId.setText(opArray.get(i));
			tvCMPName.setText(cmpArray.get(i));
			tvAmount.setText(amountArray.get(i));
			tvRechargeDate.setText(rechargeDateArray.get(i));
			tvStatus.setText(statusArray.get(i));
			tvNumber.setText(numberArray.get(i));

			if (statusArray.get(i).equals("Failure")) {
				tvStatus.setTextColor(Color.RED);
			} else if (statusArray.get(i).equals("Success")) {
				tvStatus.setTextColor(Color.GREEN);
			}

			llMain.addView(linearLayout);

		}

	}

	/**
	 * Started once from onCreate; onPreExecute and onPostExecute run on the UI thread,
	 * doInBackground on a worker thread.
	 */
	private class GetReportValue extends
			AsyncTask<Object, Integer, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Recharge_Transaction.this);
			dialog.setMessage("Fetching Report....");
			dialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {

			// Uri.encode percent-encodes the credentials, so characters such as & or = in them
			// cannot break the query string.
			String url = common.getUrl()+"mobile_api/getTransaction1?username="+Uri.encode(username)+"&pwd="+Uri.encode(password);

			// parseReport performs the request itself, so the URL is passed rather than a response
			// body.
			parseReport(url);

			return null;

		}

		@Override
		protected void onPostExecute(Object result) {

			super.onPostExecute(result);

			dialog.cancel();
			if (netongetdata) {
				Toast.makeText(
						Recharge_Transaction.this,
						"No network found. Please check your network settings.",
						Toast.LENGTH_LONG).show();
				// Cleared after the toast so the error does not carry over to a later check.
				netongetdata = false;
			} else {

				createView();

			}

		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sets the static flag on Login, not this class's own isVisible; onPause clears it again.
		Login.isVisible=true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		Login.isVisible=false;

	}

}
