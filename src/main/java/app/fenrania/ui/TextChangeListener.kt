/*
 * Copies typed text into the link of the youtubeSources entry at the position it was created for,
 * then posts the list again.
 */
package app.fenrania.ui

import android.text.Editable
import android.text.TextWatcher

class TextChangeListener(
    private val adapter: EditRowAdapter,
    private val position: Int
) : TextWatcher {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val text = s?.toString().orEmpty()
        val sources = adapter.viewModel.youtubeSources.value
        // The entry is changed in place. A null list or an out-of-range position changes nothing,
        // but the value is still posted.
        sources?.getOrNull(position)?.link = text
        adapter.viewModel.youtubeSources.postValue(sources)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun afterTextChanged(s: Editable?) = Unit
}
