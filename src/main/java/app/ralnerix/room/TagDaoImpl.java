/*
 * Stores and reads TagModel rows in the tag_model table, following the same pattern as
 * CoverDaoImpl. A reusable insert adapter and delete statement are built once in the constructor.
 * The suspending methods hand TagInsertAllCall or TagListCall to CoroutinesRoom, while clear runs
 * synchronously. The callables read this object's public database and insertAdapter fields.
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

public final class TagDaoImpl implements TagDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter insertAdapter;

  public final SharedSQLiteStatement clearStatement;

  public TagDaoImpl(@NonNull final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter(database) {
      @Override
      @NonNull
      public final String createQuery() {
        // A tag whose key collides with a stored row replaces that row instead of failing.
        return "INSERT OR REPLACE INTO `tag_model` (`tag_id`,`tag_name`,`created_at`) VALUES (?,?,?)";
      }

      @Override
      public final void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final Object value) {
        final TagModel entity = (TagModel) value;
        statement.bindString(1, entity.getTagId());
        statement.bindString(2, entity.getTagName());
        statement.bindLong(3, entity.getCreatedAt());
      }
    };
    this.clearStatement = new SharedSQLiteStatement(database) {
      @Override
      @NonNull
      public final String createQuery() {
        final String _query = "delete from tag_model";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List tags, final Continuation $completion) {
    return CoroutinesRoom.execute(database, true, new TagInsertAllCall(this, tags), $completion);
  }

  @Override
  public Object getAll(final Continuation $completion) {
    // There is no ORDER BY, so SQLite returns rows in whatever order it chooses. Callers that need
    // a stable order must sort the list themselves.
    final String _sql = "select * from tag_model";
    // The query has zero argument slots because it has no placeholders. TagListCall releases it to
    // the pool after reading.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new TagListCall(this, _statement), $completion);
  }

  @Override
  public void clear() {
    // Throws on the main thread unless the database allows main-thread queries. The delete commits
    // only if executeUpdateDelete returns; otherwise endTransaction rolls it back, and the outer
    // finally still returns the statement.
    database.assertNotMainThread();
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
