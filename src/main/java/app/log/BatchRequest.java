/*
 * Builds the plain form of a log-batch upload: the URL is read from the batch server's body params
 * under "server_url", and the body merges those params with the batch content, its count and every
 * header key prefixed "sdk_".
 */
package app.log;

import app.net.BaseRequest;
import app.model.LogBatch;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class BatchRequest extends BaseRequest {

	public final LogTracker.UploadTask upload;

	public BatchRequest(LogTracker.UploadTask upload) {
		this.upload = upload;
	}

	@Override
	public final String getServerUrl() {
		return upload.task.server.getBodyParams().get("server_url");
	}

	@Override
	public final Map<String, String> getCommonParams() {
		return upload.task.server.getCommonParams();
	}

	@Override
	public final Map<String, String> getBodyParams() {
		HashMap<String, String> params = new HashMap<String, String>();

		LogBatch batch = upload.task;

		// Server params go in first, so the fixed method, batchLog and count entries overwrite any
		// same-named server entries.
		params.putAll(batch.server.getBodyParams());
		params.put("method", "batchLog");
		params.put("batchLog", batch.content);
		params.put("count", String.valueOf(batch.count));

		if (batch.headers != null) {
			for (Map.Entry<String, String> entry : batch.headers.entrySet()) {
				String value = entry.getValue();
				// A null header value is sent as the text "null", so each header key still
				// appears; a header os=null becomes sdk_os=null.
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
