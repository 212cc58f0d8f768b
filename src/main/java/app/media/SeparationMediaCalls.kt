package app.media

import android.app.Activity
import android.content.Context
import java.io.File

// The further forms the separation, player and export screens call.

fun lockPortraitIfPhone(activity: Activity) = activity.lockPortraitIfPhone()

fun Context.shareFile(file: File, mime: String) = shareFile(this, file, mime)
