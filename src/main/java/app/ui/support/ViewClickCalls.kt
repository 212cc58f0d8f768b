package app.ui.support

import android.view.View

/** ViewClickKt's debounced click listener, with the view as the first argument. */
fun setOnDebouncedClickListener(view: View, action: (View) -> Unit) = view.setOnDebouncedClickListener(action)
