package app.recordings

import androidx.annotation.StringRes
import app.rating.LoadingDialog

fun LoadingDialog.setLoadingText(@StringRes resId: Int) = setMessageRes(resId)
