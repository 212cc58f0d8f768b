/*
 * Inserts a list of train records with TrainDaoImpl's adapter in one transaction. The batch
 * commits only if each insert succeeds; otherwise endTransaction rolls all of them back.
 */
package app.ralnerix.room;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public class TrainInsertAllCall implements Callable<Unit> {
  public final List trains;

  public final TrainDaoImpl dao;

  public TrainInsertAllCall(final TrainDaoImpl dao, final List trains) {
    this.dao = dao;
    this.trains = trains;
  }

  @Override
  @NonNull
  public Unit call() {
    dao.database.beginTransaction();
    try {
      dao.insertAdapter.insert(trains);
      dao.database.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {
      dao.database.endTransaction();
    }
  }
}
