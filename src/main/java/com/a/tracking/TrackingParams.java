/*
 * Ordered map of tracking parameters that serializes to an ampersand-prefixed, URL-encoded query
 * string in insertion order, followed by each IndexedEntry with a 1-based index. Helpers set the
 * channel and placement and test for a session, and sign hands the whole map to TagTracker.track.
 */
package com.a.tracking;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

public class TrackingParams extends LinkedHashMap<String, String> {

	private TaskMode mode;

	private Timer timer = null;
			
	public ArrayList<IndexedEntry> entries = new ArrayList<IndexedEntry>();

	/**
	 * OfflineModeAlways forces "offline" whatever the status; a null status leaves the channel as
	 * it was.
	 */
	public void updateNetworkState(OfflineMode offlineModeLevel,
			NetworkStatus status) {
		try {
			if (offlineModeLevel == OfflineMode.OfflineModeAlways) {
				this.setChannel("offline");
			} else if (status == NetworkStatus.ReachableViaWiFi) {
				this.setChannel("wifi");
			} else if (status == NetworkStatus.ReachableViaWWAN) {
				this.setChannel("gsm");
			} else if (status == NetworkStatus.NotReachable) { 
				this.setChannel("offline");
			}
		} catch (Throwable t) {
			
			Log.d("ATParams", "Unable to get wifi state");
		}
	}

	public void setChannel(String channel) {
		this.put(ParamKeys.CHANNEL, channel);
	}
	
	public boolean hasSession() {
		return this.containsKey(ParamKeys.SESSION_ID);
	}
	
	public void sign() {
		TagTracker.track(this);
	}
	
	public void setPlacement(String placement) {
		this.put(ParamKeys.PLACEMENT, placement);
	}
	
	public TaskMode getMode() {
		return mode;
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		for (Map.Entry<String, String> entry : this.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (value != null && value.length() > 0) {
				// Values are encoded and keys are not, so "a b" is written as "a+b".
				str.append("&").append(key).append("=")
						.append(URLEncoder.encode(value));
			}
		}
		if (this.entries != null) {
			for (int i = 0, size = this.entries.size(); i < size; i++) {
				// Indexes start at 1, so the first entry is rendered with toQueryString(1).
				str.append(this.entries.get(i).toQueryString(i + 1));
			}
		}
		return str.toString();
	}

}
