/*
 * Builds a shareable MP4 from a generated vocal track. exportShareVideo loads the model avatar
 * through Glide and, when a feature flag is on, renders it into a GeneratingLayout card. It then
 * submits a transcode job that draws that bitmap as an overlay onto frames sized from it, with
 * ExportOnEnd attached to the caller's listener along with the vocal and destination files.
 * shareRecording is the UI entry point: it reads recordData, which queryRecord fills, reuses an
 * existing share MP4, and otherwise exports from a cached .m4a or downloads it first. A
 * LoadingDialog is driven through four listener objects.
 */
package app.generation.result

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.base.BaseApp
import app.filter.OverlayTransform
import app.format.KeyReader
import app.media.AudioTrackInfo
import app.media.CallbackDownloadListener
import app.media.ExportOnEnd
import app.media.FeatureFlags
import app.media.MediaTrackUtils
import app.media.TrackingDownloadListener
import app.media.withResizeParam
import app.overlay.BitmapOverlay
import app.rating.LoadingDialog
import app.render.VideoRenderer
import app.sample.MuxerSampleWriter
import app.sample.TrackReader
import app.transcode.LooperTranscodeListener
import app.transcode.TrackConfig
import app.transcode.TranscodeJob
import app.transcode.TranscodeListener
import app.transcode.Transcoder
import app.ui.support.dpToPx
import app.ui.support.launchInLifecycleScope
import app.video.DefaultCodec
import app.video.FrameBufferPool
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.GenerationRecord
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.UUID
import kotlin.math.min

/**
 * Holds the record being shared and the export entry points; the record must be loaded into
 * recordData before shareRecording can do anything.
 */
class GenerationViewModel : ViewModel() {
    var isExporting: Boolean = false
    var isSharing: Boolean = false
    /**
     * Set from the database by queryRecord; shareRecording returns without effect while it is
     * null.
     */
    val recordData: MutableLiveData<GenerationRecord> = MutableLiveData<GenerationRecord>()

    /**
     * Image loading, card layout, the duration probe and the format derivation all run on the
     * calling thread. Only the TranscodeJob runs on transcoder.executor. vocalFile supplies the
     * duration and is handed with file to ExportOnEnd. callback is never called directly; it is
     * wrapped first.
     */
    fun exportShareVideo(context: Context, vocalFile: File, file: File, data: GenerationRecord, callback: TranscodeListener) {
        // 1. 构建模型头像的分享卡片
        val srcTitle = data.srcTitle
        val modelName = data.modelName
        val modelAvatar = data.modelAvatar
        // The avatar URL passes through withResizeParam before loading.
        val coverUrl = withResizeParam(modelAvatar)

        val requestBuilder = Glide.with(context)
            .asBitmap()
            .load(coverUrl)
        // SIZE_ORIGINAL asks Glide for the image at its source dimensions, so the raw avatar keeps
        // its natural pixel size when used without the card.
        val srcWidth = Target.SIZE_ORIGINAL
        val srcHeight = Target.SIZE_ORIGINAL
        val coverTarget = requestBuilder.submit(srcWidth, srcHeight)

        // get() blocks the calling thread until Glide delivers the decoded bitmap, and throws if
        // loading fails. With the feature flag off, this bitmap is used as the overlay as is.
        var cardBitmap: Bitmap = coverTarget.get()

        // When enabled, the avatar is replaced by a rendered card that shows the avatar, the model
        // name and the source title.
        if (FeatureFlags.ADD_MODEL_IMG) {
            val layout = GeneratingLayout(context)
            layout.coverImage.setImageBitmap(cardBitmap)
            layout.titleView.setText(modelName)
            layout.subtitleView.setText(srcTitle)

            // The width is fixed at exactly 360dp, while the height may grow up to 800dp, so the
            // card's height follows its content.
            val wSpec = View.MeasureSpec.makeMeasureSpec(dpToPx(360), View.MeasureSpec.EXACTLY)
            val hSpec = View.MeasureSpec.makeMeasureSpec(dpToPx(800), View.MeasureSpec.AT_MOST)
            layout.measure(wSpec, hSpec)
            // Laying out at the origin is what makes width and height non-zero; without it the
            // bitmap below would be created with zero size.
            layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)

            val cardW = layout.width
            val cardH = layout.height
            val cardConfig = Bitmap.Config.ARGB_8888
            // ARGB_8888 keeps the card's transparent areas. The view tree is drawn off-screen into
            // this bitmap, which then replaces the avatar.
            cardBitmap = Bitmap.createBitmap(cardW, cardH, cardConfig)
            val canvas = Canvas(cardBitmap)
            layout.draw(canvas)
        }

