package com.cydetro.ralnerix.ui.more

import android.os.Bundle
import app.base.HostActivity
import app.debug.AboutPanel
import app.media.lockPortraitIfPhone

/** The more page's about screen: the app's name and version, and the hidden way to the debug screen. */
class AboutActivity : HostActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()
        // The whole screen is one AboutPanel, built with this activity as its context.
        setContentView(AboutPanel(this))
    }
}
