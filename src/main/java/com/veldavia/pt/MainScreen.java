/*
 * Builds a main menu whose entries depend on the stored username. fillArrayList fills parallel
 * name and icon lists, RefreshListView wraps them in an adapter, and a tap stores the position so
 * that performOpration can launch the matching screen. If Login's shared interstitial is loaded,
 * the tap shows it first, and the screen opens only from its onAdClosed listener. selectedItem
 * carries the choice across the ad. A banner ad is attached once it loads.
 */
package com.veldavia.pt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class MainScreen extends Activity {
	ListView lv;
	protected static boolean isVisible = false;
	String idPrefix;
	private AdView mAdView;
	int selectedItem = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainscreen);
		lv = (ListView) findViewById(R.id.listView1);
		SharedPreferences myPrefs = this
				.getSharedPreferences("login", MODE_PRIVATE);
		String username = myPrefs.getString("username", "nothing");
		// Throws if the stored username is shorter than two characters. With no saved login the
		// default "nothing" gives "no"; a username such as "2045" gives "20".
		idPrefix = username.substring(0, 2);
		// the interstitial ad is loaded by Login, which has not run when the menu is restored
		if (Login.mInterstitial == null) {
			Login.mInterstitial = new InterstitialAd(this);
			Login.mInterstitial.setAdUnitId(getResources().getString(R.string.intertitial_id));
			Login.mInterstitial.loadAd(new AdRequest.Builder().build());
		}
		// Must run after idPrefix is set and before RefreshListView, which sizes the list from
		// nameArray.
		fillArrayList();
		RefreshListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Stored before the ad is shown, because performOpration runs later from the ad's
				// close callback and receives no position argument.
				selectedItem = position;
				// show interstitial ad if loaded.
				if (Login.mInterstitial.isLoaded()) {
					Login.mInterstitial.show();
				} else {
					performOpration();
				}
			}
		});
		// display ad.
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.smart_banner_id));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.loadAd(new AdRequest.Builder().build());
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Display ad
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_addvertise);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				layout.removeAllViews();
				layout.addView(mAdView, params);
			}
		});
		
		// Replaces any earlier listener on the shared interstitial, so the most recently created
		// MainScreen receives the close event.
		Login.mInterstitial.setAdListener(new AdListener() {
			@Override
	        public void onAdClosed() {
				super.onAdClosed();
				performOpration();
			}
	    });
	}
	
	private void performOpration() {
		// Positions map one-to-one to the order in fillArrayList. For example, position 1 opens
		// Recharge_Company with "type" set to "DTH Recharge". Positions 10 to 12 exist only in the
		// longer menu.
		if (selectedItem == 0 || selectedItem == 1 || selectedItem == 2) {
			Intent i = new Intent(MainScreen.this,
					Recharge_Company.class);
			i.putExtra("type", nameArray.get(selectedItem));
			startActivity(i);
		} else if (selectedItem == 3) {
			Intent i = new Intent(MainScreen.this,
					Recharge_Transaction.class);
			startActivity(i);
		} else if (selectedItem == 4) {
			Intent i = new Intent(MainScreen.this,
					Search_transaction.class);
			startActivity(i);
		} else if (selectedItem == 5) {
			Intent i = new Intent(MainScreen.this, Current_Balance.class);
			startActivity(i);
		} else if (selectedItem == 6) {
			Intent i = new Intent(MainScreen.this, Complain.class);
			startActivity(i);
		} else if (selectedItem == 7) {
			Intent i = new Intent(MainScreen.this, Complain_list.class);
			startActivity(i);
		} else if (selectedItem == 8) {
			Intent i = new Intent(MainScreen.this, Change_password.class);
			startActivity(i);
		} else if (selectedItem == 9) {
			Intent i = new Intent(MainScreen.this, Reports.class);
			startActivity(i);
		} else if (selectedItem == 10) {
			Intent i = new Intent(MainScreen.this, Add_Balance.class);
			startActivity(i);
		} else if (selectedItem == 11) {
			Intent i = new Intent(MainScreen.this, Revert_Balance.class);
			startActivity(i);
		} else if (selectedItem == 12) {
			Intent i = new Intent(MainScreen.this, Add_retailer.class);
			startActivity(i);
		} 
	}

	private class ViewHolder {
		TextView tvName;
		ImageView ivIcon;
	}

	/**
	 * Refresh current list view.
	 */
	public void RefreshListView() {
		// Adds one placeholder object per name so that the adapter reports the right count.
		// getView reads the names and icons by position instead.
		objectArray.clear();
		for (int i = 0; i < nameArray.size(); i++) {
			Object obj = new Object();
			objectArray.add(obj);
		}
		adapter = new ListItemsAdapter(objectArray, 1);
		lv.setAdapter(adapter);
	}

	private void fillArrayList() {
		nameArray.clear();
		iconArray.clear();
		nameArray.add("Mobile Recharge");
		nameArray.add("DTH Recharge");
		nameArray.add("Postpaid Recharge");
		nameArray.add("Recharge Transaction");
		nameArray.add("Search Transaction");
		nameArray.add("Current Balance");
		nameArray.add("Complain");
		nameArray.add("Complain List");
		nameArray.add("Change Password");
		nameArray.add("Reports");
		// A prefix of "20" or "30" adds three entries, giving 13 items instead of 10. The icon
		// list below adds the same three so that both lists stay aligned.
		if (idPrefix.equals("20") || idPrefix.equals("30")) {
			nameArray.add("Add Balance");
			nameArray.add("Revert Balance");
			nameArray.add("Add Retailer");
		}
		iconArray.add(R.drawable.iphone);
		iconArray.add(R.drawable.tv);
		iconArray.add(R.drawable.iphone);
		iconArray.add(R.drawable.report);
		iconArray.add(R.drawable.report);
		iconArray.add(R.drawable.wallet);
		iconArray.add(R.drawable.complain);
		iconArray.add(R.drawable.complain);
		iconArray.add(R.drawable.change_password);
		iconArray.add(R.drawable.report);
		if (idPrefix.equals("20") || idPrefix.equals("30")) {
			iconArray.add(R.drawable.add_bal);
			iconArray.add(R.drawable.revert_bal);
			iconArray.add(R.drawable.add_bal);
		}

	}

	private class ListItemsAdapter extends ArrayAdapter<Object> {
		ViewHolder holder1;

		public ListItemsAdapter(List<Object> items, int x) {
			super(MainScreen.this, android.R.layout.simple_list_item_1, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call rather than reusing convertView.
			View view = getLayoutInflater().inflate(R.layout.mainscreen_list,
					null);
			holder1 = new ViewHolder();
			holder1.tvName = (TextView) view.findViewById(R.id.tvName);
			holder1.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
			view.setTag(holder1);
			// The name and the icon come from the parallel lists at the same index, so both lists
			// must match the length of objectArray.
			holder1.tvName.setText(nameArray.get(position));
			holder1.ivIcon.setBackgroundResource(iconArray.get(position));
			return view;
		}
	}

	/**
	 * Declared after the methods but initialised when the object is constructed, before onCreate
	 * runs.
	 */
	ArrayList<Integer> iconArray = new ArrayList<Integer>();
	ArrayList<String> nameArray = new ArrayList<String>();
	ArrayList<Object> objectArray = new ArrayList<Object>();
	private ListItemsAdapter adapter;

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
