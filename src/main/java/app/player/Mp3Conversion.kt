/*
 * Encodes a file to MP3 through AudioEncoder, passing it a cache .pcm path and a share .mp3 path,
 * both named after the file.
 */
package app.player

import app.base.BaseApp
import audio.pcm.AudioEncoder
import java.io.File

suspend fun convertToMp3(file: File, mContext: BaseApp) =
    file.absolutePath.let { path ->
        val baseName = path.substringBeforeLast(".")
        // For example, /rec/take1.wav gives take1; with no slash, the whole base name is kept.
        val fName = baseName.substringAfterLast('/', baseName)
        AudioEncoder.encode(
            path,
            "${mContext.cacheDir.absolutePath}/$fName.pcm",
            "${mContext.getExternalFilesDir("share")?.absolutePath}/$fName.mp3"
        )
    }
