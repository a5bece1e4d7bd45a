/*
 * Stand-in for Google Mobile Ads' banner view: no ad service is reachable here.
 * It loads no ad, so its listener is never told of one and the banner slot stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener listener) {
	}

	/**
	 * The real view requests an ad and calls its listener on load; this does nothing.
	 */
	public void loadAd(AdRequest request) {
	}
}
