package app.ui.main

import app.ralnerix.room.CoverModel

/**
 * Selects the tag id of a cover model.
 */
internal object FieldSelector : (CoverModel) -> Any? {

    override fun invoke(item: CoverModel): Any? {
        // Returns tagId unchanged; the result may be null, hence Any?.
        return item.tagId
    }

}
