package app.separation

/** The mode list's row (ItemAdapter): a separation mode with its stems and the VIP lock. */
internal typealias RatingBar = TabItemView
