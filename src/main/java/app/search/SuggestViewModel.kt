package app.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ui.support.Result

/** The song search's completions: the latest answer, and the texts already fetched per input. */
class SuggestViewModel : ViewModel() {
    /** Suggestion texts by the input they were fetched for. */
    val cache: MutableMap<String, List<String>?> = HashMap()

    /** The latest GET song/suggest answer; cleared once shown. */
    val suggestData = lazy { MutableLiveData<Result<SuggestResponse>>() }
}
