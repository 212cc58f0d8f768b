package app.intent

import androidx.activity.result.ActivityResultCallback
import com.cydetro.ralnerix.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Callbacks that need nothing from their host, told apart by [kind]:
 * 25, the answer to the home screen's permission request (nothing more to do: a denied
 * notification permission only means no notifications are shown);
 * 26, the titles of the privacy screen's two tabs.
 */
class PositionSelector(private val kind: Int) : ActivityResultCallback<Boolean>, TabLayoutMediator.TabConfigurationStrategy {

    /**
     * No kind acts on the answer.
     */
    override fun onActivityResult(result: Boolean) {
    }

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // Any kind but 26 leaves the tab untitled. Position 0 is the terms tab, and every other
        // position is the privacy policy.
        if (kind == 26) tab.setText(if (position == 0) R.string.term_of_service else R.string.privacy_policy)
    }
}