        // 2. 将卡片合成到视频画面，并与本地音频合成
        val appContext = BaseApp.getInstance()

        // 通过 MediaMetadataRetriever 读取音频时长
        val retriever = MediaMetadataRetriever()
        // Stays 0 if the file cannot be read or has no duration tag. That makes audioDurationUs 0
        // and trackIndex 0 below.
        var durationMs: Long = 0
        try {
            retriever.setDataSource(appContext, Uri.fromFile(vocalFile))
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            if (duration != null) {
                durationMs = duration.toLong()
            }
        } catch (ignored: Exception) {
            // 继续，duration 将为 0
        } finally {
            // Runs on both success and failure, so the retriever is released even when
            // setDataSource throws.
            retriever.release()
        }
        // Milliseconds to microseconds; for example, 183 500 ms becomes 183 500 000 µs.
        val audioDurationUs = durationMs * 1000

        // 配置视频输出
        val transcoder = Transcoder(appContext)
        val tempDir = appContext.getCacheDir()
        // The name comes from the current time in milliseconds inside the app cache directory.
        val tempName = (System.currentTimeMillis().toString() + ".mp4")
        val outputFile = File(tempDir, tempName)
        // Encoded output is written to the temporary cache file created above.
        val sampleWriter = MuxerSampleWriter(outputFile.getPath(), 1, 0, 0)

        // The card's width and height are stored in sampleRate and channelCount, each rounded down
        // to an even value. For example, a 1081 × 2401 card gives 1080 × 2400, and an already even
        // 1080 stays 1080.
        val outputTrackInfo = AudioTrackInfo(0, "video/avc").apply {
            sampleRate = if (cardBitmap.getWidth() % 2 == 0) cardBitmap.getWidth() else cardBitmap.getWidth() - 1
            channelCount = if (cardBitmap.getHeight() % 2 == 0) cardBitmap.getHeight() else cardBitmap.getHeight() - 1
            profile = 1
            bitRate = 5_000_000
            // One unit per five whole seconds of audio, capped at 5. For example, 12 s gives 12 /
            // 5 = 2, 40 s gives min(8, 5) = 5, and an unread duration gives 0.
            trackIndex = min((audioDurationUs / 1_000_000 / 5).toInt(), 5)
            this.audioDurationUs = audioDurationUs
        }
        // The same info is converted twice: once for the reader and once as the config's target
        // format.
        val videoFormat = MediaTrackUtils.buildVideoFormat(outputTrackInfo)

        val imageReader: TrackReader = TrackReader(videoFormat)

        val scaleFactor = PointF(1.0f, 1.0f)
        val sourceCenterFactor = PointF(0.5f, 0.5f)
        // The card is the only overlay element. It gets unit scale factors, a centre factor of
        // (0.5, 0.5) and a third value of 0.
        val textElement = OverlayTransform(scaleFactor, sourceCenterFactor, 0.0f)
        val cardEl = BitmapOverlay(cardBitmap, textElement)
        val elements = listOf(cardEl)

        // The builder gathers the reader, writer, decoder and encoder for output track 0. Its
        // values are copied below into a TrackConfig together with the renderer that draws the
        // overlay.
        val videoFrameSourceBuilder = TrackConfig.Builder(imageReader, 0, sampleWriter)
        videoFrameSourceBuilder.targetTrack = 0
        videoFrameSourceBuilder.targetFormat = MediaTrackUtils.buildVideoFormat(outputTrackInfo)
        videoFrameSourceBuilder.decoder = FrameBufferPool(1)
        videoFrameSourceBuilder.encoder = DefaultCodec()
        val renderer = VideoRenderer(elements)

