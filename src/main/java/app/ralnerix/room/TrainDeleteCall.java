/*
 * Runs the dao's shared delete statement with the record's train id bound, inside a transaction.
 * The number of affected rows is dropped and Unit is returned, so callers cannot tell whether any
 * row matched.
 */
package app.ralnerix.room;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

import kotlin.Unit;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public class TrainDeleteCall implements Callable<Unit> {
  public final TrainRecord train;

  public final TrainDaoImpl dao;

  public TrainDeleteCall(final TrainDaoImpl dao, final TrainRecord train) {
    this.dao = dao;
    this.train = train;
  }

  @Override
  @NonNull
  public Unit call() {
    dao.database.beginTransaction();
    try {
      final SharedSQLiteStatement statement = dao.deleteAdapter;
      final SupportSQLiteStatement _stmt = statement.acquire();
      try {
        _stmt.bindString(1, train.getTrainId());
        _stmt.executeUpdateDelete();
      } finally {
        // The statement goes back to the pool before the commit, even if execution throws.
        statement.release(_stmt);
      }
      dao.database.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {
      dao.database.endTransaction();
    }
  }
}
