/*
 * Fetches at most one SeparationRecord from a prepared query and maps its eleven columns into the
 * record's constructor. Only the first row is read, any further rows are ignored, and an empty
 * result gives null. The callable owns the query and releases it to Room's pool once done, so each
 * query serves one call.
 */
package app.ralnerix.room;

import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

public class SeparationByIdCall implements Callable<SeparationRecord> {
  public final RoomSQLiteQuery query;

  public final SeparationDaoImpl dao;

  public SeparationByIdCall(final SeparationDaoImpl dao, final RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  @NonNull
  public SeparationRecord call() {
    // No in-memory copy of the cursor and no cancellation signal are requested here.
    final Cursor _cursor = DBUtil.query(dao.database, query, false, null);
    try {
      // Columns are resolved by name, so the code does not depend on their order in the table. A
      // renamed or missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfServiceType = CursorUtil.getColumnIndexOrThrow(_cursor, "service_type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfEstimatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "estimated_at");
      final int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completed_at");
      final int _cursorIndexOfSrcUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "src_url");
      final int _cursorIndexOfDestUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_url");
      final int _cursorIndexOfDestMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_md5");
      final int _cursorIndexOfDestPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_path");
      final SeparationRecord _result;
      // moveToFirst returns false for an empty result, which takes the null branch below.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpServiceType;
        _tmpServiceType = _cursor.getString(_cursorIndexOfServiceType);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpCreatedAt;
        // created_at is read as text, unlike the other two time columns, which are read as longs.
        // This matches the TEXT type that SeparationRecordMigration gives it.
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final long _tmpEstimatedAt;
        _tmpEstimatedAt = _cursor.getLong(_cursorIndexOfEstimatedAt);
        final long _tmpCompletedAt;
        _tmpCompletedAt = _cursor.getLong(_cursorIndexOfCompletedAt);
        final String _tmpSrcUrl;
        _tmpSrcUrl = _cursor.getString(_cursorIndexOfSrcUrl);
        final String _tmpDestUrl;
        _tmpDestUrl = _cursor.getString(_cursorIndexOfDestUrl);
        final String _tmpDestMd5;
        _tmpDestMd5 = _cursor.getString(_cursorIndexOfDestMd5);
        final String _tmpDestPath;
        _tmpDestPath = _cursor.getString(_cursorIndexOfDestPath);
        // There are eleven positional arguments, and their order must match SeparationRecord's
        // constructor. SeparationListCall maps rows the same way, so a column change belongs in
        // both.
        _result = new SeparationRecord(_tmpId,_tmpTitle,_tmpServiceType,_tmpStatus,_tmpCreatedAt,_tmpEstimatedAt,_tmpCompletedAt,_tmpSrcUrl,_tmpDestUrl,_tmpDestMd5,_tmpDestPath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // This runs whether a row was found, none was, or a column lookup threw. In all three cases
      // the cursor is closed and the query goes back to the pool.
      _cursor.close();
      query.release();
    }
  }
}
