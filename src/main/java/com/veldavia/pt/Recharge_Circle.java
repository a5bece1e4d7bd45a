/*
 * Lists circles for the operator chosen earlier, and a tap opens Recharge with that operator code
 * and the tapped circle's code. Names and codes sit in two parallel lists filled in the same
 * order, so one row position indexes both. The adapter gets one plain Object per name, which only
 * sets the row count. Each row's text is read from stateArray by position. A banner ad is attached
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

public class Recharge_Circle extends Activity {
	protected static boolean isVisible = false;
	private ListItemsAdapter adapter;
	ListView lv;
	ArrayList<String>stateArray = new ArrayList<String>();
	ArrayList<String>codeArray = new ArrayList<String>();
	ArrayList<Object>objectArray = new ArrayList<Object>();
	private AdView mAdView;
	String operatorcode;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainscreen);
		lv = (ListView)findViewById(R.id.listView1);
		// This value is passed through unchanged to Recharge. A missing extras bundle makes this
		// line throw.
		operatorcode = getIntent().getExtras().getString("operatorcode");
		fillArrayList();
		RefreshListView();
		
		
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) 
			{
				// The position maps straight into codeArray, so tapping row 0 sends circlecode
				// "13".
				startActivity(new Intent(Recharge_Circle.this,Recharge.class).putExtra("operatorcode", operatorcode).putExtra("circlecode", codeArray.get(position)));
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
	 * objectArray only sizes the list: one Object per state name gives one row per name, and
	 * getView never reads the objects.
	 */
	public void RefreshListView()
	{
		objectArray.clear();
		
		for(int i=0;i<stateArray.size();i++)
	   {
			Object o = new Object();
		   objectArray.add(o);
	   }
		
		adapter = new ListItemsAdapter(objectArray, 1);
		lv.setAdapter(adapter);
	}
	/**
	 * The n-th name pairs with the n-th code, so both lists must keep the same length and order. A
	 * name added without a code makes a tap on its row throw IndexOutOfBoundsException.
	 */
	private void fillArrayList() {
		stateArray.clear();
		codeArray.clear();
		
		stateArray.add("Andhra Pradesh");
		stateArray.add("Assam");
		stateArray.add("Bihar");
		stateArray.add("Jharkhand");
		stateArray.add("Chennai");
		stateArray.add("Delhi");
		stateArray.add("Gujarat");
		stateArray.add("Haryana");
		stateArray.add("Himachal Pradesh");
		stateArray.add("Jammu & Kashmir");
		stateArray.add("Karnataka");
		stateArray.add("Kerala");
		stateArray.add("Kolkata");
		stateArray.add("Maharashtra & Goa");
		stateArray.add("Madhya Pradesh");
		stateArray.add("Chhattisgarh");
		stateArray.add("Mumbai");
		stateArray.add("North East");
		stateArray.add("Orissa");
		stateArray.add("Punjab");
		stateArray.add("Rajasthan");
		stateArray.add("Tamil Nadu");
		stateArray.add("Uttar Pradesh \ufffd East");
		stateArray.add("Uttar Pradesh \ufffd West");
		stateArray.add("West Bengal");
		
		// These codes are strings sent as-is in the circlecode parameter. They follow the name
		// order above, not numeric order.
		codeArray.add("13");
		codeArray.add("24");
		codeArray.add("17");
		codeArray.add("22");
		codeArray.add("7");
		codeArray.add("5");
		codeArray.add("12");
		codeArray.add("20");
		codeArray.add("21");
		codeArray.add("25");
		codeArray.add("9");
		codeArray.add("14");
		codeArray.add("6");
		codeArray.add("4");
		codeArray.add("16");
		codeArray.add("27");
		codeArray.add("3");
		codeArray.add("26");
		codeArray.add("23");
		codeArray.add("1");
		codeArray.add("18");
		codeArray.add("8");
		codeArray.add("10");
		codeArray.add("11");
		codeArray.add("2");
		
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
		 * The base row layout only satisfies ArrayAdapter's constructor, because the overridden
		 * getView inflates its own rows.
		 */
		public ListItemsAdapter(List<Object> objects,int i) 
		{
			super(Recharge_Circle.this,android.R.layout.simple_list_item_1, objects);
		}
		
		/**
		 * Inflates a new row on every call without reusing convertView, hides the icon, and shows
		 * the state name at this position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View v = getLayoutInflater().inflate(R.layout.mainscreen_list, null);
			holder1 = new ViewHolder();
			holder1.tvName = (TextView)v.findViewById(R.id.tvName);
			holder1.ivIcon = (ImageView)v.findViewById(R.id.ivIcon);
			v.setTag(holder1);
			
			holder1.ivIcon.setVisibility(View.GONE);
			holder1.tvName.setText(stateArray.get(position));
			
			return v;
		}
	}
}
