package app.ralnerix.room

import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.createCancellationSignal
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of [TrainDao] for train_record; the list, insert and delete calls run
 * through the Train*Call callables.
 */
class TrainDaoImpl(@JvmField val database: RoomDatabase) : TrainDao {

    /** INSERT OR REPLACE, so a train_id written again overwrites the stored row. */
    @JvmField
    val insertAdapter: EntityInsertionAdapter<TrainRecord> = object : EntityInsertionAdapter<TrainRecord>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `train_record` (`train_id`,`model_id`,`model_name`,`model_avatar`,`status`,`created_at`,`estimated_at`,`completed_at`) VALUES (?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: TrainRecord) {
            statement.bindString(1, entity.trainId)
            statement.bindString(2, entity.modelId)
            statement.bindString(3, entity.modelName)
            statement.bindString(4, entity.modelAvatar)
            statement.bindString(5, entity.processStatus)
            statement.bindLong(6, entity.createdAt)
            statement.bindLong(7, entity.estimatedCompletedAt)
            statement.bindLong(8, entity.completedAt)
        }
    }

    /** TrainDeleteCall binds the train_id itself. */
    @JvmField
    val deleteAdapter: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM `train_record` WHERE `train_id` = ?"
    }

    private val clearStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "delete from train_record"
    }

    override fun getById(trainId: String): TrainRecord? {
        val query = RoomSQLiteQuery.acquire("select * from train_record where train_id = ?", 1)
        query.bindString(1, trainId)
        database.assertNotSuspendingTransaction()
        // TrainListCall releases the query once it has read the rows.
        return TrainListCall(this, query).call().firstOrNull()
    }

    override suspend fun getAll(): List<TrainRecord> {
        val query = RoomSQLiteQuery.acquire("select * from train_record order by train_id desc", 0)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), TrainListCall(this, query))
    }

    override fun observeAll(): Flow<List<TrainRecord>> {
        val query = RoomSQLiteQuery.acquire("select * from train_record order by train_id desc", 0)
        return CoroutinesRoom.createFlow(database, false, arrayOf("train_record"), TrainAllListCall(this, query))
    }

    override suspend fun insert(all: List<TrainRecord>) {
        CoroutinesRoom.execute(database, true, TrainInsertAllCall(this, all))
    }

    override suspend fun insert(item: TrainRecord) {
        CoroutinesRoom.execute(database, true, TrainInsertCall(this, item))
    }

    override suspend fun delete(item: TrainRecord) {
        CoroutinesRoom.execute(database, true, TrainDeleteCall(this, item))
    }

    override suspend fun clear() {
        CoroutinesRoom.execute(database, true, Callable {
            val statement = clearStatement.acquire()
            try {
                database.beginTransaction()
                try {
                    statement.executeUpdateDelete()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
            } finally {
                clearStatement.release(statement)
            }
        })
    }
}
