/*
 * Collects device and app attributes into a string map keyed by ParamKeys and renders them as an
 * ampersand-prefixed query fragment. The constructor runs collectInfo, which fills language,
 * model, OS, app version, brand-model and resolution at once, each in its own try so one failure
 * only drops that key. The client identifier comes last: in ADVERTISING_ID mode an
 * AdvertisingIdFetcher thread fills it later through fetchAdvertisingId, otherwise the Android ID
 * is read at once. The volatile ready flag turns true when that step ends, so CLIENT_ID may be
 * absent until then.
 */
package com.a.tracking;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class DeviceInfo extends HashMap<String, String> {

	public IdentifierType lookupMode;
	String androidId = "";
	private Context context = null;

	/**
	 * Written by the fetcher thread as well as the constructor, hence volatile; true once
	 * identifier lookup has ended, whether or not it succeeded.
	 */
	public volatile boolean ready = false;

	/**
	 * The fetcher's counter starts at 1 and must stay below this, so it makes at most four calls.
	 */
	final int maxRetries = 5;

	public DeviceInfo(Context aContext, IdentifierType mode) {
		collectInfo(aContext, mode);
	}

	/**
	 * Returns the advertising ID only when the user has not limited ad tracking, otherwise an
	 * empty string; Play Services failures are rethrown as plain Exceptions, which end the
	 * fetcher's loop.
	 */
	String fetchAdvertisingId(Context ctx) throws Exception {
		try {
			AdvertisingIdClient.Info advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
			if (!advertisingInfo.isLimitAdTrackingEnabled()) {
				return advertisingInfo.getId();
			}
			return "";
		} catch (IOException e) {
			throw new Exception("Error when connecting to Google Play Services");
		} catch (GooglePlayServicesNotAvailableException e) {
			throw new Exception("Google Play Services not available");
		} catch (GooglePlayServicesRepairableException e) {
			throw new Exception("Google Play Services not available");
		}
	}

	/**
	 * Removes spaces and lower-cases, e.g. "Nexus 5X" becomes "nexus5x"; null is returned as null
	 * and an empty string unchanged.
	 */
	private String normalize(String str) {
		if (str == null) {
			return null;
		}
		if (!"".equals(str)) {
			StringTokenizer tokenizer = new StringTokenizer(str, " ", false);
			StringBuffer buffer = new StringBuffer();
			while (tokenizer.hasMoreElements()) {
				buffer.append(tokenizer.nextElement());
			}
			// spaces removed, result converted to lower case
			str = buffer.toString().toLowerCase();
		}
		return str;
	}

	/**
	 * Collects information about the phone (device agent)
	 */
	private void collectInfo(Context aContext, IdentifierType mode) {
		this.context = aContext;
		this.lookupMode = mode;
		PackageManager manager = aContext.getPackageManager();
		String packageName = aContext.getPackageName();
		ContentResolver cr = aContext.getContentResolver();
		try {
			// A default locale of "en_US" is stored as "en_us".
			put(ParamKeys.LANGUAGE,
					this.normalize(Locale.getDefault().toString()
							.replaceAll("-", "_")));
		} catch (Throwable t) {
			Log.d("AT", "PhoneInformation() Unable to get Locale");
		}
		try {
			put(ParamKeys.MODEL, this.normalize(Build.MODEL));
		} catch (Throwable t) {
			Log.d("AT", "PhoneInformation() Unable to get Model");
		}
		try {
			// Release "4.4.2" gives "[android]-[4.4.2]".
			put(ParamKeys.OS_NAME, this.normalize("[android]-[" + Build.VERSION.RELEASE + "]"));
			
		} catch (Throwable t) {
			Log.d("AT", "PhoneInformation() Unable to get os version");
		}

		try {
			PackageInfo appInfo = manager.getPackageInfo(packageName, 0);
			put(ParamKeys.APP_VERSION, "[" + this.normalize(appInfo.versionName) + "]");
		} catch (Throwable t) {
			Log.d("AT","PhoneInformation() Unable to get application version");
		}
		
		try {
			StringBuilder makeModelBuilder = new StringBuilder();
			// The regex drops non-word characters and underscores before normalizing, so brand
			// "Sony-Ericsson" and model "X10 mini" give "[sonyericsson]-[x10mini]".
			makeModelBuilder.append('[').append(this.normalize(Build.BRAND.replaceAll("(\\W)|(_)", ""))).append(']');
			makeModelBuilder.append('-');
			makeModelBuilder.append('[').append(this.normalize(Build.MODEL.replaceAll("(\\W)|(_)", ""))).append(']');
			put(ParamKeys.DEVICE_MARK, makeModelBuilder.toString());
		} catch (Throwable t) {
			Log.d("AT", "PhoneInformation() Unable to get mark and model");
		}
		try {
			final DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) aContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		    wm.getDefaultDisplay().getMetrics(dm);
		    // Stored as width by height in pixels, e.g. "1080x1920".
		    put(ParamKeys.RESOLUTION, new StringBuilder().append(dm.widthPixels).append("x").append(dm.heightPixels).toString());
		} catch (Throwable t) {
			Log.d("AT", "PhoneInformation() Unable to get resolution");
		}
		
		if (this.lookupMode == IdentifierType.ADVERTISING_ID) {
			AdvertisingIdFetcher fetcher = new AdvertisingIdFetcher(this,
					aContext);
			fetcher.start();
		} else {
			try {
				// Read synchronously, so in this mode ready is already true when the constructor
				// returns.
				this.androidId = Settings.Secure.getString(cr,
						Settings.Secure.ANDROID_ID);
				put(ParamKeys.CLIENT_ID, this.androidId);
				this.ready = true;
			} catch (Exception e) {
				Log.d("AT",
						"PhoneInformation() Unable to get unique identifier (ANDROID_ID)");
				this.ready = true;
			}

		}
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		for (Map.Entry<String, String> entry : this.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// Null and empty values are skipped; unlike TrackingParams, values are appended
			// without URL encoding, in HashMap iteration order.
			if (!TextUtils.isEmpty(value)) {
				str.append("&").append(key).append("=").append(value);
			}
		}
		return str.toString();
	}
}
