/*
 * Stores and reads CoverModel rows in the cover_model table through Room. The constructor prepares
 * a reusable insert adapter and delete statement, both bound to one database. The insert and read
 * methods wrap their work in callables from this package and hand them to CoroutinesRoom, which
 * suspends the caller until the callable finishes. Those callables reach back into this object's
 * public fields for the database and the adapter, and the constructor assigns all three final
 * fields before any method can run.
 */
package app.ralnerix.room;

import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

import androidx.room.util.DBUtil;
import kotlin.coroutines.Continuation;

public final class CoverDaoImpl implements CoverDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter insertAdapter;

  public final SharedSQLiteStatement clearStatement;

  public CoverDaoImpl(@NonNull final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter(database) {
      @Override
      @NonNull
      public final String createQuery() {
        // With OR REPLACE, a row that collides with an existing key deletes and replaces it
        // instead of failing, so inserting the same cover again overwrites it.
        return "INSERT OR REPLACE INTO `cover_model` (`model_id`,`tag_id`,`model_name`,`model_avatar`,`model_rank`,`created_at`,`md5`,`modelSize`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public final void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final Object value) {
        final CoverModel entity = (CoverModel) value;
        // Placeholder positions start at 1 and follow the column list in the insert statement
        // above.
        statement.bindString(1, entity.getModelId());
        statement.bindString(2, entity.getTagId());
        statement.bindString(3, entity.getModelName());
        statement.bindString(4, entity.getModelAvatar());
        statement.bindLong(5, entity.getModelRank());
        statement.bindLong(6, entity.getCreatedAt());
        statement.bindString(7, entity.getMd5());
        statement.bindLong(8, entity.getModelSize());
      }
    };
    this.clearStatement = new SharedSQLiteStatement(database) {
      @Override
      @NonNull
      public final String createQuery() {
        final String _query = "delete from cover_model";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List covers, final Continuation $completion) {
    // The true flag makes CoroutinesRoom run the callable on the database's transaction
    // dispatcher. CoverInsertAllCall itself begins and ends the transaction.
    return CoroutinesRoom.execute(database, true, new CoverInsertAllCall(this, covers), $completion);
  }

  @Override
  public Object getByTag(final String tagId, final Continuation $completion) {
    // With no wildcards added, LIKE matches the whole value, but it compares ASCII letters
    // case-insensitively and treats any % or _ inside tagId as wildcards. Results come back in
    // ascending model_rank.
    final String _sql = "select * from cover_model where tag_id like ? order by model_rank";
    // The query is taken from Room's shared pool with one argument slot. CoverByTagListCall
    // returns it to the pool once the rows are read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, tagId);
    // CoroutinesRoom receives this signal so that cancelling the coroutine can cancel the running
    // query. The callable never sees it.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new CoverByTagListCall(this, _statement), $completion);
  }

  @Override
  public Object getAll(final Continuation $completion) {
    final String _sql = "select * from cover_model order by model_rank";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new CoverAllListCall(this, _statement), $completion);
  }

  @Override
  public void clear() {
    // Throws on the main thread unless the database allows main-thread queries, so callers must
    // already be on a background thread.
    database.assertNotMainThread();
    // The statement is acquired before the transaction and released in the outer finally, so it
    // returns to the pool even if the delete throws. In that case setTransactionSuccessful is
    // skipped and endTransaction rolls the delete back.
    final SupportSQLiteStatement _stmt = clearStatement.acquire();
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      clearStatement.release(_stmt);
    }
  }
}
