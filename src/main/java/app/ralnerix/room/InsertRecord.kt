/*
 * Inserts a GenerationRecord on Dispatchers.IO, calling markAsFailed1910 first when
 * isCode1910Failure holds, so the stored row carries the mark.
 */
package app.ralnerix.room

import com.cydetro.ralnerix.room.GenerationRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 写入一条生成记录，满足条件时先标记再写入。
 */
suspend fun SeparationDao.insertRecord(record: GenerationRecord) = withContext(Dispatchers.IO) {
    if (record.isCode1910Failure()) {
        record.markAsFailed1910()
    }
    insert(record)
}
