package com.a.tracking;

/**
 * Kinds of device identifier handed to the tracker's device info.
 */
public enum IdentifierType {
	ADVERTISING_ID,
	ANDROID_ID
}
