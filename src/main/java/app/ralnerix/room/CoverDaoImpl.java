package app.ralnerix.room;

import android.os.CancellationSignal;

import androidx.annotation.NonNull;

import java.util.List;

import app.ui.main.FileUploadAction;
import app.ui.main.OnConnectedCallback;
import dbutil.DbQueries;
import roomdb.Database;
import roomdb.InsertAdapter;
import roomdb.RoomQuery;
import roomdb.SharedStatement;
import sqlite.SqlStatement;

/**
 * Room-style implementation for cover_model, with one shared insert adapter and one shared delete
 * statement.
 */
public final class CoverDaoImpl implements CoverDao {
  public final Database database;

  public final InsertAdapter insertAdapter;

  public final SharedStatement clearStatement;

  public CoverDaoImpl(@NonNull final Database database) {
    this.database = database;
    this.insertAdapter = new InsertAdapter(database) {
      @Override
      @NonNull
      public final String createQuery() {
        // INSERT OR REPLACE makes a repeated model_id overwrite the stored row; the column is
        // spelled modelSize, unlike the others.
        return "INSERT OR REPLACE INTO `cover_model` (`model_id`,`tag_id`,`model_name`,`model_avatar`,`model_rank`,`created_at`,`md5`,`modelSize`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public final void bind(@NonNull final SqlStatement statement, @NonNull final Object value) {
        final CoverModel entity = (CoverModel) value;
        statement.bindString(1, entity.getModelId());
        // tagId is read as a field here, while every other value is read through a getter.
        statement.bindString(2, entity.tagId);
        statement.bindString(3, entity.getModelName());
        statement.bindString(4, entity.getModelAvatar());
        // The value comes first and the index second in this bindLong overload, as for
        // placeholders 6 and 8 below.
        statement.bindLong(entity.getModelRank(), 5);
        statement.bindLong(entity.getCreatedAt(), 6);
        statement.bindString(7, entity.getMd5());
        statement.bindLong(entity.getModelSize(), 8);
      }
    };
    this.clearStatement = new SharedStatement(database) {
      @Override
      @NonNull
      public final String createQuery() {
        final String _query = "delete from cover_model";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List covers, final OnConnectedCallback $completion) {
    // The insert runs as a CoverInsertAllCall, completing through $completion.
    return androidx.room.e_2.c(database, new CoverInsertAllCall(this, covers), $completion);
  }

  @Override
  public Object getByTag(final String tagId, final FileUploadAction $completion) {
    // LIKE means "%" or "_" in tagId act as wildcards; rows come back ordered by model_rank.
    final String _sql = "select * from cover_model where tag_id like ? order by model_rank";
    // The count 1 is the number of "?" placeholders that get bound below.
    final RoomQuery _statement = RoomQuery.acquire(1, _sql);
    int _argIndex = 1;
    _statement.bindString(_argIndex, tagId);
    final CancellationSignal _cancellationSignal = DbQueries.createCancellationSignal();
    return androidx.room.e_2.b(database, _cancellationSignal, new CoverByTagListCall(this, _statement), $completion);
  }

  @Override
  public Object getAll(final OnConnectedCallback $completion) {
    final String _sql = "select * from cover_model order by model_rank";
    // No arguments are bound; CoverAllListCall releases this query after a single run.
    final RoomQuery _statement = RoomQuery.acquire(0, _sql);
    final CancellationSignal _cancellationSignal = DbQueries.createCancellationSignal();
    return androidx.room.e_2.b(database, _cancellationSignal, new CoverAllListCall(this, _statement), $completion);
  }

  @Override
  public void clear() {
    // Throws when called on the main thread, because the delete runs synchronously.
    database.assertNotMainThread();
    // The statement is released in the outer finally, so it is returned even if beginTransaction
    // throws.
    final SqlStatement _stmt = clearStatement.acquire();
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