        // This single config already has a targetFormat, so the derivation loop below leaves it as
        // is.
        val videoFrameSourceList = listOf(
            TrackConfig(
                videoFrameSourceBuilder.source,
                videoFrameSourceBuilder.decoder,
                renderer,
                videoFrameSourceBuilder.encoder,
                videoFrameSourceBuilder.target,
                videoFrameSourceBuilder.targetFormat,
                videoFrameSourceBuilder.trackId,
                videoFrameSourceBuilder.targetTrack
            )
        ) as MutableList<TrackConfig>

        // 3. 提交转码任务
        val requestId = UUID.randomUUID().toString()
        // ExportOnEnd receives the temporary video, the vocal file and the destination file.
        // TrackingDownloadListener pairs it with the caller's callback.
        val exportOnEnd = ExportOnEnd(transcoder, outputFile, vocalFile, file, MediaTrackUtils)
        val wrappedCallback = TrackingDownloadListener(callback, exportOnEnd)
        // This map of in-flight jobs is keyed by request id, and the new job's Future is stored in
        // it at the end.
        val requests = transcoder.requests

        // Refuses to reuse an id, so one id never maps to two submitted jobs.
        if (requests.containsKey(requestId)) {
            throw IllegalArgumentException("Request with id $requestId already exists")
        }
        // 查找第一条视频轨道的 MIME 类型
        val videoMimeType = run {
            var result: String? = null
            for (element in videoFrameSourceList) {
                val firstFormat = element.source.format
                val srcOptions = element.targetFormat
                if (srcOptions != null && srcOptions.containsKey("mime") && srcOptions.getString("mime")!!.startsWith("video")) {
                    result = srcOptions.getString("mime")
                    break
                }
                if (firstFormat.containsKey("mime") && firstFormat.getString("mime")!!.startsWith("video")) {
                    result = firstFormat.getString("mime")
                    break
                }
            }
            result
        }

        val drawableTargetFrameRate = 100

