/*
 * Two values, NONE and TASK; TrackingParams returns one from getMode.
 */
package com.a.tracking;

public enum TaskMode {
	NONE, TASK
}
