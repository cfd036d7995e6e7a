/*
 * Writes debug-level log messages, optionally with an exception's stack trace, tagged with the
 * database name.
 */
package com.rendavel.apps.smartfy.helpers;

import android.util.Log;

public class Debug {
	public static void log(String message) {
		Log.d(DatabaseObject.vDB, message);
	}
	public static void log(String message, Exception e) {
		Log.d(DatabaseObject.vDB, message, e);
	}
}