        // 为未指定目标格式的轨道推算输出格式
        for (i in videoFrameSourceList.indices) {
            val source = videoFrameSourceList.get(i)
            if (source.targetFormat != null) {
                continue
            } // 已指定目标格式

            val sourceTrack = source.sourceTrack
            val filter = source.renderer
            val trackSource = source.source
            // Because && binds tighter than ||, this reads as (filter != null &&
            // filter.hasFilters()) || needsTranscoding(...).
            val isTranscoding = filter != null && filter.hasFilters() || Transcoder.needsTranscoding(trackSource, sourceTrack, videoMimeType)
            if (!isTranscoding) {
                continue
            }

            // Stays null for a source without a mime, or with a mime that is neither video nor
            // audio; the rebuilt config then carries a null targetFormat.
            var outputFormat: MediaFormat? = null
            val sourceFormat = trackSource.format
            val mime = if (sourceFormat.containsKey("mime")) sourceFormat.getString("mime") else null
            if (mime != null) {
                if (mime.startsWith("video")) {
                    val width = sourceFormat.getInteger("width")
                    val height = sourceFormat.getInteger("height")
                    // The video output keeps the source width and height.
                    outputFormat = MediaFormat.createVideoFormat(mime, width, height)

                    val targetFormat = trackSource.format
                    var bitrate: Int

                    // An explicit source bitrate is reused. Otherwise the bitrate is estimated
                    // from the duration in seconds, and a non-positive duration yields -1.
                    if (targetFormat.containsKey("bitrate")) {
                        bitrate = targetFormat.getInteger("bitrate")
                    } else {
                        val sourceDuration = if (targetFormat.containsKey("durationUs")) {
                            // durationUs / 1e6 gives seconds. Without the key the value is -1 /
                            // 1000 = -0.001, so the estimate is skipped.
                            targetFormat.getLong("durationUs") / 1e6f
                        } else {
                            -1L / 1e3f
                        }

                        if (sourceDuration <= 0) {
                            bitrate = -1
                        } else {
                            // 按像素量比例估算目标码率
                            var extraCapacity: Float = -1f
                            var newTargetBitrate: Float = 0.0f
                            val sourceFormat = trackSource.format
                            if (!sourceFormat.containsKey("mime")) {
                                // 无 MIME 类型，直接跳过 extra bitrate 计算，确切容量无法估算
                            } else {
                                if (sourceFormat.containsKey("bitrate") && sourceFormat.containsKey("durationUs")) {
                                    val sourceBitrate = sourceFormat.getInteger("bitrate")
                                    extraCapacity -= sourceFormat.getLong("durationUs") / 1e6f * sourceBitrate / 8.0f
                                } else if (sourceFormat.getString("mime")!!.startsWith("video")) {
                                    val sourceDuration = if (sourceFormat.containsKey("durationUs")) {
                                        sourceFormat.getLong("durationUs") / 1e6f
                                    } else {
                                        extraCapacity / 1e3f
                                    }
                                    if (sourceDuration > 0) {
                                        val sw = sourceFormat.getInteger("width")
                                        val sh = sourceFormat.getInteger("height")
                                        newTargetBitrate += sw * sh * sourceDuration
                                    }
                                }
                            }

                            val targetFormat = trackSource.format
                            val width = targetFormat.getInteger("width")
                            val height = targetFormat.getInteger("height")
                            val pixelCapacity = width * height * sourceDuration
                            if (newTargetBitrate > 0) {
                                extraCapacity = extraCapacity * pixelCapacity / newTargetBitrate
                            }

                            // Worked trace for a 1280×720, 10 s source with no bitrate key:
                            // newTargetBitrate = 9 216 000 and pixelCapacity is the same, so
                            // extraCapacity stays -1. bitrate = (-1 × 8 / 10).toInt() = 0, which
                            // the check below replaces with 10 000 000.
                            bitrate = (extraCapacity * 8f / sourceDuration).toInt()
                        }
                    }

                    // Any non-positive result, including the -1 from a missing duration, falls
                    // back to 10 000 000 bps.
                    if (bitrate <= 0) {
                        bitrate = 10_000_000
                    }
                    outputFormat.setInteger("bitrate", bitrate)

                    // This value is the key-frame interval, copied from the source when present
                    // and otherwise 5.
                    val targetFrameRate = if (sourceFormat.containsKey("i-frame-interval")) {
                        sourceFormat.getInteger("i-frame-interval")
                    } else {
                        5
                    }
                    outputFormat.setInteger("i-frame-interval", targetFrameRate)


                    // A null from KeyReader.readKey falls back to 30 fps, and the value is
                    // truncated to Int.
                    val frameRate = KeyReader.readKey(sourceFormat, "frame-rate")
                    outputFormat.setInteger("frame-rate", (frameRate ?: 30).toInt())
                } else if (mime.startsWith("audio")) {
                    // 需要转码时，按视频 MIME 类型选择匹配的音频编码格式
                    val type = if (Transcoder.needsTranscoding(trackSource, sourceTrack, videoMimeType)) {
                        when (videoMimeType!!) {
                            MediaFormat.MIMETYPE_VIDEO_HEVC, MediaFormat.MIMETYPE_VIDEO_AVC -> MediaFormat.MIMETYPE_AUDIO_AAC
                            MediaFormat.MIMETYPE_VIDEO_VP8, MediaFormat.MIMETYPE_VIDEO_VP9 -> MediaFormat.MIMETYPE_AUDIO_OPUS
                            else -> null
                        }
                    } else {
                        mime
                    }

                    // The sample rate and channel count are copied from the source. Both keys must
                    // exist, because MediaFormat.getInteger throws when a key is missing.
                    outputFormat = MediaFormat.createAudioFormat(
                        type!!,
                        sourceFormat.getInteger("sample-rate"),
                        sourceFormat.getInteger("channel-count")
                    )
                    // Uses 256 kbps when the source gives no bitrate.
                    val bitrate = if (sourceFormat.containsKey("bitrate")) {
                        sourceFormat.getInteger("bitrate")
                    } else {
                        256_000
                    }
                    outputFormat.setInteger("bitrate", bitrate)

                    // The duration is copied only when the source has it.
                    val durationUs = if (sourceFormat.containsKey("durationUs")) {
                        sourceFormat.getLong("durationUs")
                    } else {
                        null
                    }

                    if (durationUs != null) {
                        outputFormat.setLong("durationUs", durationUs)
                    }
                }
            }

            // Rebuilds the config around the derived outputFormat, keeping the original renderer,
            // source, track, target, codecs and targetTrack.
            val sourceTrackOptions = TrackConfig.Builder(trackSource, sourceTrack, source.target)
            sourceTrackOptions.targetTrack = source.targetTrack
            sourceTrackOptions.decoder = source.decoder
            sourceTrackOptions.encoder = source.encoder
            sourceTrackOptions.targetFormat = outputFormat
            videoFrameSourceList.set(i, TrackConfig(
                sourceTrackOptions.source,
                sourceTrackOptions.decoder,
                filter,
                sourceTrackOptions.encoder,
                sourceTrackOptions.target,
                sourceTrackOptions.targetFormat,
                sourceTrackOptions.trackId,
                sourceTrackOptions.targetTrack
            ))
        }

