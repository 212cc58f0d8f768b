/*
 * RecyclerView adapter for a fixed set of five feature cards, each shown as a GradientBannerView.
 * Binding decodes the card's icon into a bitmap, layers the view's gradient fade over it as the
 * background, and sets the card title on the label. Stop positions come from three preset arrays,
 * and the first card's set depends on a feature flag read when the adapter is built.
 */
package paywall.view

import android.graphics.BitmapFactory
import android.graphics.drawable.LayerDrawable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.media.FeatureFlags
import app.ui.support.CardViewHolder
import com.cydetro.ralnerix.R
import app.ui.drawable.ImageBackgroundDrawable

class GradientCardAdapter : RecyclerView.Adapter<CardViewHolder>() {
  /**
   * Each array has four stops to match the four entries of GradientBannerView.gradientColors,
   * because LinearGradient needs the counts to be equal.
   */
  private val baseGradient = floatArrayOf(0.05f, 0.5f, 0.75f, 1f)
  private val featureGradient = floatArrayOf(0.32f, 0.56f, 0.75f, 1f)
  private val lifetimeGradient = floatArrayOf(0.32f, 0.56f, 0.84f, 1f)
  private val items =
      arrayOf(
          FeatureCardItem(
              R.string.vip_starter_pack,
              R.drawable.ic_vip_starter_pack,
              if (FeatureFlags.useAlternateGradient) {
                featureGradient
              } else {
                baseGradient
              },
          ),
          FeatureCardItem(R.string.vip_no_ads, R.drawable.ic_vip_no_ads, baseGradient),
          FeatureCardItem(R.string.vip_no_limit, R.drawable.ic_vip_no_limit, baseGradient),
          FeatureCardItem(
              R.string.vip_can_generate_immediately, R.drawable.ic_vip_instant, lifetimeGradient,
          ),
          FeatureCardItem(R.string.vip_HD, R.drawable.ic_vip_hd, lifetimeGradient),
      )

  override fun getItemCount(): Int = items.size

  override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
    // A holder whose view is not a GradientBannerView is left unbound.
    val view = holder.itemView as? GradientBannerView ?: return
    val item = items[position]
    // A new bitmap is decoded on every bind, including rebinds of recycled views.
    val bitmap = BitmapFactory.decodeResource(view.resources, item.iconRes)
    val gradient = view.gradientColors
    val positions = item.gradientPositions
    val layerDrawable =
        LayerDrawable(
            Array(2) { index ->
              when (index) {
                0 -> ImageBackgroundDrawable(bitmap!!)
                1 -> GradientBackgroundDrawable(gradient, positions)
                else -> throw IllegalStateException()
              }
            }
        )
    view.background = layerDrawable
    view.label.setText(item.titleRes)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
    // Every card fills its parent in both directions.
    val holder =
        GradientBannerView(parent.context).apply {
          layoutParams =
              ViewGroup.MarginLayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    return CardViewHolder(holder)
  }
}
