package app.widget

import androidx.lifecycle.MutableLiveData
import app.ui.main.MainViewModel
import app.ui.support.Result
import com.cydetro.ralnerix.room.GenerationRecord

/**
 * The home page's pending dialog: the generation answer whose result sheet it shows (cleared when
 * that sheet is dismissed, so it is not shown again), under the name the dismiss handler uses.
 */
@Suppress("UNCHECKED_CAST")
val MainViewModel.dialogRequest: MutableLiveData<Result<GenerationRecord>?>
    get() = generateResult as MutableLiveData<Result<GenerationRecord>?>
