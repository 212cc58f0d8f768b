/*
 * Decodes an image from a URI at reduced resolution and shows it in an ImageView, keeping a
 * loading dialog up while it works. load runs the reads on Dispatchers.IO. It then sets the bitmap
 * back on the caller's dispatcher, so it should be called from a main-thread coroutine. Decoding
 * takes two passes over two separately opened streams. The first reads only the bounds so that
 * calcRate can pick inSampleSize, and the second decodes pixels in RGB_565.
 */
package app.media

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView
import app.rating.LoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min

class LoadCompressedImage(private val dialog:LoadingDialog, private val imageView:ImageView, private val uri:Uri?) {
    /**
     * The dialog shows before the IO switch and is dismissed in finally, even on errors. With a
     * null uri the view gets a null bitmap, which clears it.
     */
    @SuppressLint("Recycle", "UseKtx")
    suspend fun load() {
        dialog.show()
        val bmp = try { withContext(Dispatchers.IO) {
            val context = imageView.context
            if (uri != null) {
                var addH = 2
                var addW = 2
                var fillSample = 0
                // Sample size from the rounded-up even dimensions, aspect ratio and longest side
                val calcRate = {
                    if (addW % 2 != 0) {
                        addW++
                    }
                    if (addH % 2 != 0) {
                        addH++
                    }
                    val longSide = max(addW, addH)
                    val shortSide = min(addW, addH)
                    val scale = shortSide.toFloat() / longSide
                    fillSample = if (scale > 1.0f * 9 / 16) {
                        if (longSide < 1664) {
                            1
                        } else if (longSide < 4990) {
                            2
                        } else if (longSide > 4990 && longSide < 10240) {
                            longSide / 1280
                        } else {
                            longSide / 1280
                        }
                    } else if (scale > 1.0f * 9 / 16) {
                        longSide / 1280
                    } else if (scale > 0.5f) {
                        longSide / 1280
                    } else {
                        longSide / 1280
                    }
                    fillSample = max(fillSample, 1)
                }
                val options = BitmapFactory.Options()
                // RGB_565 stores 2 bytes per pixel and drops alpha.
                options.inPreferredConfig = Bitmap.Config.RGB_565
                options.inPurgeable = true
                val fd = context.contentResolver.openInputStream(uri)
                fd.use {
                    // In bounds-only mode nothing is allocated. Only outWidth and outHeight are
                    // filled, and they feed calcRate.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeStream(fd, null, options)
                    addW = options.outWidth
                    addH = options.outHeight
                    calcRate()
                    options.inSampleSize = fillSample
                }
                // The first stream was consumed by the bounds pass, so a fresh one is opened for
                // the pixel decode.
                val fd2 = context.contentResolver.openInputStream(uri)
                fd2.use {
                    options.inJustDecodeBounds = false
                    BitmapFactory.decodeStream(fd2, null, options)
                }
            } else null
        } } finally {
            // A failed read still closes the dialog; the failure goes on to the caller.
            dialog.dismissNow()
        }
        imageView.setImageBitmap(bmp)
    }

}
