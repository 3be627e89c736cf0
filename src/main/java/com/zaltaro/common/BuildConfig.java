package com.zaltaro.common;

public final class BuildConfig {
	public static final boolean DEBUG = true;

	/**
	 * Logging that reaches android.util.Log only when its debug flag is on.
	 */
	public static final class Log {
		public static void v(String tag, String msg) {
			v(DEBUG, tag, msg);
		}

		public static void v(boolean debug, String tag, String msg) {
			if (debug) {
				android.util.Log.v(tag, msg);
			}
		}

		public static void e(String tag, String msg) {
			e(DEBUG, tag, msg);
		}

		public static void e(boolean debug, String tag, String msg) {
			if (debug) {
				android.util.Log.e(tag, msg);
			}
		}
	}
}
