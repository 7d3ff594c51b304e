/*
 * Serializable record of one ad's text, links, type, display counts and priority. The constructor
 * fills it once and getters read it. Click and image URLs are kept as JSON array text and parsed
 * into a new String array on every getter call, so callers that loop should keep the result
 * instead of calling again.
 */
package com.galrovel.android.sdk.zplayad.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public final class AdInfo implements Serializable {
	private String clickUrls;
	private int maxCount;
	private int minCount;
	private String name;
	private String trackUrl;
	private int adType;
	private String iconUrl;
	private int priority;
	private String targetUrl;
	private String description;
	private String imageUrls;

	public AdInfo(String name, String iconUrl, String targetUrl,
			String trackUrl, int adType, int minCount, int maxCount,
			int priority, String reserved, String description, String imageUrls,
			String clickUrls) {
		this.name = name;
		this.iconUrl = iconUrl;
		this.targetUrl = targetUrl;
		this.trackUrl = trackUrl;
		this.adType = adType;
		this.minCount = minCount;
		this.maxCount = maxCount;
		this.priority = priority;
		this.description = description;
		this.imageUrls = imageUrls;
		this.clickUrls = clickUrls;
	}

	/**
	 * Parses clickUrls as a JSON array, so the text ["a","b"] gives the array {"a","b"}. Malformed
	 * JSON yields an empty array instead of an exception.
	 */
	public final String[] getClickUrls() {
		String[] urls;
		try {
			JSONArray array = new JSONArray(this.clickUrls);
			int length = array.length();
			urls = new String[length];
			for (int j = 0; j < length; j++)
				urls[j] = array.getString(j);
		} catch (JSONException e) {
			urls = new String[0];
		}
		return urls;
	}

	public final int getAdType() {
		return this.adType;
	}

	public final String getDescription() {
		return this.description;
	}

	public final String getIconUrl() {
		return this.iconUrl;
	}

	/**
	 * Same parsing as getClickUrls, applied to imageUrls, with the same empty-array result on
	 * malformed JSON.
	 */
	public final String[] getImageUrls() {
		String[] urls;
		try {
			JSONArray array = new JSONArray(this.imageUrls);
			int length = array.length();
			urls = new String[length];
			for (int j = 0; j < length; j++)
				urls[j] = array.getString(j);
		} catch (JSONException e) {
			urls = new String[0];
		}
		return urls;
	}

	public final int getMaxCount() {
		return this.maxCount;
	}

	public final int getMinCount() {
		return this.minCount;
	}

	public final String getName() {
		return this.name;
	}

	public final int getPriority() {
		return this.priority;
	}

	public final String getTargetUrl() {
		return this.targetUrl;
	}

	public final String getTrackUrl() {
		return this.trackUrl;
	}

}
