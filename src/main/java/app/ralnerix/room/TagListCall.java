/*
 * Reads all rows of a prepared query into TagModel objects and then releases the query, so each
 * instance serves a single read.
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

public class TagListCall implements Callable<List<TagModel>> {
  public final RoomSQLiteQuery query;

  public final TagDaoImpl dao;

  public TagListCall(final TagDaoImpl dao, final RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  @NonNull
  public List<TagModel> call() {
    final Cursor _cursor = DBUtil.query(dao.database, query, false, null);
    try {
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_name");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      // The list is presized to the cursor's row count, so an empty table gives an empty list.
      final List<TagModel> _result = new ArrayList<TagModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TagModel _item;
        final String _tmpTagId;
        _tmpTagId = _cursor.getString(_cursorIndexOfTagId);
        final String _tmpTagName;
        _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        // TagModel is built empty and filled through setters, unlike the cover and train records,
        // which take all their values in the constructor.
        _item = new TagModel();
        _item.setTagId(_tmpTagId);
        _item.setTagName(_tmpTagName);
        _item.setCreatedAt(_tmpCreatedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Runs after the cursor is closed, even if a column lookup threw, and returns the query to
      // Room's pool.
      query.release();
    }
  }
}
