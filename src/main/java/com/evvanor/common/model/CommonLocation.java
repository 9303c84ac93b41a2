/*
 * Defines eight distinct int anchor codes, 0 through 7; QxInitParams starts with
 * LOCATION_CENTER_HORIZONTAL_TOP (6) as its default location.
 */
package com.evvanor.common.model;

public class CommonLocation {
	public static final int LOCATION_LEFT_TOP = 0;
	public static final int LOCATION_LEFT_CENTER_VERTICAL = 0 + 1;
	public static final int LOCATION_LEFT_BOTTOM = 0 + 2;
	public static final int LOCATION_RIGHT_TOP = 0 + 3;
	public static final int LOCATION_RIGHT_CENTER_VERTICAL = 0 + 4;
	public static final int LOCATION_RIGHT_BOTTOM = 0 + 5;
	public static final int LOCATION_CENTER_HORIZONTAL_TOP = 0 + 6;
	public static final int LOCATION_CENTER_HORIZONTAL_BOTTOM = 0 + 7;
}
