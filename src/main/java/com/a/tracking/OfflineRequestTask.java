/*
 * Executor task that builds a URL from the parameters and stores it as an offline task instead of
 * sending it.
 */
package com.a.tracking;

class OfflineRequestTask implements Runnable {
	final DispatchThread dispatchThread;
	final TrackingParams params;
	
	
	OfflineRequestTask(DispatchThread dispatchThread, TrackingParams params){
		this.dispatchThread = dispatchThread;
		this.params = params;
	}
	
	public void run() {
		this.dispatchThread.tracker.addOfflineTask(this.dispatchThread.tracker.buildUrl(this.params));
	}
}
