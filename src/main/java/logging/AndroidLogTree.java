/*
 * A Logger backend: install makes it the only tree, and each call formats its message and passes
 * it to Log at the matching level.
 */
package logging;

import android.util.Log;

/**
 * Writes to Android's log under the tag that Logger.tag set on the calling thread, else "Audiobooks".
 */
public final class AndroidLogTree extends Logger.LogTree {

	/**
	 * Makes this tree the one that every log call reaches.
	 */
	public static void install() {

		// Replaces the whole array, so earlier trees stop receiving calls.
		Logger.trees = new Logger.LogTree[]{new AndroidLogTree()};
	}

	@Override
	public void info(String log, Object... args) {

		Log.i(tag(), format(log, args));
	}

	@Override
	public void warn(String log, Object... args) {

		Log.w(tag(), format(log, args));
	}

	@Override
	public void error(Throwable t) {

		Log.e(tag(), t.getMessage(), t);
	}

	private String tag() {

		String tag = explicitTag.get();
		return tag != null ? tag : "Audiobooks";
	}

	/**
	 * Lines without arguments are left as they are: OkHttp's carry % from encoded paths.
	 */
	private static String format(String log, Object[] args) {

		// E.g. "100%" with no arguments stays "100%", where String.format would throw.
		return args.length == 0 ? log : String.format(log, args);
	}
}
