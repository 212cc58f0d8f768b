package app.callback

import app.record.RecorderHolder
import app.widget.RecordViewModel
import java.io.File

/**
 * The recorder's events for the record screen's view model (the app registers it as type 2):
 * finishing the file raises [RecordViewModel.isOverLimit], which shows the saving dialog, and the
 * saved file raises [RecordViewModel.isSaved], which closes it and the screen.
 */
class RecorderCallback(private val viewModel: RecordViewModel, private val type: Int) : RecorderHolder.Callback {
    /**
     * The file is not read here; the saved flag alone closes the dialog and the screen.
     */
    override fun onStopping() {
        // postValue, not setValue, because the recorder may call from a background thread;
        // LiveData applies the value later on the main thread.
        viewModel.isOverLimit.postValue(true)
    }

    override fun onSaved(file: File) {
        viewModel.isSaved.postValue(true)
    }
}
