package app.generation.result

import androidx.activity.result.ActivityResult
import com.cydetro.ralnerix.ui.generate.GenerationResultActivity

/** The static form the result launcher's callback calls [GenerationResultActivity.handleResult] by. */
fun GenerationResultActivity.Companion.handleResult(activity: GenerationResultActivity, result: ActivityResult) =
    activity.handleResult(result)
