/*
 * Shows a TabPagerLayout as the whole screen, opening on the page given by the "privacy" int
 * extra.
 */
package com.cydetro.ralnerix.ui.more

import android.os.Bundle
import androidx.activity.ComponentActivity
import app.debug.TabPagerLayout
import app.base.HostActivity

class PrivacyActivity : HostActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives 0, the first page.
        val pos = intent.getIntExtra("privacy", 0)
        val tabPagerLayout = TabPagerLayout(this)
        tabPagerLayout.pager.setCurrentItem(pos)
        setContentView(tabPagerLayout)
    }

    companion object
}
