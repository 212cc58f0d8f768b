package app.ui.main

import app.ralnerix.room.TrainRecord
import com.cydetro.ralnerix.room.RalneRixDatabase

/**
 * 处理删除训练模型。
 */
internal suspend fun removeTrainModel(trainModel: TrainRecord) {
    // The server has deleted the training; its local row goes too.
    RalneRixDatabase.instance.taskDao.delete(trainModel)
}
