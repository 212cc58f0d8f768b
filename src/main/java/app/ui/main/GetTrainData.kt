/*
 * Delegates entirely to the view model's syncCategories and adds nothing else.
 */
package app.ui.main

/**
 * 获取训练数据。
 */
internal suspend fun getTrainData(viewModel: MainViewModel) {
    viewModel.syncCategories()
}
