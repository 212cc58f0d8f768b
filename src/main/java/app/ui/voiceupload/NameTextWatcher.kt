/*
 * Mirrors the text field into the owner's view model: every text change overwrites name with the
 * full current text, and the other two callbacks do nothing.
 */
package app.ui.voiceupload

import android.text.Editable
import android.text.TextWatcher

class NameTextWatcher(private val owner: UploadVoiceView) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
         // no-op but required
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        owner.viewModelOf().name = s.toString()
    }
}
