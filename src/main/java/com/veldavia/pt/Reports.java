/*
 * Shows a fixed menu of four report screens as a list and opens the matching activity when an
 * entry is tapped. fillArrayList supplies the names and icons, RefreshListView gives the adapter
 * one placeholder per name, and ListItemsAdapter looks up the name and icon by row position. A
 * smart banner ad is added to rl_addvertise once it loads.
 */
package com.veldavia.pt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

public class Reports extends Activity{

	protected static boolean isVisible = false;
	private AdView mAdView;
	
	/**
	 * Parallel by position: iconArray[i] is the icon for nameArray[i]; objectArray holds
	 * placeholders whose count alone sets the list length.
	 */
	ArrayList<Integer> iconArray = new ArrayList<Integer>();
	ArrayList<String> nameArray = new ArrayList<String>();
	ArrayList<Object> objectArray = new ArrayList<Object>();
	private ListItemsAdapter adapter;
	ListView lv;
	
	String idPrefix;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainscreen);
		
		lv = (ListView)findViewById(R.id.listView1);
		
		SharedPreferences myPrefs = this.getSharedPreferences("login", MODE_PRIVATE);
		// Keeps the first two characters of the stored username; the "nothing" default keeps
		// substring valid when none is stored, and a stored name must have at least two
		// characters.
		idPrefix = myPrefs.getString("username", "nothing").substring(0, 2);
				
		// Order matters: getView reads nameArray and iconArray, so they are filled before the
		// adapter is set.
		fillArrayList();		
		RefreshListView();

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
						
				// Positions follow the order in fillArrayList; only the recharge screen gets a
				// "type" extra, holding the row name "Recharge Report", so reordering the names
				// means updating these branches too.
				if(position==0){
					Intent i = new Intent(Reports.this,Recharge_report.class);
					i.putExtra("type", nameArray.get(position));
					startActivity(i);
				}else if (position == 1) {
					Intent i = new Intent(Reports.this,Refund_report.class);
					startActivity(i);
				} else if(position == 2) {
					Intent i = new Intent(Reports.this,Topup_history.class);
					startActivity(i);
				}else if (position == 3) {
					Intent i = new Intent(Reports.this,Account_report.class);
					startActivity(i);
				}
			}
		});
		
		//addvertise 
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.smart_banner_id));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.loadAd(new AdRequest.Builder().build());
		// The banner joins the layout only after loading, and removeAllViews lets a repeated load
		// re-add the same view.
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
		
	public void RefreshListView() {		
		// One new Object per name; their contents are never read, only their count.
		objectArray.clear();		
		for (int i = 0; i < nameArray.size(); i++) {
			Object obj = new Object();
			objectArray.add(obj);
		}		
		adapter = new ListItemsAdapter(objectArray,1);
		lv.setAdapter(adapter);
	}
	
	private void fillArrayList() {		
		// Clearing first makes a repeated call replace the menu rather than append to it.
		nameArray.clear();
		iconArray.clear();
		nameArray.add("Recharge Report");
		nameArray.add("Refund Report");
		nameArray.add("Topup History");
		nameArray.add("Account Report");			
		
		iconArray.add(R.drawable.report);
		iconArray.add(R.drawable.report);
		iconArray.add(R.drawable.report);
		iconArray.add(R.drawable.report);		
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
//--------------------------------- List Items Adapter -------------------------------------------
	
	private class ViewHolder {	
		TextView  tvName;
		ImageView ivIcon;		
	}
	
	private class ListItemsAdapter extends ArrayAdapter<Object> {

		ViewHolder holder1;

		public ListItemsAdapter(List<Object> items, int x) {	
			// The simple_list_item_1 layout given to super is never used for rows, because getView
			// inflates mainscreen_list itself.
			super(Reports.this,android.R.layout.simple_list_item_1, items);		
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, without reusing convertView, and its holder
			// is stored as the view tag.
			View view = getLayoutInflater().inflate(R.layout.mainscreen_list, null);
			
			holder1 = new ViewHolder();
			holder1.tvName = (TextView) view.findViewById(R.id.tvName);	
			holder1.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
					
			view.setTag(holder1);		
			
			holder1.tvName.setText(nameArray.get(position));	
			// The icon is applied as the background drawable, not as the image source.
			holder1.ivIcon.setBackgroundResource(iconArray.get(position));
						
			return view;
		}
	}
	
}
