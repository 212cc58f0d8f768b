package myvoice.fetch

import app.ralnerix.room.CoverModel

/** The "add your voice" card that leads the my-voice page's list (the home page's my-voice tile). */
internal val CoverModel.Companion.PLACEHOLDER: CoverModel get() = CoverModel.defaultModel
