package com.a.tracking;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entry of TrackingParams.entries: its keys go out numbered with the entry's position, so key
 * "pdt" of the second entry becomes pdt2.
 */
public class IndexedEntry extends LinkedHashMap<String, String> {

	public String toQueryString(int index) {
		StringBuilder str = new StringBuilder();
		for (Map.Entry<String, String> entry : this.entrySet()) {
			String value = entry.getValue();
			// Null and empty values are left out; values are URL-encoded as in TrackingParams.
			if (value != null && value.length() > 0) {
				str.append("&").append(entry.getKey()).append(index).append("=")
						.append(URLEncoder.encode(value));
			}
		}
		return str.toString();
	}
}
