package app.ui.tag

import app.ui.support.getStringRes
import com.cydetro.common.ToastUtils
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.GenerationRecord
import com.tencent.mmkv.MMKV

/** Tells the user a cover is ready, once per generation (kept in MMKV). */
suspend fun notifyGenerationSucceeded(generation: GenerationRecord, layout: HomeLayout) {
    val key = "notified_" + generation.generationId
    val mmkv = MMKV.defaultMMKV()
    if (mmkv.getBoolean(key, false)) return
    // The flag is set before the toast and kept across restarts, so a later call for the same
    // generation id shows nothing.
    mmkv.putBoolean(key, true)
    ToastUtils.show(layout.getStringRes(R.string.cover_ready).format(generation.srcTitle))
}
