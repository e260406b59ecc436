/*
 * Background thread started once per tracked event. It polls every 200 ms until the tracker's
 * device info is ready, then routes the parameters by the tracker's offline mode: it either stores
 * a built URL through the executor or pushes a Hit onto the tracker's queue.
 */
package com.a.tracking;

class DispatchThread extends Thread {
	final TagTracker tracker;
	final TrackingParams params;
	
	DispatchThread(TagTracker tracker, TrackingParams params) {
		this.tracker = tracker;
		this.params = params;
	
	}
	
	public void run(){

		while(!tracker.deviceInfo.ready){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

			if (this.tracker.offlineMode == OfflineMode.OfflineModeAlways) {
                params.setChannel(TagTracker.OFFLINE_CHANNEL_XTOR_ONLY);
                OfflineRequestTask task = new OfflineRequestTask(this, params);
				try {
					this.tracker.executor.execute(task);
				} catch (Exception e) {
				}
			} else if (this.tracker.offlineMode == OfflineMode.OfflineModeRequired) {
                this.tracker.enqueue(new Hit(params, false, Hit.DEFAULT_MODE));
			} else if (this.tracker.offlineMode == OfflineMode.OfflineModeNever) {
                this.tracker.enqueue(new Hit(params, true, Hit.DEFAULT_MODE));
			}


	}
}
