package app.player

import app.base.BaseApp
import audio.pcm.PcmFileDecoder
import java.io.File
import kotlin.text.u_2

/**
 * Decodes the file to a PCM file in the cache and writes the MP3 to the "share" external folder,
 * both named from the source name.
 */
suspend fun convertToMp3(file: File, mContext: BaseApp) =
    file.absolutePath.let { path ->
        val baseName = u_2.J(path)
        val fName = u_2.I(baseName, '/', baseName)
        PcmFileDecoder.decodeToPcmFile(
            path,
            "${mContext.cacheDir.absolutePath}/$fName.pcm",
            "${mContext.getExternalFilesDir("share")?.absolutePath}/$fName.mp3"
        )
    }
