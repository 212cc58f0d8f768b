package app.record

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The microphone of the record screens: 16-bit mono PCM at 16 kHz from [AudioRecord], written
 * as a WAV file into [RecordStorage] (20 minutes make about 38 MB, under the 45 MB upload limit).
 * [start], then [pause]/[resume] (paused time is not recorded), then [stop], which finishes the
 * file; [release] lets go of the microphone when the screen goes. The [callback] hears when the
 * file is being finished and when it is saved.
 */
class RecorderHolder(context: Context, private val scope: CoroutineScope) {

    interface Callback {
        /** Stopping has begun: the file is being finished. */
        fun onStopping()

        /** The recording is complete in [file]. */
        fun onSaved(file: File)
    }

    var callback: Callback? = null

    /** Hears the loudness of each piece read while recording, 0 (silence) to 100 (full scale). */
    var onLevel: ((Double) -> Unit)? = null

    /** The file of the current or last recording. */
    var file: File? = null
        private set

    private var audioRecord: AudioRecord? = null
    private var writer: Job? = null

    @Volatile
    private var paused = false

    @Volatile
    private var stopping = false

    /** Starts a new recording; the caller holds the RECORD_AUDIO permission. */
    @SuppressLint("MissingPermission")
    fun start() {
        val bufferSize = maxOf(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING), SAMPLE_RATE / 5 * 2)
        val record = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize)
        val output = RecordStorage.newRecordFile("wav")
        audioRecord = record
        file = output
        paused = false
        stopping = false
        record.startRecording()
        writer = scope.launch(Dispatchers.IO) { write(record, output, bufferSize) }
    }

    fun pause() {
        paused = true
        audioRecord?.stop()
    }

    fun resume() {
        audioRecord?.startRecording()
        paused = false
    }

    /** Ends the recording and returns once its file is complete. */
    suspend fun stop() {
        val job = writer ?: return
        callback?.onStopping()
        stopping = true
        audioRecord?.stop()
        job.join()
        writer = null
        file?.let { callback?.onSaved(it) }
    }

    /** Lets go of the microphone; a recording under way is finished as it stands. */
    fun release() {
        stopping = true
        audioRecord?.stop()
    }

    private suspend fun write(record: AudioRecord, output: File, bufferSize: Int) {
        try {
            RandomAccessFile(output, "rw").use { out ->
                out.setLength(0)
                out.write(ByteArray(HEADER_SIZE))
                val buffer = ByteArray(bufferSize)
                while (!stopping) {
                    if (paused) {
                        delay(20)
                        continue
                    }
                    val read = record.read(buffer, 0, buffer.size)
                    if (read > 0 && !paused && !stopping) {
                        out.write(buffer, 0, read)
                        onLevel?.invoke(level(buffer, read))
                    }
                }
                writeHeader(out, out.length() - HEADER_SIZE)
            }
        } finally {
            record.release()
            if (audioRecord === record) audioRecord = null
        }
    }

    /** The peak of the 16-bit little-endian samples in the first [size] bytes, as 0..100. */
    private fun level(buffer: ByteArray, size: Int): Double {
        var peak = 0
        for (i in 0 until size - 1 step 2) {
            val sample = (buffer[i].toInt() and 0xFF) or (buffer[i + 1].toInt() shl 8)
            peak = maxOf(peak, kotlin.math.abs(sample))
        }
        return peak * 100.0 / 32768
    }

    /** The 44-byte RIFF/WAVE header of [dataSize] bytes of this PCM format. */
    private fun writeHeader(out: RandomAccessFile, dataSize: Long) {
        val byteRate = SAMPLE_RATE * 2
        out.seek(0)
        out.writeBytes("RIFF")
        out.writeIntLE((dataSize + HEADER_SIZE - 8).toInt())
        out.writeBytes("WAVEfmt ")
        out.writeIntLE(16)
        out.writeShortLE(1) // PCM
        out.writeShortLE(1) // mono
        out.writeIntLE(SAMPLE_RATE)
        out.writeIntLE(byteRate)
        out.writeShortLE(2) // block align
        out.writeShortLE(16) // bits per sample
        out.writeBytes("data")
        out.writeIntLE(dataSize.toInt())
    }

    private fun RandomAccessFile.writeIntLE(value: Int) =
        write(byteArrayOf(value.toByte(), (value shr 8).toByte(), (value shr 16).toByte(), (value shr 24).toByte()))

    private fun RandomAccessFile.writeShortLE(value: Int) = write(byteArrayOf(value.toByte(), (value shr 8).toByte()))

    companion object {
        const val SAMPLE_RATE = 16_000
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val HEADER_SIZE = 44
    }
}
