package com.cydetro.ralnerix.ui.more

/** The device id helper under the name DebugActivity gives it. */
typealias DeviceUtils = app.ui.support.DeviceIds
