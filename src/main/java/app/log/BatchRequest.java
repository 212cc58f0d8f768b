package app.log;

import app.net.BaseRequest;
import app.model.LogBatch;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class BatchRequest extends BaseRequest {

	public final LogTracker.UploadTask config;

	public BatchRequest(LogTracker.UploadTask config) {
		this.config = config;
	}

	@Override
	public final String getServerUrl() {
		return (String)config.task.server.getBodyParams().get("server_url");
	}

	@Override
	public final Map<String, String> getCommonParams() {
		return config.task.server.getCommonParams();
	}

	@Override
	public final Map<String, String> getBodyParams() {
		HashMap<String, String> params = new HashMap<String, String>();

		LogTracker.UploadTask c = config;
		LogBatch t = c.task;

		params.putAll(c.task.server.getBodyParams());
		params.put("method", "batchLog");
		params.put("batchLog", t.content);
		params.put("count", String.valueOf(t.count));

		if (t.headers != null) {
			for (Map.Entry<String, String> entry : t.headers.entrySet()) {
				String value = entry.getValue();
				params.put("sdk_" + entry.getKey(), value != null ? value : "null");
			}
		}

		return params;
	}

	@Override
	public final int getTimeout() {
		return LogTracker.appConfig.settings.connectTimeout;
	}
}
