/*
 * Returns the API base URL from system property portal.url, or a default.
 */
package com.veldavia.pt;

public class common {
	public static String getUrl() {
			return System.getProperty("portal.url", "http://www.rechargeportal.example/");
	}
}
