/*
 * Takes one hit from the tracker's shared stack under its lock, then processes it outside the
 * lock; since enqueue inserts at the bottom, the oldest hit comes out first.
 */
package com.a.tracking;

class QueueDrainer implements Runnable{
	final TagTracker tracker;

	QueueDrainer(TagTracker tracker) {
		this.tracker = tracker;
	}
    public void run() {
    	Hit hit = null;
        synchronized(tracker.hitStack) {
        	if (!tracker.hitStack.empty()) {
        		hit = tracker.hitStack.pop();
        }
        }
		if (hit != null) {
			tracker.processHit(hit);
        }
    }
}
