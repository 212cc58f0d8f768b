package app.ui.support

/** The device's id, as the push token binding sends it. */
fun deviceId(): String = DeviceIds.imei
