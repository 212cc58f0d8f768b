package com.cydetro.common

import android.view.View
import androidx.annotation.StringRes

/**
 * Top-level form for non-member callers. The string is read through the view's context.
 */
fun showToast(view: View, @StringRes resId: Int) = ToastUtils.show(view, resId)
