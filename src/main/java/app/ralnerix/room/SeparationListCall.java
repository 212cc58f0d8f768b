/*
 * Runs a prepared query and maps each row into a SeparationRecord, returning them in cursor order.
 * Each call opens and closes its own cursor but leaves the query in place, so one instance can be
 * called many times, each time producing a new list. The eleven-column mapping is the same one
 * SeparationByIdCall uses.
 */
package app.ralnerix.room;

import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

public class SeparationListCall implements Callable<List<SeparationRecord>> {
  public final RoomSQLiteQuery query;

  public final SeparationDaoImpl dao;

  public SeparationListCall(final SeparationDaoImpl dao, final RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  @NonNull
  public List<SeparationRecord> call() {
    // Each invocation opens a fresh cursor, so the result reflects the table at the moment of that
    // call.
    final Cursor _cursor = DBUtil.query(dao.database, query, false, null);
    try {
      // Indexes are looked up on every call rather than cached in fields. A missing column throws,
      // and the finally block still closes the cursor.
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
      // The list is presized to the row count, so zero rows give an empty list.
      final List<SeparationRecord> _result = new ArrayList<SeparationRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SeparationRecord _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpServiceType;
        _tmpServiceType = _cursor.getString(_cursorIndexOfServiceType);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpCreatedAt;
        // created_at stays text while estimated_at and completed_at are longs, following the
        // column types in SeparationRecordMigration.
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
        // Uses the same argument order as SeparationByIdCall. Keep the two aligned when the record
        // gains or loses a field.
        _item = new SeparationRecord(_tmpId,_tmpTitle,_tmpServiceType,_tmpStatus,_tmpCreatedAt,_tmpEstimatedAt,_tmpCompletedAt,_tmpSrcUrl,_tmpDestUrl,_tmpDestMd5,_tmpDestPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Only the cursor is closed here. Releasing the query at this point would leave the next
      // call on this instance without a usable query.
      _cursor.close();
    }
  }

  // The query is kept for repeated calls and released only when this callable is collected.
  @Override
  public final void finalize() {
    query.release();
  }
}
