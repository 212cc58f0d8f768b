package myvoice.fetch

import app.ui.support.launchInLifecycleScope

/** Starts the training-status loop: polls every voice still training until none is left. */
fun MyVoiceViewModel.loadInitStatus() {
    // Each call launches a new InitStatusLoader, so two calls run two loops.
    launchInLifecycleScope { InitStatusLoader(this@loadInitStatus)() }
}
