/*
 * Inserts a list of tags through TagDaoImpl's adapter inside one transaction. It commits only if
 * every insert succeeds and rolls all of them back otherwise.
 */
package app.ralnerix.room;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public class TagInsertAllCall implements Callable<Unit> {
  public final List tags;

  public final TagDaoImpl dao;

  public TagInsertAllCall(final TagDaoImpl dao, final List tags) {
    this.dao = dao;
    this.tags = tags;
  }

  @Override
  @NonNull
  public Unit call() {
    dao.database.beginTransaction();
    try {
      dao.insertAdapter.insert(tags);
      dao.database.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {
      dao.database.endTransaction();
    }
  }
}
