/*
 * Small UI helpers: portrait locking on non-tablets, landscape checks, opening this app's system
 * settings page or the subscription guide, and formatting second counts as clock strings.
 */
package app.media

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.provider.Settings
import android.view.ViewGroup
import app.intent.IntentLauncher
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.subscription.VipGuideActivity
import app.base.HostActivity

/**
 * Forces portrait orientation on devices that are not tablets.
 */
@SuppressLint("SourceLockedOrientationActivity")
fun Activity.lockPortraitIfPhone() {
    // The R.bool.fits_tablet resource decides whether the device counts as a tablet. Tablets keep
    // whatever orientation they already have.
    val isTablet = resources.getBoolean(R.bool.fits_tablet)
    if (!isTablet) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}

fun ViewGroup.isLandscape() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

fun Context.openAppSettings() {
    // Create a new intent to open the application settings
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    // The "package:" scheme points the settings screen at this app's details page.
    val uri = Uri.parse("package:$packageName")
    intent.data = uri
    startActivity(intent)
}

fun Context.openVipGuide(configName: String, launcher: IntentLauncher? = null) {
    // A destroyed HostActivity is skipped to avoid launching from a dead screen.
    if (this is HostActivity && isDestroyed) return
    Intent(this, VipGuideActivity::class.java).apply {
        putExtra("config_name", configName)
        // When launcher is null, the intent goes through startActivity on this context.
        launcher?.launch(this) ?: startActivity(this)
    }
}

/**
 * Takes a count of seconds. For example, 3725 gives "01:02:05" and 125 gives "02:05". Hours are
 * not wrapped, so 90000 gives "25:00:00".
 */
fun formatDuration(duration:Int):String {
    val second = duration % 60
    val minutes = (duration / 60) % 60
    val hour = (duration / 60) / 60
    return if (hour > 0) String.format("%02d:%02d:%02d", hour, minutes, second) else String.format("%02d:%02d", minutes, second)
}
