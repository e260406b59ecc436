package com.a.tracking;

/**
 * Whether hits are never stored, stored after a failed send, or always stored.
 */
public enum OfflineMode {
	OfflineModeNever,
	OfflineModeRequired,
	OfflineModeAlways
}
