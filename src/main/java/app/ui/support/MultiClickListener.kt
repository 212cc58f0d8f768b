/*
 * Runs the action after a quick series of clicks, each within 500 ms of the previous one.
 */
package app.ui.support

import android.view.View

class MultiClickListener(val requiredCount: Int, val action: (View) -> Unit) : View.OnClickListener {
    val clickCooldown = 500L
    var lastClickTime : Long = 0
    var clickCount = 0;

    override fun onClick(v: View) {
        val time = System.currentTimeMillis()
        if (time - lastClickTime < clickCooldown) {
            ++clickCount;
            // For requiredCount 3: a slow click resets the count to 0, the next quick click makes
            // it 1, and the one after makes it 2 and fires. Further quick clicks keep firing.
            if (clickCount >= requiredCount - 1) {
                action(v)
            }
        } else {
            clickCount = 0;
        }

        lastClickTime = time;
    }
}
