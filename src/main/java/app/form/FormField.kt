package app.form

import androidx.annotation.StringRes

/** One field of the four-field form: its label and its hint (also the message when it is left empty). */
internal class FormField(@StringRes val labelRes: Int, @StringRes val hintRes: Int)
