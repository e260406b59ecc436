package com.a.tracking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReachability {

	private boolean connected = false;
	public final ConnectivityManager connectivityManager;

	public NetworkReachability(Context context) {
		this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Wi-Fi is checked first, so a device connected to both Wi-Fi and mobile reports
	 * ReachableViaWiFi. Anything not CONNECTED falls through to NotReachable.
	 */
	public NetworkStatus getNetworkStatus() {
		NetworkStatus networkStatus = NetworkStatus.NotReachable;
		// Via Wi-fi
		if (this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState().equals(NetworkInfo.State.CONNECTED)) {
			connected = true;
			networkStatus = NetworkStatus.ReachableViaWiFi;
		} else if (this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState().equals(NetworkInfo.State.CONNECTED)) {
			connected = true;
			networkStatus = NetworkStatus.ReachableViaWWAN;
		}
		return networkStatus;
	}

}
