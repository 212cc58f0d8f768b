package app.utils

/**
 * The player's export asks this for the app (getInstance()) and converts each stem file with it
 * (app.player's BaseApp.invoke, convertToMp3).
 */
typealias PurchaseUtils = app.base.BaseApp
