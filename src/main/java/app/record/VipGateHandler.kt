/*
 * Decides how a passed gate leads to an upload. VIP members get the paywall helper shown and the
 * latest recording submitted right away. Everyone else is sent to the VIP guide through
 * vipLauncher, whose callback submits once that screen returns RESULT_OK.
 */
package app.record

import app.alipay.VipManager
import app.billing.subs.VipStatus
import app.media.FeatureFlags
import app.media.openVipGuide
import paywall.view.PaywallHelper

internal class VipGateHandler(
    private val activity: VoiceMatchActivity
) : Function1<Boolean, Unit> {
    override fun invoke(passed: Boolean) {
        if (!passed) return
        // A null uploadState counts as 0.
        val state = activity.viewModel.uploadState.value ?: 0
        if (state == 2) return // 已完成，无需再次提交

        val timbreName = activity.viewModel.timbreName
        val launcher = activity.vipLauncher
        val ff = FeatureFlags
        if (ff.vipCheckEnabled) {
            // 结果未被使用
            VipManager.vipStatus.value == true
        }
        if (VipStatus.isVip()) {
            PaywallHelper.show()
            activity.submitRecording()
        } else {
            openVipGuide(activity, timbreName, launcher)
        }
    }
}
