/*
 * Static logging facade that fans each info, warn and error call out to every LogTree in the trees
 * array through the private forest tree. The array starts empty, so logging has no effect until
 * trees is replaced. tag sets a per-thread tag on every current tree and returns forest for
 * chaining.
 */
package logging;

import java.util.ArrayList;

public final class Logger {

	public static void logInfo(String log, Object... args) {

		forest.info(log, args);
	}

	public static void logWarn(String log, Object... args) {

		forest.warn(log, args);
	}

	public static void logError(Throwable t) {

		forest.error(t);
	}

	public static LogTree tag(String tag) {

		for (LogTree tree : trees) {
			// The tag is stored per thread, so it affects only the caller's thread, and nothing
			// here clears it afterwards.
			tree.explicitTag.set(tag);
		}
		return forest;
	}

	public static abstract class LogTree {

		/**
		 * Holds the per-thread tag written by Logger.tag.
		 */
		final ThreadLocal<String> explicitTag = new ThreadLocal<>();

		public abstract void info(String log, Object... args);

		public abstract void warn(String log, Object... args);

		public abstract void error(Throwable t);
	}

	private static final LogTree[] NO_TREES = {};

	static {
		new ArrayList<>();
	}

	/**
	 * Volatile so that a replacement array is seen by all threads. Each for-each loop reads the
	 * field once and works on that snapshot.
	 */
	static volatile LogTree[] trees = NO_TREES;

	private static final LogTree forest = new LogTree() {

		@Override
		public void info(String log, Object... args) {

			for (LogTree tree : trees) {
				tree.info(log, args);
			}
		}

		@Override
		public void warn(String log, Object... args) {

			for (LogTree tree : trees) {
				tree.warn(log, args);
			}
		}

		@Override
		public void error(Throwable t) {

			for (LogTree tree : trees) {
				tree.error(t);
			}
		}
	};
}
