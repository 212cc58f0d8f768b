package com.cydetro.ralnerix.ui.more

import android.os.Bundle
import app.base.HostActivity
import app.form.RegisterFormView
import app.media.lockPortraitIfPhone

/** The more page's copyright form: the four fields RegisterFormView checks and sends. */
class CopyrightFeedbackActivity : HostActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()
        // The form view is the whole content and does its own checking and sending.
        setContentView(RegisterFormView(this))
    }
}
