package app.ui.main

import app.ui.support.launchInLifecycleScope

/**
 * Generates a cover of the prompt: from the picked local file when the prompt is that file,
 * otherwise from the searched song.
 */
fun MainViewModel.generate() {
    launchInLifecycleScope {
        val file = audioFile.value
        // The file path is used only while the prompt still reads the file's name; a search typed
        // since goes by URL.
        if (file != null && lastSearch == file.name) {
            generateByFileNecessary(this@generate)
        } else {
            generateByUrlIfNecessary(this@generate)
        }
    }
}
