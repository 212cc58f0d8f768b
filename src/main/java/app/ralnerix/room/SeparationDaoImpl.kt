package app.ralnerix.room

import android.os.CancellationSignal
import java.util.concurrent.Callable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SeparationDaoImpl(
    val __db: B0.q_2
) : SeparationDao {
  
  /**
   * INSERT OR REPLACE writes over any row with the same id, so writing a record twice leaves one
   * row holding the latest values.
   */
  val __insertAdapterOfSeparationRecord: B0.j_2<SeparationRecord> = object :
      B0.j_2<SeparationRecord>(__db) {
    override fun c(): String =
        "INSERT OR REPLACE INTO `separation_record` (`id`,`title`,`service_type`,`status`,`created_at`,`estimated_at`,`completed_at`,`src_url`,`dest_url`,`dest_md5`,`dest_path`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

    override fun e(statement: F0.k_2, entity: SeparationRecord) {
      statement.q(1, entity.id)
      statement.q(2, entity.title)
      statement.q(3, entity.serviceType)
      statement.q(4, entity.status)
      statement.q(5, entity.createdAt)
      // Columns 6 and 7 are bound through N with the value first and the index second, unlike the
      // other columns bound through q.
      statement.N(entity.estimatedCompletedAt, 6)
      statement.N(entity.completedAt, 7)
      statement.q(8, entity.srcUrl)
      statement.q(9, entity.destUrl)
      statement.q(10, entity.destMd5)
      statement.q(11, entity.destPath)
    }
  }

  val __deleteAdapterOfSeparationRecord: B0.i_2<SeparationRecord> = object :
      B0.i_2<SeparationRecord>(__db) {
    override fun c(): String = "DELETE FROM `separation_record` WHERE `id` = ?"
  }

  private val __preparedStmtOfDeleteAll: B0.x_2 = object : B0.x_2(__db) {
    override fun c(): String = "delete from separation_record"
  }

  /**
   * Newest first by created_at; the result is tied to separation_record, so changes to that table
   * reach observers.
   */
  override fun observeAll(): D7.r_2<List<SeparationRecord>> {
    val _sql: String = "select * from separation_record order by created_at desc"
    val _statement: B0.t_2 = B0.t_2.h(0, _sql)
    val _tables: Array<String> = arrayOf("separation_record")
    val _callable: Callable<List<SeparationRecord>> = SeparationListCall(this, _statement)
    return androidx.room.e_2.a(__db, _tables, _callable)
  }

  /**
   * A null record returns at once and writes nothing; a non-null one goes through update, which is
   * a replacing insert.
   */
  override suspend fun insertNullable(record: SeparationRecord?) {
    if (record == null) return
    withContext(Dispatchers.IO) {
      update(record)
    }
  }

  override suspend fun syncAll(local: List<SeparationRecord>, remote: SeparationListResponse?) {
    // A null response or a null list ends the sync early, so local rows stay as they are.
    val serverList = remote?.separationList ?: return
    
    // 服务端记录与同 id 的本地记录合并后整体写入
    for (serverItem in serverList) {
        // Only server items are written; local records with no matching server id are left in the
        // table untouched.
        val localItem = local.find { it.id == serverItem.id }
        if (localItem != null) {
            serverItem.mergeFrom(localItem)
        }
    }
    
    androidx.room.e_2.c(__db, InsertSeparationListCall(this, serverList))
  }

  override suspend fun fetchById(taskId: String): SeparationRecord? {
    // LIKE matches title, not id; taskId is bound as given, so any % or _ in it act as wildcards.
    val _sql: String = "select * from separation_record where title LIKE ?"
    val _statement: B0.t_2 = B0.t_2.h(1, _sql)
    var _argIndex: Int = 1
    _statement.q(_argIndex, taskId)
    val _cancellationSignal: CancellationSignal? = D0.b_2.a()
    val _callable: Callable<SeparationRecord?> = QueryTasksCallable(this, _statement)
    return androidx.room.e_2.b(__db, _cancellationSignal, _callable)
  }

  override suspend fun update(task: SeparationRecord): Unit =
      androidx.room.e_2.c(__db, InsertSeparationCall(this, task))

  /**
   * Despite the name, this only selects the row by id and returns it or null; nothing is deleted.
   */
  override suspend fun deleteById(taskId: String): SeparationRecord? {
    val _sql: String = "select * from separation_record where id = ?"
    val _statement: B0.t_2 = B0.t_2.h(1, _sql)
    var _argIndex: Int = 1
    _statement.q(_argIndex, taskId)
    val _cancellationSignal: CancellationSignal? = D0.b_2.a()
    val _callable: Callable<SeparationRecord?> = SeparationByIdCall(this, _statement)
    return androidx.room.e_2.b(__db, _cancellationSignal, _callable)
  }

  /**
   * Despite the name, this runs the delete call for the record rather than any upload.
   */
  override suspend fun upload(task: SeparationRecord): Unit =
      androidx.room.e_2.c(__db, DeleteSeparationCall(this, task))
}
