/*
 * Deletes a separation record through the dao's shared delete statement inside a transaction, and
 * reports how many rows the statement changed.
 */
package app.ralnerix.room;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public class DeleteSeparationByIdCall implements Callable<Integer> {
  public final SeparationRecord record;

  public final SeparationDaoImpl dao;

  public DeleteSeparationByIdCall(
      @NonNull final SeparationDaoImpl dao,
      @NonNull final SeparationRecord record) {
    this.dao = dao;
    this.record = record;
  }

  @Override
  @NonNull
  public Integer call() {
    dao.database.beginTransaction();
    try {
      final SharedSQLiteStatement statement = dao.deletionAdapter;
      final SupportSQLiteStatement _stmt = statement.acquire();
      final int _result;
      try {
        // The record's id is bound at position 1. The returned count is 0 when nothing matched,
        // and the transaction still commits in that case.
        _stmt.bindString(1, record.getId());
        _result = _stmt.executeUpdateDelete();
      } finally {
        // The statement goes back to the pool before the commit, even when binding or execution
        // throws.
        statement.release(_stmt);
      }
      dao.database.setTransactionSuccessful();
      return _result;
    } finally {
      dao.database.endTransaction();
    }
  }
}
