/*
 * Integer constants: six type codes numbered 0 to 5, and two flag values where getFalse is 0 and
 * getTree is 1.
 */
package com.ixmera.android.aqlite.ble.utils;

public class AnnotationUtil {

	public static final int tempType = 0;
	public static final int phType = 1;
	public static final int tdsType = 2;
	public static final int orpType = 3;
	public static final int interTempType = 4;
	public static final int interHumiType = 5;

	public static final int getFalse = 0;
	public static final int getTree = 1;
}
