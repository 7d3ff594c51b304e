package com.galrovel.android.sdk.zplayad.location;

/**
 * LEVEL_OFF turns location off; the other two choose high or low precision.
 */
public enum LocationAccuracy {
	LEVEL_OFF/* 关闭 */,
	LEVEL_FINE/* 精度高 */,
	LEVEL_COARSE/* 精度低 */;
}
