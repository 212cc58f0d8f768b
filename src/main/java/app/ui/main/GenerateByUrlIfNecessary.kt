/*
 * Starts generation from the view model's last search, with no file.
 */
package app.ui.main

/**
 * 使用 URL 流程生成。
 */
internal suspend fun generateByUrlIfNecessary(viewModel: MainViewModel) {
    val url1 = viewModel.lastSearch
    viewModel.generate(url1, null)
}
