package app.api

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.support.Result
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/** Runs API calls off the main thread and turns a call that throws into a failed [Result]. */
object ApiExecutor {

    suspend fun <T> execute(block: suspend () -> Result<T>): Result<T> =
        withContext(Dispatchers.IO) { catching(block) }

    suspend fun <T> withCatching(block: suspend () -> Result<T>): Result<T> = execute(block)

    /** Posts a loading marker to [target], then the answer, from the view model's scope. */
    fun <T> launchRequest(
        viewModel: ViewModel,
        target: MutableLiveData<Result<T>>,
        block: suspend () -> Result<T>,
    ): Job = viewModel.viewModelScope.launch(Dispatchers.IO) {
        target.postValue(Result.loading())
        target.postValue(catching(block))
    }

    private suspend fun <T> catching(block: suspend () -> Result<T>): Result<T> = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: HttpException) {
        Result.failure(e.code(), e.message())
    } catch (e: Exception) {
        Result.failure(-1, e.message ?: e.javaClass.simpleName)
    }
}
