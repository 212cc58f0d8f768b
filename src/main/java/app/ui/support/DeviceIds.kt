package app.ui.support

import android.net.Uri
import android.os.Build
import com.tencent.mmkv.MMKV
import java.util.UUID

/**
 * The device's id, sent as `imei` with requests: made once and kept, so the server sees one device.
 * The callers name it in several ways; they all read the same id.
 */
object DeviceIds {
    /**
     * The JVM name keeps the getter from clashing with getImei() below. The id is made and saved
     * on the first read, and later reads return the saved value.
     */
    @get:JvmName("imeiValue")
    val imei: String
        get() = MMKV.defaultMMKV().getString("device_id", null)
            ?: UUID.randomUUID().toString().also { MMKV.defaultMMKV().putString("device_id", it) }

    /**
     * Renamed on the JVM for the same reason, to avoid a clash with getDeviceId().
     */
    @get:JvmName("deviceIdValue")
    val deviceId: String
        get() = imei

    /**
     * Every one of these names returns the same stored id; none of them makes a new one.
     */
    @JvmStatic fun imei(): String = imei
    @JvmStatic fun getImei(): String = imei
    @JvmStatic fun deviceId(): String = imei
    @JvmStatic fun getDeviceId(): String = imei
    @JvmStatic fun getId(): String = imei
    @JvmStatic fun get(): String = imei
    @JvmStatic fun ids(): String = imei

    /** The id as a URL query value. */
    @JvmStatic fun imeiForUrl(): String = Uri.encode(imei)

    /**
     * The model name, sent alongside the id; it is not part of the id.
     */
    @JvmStatic fun model(): String = Build.MODEL
    @JvmStatic fun deviceModel(): String = Build.MODEL
}

/** The device's id, as the push token binding sends it. */
fun deviceId(): String = DeviceIds.imei
