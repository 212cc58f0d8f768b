/*
 * Static entry point of the logging SDK. init builds the config from settings into LogTracker,
 * sets the initialized flag and queues CrashHandlerInstaller; getConfig and onEvent check that
 * flag and only log a warning if init has not run. Once installed, CrashReporter flushes the
 * records held in pendingRequests and pendingEvents to the tracker database and tracks a crash
 * event carrying the stack trace. It then passes the exception on to the previous handler or exits
 * the process.
 */
package app.log;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.util.DebugLog;
import model.EventRecord;
import app.device.StackTraces;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class LogStats {

	public volatile static boolean initialized = false;

	public static LogConfig getConfig() {
		if (!initialized) {
			warnNotInitialized("getLogConfig");
			return null;
		}

		return LogTracker.appConfig;
	}

	public static void warnNotInitialized(String api) {
		Log.e("f", "还没init就调用了" + api + "()！当前调用栈：\n" + StackTraces.format(new Exception("see below")));
	}

	public static final HashMap pendingEvents = new HashMap();

	public static final HashMap pendingRequests = new HashMap();

	public static final CrashReporter crashHandler = new CrashReporter();

	public static Thread.UncaughtExceptionHandler previousHandler = null;

	static class CrashReporter implements Thread.UncaughtExceptionHandler {

		/**
		 * Keys are event names and values are EventRecords whose durationMS holds a start time;
		 * flushing turns it into elapsed ms (start 1000, now 4000 gives 3000), wraps content in
		 * brackets and stores the record, then clears the map so nothing is stored twice.
		 */
		public final synchronized void flushMap(HashMap map) {

			Iterator iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String)iterator.next();
                EventRecord rec = (EventRecord)map.get(key);
				rec.content = "[" + rec.content + "]";
                rec.durationMS = System.currentTimeMillis() - rec.durationMS;
                LogTracker.getInstance().addEventToDB("com.youdao.logstats.default_server", key, rec);
			}

			map.clear();
		}

		@Override
		public final void uncaughtException(Thread thread, Throwable ex) {

			flushMap(pendingRequests);
			flushMap(pendingEvents);

			HashMap args = new HashMap();
			args.put("event_text", StackTraces.format(ex));
			LogTracker.getInstance().trackEvent("com.youdao.logstats.default_server", "sdk_app_crashed", null, null, args);

			// With no earlier handler to pass to, exit code 2 ends the process.
			if (previousHandler == null) {
				System.exit(2);
			} else {
				previousHandler.uncaughtException(thread, ex);
			}

		}
	}

	/**
	 * Starts the SDK: the tracker's config from these settings, then the crash handler, installed
	 * once the main thread is idle.
	 */
	public synchronized static void init(LogConfig.Settings settings) {
		LogTracker.appConfig = settings.build();
		initialized = true;
		Looper.getMainLooper().getQueue().addIdleHandler(new CrashHandlerInstaller());
	}

	public synchronized static void onEvent(String eventId, LinkedHashMap args) {

		if (!initialized) {
			warnNotInitialized("onEvent");
			return;
		}

		if (TextUtils.isEmpty(eventId)) {
			DebugLog.log("f", "unexpected null parameter 'eventId' in onEvent");
			return;
		}
		
		LogTracker.getInstance().trackEvent("com.youdao.logstats.default_server", eventId, null, args, null);
	}
}
