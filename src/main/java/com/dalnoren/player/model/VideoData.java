/*
 * One video's slug, initial yaw, title map, subtitle and infotitle lists, and nested videos map.
 */
package com.dalnoren.player.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.parceler.Parcel;

@Parcel
public class VideoData {

	public String slug;
	public float initialYaw;

	public HashMap<String, String> title;
	public ArrayList<String> subtitles;
	public HashMap<String, HashMap<String, ArrayList<Integer>>> videos;
	public ArrayList<String> infotitles;
}
