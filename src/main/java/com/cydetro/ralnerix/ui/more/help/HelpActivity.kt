package com.cydetro.ralnerix.ui.more.help

import android.os.Bundle
import app.base.HostActivity
import app.help.HelpView
import app.media.lockPortraitIfPhone

/** The more page's help screen: the FAQ cards and the way to a support ticket. */
class HelpActivity : HostActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()
        // HelpView fills the screen, and its ticket card is the way to TicketActivity.
        setContentView(HelpView(this))
    }
}
