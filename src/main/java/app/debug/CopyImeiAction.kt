/*
 * Click action for the debug screen. It puts the IMEI from DeviceIds onto the system clipboard as
 * plain text, then shows a confirmation toast.
 */
package app.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import app.ui.support.DeviceIds
import com.cydetro.ralnerix.ui.more.DebugActivity
import com.cydetro.common.ToastUtils

class CopyImeiAction(private val activity: DebugActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("label", DeviceIds.imei()))
        ToastUtils.show("copy imei success")
    }
}
