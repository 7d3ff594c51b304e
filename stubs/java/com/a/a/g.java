/*
 * Stand-in for Lenovo's tracking library (not served here): an event's parameters, by index.
 */
package com.a.a;

import java.util.Map;
import java.util.TreeMap;

public class g {
	final Map<Integer, String[]> params = new TreeMap<Integer, String[]>();

	public void a(int index, String key, String value) {
		params.put(index, new String[] { key, value });
	}
}
