package com.cydetro.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import app.base.BaseApp

/** Short toasts from any thread, from a text, a string resource, a context or a view. */
object ToastUtils {
    @JvmStatic
    fun show(text: CharSequence?) {
        val context = BaseApp.appContext
        // Posted to the main looper, so any thread may call this. The toast shows once the main
        // thread reaches the post.
        Handler(Looper.getMainLooper()).post { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
    }

    @JvmStatic fun show(@StringRes resId: Int) = show(BaseApp.appContext.getString(resId))
    /**
     * The view only resolves the string. The toast itself is made with the application context.
     */
    @JvmStatic fun show(view: View, @StringRes resId: Int) = show(view.context.getString(resId))
    @JvmStatic fun showToast(text: CharSequence?) = show(text)
    @JvmStatic fun showToast(context: Context, @StringRes resId: Int) = show(context.getString(resId))
    @JvmStatic fun showToast(view: View, @StringRes resId: Int) = show(view, resId)
    @JvmStatic fun showToastFromView(view: View, @StringRes resId: Int) = show(view, resId)
    @JvmStatic fun showViewToast(view: View, @StringRes resId: Int) = show(view, resId)
}
