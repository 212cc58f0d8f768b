package com.cydetro.ralnerix.ui.more.help.ticket

import android.os.Bundle
import app.base.HostActivity
import app.media.lockPortraitIfPhone
import feedback.TicketView

/** The support ticket form HelpView's ticket card opens: type, e-mail and content. */
class TicketActivity : HostActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()
        // TicketView is the whole screen, and its fields share TicketViewModel through this
        // activity.
        setContentView(TicketView(this))
    }
}
