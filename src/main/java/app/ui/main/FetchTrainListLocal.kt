package app.ui.main

import com.cydetro.ralnerix.room.RalneRixDatabase

/**
 * 返回本地保存的训练列表。
 */
internal suspend fun fetchTrainListLocal() = RalneRixDatabase.instance.taskDao.getAll()
