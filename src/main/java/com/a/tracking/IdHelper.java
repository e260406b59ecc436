package com.a.tracking;

import android.content.Context;

/**
 * Identifiers read from the system for hits.
 */
public class IdHelper {

	/**
	 * The package name of the store that installed this app, or null when it was installed
	 * otherwise or the system does not know it.
	 */
	public static String getRefStore(Context context) {
		try {
			return context.getPackageManager().getInstallerPackageName(context.getPackageName());
		} catch (Exception e) {
			return null;
		}
	}
}
