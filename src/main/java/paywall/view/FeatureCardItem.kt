/*
 * Plain data for one feature card: a title string, an icon resource and the gradient stop
 * positions for its background.
 */
package paywall.view

class FeatureCardItem(val titleRes: Int, val iconRes: Int, val gradientPositions: FloatArray)
