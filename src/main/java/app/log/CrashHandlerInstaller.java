/*
 * Idle handler that installs LogStats's crash reporter as the default uncaught-exception handler
 * and saves the handler it replaces.
 */
package app.log;

import android.os.MessageQueue;

public final class CrashHandlerInstaller implements MessageQueue.IdleHandler {

	@Override
	public final boolean queueIdle() {
		if (LogStats.previousHandler == null) {
			LogStats.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(LogStats.crashHandler);
		}

		// Returning false removes this handler from the queue after one run.
		return false;
	}
}
