/*
 * Judges whether DNS looks leaked by resolving a check host on a background thread, and caches the
 * verdict in AppPrefs for one day.
 */
package com.valdetor.lib.utils;

import android.content.Context;

public class ConfigNetRequester {
	/**
	 * 24*60*60*1000 = 86400000 ms.
	 */
	private static long ONE_DAY = 24 * 60 * 60 * 1000;
	private static final String CHECK_HOST = "dns-check.example";

	private static boolean dnsLeakCheck() {
		DnsLookupThread dnsLookupThread = new DnsLookupThread(CHECK_HOST);
		dnsLookupThread.start();
		try{
			// The caller waits up to 3 s. A lookup still running after that has no address yet, so
			// it counts as leaked.
			dnsLookupThread.join(3000);
		}catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		if(dnsLookupThread.getHostAddress() == null ||dnsLookupThread.getHostAddress().isEmpty()||
				dnsLookupThread.getHostAddress().equalsIgnoreCase("")){
			return true;
		}
		return false;
	}
	
	public static synchronized boolean isDnsLeaked(Context context) {
		Context ctx = context.getApplicationContext();
		AppPrefs appPrefs = AppPrefs.getInstance(ctx);

		long checkTime = appPrefs.getLong("CheckLeakTime", 0);

		long now = System.currentTimeMillis();
		// On the first run checkTime is 0, so the gap exceeds a day and a fresh check runs. If the
		// clock is moved back, the gap is negative and the cached verdict is reused.
		if (now - checkTime <= ONE_DAY) {
			return appPrefs.getBoolean("DNSLeaked", false);
		}

		boolean dnsLeaked = dnsLeakCheck();

		appPrefs.putBoolean("DNSLeaked", dnsLeaked);
		appPrefs.putLong("CheckLeakTime", System.currentTimeMillis());

		if (dnsLeaked) {
			appPrefs.putString("GoogleDNSCache", "");
		}
		return dnsLeaked;
	}
	
	private static void log(String msg) {
	}
	
}
