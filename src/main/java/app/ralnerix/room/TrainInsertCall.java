/*
 * Inserts a single train record in a transaction and resumes with the row id that the adapter's
 * insertAndReturnId reports for it.
 */
package app.ralnerix.room;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

public class TrainInsertCall implements Callable<Long> {
  public final TrainRecord train;

  public final TrainDaoImpl dao;

  public TrainInsertCall(final TrainDaoImpl dao, final TrainRecord train) {
    this.dao = dao;
    this.train = train;
  }

  @Override
  @NonNull
  public Long call() {
    dao.database.beginTransaction();
    try {
      final Long _result = dao.insertAdapter.insertAndReturnId(train);
      dao.database.setTransactionSuccessful();
      return _result;
    } finally {
      dao.database.endTransaction();
    }
  }
}
