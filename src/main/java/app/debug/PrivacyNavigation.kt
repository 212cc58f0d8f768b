/*
 * Opens PrivacyActivity from any Context, passing the given type as the "privacy" Intent extra.
 */
package app.debug

import android.content.Context
import android.content.Intent
import com.cydetro.ralnerix.ui.more.PrivacyActivity

fun Context.openPrivacy(type:Int) {
    val intent = Intent(this, PrivacyActivity::class.java)
    intent.putExtra("privacy", type)
    startActivity(intent)
}
