/*
 * Pager adapter that shows one full-size WebView per URL. onCreateViewHolder builds and configures
 * the WebView, with dark rendering where the WebView supports it, plus the shared settings.
 * onBindViewHolder then loads the URL for that position. The URL list is fixed at construction, so
 * the item count never changes.
 */
package app.debug

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import app.base.BaseApp
import app.ui.support.CardViewHolder
import com.cydetro.ralnerix.R

class UrlPagerAdapter(private val urls : List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = urls.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The safe cast means an item view that is not a WebView is left without content instead
        // of throwing.
        val view = holder.itemView
        (view as? WebView)?.loadUrl(urls[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = WebView(parent.context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // Newer algorithmic darkening is used when supported, and the older force-dark setting
            // is only the fallback. On a WebView with neither feature, pages render unchanged.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                WebSettingsCompat.setAlgorithmicDarkeningAllowed(this.settings, true)
            } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(this.settings, WebSettingsCompat.FORCE_DARK_ON)
            }
        }
        view.settings.setup(parent.context)
        view.overScrollMode = View.OVER_SCROLL_NEVER
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        view.webChromeClient = WebChromeClient()
        return CardViewHolder(view)
    }

    private fun WebSettings.setup(context: Context) {
        // No cache means each load of a page goes to the network.
        cacheMode = WebSettings.LOAD_NO_CACHE
        // The user agent carries the app name and its version code
        userAgentString = "$userAgentString ${context.getString(R.string.app_name)}#" +
            BaseApp.appContext.let { it.packageManager.getPackageInfo(it.packageName, 0).versionCode }
        builtInZoomControls = false
        saveFormData = false
        // setSupportZoom is called again below with true, and the later call wins. Zoom support
        // ends up on while the built-in zoom controls stay off.
        setSupportZoom(false)
        // Pages may ask for location, and the WebChromeClient set above handles those prompts.
        setGeolocationEnabled(true)
        domStorageEnabled = true
        setSupportZoom(true)
        databaseEnabled = false
        defaultTextEncodingName = "utf-8"
        useWideViewPort = true
        loadWithOverviewMode = true
        domStorageEnabled = true
    }
}
