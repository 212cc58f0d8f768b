/*
 * Starts generation from the view model's current audio file, with no URL.
 */
package app.ui.main

/**
 * 使用文件流程生成。
 */
internal suspend fun generateByFileNecessary(viewModel: MainViewModel) {
    val file = viewModel.audioFile.value
    viewModel.generate(null, file)
}
