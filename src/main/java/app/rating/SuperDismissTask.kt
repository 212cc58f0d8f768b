package app.rating

/**
 * Closes the loading dialog at once, past its own 800 ms minimum: posted by a caller that has
 * already waited out that time.
 */
class SuperDismissTask(private val dialog: LoadingDialog) : Runnable {
    override fun run() = dialog.dismissNow()
}
