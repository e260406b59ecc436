/*
 * Three reachability states, each carrying a numeric code from 0 to 2.
 */
package com.a.tracking;

public enum NetworkStatus {
	NotReachable(0),
	ReachableViaWiFi(1),
	ReachableViaWWAN(2);
	
	private int code;
	
	private NetworkStatus(int code) {
		this.code = code;
	}
}
