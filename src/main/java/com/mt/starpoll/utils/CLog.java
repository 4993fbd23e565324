/*
 * Wraps android.util.Log so that all output depends on the compile-time SHOW_LOG flag. Each
 * message is prefixed with its tag. When the flag is false, every method skips logging, the int
 * methods return -1, and printExcpetion prints nothing.
 */
package com.mt.starpoll.utils;

import android.util.Log;

public class CLog {

	public static final boolean SHOW_LOG = false; // 개발 중 log true, 배포시 false

	public CLog() {
	}

	public static int v(String tag, String log) {
		return SHOW_LOG ? Log.v(tag, tag + " : " + log) : -1;
	}

	public static int e(String tag, String log) {
		return SHOW_LOG ? Log.e(tag, tag + " : " + log) : -1;
	}

	public static int e(String tag, String log, Throwable e) {
		return SHOW_LOG ? Log.e(tag, tag + " : " + log, e) : -1;
	}

	public static int d(String tag, String log) {
		return SHOW_LOG ? Log.d(tag, tag + " : " + log) : -1;
	}

	public static int i(String tag, String log) {
		return SHOW_LOG ? Log.i(tag, tag + " : " + log) : -1;
	}

	public static int w(String tag, String log) {
		return SHOW_LOG ? Log.w(tag, tag + " : " + log) : -1;
	}

	public static int w(String tag, String log, Throwable e) {
		return SHOW_LOG ? Log.w(tag, tag + " : " + log, e) : -1;
	}

	public static void printExcpetion(Exception e) {
		if(SHOW_LOG) {
			e.printStackTrace();
		}
	}
}
