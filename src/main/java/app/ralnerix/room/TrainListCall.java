/*
 * Reads every row of a prepared query into TrainRecord objects for one-time use. After mapping,
 * the cursor is closed and the query is released back to Room's pool. The row mapping is the same
 * as TrainAllListCall's, which instead keeps its query for repeated calls.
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

public class TrainListCall implements Callable<List<TrainRecord>> {
  public final RoomSQLiteQuery query;

  public final TrainDaoImpl dao;

  public TrainListCall(final TrainDaoImpl dao, final RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  @NonNull
  public List<TrainRecord> call() {
    // No cursor copy or cancellation signal is requested.
    final Cursor _cursor = DBUtil.query(dao.database, query, false, null);
    try {
      // Columns are matched by name, so their order in the result does not matter. An absent
      // column throws before the list is built.
      final int _cursorIndexOfTrainId = CursorUtil.getColumnIndexOrThrow(_cursor, "train_id");
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "model_name");
      final int _cursorIndexOfModelAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "model_avatar");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfEstimatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "estimated_at");
      final int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completed_at");
      // The list is presized to the row count, so no rows yield an empty list, never null.
      final List<TrainRecord> _result = new ArrayList<TrainRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TrainRecord _item;
        final String _tmpTrainId;
        _tmpTrainId = _cursor.getString(_cursorIndexOfTrainId);
        final String _tmpModelId;
        _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
        final String _tmpModelName;
        _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
        final String _tmpModelAvatar;
        _tmpModelAvatar = _cursor.getString(_cursorIndexOfModelAvatar);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final long _tmpEstimatedAt;
        _tmpEstimatedAt = _cursor.getLong(_cursorIndexOfEstimatedAt);
        final long _tmpCompletedAt;
        _tmpCompletedAt = _cursor.getLong(_cursorIndexOfCompletedAt);
        // Argument order must follow TrainRecord's constructor: the two ids, name, avatar and
        // status as strings, then the created, estimated and completed times as longs.
        _item = new TrainRecord(_tmpTrainId,_tmpModelId,_tmpModelName,_tmpModelAvatar,_tmpStatus,_tmpCreatedAt,_tmpEstimatedAt,_tmpCompletedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor before handing the query back to the pool, and does both even when
      // mapping throws.
      _cursor.close();
      query.release();
    }
  }
}
