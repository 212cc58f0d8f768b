package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.ApiExecutor
import app.ui.support.Result
import kotlinx.coroutines.Job

/** Runs [block] in the view model's scope, posting a loading marker to [state] and then the answer. */
fun <T> ViewModel.launchWithState(state: MutableLiveData<Result<T>>, block: suspend () -> Result<T>): Job =
    ApiExecutor.launchRequest(this, state, block)

/**
 * Both forms compile to the same static JVM signature, so this one needs its own JVM name.
 */
@JvmName("launchWithStateFor")
fun <T> launchWithState(viewModel: ViewModel, state: MutableLiveData<Result<T>>, block: suspend () -> Result<T>): Job =
    viewModel.launchWithState(state, block)
