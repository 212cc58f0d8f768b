/*
 * Sets an image view's picture to the VIP play drawable.
 */
package paywall.view

import android.widget.ImageView
import com.cydetro.ralnerix.R

object ImageViewStyle : (ImageView) -> Unit {
  override fun invoke(view: ImageView) {
    view.apply { setImageResource(R.drawable.ic_vip_play) }
  }
}
