/*
 * Writes a list of covers in one transaction using the insert adapter of the CoverDaoImpl it
 * holds. Every row is stored, or, if one insert throws, none are. An empty list commits an empty
 * transaction.
 */
package app.ralnerix.room;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public class CoverInsertAllCall implements Callable<Unit> {
  public final List covers;

  public final CoverDaoImpl dao;

  public CoverInsertAllCall(final CoverDaoImpl dao, final List covers) {
    this.dao = dao;
    this.covers = covers;
  }

  @Override
  @NonNull
  public Unit call() {
    dao.database.beginTransaction();
    try {
      dao.insertAdapter.insert(covers);
      dao.database.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {
      dao.database.endTransaction();
    }
  }
}
