/*
 * Stand-in for Tencent MMKV (com.tencent:mmkv). The real library's native part is built for Android
 * devices and does not load on the JVM host (UnsatisfiedLinkError), so this keeps the calls the app
 * makes, under their real names, and keeps the values in a SharedPreferences file, so that they
 * persist across starts like the real store.
 */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun decodeBool(key: String): Boolean = getBoolean(key, false)

    fun containsKey(key: String): Boolean = prefs.contains(key)

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    fun putBoolean(key: String, value: Boolean): MMKV = apply { prefs.edit().putBoolean(key, value).commit() }

    fun putInt(key: String, value: Int): MMKV = apply { prefs.edit().putInt(key, value).commit() }

    fun putString(key: String, value: String?): MMKV = apply { prefs.edit().putString(key, value).commit() }

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            // Unlike MMKV, which keeps its files here, this stub never creates the directory.
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV {
            val ctx = checkNotNull(context) { "You should Call MMKV.initialize() first." }
            return MMKV(ctx.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
        }
    }
}
