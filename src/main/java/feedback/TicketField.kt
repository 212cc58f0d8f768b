package feedback

import androidx.annotation.StringRes

/** One field of the ticket form: its title and the hint (also the message when it is left empty). */
internal class TicketField(@StringRes val titleRes: Int, @StringRes val hintRes: Int)
