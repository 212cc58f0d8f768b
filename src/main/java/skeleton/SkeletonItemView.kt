package skeleton

/**
 * The row a title search shows when nothing matches (SeparationRecord.EMPTY): the separation
 * header with its hint and the guide button that starts a new separation.
 */
internal typealias SkeletonItemView = ui.separation.SeparationHeaderLayout
