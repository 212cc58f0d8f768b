package com.cydetro.common

import android.view.View
import androidx.annotation.StringRes

// The receiver forms of the toast helpers, as views call them on themselves.

fun View.toast(@StringRes resId: Int) = ToastUtils.show(this, resId)

/**
 * Same as toast(). Both names show a short toast of the view's string.
 */
fun View.showToast(@StringRes resId: Int) = ToastUtils.show(this, resId)
