package app.form

import android.view.View
import app.ui.support.DrawableUtils
import app.ui.support.Result

/** The form is done (and its screen closes) once the request has succeeded. */
internal fun Result<*>.isFinished(): Boolean = isSuccess

/**
 * The form views call this name. The arguments pass through unchanged.
 */
internal fun DrawableUtils.applyFillBackground(view: View, fillColor: Int, cornerRadius: Float) =
    applyBackground(view, fillColor, cornerRadius)
