/*
 * Gives Room access to stored training records, read one at a time, as a list, or as a Flow that
 * re-emits when the table changes. insertAll prepares a server batch against the rows already
 * stored before replacing them.
 */
package app.ralnerix.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.model.TrainListResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

@Dao
interface TrainDao {

    @Query("select * from train_record where train_id = :trainId")
    fun getById(trainId: String): TrainRecord?

    @Query("select * from train_record order by train_id desc")
    suspend fun getAll(): List<TrainRecord>

    @Query("select * from train_record order by train_id desc")
    fun observeAll(): Flow<List<TrainRecord>>

    /**
     * Each incoming record gets its modelId from its first cover model and keeps the
     * estimatedCompletedAt of a stored record with the same trainId. A null batch or train list
     * writes nothing.
     */
    suspend fun insertAll(dbList: List<TrainRecord>, batch: TrainListResponse?) {
        batch?.trains?.let { all ->
            all.forEach { new ->
                new.updateModelId()

                dbList.find {
                    it.trainId == new.trainId
                }?.let {
                    new.estimatedCompletedAt = it.estimatedCompletedAt
                }
            }
            insert(all)
        }
    }

    /**
     * REPLACE overwrites any row with the same train_id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(all: List<TrainRecord>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: TrainRecord)

    // 为空时不插入
    suspend fun insertNullable(item: TrainRecord?) {
        if (item == null) return
        withContext(Dispatchers.IO) {
            insert(item)
        }
    }

    @Delete
    suspend fun delete(item: TrainRecord)

    @Query("delete from train_record")
    suspend fun clear()
}
