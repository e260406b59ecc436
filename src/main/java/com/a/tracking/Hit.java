/*
 * Holds one hit to send: either a ready URL or parameters that the tracker turns into a URL at
 * send time, along with an online flag, a timestamp fixed on first use and a mode that ties the
 * hit to a stored task.
 */
package com.a.tracking;

import android.content.ContentValues;
import android.text.TextUtils;

public class Hit {

    /**
     * Mode meaning the hit is not a stored task; any other mode is passed to deleteTask as a task
     * id once the hit is sent.
     */
    public static int DEFAULT_MODE = -1;

    private String url;
	private TrackingParams params;
	private boolean online;
	private long timestamp;
    private int mode = DEFAULT_MODE;

	public Hit(TrackingParams params, boolean online, int mode) {
		this.init(null, params, online, mode, 0);
	}

	public Hit(String url) {
		this.init(url, null, true, DEFAULT_MODE, 0);
	}

    public Hit(String url, int mode, long timestamp) {
        this.init(url, null, true, mode, timestamp);
    }
	
	private void init(final String url, final TrackingParams params, final boolean online, final int mode, final long timestamp){
		this.params = params;
        this.mode = mode;
        this.timestamp = timestamp;
        this.online = online;

        // Stored hits get their capture time appended, e.g. a timestamp of 1500 ms adds
        // "&olt=1.5".
        if(mode != DEFAULT_MODE){
            StringBuilder builder = new StringBuilder(url);
            builder.append("&olt=");
            TagTracker.appendSeconds(builder,this.getTimestamp());
            this.url = builder.toString();
        }
        else {
            this.url = url;
        }
	}

    public ContentValues toValues(int dateZone) {
            ContentValues values = new ContentValues();
            if (dateZone == 0){
                values.put("url", this.url);
                values.put("time_stamps", this.getTimestamp());
            }
            return values;
    }

	public String getUrl() {
		return url;
	}

    public void setUrl(String url){
        this.url = url;
    }
	
	public TrackingParams getParams() {
		return params;
	}
	
	public boolean isEmpty(){
		return (TextUtils.isEmpty(this.url) && params == null);
	}

    public int getMode(){
        return this.mode;
    }

    public long getTimestamp(){
        // Zero means unset: the first call fixes the current time, so later calls return the same
        // value.
        if(this.timestamp == 0){
            this.timestamp = System.currentTimeMillis();
        }
        return this.timestamp;
    }
}
