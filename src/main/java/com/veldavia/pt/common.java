package com.veldavia.pt;

public class common {
	public static String getUrl() {
			return "http://www.rechargeportal.example/";
	}
}
