/*
 * Builds the encrypted form of a log-batch upload, sent to LogConfig.serverUrl. getBodyParams
 * merges the server's body params with the method name, the parsed batch content and the headers,
 * and turns them into JSON. The JSON is DES-encrypted, Base64-encoded and returned as the single
 * "s" field. If encryption throws, Base64 of the plain JSON is sent instead, and the "encode"
 * field marks which of the two forms was used.
 */
package app.log;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import app.net.BaseRequest;
import app.model.LogBatch;

@SuppressWarnings("unchecked")
public class EncryptedBatchRequest extends BaseRequest {

	public final LogTracker.UploadTask upload;


	public final Gson gson;

	public EncryptedBatchRequest(LogTracker.UploadTask upload) {
		this.upload = upload;
		// Map<String, Object> 的具体实现类为 TreeMap，为确保body trunk的一致性
		// 以TreeMap为具体实现类来实例化Map<String, Object>对象
		// 使得project根据key排序，默认根据String的自然顺序排序
		gson = new GsonBuilder().registerTypeAdapter(new TypeToken<Map<String,Object>>() {}.getType(), new JsonDeserializer<Map<String,Object>>() {

			@Override
			public Map<String, Object> deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context) {

				final Map<String, Object> map = new TreeMap<String, Object>();
				for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
					// Values stay as JsonElement trees, so only the top-level keys of each batch
					// entry are ordered by this map.
					map.put(entry.getKey(), entry.getValue());
				}
				return map;
			}
		}).create();

	}

	@Override
	public final String getServerUrl() {
		return LogConfig.serverUrl;
	}

	@Override
	public final Map<String, String> getCommonParams() {
		return upload.task.server.getCommonParams();
	}

	@Override
	public final Map<String, String> getBodyParams() {
		LogBatch batch = upload.task;
		Map<String, Object> bodyParams = new HashMap<String, Object>();
		bodyParams.putAll(batch.server.getBodyParams());
		bodyParams.put("method", "batchLog");

		try {

			// Parsing turns the content into a JSON array inside the body rather than a quoted
			// string; content that is not an array of objects throws, and the raw string is sent.
			bodyParams.put("batchLog", gson.fromJson(batch.content, listType));
		} catch (Exception e) {

			bodyParams.put("batchLog", batch.content);
		}
		// Headers go in as one nested "sdk" object, not as the flattened sdk_ keys the plain
		// request uses.
		bodyParams.put("sdk", batch.headers);

		String unencryptJson = new Gson().toJson(bodyParams, new TypeToken<Map<String, Object>>() {
		}.getType());

		final String DESKey = "YOUR_DES_KEY";

		String encryptString = encrypt(DESKey, unencryptJson);
		Map<String, String> bp = new HashMap<String, String>();
		// Null means encrypt threw; encode "1" then marks s as only Base64 of the plain JSON,
		// while "0" marks DES output.
		if (encryptString == null) {
			bp.put("s", new StringBuffer(Base64.encodeToString(unencryptJson.getBytes(),
					Base64.DEFAULT)).toString());
			bp.put("encode", "1");
			bp.put("sfv", "1.1");
		} else {
			bp.put("s", encryptString);
			bp.put("encode", "0");
			bp.put("sfv", "1.1");
		}

		return bp;
	}

	@Override
	public final int getTimeout() {
		return LogTracker.appConfig.settings.connectTimeout;
	}

	/**
	 * Returns the Base64 of the DES encryption of s's UTF-8 bytes, under a key built from desKey's
	 * bytes, or null if any step throws. DESKeySpec takes the first 8 key bytes and throws when
	 * fewer are given. Cipher.getInstance("DES") uses the provider's default mode and padding.
	 */
	private String encrypt(String desKey, String s) {
		String encryptString = null;
		try {
			// 生成一个可信任的随机数源
			SecureRandom sr = new SecureRandom();

			// 从原始密钥数据创建DESKeySpec对象
			DESKeySpec dks = new DESKeySpec(desKey.getBytes());

			// 创建一个密钥工厂
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

			// Cipher对象实际完成加密操作
			Cipher cipher = Cipher.getInstance("DES");

			// 将DESKeySpec对象转换成SecretKey对象
			SecretKey key = keyFactory.generateSecret(dks);

			// 用密钥初始化Cipher对象
			cipher.init(Cipher.ENCRYPT_MODE, key, sr);
			// 现在，获取数据并加密
			byte data[] = s.getBytes("utf-8");
			// 正式执行加密操作
			byte[] encryptedData = cipher.doFinal(data);
			// 再用base64编码
			String encodedStr = Base64.encodeToString(encryptedData, Base64.DEFAULT);
			// Base64.DEFAULT wraps its output with line breaks, so s can span several lines.
			encryptString = new StringBuffer(encodedStr).toString();

		} catch (Exception e) {
			// 加密失败，那么按字面量的方式提交
		}

		return encryptString;
	}

	/**
	 * Target type for batch content as a JSON array of objects. As a field initializer it is set
	 * before the constructor body runs, so getBodyParams can rely on it.
	 */
	public final Type listType = new TypeToken<List<Map<String, Object>>>(){}.getType();
}
