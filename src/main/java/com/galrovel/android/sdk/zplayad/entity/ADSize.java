/*
 * Immutable width and height pair with a unit flag, TYPE_DIP or TYPE_PX. The three banner presets
 * are all given in dip.
 */
package com.galrovel.android.sdk.zplayad.entity;

public class ADSize {
	public static final int TYPE_DIP = 1;
	public static final int TYPE_PX = 2;
	public static final ADSize BANNER_SIZE_320_50_DIP = new ADSize(320, 50,
			TYPE_DIP);
	public static final ADSize BANNER_SIZE_468_60_DIP = new ADSize(468, 60,
			TYPE_DIP);
	public static final ADSize BANNER_SIZE_728_90_DIP = new ADSize(728, 90,
			TYPE_DIP);
	private int height;
	private int type;
	private int width;

	/**
	 * Leaves type at 0, which matches neither TYPE_DIP nor TYPE_PX.
	 */
	public ADSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public ADSize(int width, int height, int type) {
		this.width = width;
		this.height = height;
		this.type = type;
	}

	public int getHeight() {
		return this.height;
	}

	public int getType() {
		return this.type;
	}

	public int getWidth() {
		return this.width;
	}
}
