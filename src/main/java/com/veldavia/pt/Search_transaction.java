/*
 * Lets the user look up recharge records for a mobile number and lists them as rows. A button
 * click starts GetReportValue. Its onPreExecute clears seven parallel lists and builds a query URL
 * from the stored login and the typed number. doInBackground calls parseReport, which downloads
 * the XML and adds one entry per Recharge element to each list. onPostExecute then either shows an
 * error toast, when the shared netongetdata flag was set by a catch block, or calls createView to
 * inflate one row per record.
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
import android.widget.Button;
import android.widget.EditText;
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
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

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
import org.xml.sax.InputSource;

public class Search_transaction extends Activity {
	EditText etnumber;
	String username, password;
	Button btnsubmit;
	ProgressDialog dialog;
	String response;
	/**
	 * Seven parallel lists, one entry per parsed record. Index i of each list belongs to the same
	 * record, and createView relies on all seven having the same length.
	 */
	ArrayList<String> idArray = new ArrayList<String>();
	ArrayList<String> cmpArray = new ArrayList<String>();
	ArrayList<String> amountArray = new ArrayList<String>();
	ArrayList<String> statusArray = new ArrayList<String>();
	ArrayList<String> rechargeDateArray = new ArrayList<String>();
	ArrayList<String> numberArray = new ArrayList<String>();
	ArrayList<String> operatorarray = new ArrayList<String>();
	LinearLayout llMain;
	/**
	 * Set by the catch blocks when a fetch or parse fails. onPostExecute reads it to choose
	 * between the error toast and createView, then resets it.
	 */
	Boolean netongetdata = false;
	private AdView mAdView;
	
	protected static boolean isVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_transaction);
		
		llMain = (LinearLayout) findViewById(R.id.llMain);
		SharedPreferences myPrefs = getSharedPreferences("login",
				MODE_PRIVATE);
		// Falls back to the literal "nothing" when no credentials are stored, and that value is
		// then sent in the query.
		username = myPrefs.getString("username", "nothing");
		password = myPrefs.getString("password", "nothing");

		etnumber = (EditText) findViewById(R.id.etNumber);
		btnsubmit = (Button) findViewById(R.id.button1);
		btnsubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only an empty or whitespace-only entry is rejected here; the network is not
				// checked before the task starts.
				if (!etnumber.getText().toString().trim().equals("")) {
					GetReportValue grv = new GetReportValue();
					// Each click starts a new task, whose onPreExecute clears the lists and rows
					// left by the previous search.
					grv.execute();
				} else {
					Toast.makeText(getApplicationContext(),
							"Please Enter Mobile Number", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.smart_banner_id));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_addvertise);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// addView throws for a child that already has a parent. Removing the children
				// first lets a later onAdLoaded detach the ad view before adding it again.
				layout.removeAllViews();
				layout.addView(mAdView, params);
			}
		});
	}

	/**
	 * BasicResponseHandler returns the body as a string and throws for status codes of 300 or
	 * above. The body string is then passed on to parseReport.
	 */
	public void getValuefromUrl(String url) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);

			ResponseHandler<String> resHandler = new BasicResponseHandler();
			response = httpClient.execute(httpGet, resHandler);

			parseReport(response);
		} catch (Exception ex) {
			// Errors from cancel are swallowed so that the failure flag below is still set.
			try {
				ex.printStackTrace();
				dialog.cancel();
			} catch (Exception ej) {
			}
			netongetdata = true;
		}
	}

	/**
	 * True only when an active network exists and is connected or connecting. With no active
	 * network, getActiveNetworkInfo returns null and the result is false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) 
			getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo !=null && netInfo.isConnectedOrConnecting()) {
		return true;
		}
		return false;
	}
	
	/**
	 * Takes the request URL, performs the GET itself and fills the seven lists. It is called from
	 * doInBackground, so it runs off the UI thread.
	 */
	public void parseReport(String url) {
		try {
			// We create a Document
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// Reject DOCTYPE declarations where the parser supports it
			try {
				// If the parser does not support this feature, the exception is ignored and
				// parsing goes on with default settings.
				docBuilderFactory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder docBuilder = docBuilderFactory
					.newDocumentBuilder();

			HttpClient httpClient = new DefaultHttpClient();
		    HttpGet request = new HttpGet(url);
		    HttpResponse httpResponse = httpClient.execute(request);
		    
		    // Any other status skips parsing without setting the failure flag. onPostExecute then
		    // calls createView with empty lists, so no rows appear.
		    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
			{
		    	String xmlString = EntityUtils.toString(httpResponse.getEntity());
		    	// The body is encoded back to bytes with the platform default charset before the
		    	// parser reads it.
		    	InputStream stream = new ByteArrayInputStream(xmlString.getBytes());

			   Document doc = docBuilder.parse(new InputSource(stream));
			   // normalize merges adjacent text nodes, so item(0) below reads each field's whole
			   // text rather than a fragment.
			   doc.getDocumentElement().normalize();
			// We are looking for the Recharge nodes
			NodeList listOfRecharges = doc.getElementsByTagName("Recharge");

			// Iterate over all the nodes 
			for (int i = 0; i < listOfRecharges.getLength(); i++) {
				Node rechargeNode = listOfRecharges.item(i);
				if (rechargeNode.getNodeType() == Node.ELEMENT_NODE) {
					Element rechargeElement = (Element) rechargeNode;
					
					// We retrieve the recharge id
					NodeList recIdList = rechargeElement
							.getElementsByTagName("Recharge_id");
					// We retrieve the data by node
					Node recIdNode = recIdList.item(0);
					// A missing child tag makes item(0) null, and an empty tag has no text child.
					// Either case throws a NullPointerException, which the outer catch turns into
					// the failure flag.
					NodeList textRecIdList = recIdNode.getChildNodes();
					String Recharge_id = textRecIdList.item(0)
							.getNodeValue().trim();
					// We retrieve the operator id
					NodeList operatorList = rechargeElement
							.getElementsByTagName("Operator_id");
					// We retrieve the data by node
					Node operatorNode = operatorList.item(0);
					NodeList textOperatorList = operatorNode.getChildNodes();
					String Operator_id = textOperatorList.item(0)
							.getNodeValue().trim();
					

					// We retrieve the company
					NodeList companyList = rechargeElement
							.getElementsByTagName("Company");
					// We retrieve the data by node
					Node companyNode = companyList.item(0);
					NodeList textCompanyList = companyNode.getChildNodes();
					String Company = textCompanyList.item(0)
							.getNodeValue().trim();
					// We retrieve the amount
					NodeList amountList = rechargeElement
							.getElementsByTagName("Amount");
					// We retrieve the data by node
					Node amountNode = amountList.item(0);
					NodeList textAmountList = amountNode.getChildNodes();
					String Amount = textAmountList.item(0)
							.getNodeValue().trim();

					// We retrieve the recharge date
					NodeList dateList = rechargeElement
							.getElementsByTagName("RechargeDate");
					// We retrieve the data by node
					Node dateNode = dateList.item(0);
					NodeList textDateList = dateNode.getChildNodes();
					String RechargeDate = textDateList.item(0)
							.getNodeValue().trim();
					// We retrieve the status
					NodeList statusList = rechargeElement
							.getElementsByTagName("Status");
					// We retrieve the data by node
					Node statusNode = statusList.item(0);
					NodeList textStatusList = statusNode.getChildNodes();
					String Status = textStatusList.item(0)
							.getNodeValue().trim();


					
					NodeList numberList = rechargeElement
							.getElementsByTagName("Number");
					// We retrieve the data by node
					Node numberNode = numberList.item(0);
					NodeList textnumberList = numberNode.getChildNodes();
					String Number = textnumberList.item(0)
							.getNodeValue().trim();

					// Storing the retrieved values
					idArray.add(Recharge_id);
					cmpArray.add(Company);
					amountArray.add(Amount);
					rechargeDateArray.add(RechargeDate);
					statusArray.add(Status);
					numberArray.add(Number);
					operatorarray.add(Operator_id);
				}
			}
		  }
		}catch (Exception ex) {
			// Records added before the failure stay in the lists, but onPostExecute shows the
			// toast instead of drawing them.
			try {
				ex.printStackTrace();
				dialog.cancel();
			} catch (Exception ej) {
			}
			netongetdata = true;
		}
	}

	/**
	 * Must run on the UI thread. Appends one inflated recharge_transaction_item row to llMain per
	 * record, indexing every list by the position in cmpArray.
	 */
	private void createView() {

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
			tvOperatorId.setText(operatorarray.get(i));
			tvCMPName.setText(cmpArray.get(i));
			tvAmount.setText(amountArray.get(i));
			tvRechargeDate.setText(rechargeDateArray.get(i));
			tvStatus.setText(statusArray.get(i));
			tvNumber.setText(numberArray.get(i));

			// Exact, case-sensitive match: "Failure" turns red, "Success" turns green, and any
			// other status keeps the layout's colour.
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
		// Sets Login's flag, not this class's own isVisible, to true while this screen is in the
		// foreground; onPause clears it.
		Login.isVisible = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Login.isVisible = false;
	}
	
	/**
	 * One search. onPreExecute and onPostExecute run on the UI thread and doInBackground runs off
	 * it, so the lists are written only between the clear and the redraw.
	 */
	private class GetReportValue extends AsyncTask<Object, Integer, Object> {
		String url;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog field is shared with the catch blocks, which may cancel it early;
			// onPostExecute cancels it again.
			dialog = new ProgressDialog(Search_transaction.this);
			dialog.setMessage("Fetching Report....");
			dialog.show();
			// Clearing here keeps a second search from appending to the results of the first.
			idArray.clear();
			cmpArray.clear();
			amountArray.clear();
			statusArray.clear();
			rechargeDateArray.clear();
			numberArray.clear();
			operatorarray.clear();
			llMain.removeAllViews();
			
			// Each parameter is percent-encoded with Uri.encode. For example, a typed " 98 76 " is
			// trimmed to "98 76" and sent as mobile=98%2076.
			url = common.getUrl()
			+ "mobile_api/searchTransaction?username=" + Uri.encode(username) + "&pwd="
			+ Uri.encode(password) + "&mobile=" + Uri.encode(etnumber.getText().toString().trim());
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The URL goes straight to parseReport, which does the download as well as the
			// parsing.
			parseReport(url);

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			dialog.cancel();
			if(netongetdata) {
				Toast.makeText(Search_transaction.this, 
						"No network found. Please check your network settings.", Toast.LENGTH_LONG).show();
				// Resetting the flag lets the next search draw its rows if it succeeds.
				netongetdata = false;
			}
			else {
				createView();
			}
		}
	}
}
