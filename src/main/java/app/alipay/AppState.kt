package app.alipay

/** The app-wide state VipManager writes its VIP flag to: EventLogger's vipStatus (android_isvip). */
typealias AppState = app.analytics.EventLogger
