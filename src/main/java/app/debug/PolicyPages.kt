package app.debug

import android.content.Context
import com.cydetro.ralnerix.R

/**
 * Where the Terms of Service and Privacy Policy pages are: settings (strings_more.xml), each
 * overridable at run time like ApiClient's base URLs (the tests point them at the backend
 * stand-in). PrivacyActivity's tabs load them in this order.
 */
object PolicyPages {
    @Volatile @JvmStatic var termsUrl: String? = null
    @Volatile @JvmStatic var privacyUrl: String? = null

    fun termsUrl(context: Context): String = termsUrl ?: context.getString(R.string.term_of_service_url)
    fun privacyUrl(context: Context): String = privacyUrl ?: context.getString(R.string.privacy_policy_url)
}
