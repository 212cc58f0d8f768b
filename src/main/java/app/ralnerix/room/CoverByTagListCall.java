/*
 * Maps the rows of the query built by CoverDaoImpl.getByTag into CoverModel objects, keeping the
 * model_rank order the query asks for. The mapping is identical to CoverAllListCall's, so a column
 * change in cover_model has to be made in both. The callable owns the query and releases it to
 * Room's pool after one read.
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

public class CoverByTagListCall implements Callable<List<CoverModel>> {
  public final RoomSQLiteQuery query;

  public final CoverDaoImpl dao;

  public CoverByTagListCall(final CoverDaoImpl dao, final RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  @NonNull
  public List<CoverModel> call() {
    // Runs the bound LIKE query without copying the cursor and without passing a cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(dao.database, query, false, null);
    try {
      // Each name must exist in the result. The query selects *, so a column dropped from
      // cover_model makes this lookup throw.
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "model_name");
      final int _cursorIndexOfModelAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "model_avatar");
      final int _cursorIndexOfModelRank = CursorUtil.getColumnIndexOrThrow(_cursor, "model_rank");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfModelSize = CursorUtil.getColumnIndexOrThrow(_cursor, "modelSize");
      // A tag that matches nothing produces an empty list rather than null.
      final List<CoverModel> _result = new ArrayList<CoverModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CoverModel _item;
        final String _tmpModelId;
        _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
        final String _tmpTagId;
        _tmpTagId = _cursor.getString(_cursorIndexOfTagId);
        final String _tmpModelName;
        _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
        final String _tmpModelAvatar;
        _tmpModelAvatar = _cursor.getString(_cursorIndexOfModelAvatar);
        final long _tmpModelRank;
        _tmpModelRank = _cursor.getLong(_cursorIndexOfModelRank);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        final long _tmpModelSize;
        _tmpModelSize = _cursor.getLong(_cursorIndexOfModelSize);
        // Values go to the constructor in its parameter order: four strings, the rank and creation
        // time as longs, the md5 string, then the size as a long.
        _item = new CoverModel(_tmpModelId,_tmpTagId,_tmpModelName,_tmpModelAvatar,_tmpModelRank,_tmpCreatedAt,_tmpMd5,_tmpModelSize);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing in finally covers both a normal return and a thrown lookup, so a
      // failed read does not keep the pooled query.
      _cursor.close();
      query.release();
    }
  }
}
