/*
 * Reports whether the device is connected by Wi-Fi, mobile data or not at all, asking
 * ConnectivityManager afresh on each call.
 */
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

	public NetworkStatus getNetworkStatus() {
		// Stays NotReachable unless one of the two networks is in the CONNECTED state.
		NetworkStatus networkStatus = NetworkStatus.NotReachable;
		// A device without Wi-Fi or mobile hardware has no info for that type.
		NetworkInfo wifi = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Via Wi-fi
		if (wifi != null && wifi.getState().equals(NetworkInfo.State.CONNECTED)) {
			connected = true;
			networkStatus = NetworkStatus.ReachableViaWiFi;
		} else if (mobile != null && mobile.getState().equals(NetworkInfo.State.CONNECTED)) {
			connected = true;
			networkStatus = NetworkStatus.ReachableViaWWAN;
		}
		return networkStatus;
	}

}
