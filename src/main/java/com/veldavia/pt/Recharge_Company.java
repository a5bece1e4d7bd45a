/*
 * Shows the operators for one recharge type and passes the tapped operator's code on to
 * Recharge_Circle. The type extra picks one of three fixed sets: an exact "Mobile Recharge", an
 * exact "Postpaid Recharge", or the third set for any other value. Each set fills three parallel
 * lists of names, codes and icon drawables in matching order, and one row position indexes all
 * three. The adapter gets one plain Object per name only to size the list. A banner ad is added
 * once it loads.
 */
package com.veldavia.pt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class Recharge_Company extends Activity {
	protected static boolean isVisible = false;
	private ListItemsAdapter adapter;
	ListView lv;
	ArrayList<Integer>iconArray = new ArrayList<Integer>();
	ArrayList<String>nameArray = new ArrayList<String>();
	ArrayList<String>codeArray = new ArrayList<String>();
	ArrayList<Object>objectArray = new ArrayList<Object>();
	String type;
	private AdView mAdView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainscreen);
		lv = (ListView)findViewById(R.id.listView1);
		
		
		// A missing extras bundle throws here, and a null type would throw at type.equals in
		// fillArrayList.
		type = getIntent().getExtras().getString("type");
		
		fillArrayList();
		RefreshListView();
		

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) 
			{
				Intent i = new Intent(Recharge_Company.this,Recharge_Circle.class);
					// Only the operator code is passed on, and Recharge_Circle adds the circle
					// code. For example, with type "Mobile Recharge", tapping row 0 sends "A".
					i.putExtra("operatorcode", codeArray.get(position));
					startActivity(i);
			}
			
			
		});
		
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
	 * Rebuilds the placeholder list so its length equals nameArray's size. getView ignores these
	 * objects and reads the three lists by position.
	 */
	public void RefreshListView()
	{
		objectArray.clear();
		
		for(int i=0;i<nameArray.size();i++)
	   {
			Object o = new Object();
		   objectArray.add(o);
	   }
		
		adapter = new ListItemsAdapter(objectArray, 1);
		lv.setAdapter(adapter);
	}
	/**
	 * All three lists are cleared first, so a repeat call does not append duplicates. Each branch
	 * must add the same number of names, codes and icons in the same order. If codeArray or
	 * iconArray is shorter, drawing or tapping the extra rows throws.
	 */
	private void fillArrayList() {
		nameArray.clear();
		codeArray.clear();
		iconArray.clear();
		// Matching is exact and case-sensitive, so a value such as "mobile recharge" falls through
		// to the last branch.
		if(type.equals("Mobile Recharge"))
		{
			nameArray.add("Airtel");
			nameArray.add("Vodafone");
			nameArray.add("Idea");
			nameArray.add("BSNL \ufffd TOPUP");
			nameArray.add("BSNL \ufffd STV");
			nameArray.add("Reliance CDMA");
			nameArray.add("Reliance GSM");
			nameArray.add("Docomo");
			nameArray.add("Docomo Special");
			nameArray.add("TATA INDICOM ");
			nameArray.add("Aircel");
			nameArray.add("MTS");
			nameArray.add("Uninor");
			nameArray.add("Uninor Special");
			nameArray.add("Videocon");
			nameArray.add("Videocon Special");
	
			
			codeArray.add("A");
			codeArray.add("V");
			codeArray.add("I");
			codeArray.add("BT");
			codeArray.add("BS");
			codeArray.add("RC");
			codeArray.add("RG");
			codeArray.add("D");
			codeArray.add("DS");
			codeArray.add("T");
			codeArray.add("AIR");
			codeArray.add("M");
			codeArray.add("U");
			codeArray.add("US");
			codeArray.add("VD");
			codeArray.add("VS");
			
			
			// Some drawables repeat because two entries share a logo; for example, positions 3 and
			// 4 use the same one.
			iconArray.add(R.drawable.airtel);
			iconArray.add(R.drawable.vodafone);
			iconArray.add(R.drawable.idea);
			iconArray.add(R.drawable.bsnl);
			iconArray.add(R.drawable.bsnl);
			iconArray.add(R.drawable.reliance);
			iconArray.add(R.drawable.reliance);
			iconArray.add(R.drawable.docomo);
			iconArray.add(R.drawable.docomo);
			iconArray.add(R.drawable.tataindicom);
			iconArray.add(R.drawable.aircel);
			iconArray.add(R.drawable.mts);
			iconArray.add(R.drawable.uninor);
			iconArray.add(R.drawable.uninor);
			iconArray.add(R.drawable.videocon);
			iconArray.add(R.drawable.videocon);
		}
		else
		if(type.equals("Postpaid Recharge"))
		{
			nameArray.add("POSTPAID AIRTEL");
			nameArray.add("POSTPAID IDEA");
			nameArray.add("POSTPAID VODAFONE");
			nameArray.add("POSTPAID BSNL");
			nameArray.add("POSTPAID DOCOMO");
			nameArray.add("POSTPAID RELICE CDMA");
			nameArray.add("POSTPAID RELICE GSM");
			nameArray.add("PostPaid TATA INDICOM");
			nameArray.add("Postpaid Aircel");			
			
			
			// Postpaid codes differ from the prepaid ones, so the same operator sends a different
			// operatorcode depending on the type.
			codeArray.add("AP");
			codeArray.add("IP");
			codeArray.add("VP");
			codeArray.add("BP");
			codeArray.add("DP");
			codeArray.add("RCP");
			codeArray.add("RGP");
			codeArray.add("PTA");
			codeArray.add("PAC");

			
			
			iconArray.add(R.drawable.airtel);
			iconArray.add(R.drawable.idea);
			iconArray.add(R.drawable.vodafone);
			iconArray.add(R.drawable.bsnl);
			iconArray.add(R.drawable.docomo);
			iconArray.add(R.drawable.reliance);
			iconArray.add(R.drawable.reliance);
			iconArray.add(R.drawable.tataindicom);
			iconArray.add(R.drawable.aircel);
		}
		else
		{
			// This set is used for every type other than the two matched above.
			nameArray.add("Dish TV DTH");
			nameArray.add("Tata Sky DTH");
			nameArray.add("Big TV DTH");
			nameArray.add("Videocon DTH");
			nameArray.add("Sun DTH");
			nameArray.add("Airtel DTH");
			
			
			codeArray.add("DTV");
			codeArray.add("TTV");
			codeArray.add("BTV");
			codeArray.add("VTV");
			codeArray.add("STV");
			codeArray.add("ATV");

			
			
			iconArray.add(R.drawable.dishtv);
			iconArray.add(R.drawable.tatasky);
			iconArray.add(R.drawable.bigtv);
			iconArray.add(R.drawable.videocondth);
			iconArray.add(R.drawable.sundirect);
			iconArray.add(R.drawable.airteldth);

		}
		
	}
	
	 /**
	  * Login.isVisible tracks whether this screen is in the foreground.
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
	private class ViewHolder
	{
	    TextView tvName;
	    ImageView ivIcon;
	}
	ViewHolder holder1;
	private class ListItemsAdapter extends ArrayAdapter<Object> 
	{

		/**
		 * The base row layout only satisfies ArrayAdapter's constructor, because getView inflates
		 * its own rows.
		 */
		public ListItemsAdapter(List<Object> objects,int i) 
		{
			super(Recharge_Company.this,android.R.layout.simple_list_item_1, objects);
		}
		
		/**
		 * Inflates a new row on each call without reusing convertView. It sets the name, then uses
		 * the drawable at the same position as the image view's background.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View v = getLayoutInflater().inflate(R.layout.mainscreen_list, null);
			holder1 = new ViewHolder();
			holder1.tvName = (TextView)v.findViewById(R.id.tvName);
			holder1.ivIcon = (ImageView)v.findViewById(R.id.ivIcon);
			v.setTag(holder1);
			
			holder1.tvName.setText(nameArray.get(position));
			holder1.ivIcon.setBackgroundResource(iconArray.get(position));
			
			return v;
		}
	}
}
