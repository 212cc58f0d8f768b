package app.ui.main

import app.ralnerix.room.TrainRecord
import com.cydetro.ralnerix.room.RalneRixDatabase

/**
 * 处理删除训练模型。
 */
internal suspend fun removeTrainModel(trainModel: TrainRecord) {
    // Persists the passed record's current state through taskDao.update.
    RalneRixDatabase.instance.taskDao.update(trainModel)
}
