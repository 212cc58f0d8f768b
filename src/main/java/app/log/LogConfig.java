package app.log;

import android.content.Context;

import app.model.DefaultServer;
import app.device.DeviceInfo;
import com.cydetro.ralnerix.R;

import java.util.HashMap;
import java.util.Objects;

public class LogConfig {

	/**
	 * The default is the text "null", not a Java null.
	 */
	public String userId = "null";
	public String userName = "null";
	public Settings settings;

	/**
	 * Static, so every Settings shares it. The first Settings fills it from the string resource
	 * unless it was set earlier. Later ones reuse that value.
	 */
	public static volatile String serverUrl;

	public final void requireSettings() {
		// Fails when the private no-argument constructor left settings unset.
		Objects.requireNonNull(settings);
	}

	private LogConfig() { }

	private LogConfig(Settings settings) {
		this.settings = settings;
	}

	public static class Settings {

		public final int connectTimeout;
		public int wifiUploadInterval;
		public int uploadInterval;

		/**
		 * 您所使用Android手机中的全局应用程序启动类
		 */
		public final Context appContext;

		/**
		 * 一次上传的日志条数。
		 */
		public final int batchSize;

		/**
		 * 上传失败最大重试次数
		 */
		public final int maxRetries;

		/**
		 * 缓存数据库文件名
		 */
		public final String databaseName;

		public final HashMap servers;

		public String vendor;

		public String channel;

		public String appKey;

		public Settings(Context ctx) {

			// getApplicationContext may return null, which is rejected at once.
			appContext = ctx.getApplicationContext();
			if (appContext == null) {
				throw new IllegalStateException("context can not be null");
			}

			connectTimeout = 10000;
			wifiUploadInterval = 30000;
			uploadInterval = 60000;
			batchSize = 50;
			maxRetries = 10;
			databaseName = "com_youdao_logstats.db";
			servers = new HashMap();

			DeviceInfo device = DeviceInfo.of(ctx);
			vendor = device.getString("YDSTATS_VENDOR");
			appKey = device.getString("YDSTATS_APP_KEY");

			servers.put("com.youdao.logstats.default_server", new DefaultServer());
			// The log server is a setting (a string resource) unless set before.
			if (serverUrl == null) {
				serverUrl = appContext.getString(R.string.log_server_url);
			}
			// The API-call stats (ApiEventLogger) go to this server key: flat events, sent as
			// plain batches to the same log server.
			servers.put("legacy_server", DefaultServer.plain(serverUrl));
		}

		/** The config these settings make, for LogStats.init. */
		public LogConfig build() {
			// Settings is not copied. The config holds this same object, so later changes to its
			// non-final fields show through.
			return new LogConfig(this);
		}

	}
}
