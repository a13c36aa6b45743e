package com.valtelin.jp.gum.common.Utils;

import android.util.Log;

/**
 * Static logging helpers that tag each message with the calling class, method and line, e.g.
 * "[TopActivity]onResume(494)".
 */
public class L {
	private L() { /* cannot be instantiated */
	}

	public static void d(String msg) {
		Log.d(getStackTrace(), msg);
	}

	public static void w(String msg) {
		Log.w(getStackTrace(), msg);
	}

	public static void i(String msg) {
		Log.i(getStackTrace(), msg);
	}

	public static void e(String msg) {
		Log.e(getStackTrace(), msg);
	}

	public static void v(String msg) {
		Log.v(getStackTrace(), msg);
	}

	private static String getStackTrace(StackTraceElement s) {
		// strip the package part, keeping the simple class name
		String fullName = s.getClassName();

		// With no dot, lastIndexOf gives -1, so +1 keeps the whole name; "a.b.Foo" becomes "Foo".
		String className = fullName.substring(fullName.lastIndexOf(".") + 1);
		String methodName = s.getMethodName();
		int lineNumber = s.getLineNumber();

		return "[" + className + "]" + methodName + "(" + lineNumber + ")";
	}

	/**
	 * The fixed depth holds only when this is reached straight from d/w/i/e/v; adding a call layer
	 * in between tags the wrong frame.
	 */
	private static String getStackTrace() {
		// index 4 is the caller of the public logging method
		StackTraceElement s = Thread.currentThread().getStackTrace()[4];
		return getStackTrace(s);
	}

	public static String getMetaInfo(StackTraceElement s){
        return getStackTrace(s);
    }
}
