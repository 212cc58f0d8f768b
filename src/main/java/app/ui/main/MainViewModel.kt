/*
 * Keeps the main screen's state in LiveData: the category list, the voices for the chosen
 * category, the selected model id and the result of a generation request. On creation it first
 * selects a category from the stored tags. It then fetches tags and covers from the network,
 * rewrites the local tables only when their contents differ, and selects again. Selecting a
 * category falls back to a default when the id is unknown, then filters the voices. Generation
 * posts a placeholder result, uploads a multipart form, counts successes in MMKV and publishes the
 * final result.
 */
package app.ui.main

import app.model.TrainListResponse
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ralnerix.room.CoverModel
import app.ralnerix.room.TagModel
import app.api.ApiExecutor
import app.api.FileRequestBody
import app.base.BaseApp
import com.cydetro.ralnerix.R
import app.media.FeatureFlags
import app.media.setValueOnMainThread
import app.ui.support.DeviceIds
import app.ui.support.Result
import app.ui.support.launchInLifecycleScope
import app.ui.tag.RandomSong
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.room.GenerationRecord
import com.cydetro.common.ToastUtils
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import java.io.File

class MainViewModel : ViewModel() {
    val count: MutableLiveData<Int> = MutableLiveData(0)
    val prompt: MutableLiveData<RandomSong?> = MutableLiveData(null)
    val audioFile: MutableLiveData<File?> = MutableLiveData(null)
    val generateResult: MutableLiveData<Result<GenerationRecord>> = MutableLiveData()
    val modelId: MutableLiveData<String?> = MutableLiveData()

    val categories: MutableLiveData<List<TagModel>> = MutableLiveData()
    val voices: MutableLiveData<List<CoverModel>> = MutableLiveData()

    val loading: MutableLiveData<Boolean> = MutableLiveData(false)

    var category: String? = null
    var lastSearch: String? = null

    /**
     * selectCategory runs first so stored data shows at once; refreshVoices needs a network round
     * trip and calls selectCategory again after updating the tables.
     */
    init { launchInLifecycleScope { selectCategory(null); refreshVoices() } }

    private suspend fun refreshVoices() {
        val app: BaseApp = BaseApp.instance
        val result = ApiExecutor.execute { fetchNetworkResult(app.getString(R.string.api_get_models)) }
        if (!result.isSuccess) return

        // Only rewrite the tag table when the fetched tags differ from the stored ones
        val models = result.data?.tags ?: emptyList()
        val existingTags = RalneRixDatabase.instance.historyDao.getAll()
        // The comparison is by position, so the same tags in a different order count as changed
        // and cause a full clear and reinsert.
        if (!(existingTags.size == models.size &&
              existingTags.indices.all { i ->
                  existingTags[i].tagId == models[i].tagId &&
                  existingTags[i].tagName == models[i].tagName
              })) {
            RalneRixDatabase.instance.historyDao.clear()
            RalneRixDatabase.instance.historyDao.insertAll(models)
        }
        // Flatten covers for the covers table, stamping each with its tag's id
        val covers = models
            .onEach { tag -> tag.getCoverModels()?.forEach {it.tagId = tag.tagId } }
            .flatMap { it.getCoverModels().orEmpty() }

        // Deduplicate by modelId, merging tagIds with "," separators
        val deduped = covers.groupBy { it.modelId }
            .map { (_, list) ->
                list[0].apply {
                    // Each merged copy's tagIds are ordered by string length, so copies tagged
                    // "10" and "3" give "3,10"; filterVoices later splits this on ",".
                    tagId = list
                        .sortedWith { a1, b1 -> a1.tagId.orEmpty().length.compareTo(b1.tagId.orEmpty().length) }
                        .joinToString(",") { it.tagId.orEmpty() }
                }
            }
            .sortedWith { a1, b1 -> a1.modelRank.compareTo(b1.modelRank) }

        val existingCovers = RalneRixDatabase.instance.coverDao.getAll()
        // The same positional check as for tags, run against the list sorted by modelRank, where
        // each group is represented by its first copy.
        if (!(existingCovers.size == deduped.size &&
              existingCovers.indices.all { i ->
                  val stored = existingCovers[i]; val fetched = deduped[i]
                  stored.modelId == fetched.modelId && stored.tagId == fetched.tagId && stored.modelName == fetched.modelName &&
                  stored.modelAvatar == fetched.modelAvatar && stored.modelRank == fetched.modelRank
              })) {
            RalneRixDatabase.instance.coverDao.clear()
            RalneRixDatabase.instance.coverDao.insertAll(deduped)
        }

        selectCategory(null)
    }

