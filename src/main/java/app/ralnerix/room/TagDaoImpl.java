package app.ralnerix.room;

import android.os.CancellationSignal;

import androidx.annotation.NonNull;

import java.util.List;

import app.ui.main.OnConnectedCallback;
import continuation.BaseContinuation;
import dbutil.DbQueries;
import roomdb.Database;
import roomdb.InsertAdapter;
import roomdb.RoomQuery;
import roomdb.SharedStatement;
import sqlite.SqlStatement;

/**
 * Room-style implementation backed by one shared insert adapter and one shared delete statement.
 */
public final class TagDaoImpl implements TagDao {
  public final Database database;

  public final InsertAdapter insertAdapter;

  public final SharedStatement clearStatement;

  public TagDaoImpl(@NonNull final Database database) {
    this.database = database;
    this.insertAdapter = new InsertAdapter(database) {
      @Override
      @NonNull
      public final String createQuery() {
        // INSERT OR REPLACE makes a repeated tag_id overwrite the stored row instead of failing.
        return "INSERT OR REPLACE INTO `tag_model` (`tag_id`,`tag_name`,`created_at`) VALUES (?,?,?)";
      }

      @Override
      public final void bind(@NonNull final SqlStatement statement, @NonNull final Object value) {
        final TagModel entity = (TagModel) value;
        statement.bindString(1, entity.getTagId());
        statement.bindString(2, entity.getTagName());
        // The value comes first and the index second in this bindLong overload; the value is bound
        // to placeholder 3.
        statement.bindLong(entity.getCreatedAt(), 3);
      }
    };
    // Empties tag_model entirely; it takes no arguments to bind.
    this.clearStatement = new SharedStatement(database) {
      @Override
      @NonNull
      public final String createQuery() {
        final String _query = "delete from tag_model";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List tags, final OnConnectedCallback $completion) {
    // The insert runs as a TagInsertAllCall, completing through $completion.
    return androidx.room.e_2.c(database, new TagInsertAllCall(this, tags), $completion);
  }

  @Override
  public Object getAll(final BaseContinuation $completion) {
    final String _sql = "select * from tag_model";
    // No arguments are bound; TagListCall releases this query after a single run.
    final RoomQuery _statement = RoomQuery.acquire(0, _sql);
    final CancellationSignal _cancellationSignal = DbQueries.createCancellationSignal();
    return androidx.room.e_2.b(database, _cancellationSignal, new TagListCall(this, _statement), $completion);
  }

  @Override
  public void clear() {
    // Throws when called on the main thread, because the delete runs synchronously.
    database.assertNotMainThread();
    // The statement is acquired outside the transaction and released in the outer finally, so it
    // is returned even if beginTransaction throws.
    final SqlStatement _stmt = clearStatement.acquire();
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        // Without this mark, endTransaction rolls back the delete.
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      clearStatement.release(_stmt);
    }
  }
}
