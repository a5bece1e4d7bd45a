/*
 * Stand-in for Google Mobile Ads' listener: the ad stand-ins load no ad and never call it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
