/*
 * Implements GenerationRepository with Room over the separation_record table. Each query builds a
 * RoomSQLiteQuery and hands it, wrapped in a Callable class, to CoroutinesRoom, which runs it off
 * the caller's thread. Writes go through CoroutinesRoom.execute with its transaction flag set to
 * true. The insertion adapter upserts by id and the deletion adapter matches by id; both reach the
 * callables through public fields. observeAll returns a Flow that Room re-queries when this
 * database writes to the table.
 */
package app.ralnerix.room

import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.createCancellationSignal
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class SeparationDaoImpl(
    val __db: RoomDatabase
) : GenerationRepository {
  
  /**
   * INSERT OR REPLACE means a record whose id already exists replaces the old row instead of
   * failing.
   */
  val __insertAdapterOfSeparationRecord: EntityInsertionAdapter<SeparationRecord> = object :
      EntityInsertionAdapter<SeparationRecord>(__db) {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `separation_record` (`id`,`title`,`service_type`,`status`,`created_at`,`estimated_at`,`completed_at`,`src_url`,`dest_url`,`dest_md5`,`dest_path`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

    // Placeholders are 1-based and follow the column list in order, so a column added to or moved
    // in the SQL needs the same change here; estimatedCompletedAt fills estimated_at.
    override fun bind(statement: SupportSQLiteStatement, entity: SeparationRecord) {
      statement.bindString(1, entity.id)
      statement.bindString(2, entity.title)
      statement.bindString(3, entity.serviceType)
      statement.bindString(4, entity.status)
      // created_at is bound as text, so observeAll's order by compares strings: in descending
      // order '9' comes before '10'.
      statement.bindString(5, entity.createdAt)
      statement.bindLong(6, entity.estimatedCompletedAt)
      statement.bindLong(7, entity.completedAt)
      statement.bindString(8, entity.srcUrl)
      statement.bindString(9, entity.destUrl)
      statement.bindString(10, entity.destMd5)
      statement.bindString(11, entity.destPath)
    }
  }

  /**
   * Matches on the primary key alone; the entity's other fields are ignored.
   */
  val __deleteAdapterOfSeparationRecord: EntityDeletionOrUpdateAdapter<SeparationRecord> = object :
      EntityDeletionOrUpdateAdapter<SeparationRecord>(__db) {
    override fun createQuery(): String = "DELETE FROM `separation_record` WHERE `id` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: SeparationRecord) {
      statement.bindString(1, entity.id)
    }
  }

  private val __preparedStmtOfDeleteAll: SharedSQLiteStatement = object : SharedSQLiteStatement(__db) {
    override fun createQuery(): String = "delete from separation_record"
  }

  // The callables read the database and the adapters under these names.
  @JvmField val database: RoomDatabase = __db
  @JvmField val insertionAdapter: EntityInsertionAdapter<SeparationRecord> = __insertAdapterOfSeparationRecord
  @JvmField val deletionAdapter: SharedSQLiteStatement = __deleteAdapterOfSeparationRecord

  override fun observeAll(): Flow<List<SeparationRecord>> {
    // Each emission is the whole table, newest created_at first.
    val _sql: String = "select * from separation_record order by created_at desc"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    val _tables: Array<String> = arrayOf("separation_record")
    val _callable: Callable<List<SeparationRecord>> = SeparationListCall(this, _statement)
    return CoroutinesRoom.createFlow(__db, false, _tables, _callable)
  }

  /**
   * A null record returns at once; otherwise update runs on Dispatchers.IO.
   */
  override suspend fun save(record: SeparationRecord?) {
    if (record == null) return
    withContext(Dispatchers.IO) {
      update(record)
    }
  }

  override suspend fun syncAll(local: List<SeparationRecord>, remote: SeparationListResponse?) {
    // Nothing is written when the response or its list is null.
    val serverList = remote?.separationList ?: return
    
    // 服务端记录与同 id 的本地记录合并后整体写入
    for (serverItem in serverList) {
        // The first local record with the same id is used; the search is linear, so n server items
        // against m local ones take up to n·m comparisons.
        val localItem = local.find { it.id == serverItem.id }
        if (localItem != null) {
            // mergeFrom changes serverItem in place, so the merged values are the ones written.
            serverItem.mergeFrom(localItem)
        }
    }
    
    // Only server items are passed, in one transaction: with local ids a, b and server ids b, c, b
    // is written merged with local b and c as received.
    CoroutinesRoom.execute(__db, true, InsertTasksCallable(this, serverList))
  }

  override suspend fun searchByTitle(pattern: String): List<SeparationRecord> {
    // The pattern is bound as given, so any % or _ in it act as LIKE wildcards.
    val _sql: String = "select * from separation_record where title LIKE ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    // SQLite LIKE ignores ASCII case by default, and without % the pattern must match the whole
    // title: 'demo' finds 'Demo' but not 'Demo 2'.
    _statement.bindString(_argIndex, pattern)
    // The signal lets a cancelled coroutine abort the running query.
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    @Suppress("UNCHECKED_CAST") val _callable = QueryTasksCallable(this, _statement) as Callable<List<SeparationRecord>>
    // false means a plain read with no transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, _callable)
  }

  /**
   * Writes one record in a transaction and drops the callable's result, so callers get Unit.
   */
  override suspend fun update(task: SeparationRecord): Unit =
      CoroutinesRoom.execute(__db, true, InsertTaskCallable(this, task)).let { }

  /**
   * Selects the row by id and returns it, or null when there is none.
   */
  override suspend fun getById(taskId: String): SeparationRecord? {
    val _sql: String = "select * from separation_record where id = ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, taskId)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    val _callable: Callable<SeparationRecord?> = SeparationByIdCall(this, _statement)
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, _callable)
  }

  /**
   * Deletes the record's row by id and returns how many rows were deleted.
   */
  override suspend fun delete(task: SeparationRecord): Int =
      CoroutinesRoom.execute(__db, true, DeleteSeparationByIdCall(this, task))
}
