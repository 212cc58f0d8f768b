package app.form

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.ApiClient
import app.ui.support.Result

/**
 * The four-field form's state, shared by RegisterFormView and its field rows through the
 * activity: the values in field order (title, owner's name, e-mail, legal name) and the state of
 * the request that sends them.
 */
internal class CopyrightFormViewModel : ViewModel() {
    /**
     * One empty string for each field, in field order. submitAction reads indexes 0 to 3, so the
     * size must stay four.
     */
    val values: MutableList<String> = MutableList(4) { "" }
    val state = MutableLiveData<Result<Any>>()

    /** Sends the form as a copyright report (POST /feedback/copyright). */
    suspend fun submitAction(): Result<Any> =
        ApiClient.service.submitCopyrightFeedback(values[0], values[1], values[2], values[3])
}
