package app.intent

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

/** A launcher registered for an activity result, started with an Intent (androidx.activity). */
typealias IntentLauncher = ActivityResultLauncher<Intent>
