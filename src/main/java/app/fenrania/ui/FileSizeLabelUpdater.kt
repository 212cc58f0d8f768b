/*
 * Fills a FileItemView's subtitle with the audio's duration and a given size, reading metadata on
 * the IO dispatcher and setting the text after returning to the caller's dispatcher.
 */
package app.fenrania.ui

import android.media.MediaMetadataRetriever
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.media.formatDuration
import java.io.File

internal suspend fun FileItemView.updateSizeLabel(file: File, sizeMb: Float) {
    val durationMs = withContext(Dispatchers.IO) {
        val retriever = MediaMetadataRetriever()
        // Released also when the file cannot be read.
        try {
            retriever.setDataSource(context, Uri.fromFile(file))
            val duration = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
            duration
        } finally {
            retriever.release()
        }
    }
    subtitleView.text =
        String.format("%s %.2fMB", (durationMs / 1000).toInt().formatDuration(), sizeMb)
}