    suspend fun generate(srcUrl: String?, file: File?) {
        // A result with status -2 is posted before any network work, and the final result replaces
        // it at the end.
        generateResult.setValueOnMainThread(Result(status = -2))
        val modelId = modelId.value
        val body = MultipartBody.Builder()
        // A null modelId is sent as an empty field rather than being left out.
        body.addFormDataPart("modelId", modelId ?: "")
        body.addFormDataPart("keyfrom", FeatureFlags.keyFrom)
        body.addFormDataPart("imei", DeviceIds.imei)

        if (srcUrl != null) {
            body.addFormDataPart("srcUrl", srcUrl)
        }
        if (file != null) {
            body.addFormDataPart("audioFile", file.name, FileRequestBody(file = file))
        }
        val result = ApiExecutor.execute { generateInternalResult(body) }
        if (result.isSuccess) {
            // The persisted "generate_count" counter is incremented only when the request
            // succeeds.
            MMKV.defaultMMKV().putInt("generate_count", MMKV.defaultMMKV().getInt("generate_count", 0) + 1)
            RalneRixDatabase.instance.userDao.update(result.data as GenerationRecord)
        }
        generateResult.setValueOnMainThread(result)
    }

    suspend fun syncCategories() {
        // The local list is read on the IO dispatcher before the remote call; if the remote call
        // fails, nothing is written.
        val local = withContext(Dispatchers.IO) { fetchTrainListLocal() }
        val result = ApiExecutor.execute { fetchTrainListResult() }
        if (!result.isSuccess) return

        RalneRixDatabase.instance.taskDao.insertAll(local, result.data as TrainListResponse)
    }

    private suspend fun loadVoiceList(pull: Boolean = true): List<CoverModel> {
        if (pull) {
            // The sync runs in its own coroutine, so the list below reflects the table as it is
            // now, not after this sync finishes.
            launchInLifecycleScope { syncCategories() }
        }
        val trains = RalneRixDatabase.instance.taskDao.getAll()
        // The default model always comes first, ahead of every trained model.
        return listOf(CoverModel.defaultModel) + trains.map { it.toVoiceModel() }
    }

    suspend fun deleteVoice(voice: CoverModel?) {
        val tag = voice?.tag ?: return
        // A voice with no tag or no trainId is ignored without any message.
        val trainId = tag.trainId ?: return

        val result = ApiExecutor.execute { removeTrainModelResult(trainId) }
        if (!result.isSuccess) {
            ToastUtils.show(R.string.delete_failed)
            return
        }
        // The local removal happens only after the server reports success.
        withContext(Dispatchers.IO) { removeTrainModel(tag) }
    }

    suspend fun filterVoices(query: String?, pull: Boolean = true) {
        val category = category.orEmpty()
        val list = if (category == "my_voice") {
            loadVoiceList(pull)
        } else {
            (listOf(CoverModel.defaultModel) + RalneRixDatabase.instance.coverDao.getByTag("%$category%").filter { category in it.tagId.split(",") })
        }
        // Every item's tagId, including the default model's, is overwritten with the current
        // category.
        list.onEach { it.tagId = category }
        // Without a query, "my_voice" picks the first voice whose tag succeeded and other
        // categories pick the first non-default voice; if none qualifies, the model is null.
        var model = query ?: (if (this.category.orEmpty() == "my_voice") list.filter { it.tag?.isSuccess == true } else list.filter { it != CoverModel.defaultModel }).getOrNull(0)?.modelId
        // Only the first matching item is marked selected.
        list.firstOrNull { it.modelId == model }?.also { it.selected = true }
        modelId.setValueOnMainThread(model)
        voices.setValueOnMainThread(list)
    }

    suspend fun selectCategory(id: String?) {
        loading.setValueOnMainThread(false)
        val builtin = listOf(TagModel("my_voice"))
        var list = builtin + RalneRixDatabase.instance.historyDao.getAll()
        var cat = id ?: category
        // With no stored tags the fallback is "", so no tag matches, "my_voice" at index 0 is
        // marked selected, and category becomes "".
        if (list.all { it.tagId != cat }) {
            cat = list.getOrNull(builtin.size)?.tagId
                ?: ""
        }
        val model = list.firstOrNull { it.tagId == cat } ?: list.getOrNull(0)
        model?.selected = true
        category = cat
        categories.setValueOnMainThread(list)
        // This call pulls by default, so choosing "my_voice" also starts a category sync.
        filterVoices(null)
    }
}