        val backgroundHandler = transcoder.looper
        // The wrapped callback is bound to the requests map and the transcoder's looper before the
        // job is created.
        val childCallback = LooperTranscodeListener(requests, wrappedCallback, backgroundHandler)

        // Submission is the last step. The Future is stored under the same requestId that was
        // checked for duplicates above.
        val job = TranscodeJob(requestId, videoFrameSourceList, drawableTargetFrameRate, childCallback)
        requests.put(requestId, transcoder.executor.submit(job))
    }

    /**
     * Order of resolution: an existing share MP4 is returned at once; a cached .m4a is exported
     * directly on the main dispatcher; otherwise the audio is downloaded first. Both export paths
     * report through one CallbackDownloadListener, built from four listeners that share
     * progressDialog.
     */
    fun shareRecording(onSuccess: (File) -> Unit, context: Context) {
        val data = recordData.value
        if (data == null) return
        // The share MP4 and the cached audio are both named by generationId in the app's external
        // share directory, so each record maps to one file of each kind.
        val shareFile = File(context.getExternalFilesDir("share"), data.generationId + ".mp4")
        if (shareFile.exists()) {
            onSuccess(shareFile)
            return
        }

        val overlayFile = File(context.getExternalFilesDir("share"), data.generationId + ".m4a")
        val destUrl = data.destUrl
        val progressDialog = LoadingDialog(context)
        progressDialog.setMessageRes(R.string.loading)
        val onStart = ExportStartListener(progressDialog, 50)
        val onProgress = ExportProgressListener(progressDialog, 50)
        val onShareSuccess = ExportSuccessListener(onSuccess, shareFile, progressDialog)
        val onShareError = ExportErrorListener(progressDialog, onSuccess, shareFile)
        val callback = CallbackDownloadListener(onProgress, onShareSuccess, onShareError, onStart)
        if (overlayFile.exists()) {
            // The empty handler swallows any exception from exportWithAudio, so the coroutine ends
            // without crashing.
            val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
            viewModelScope.launch(exceptionHandler + Dispatchers.Main) {
                exportWithAudio(progressDialog, context, overlayFile, shareFile, data, callback)
            }
            return
        }
        // Only the download path shows the dialog here; the cached-audio path passes it to
        // exportWithAudio instead.
        progressDialog.show()
        launchInLifecycleScope { downloadAndExport(destUrl, overlayFile, context, shareFile, data, callback, progressDialog) }
    }
}
