/*
 * Ignores a click that comes within 240 ms of the previous one. Ignored clicks still reset the
 * timer, so steady fast tapping never fires.
 */
package app.ui.support

import android.view.View

fun View.setOnDebouncedClickListener(action: (View) -> Unit) {
    setOnClickListener(object: View.OnClickListener{
        var lastClickTime = 0L

        override fun onClick(v: View) {
            val time = System.currentTimeMillis()

            if(time - lastClickTime > 240L)
                action.invoke(v)

            lastClickTime = time
        }

    })
}
