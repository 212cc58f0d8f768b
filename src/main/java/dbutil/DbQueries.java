package dbutil;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * The two Room DBUtil calls the DAO code makes, with the constant arguments it always passes.
 */
public final class DbQueries {
  private DbQueries() {
  }

  /** Runs the query on the database without copying the cursor and without a cancellation signal. */
  public static Cursor query(RoomDatabase database, SupportSQLiteQuery query) {
    return DBUtil.query(database, query, false, null);
  }

  public static CancellationSignal createCancellationSignal() {
    return DBUtil.createCancellationSignal();
  }
}
