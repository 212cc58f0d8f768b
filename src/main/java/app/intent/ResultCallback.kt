package app.intent

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

/** Starts the given intent and hands back the result code and data it finishes with. */
class ResultCallback : ActivityResultContract<Intent, ActivityResult>() {
    private val start = ActivityResultContracts.StartActivityForResult()

    override fun createIntent(context: Context, input: Intent): Intent = start.createIntent(context, input)

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult = start.parseResult(resultCode, intent)
}
