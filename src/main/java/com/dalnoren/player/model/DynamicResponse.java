/*
 * Top-level response model holding a video list and a base URL.
 */
package com.dalnoren.player.model;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class DynamicResponse {

	public ArrayList<VideoData> videos;
	public String baseURL;
}
