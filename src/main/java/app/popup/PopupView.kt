package app.popup

/**
 * The popup RatingPrompt.showPopup shows before asking for a rating: the "thanks for downloading"
 * pager (three pictures and a dismiss button), the app's one pop-up dialog content.
 */
typealias PopupView = app.pager.ThanksPager
