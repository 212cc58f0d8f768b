/*
 * Reads separation task rows from its query into SeparationRecord objects and returns them in an
 * ArrayList in cursor order. The cursor is closed and the statement released in finally after one
 * run, so each instance must be called only once.
 */
package app.ralnerix.room;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class QueryTasksCallable implements Callable {
    public final SeparationDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public QueryTasksCallable(final SeparationDaoImpl dao, final RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @NonNull
    @Override
    public final Object call() {
        final Cursor cursorB = DBUtil.query(this.dao.database, this.statement, false, null);
	    try {
		    // The eleven indexes are resolved by column name; a missing column throws before any
		    // row is read.
		    int columnIndex = CursorUtil.getColumnIndexOrThrow(cursorB, "id");
		    int columnIndex2 = CursorUtil.getColumnIndexOrThrow(cursorB, "title");
		    int columnIndex3 = CursorUtil.getColumnIndexOrThrow(cursorB, "service_type");
		    int columnIndex4 = CursorUtil.getColumnIndexOrThrow(cursorB, "status");
		    int columnIndex5 = CursorUtil.getColumnIndexOrThrow(cursorB, "created_at");
		    int columnIndex6 = CursorUtil.getColumnIndexOrThrow(cursorB, "estimated_at");
		    int columnIndex7 = CursorUtil.getColumnIndexOrThrow(cursorB, "completed_at");
		    int columnIndex8 = CursorUtil.getColumnIndexOrThrow(cursorB, "src_url");
		    int columnIndex9 = CursorUtil.getColumnIndexOrThrow(cursorB, "dest_url");
		    int columnIndex10 = CursorUtil.getColumnIndexOrThrow(cursorB, "dest_md5");
		    int columnIndex11 = CursorUtil.getColumnIndexOrThrow(cursorB, "dest_path");
		    // Presized from the row count; with no rows the result is an empty list.
		    final ArrayList list = new ArrayList<SeparationRecord>(cursorB.getCount());
		    while (cursorB.moveToNext()) {
			    // Arguments follow the SeparationRecord constructor: id, title, service_type,
			    // status and created_at as strings, estimated_at and completed_at as longs, then
			    // src_url, dest_url, dest_md5 and dest_path as strings.
			    list.add(new SeparationRecord(cursorB.getString(columnIndex), cursorB.getString(columnIndex2), cursorB.getString(columnIndex3), cursorB.getString(columnIndex4), cursorB.getString(columnIndex5), cursorB.getLong(columnIndex6), cursorB.getLong(columnIndex7), cursorB.getString(columnIndex8), cursorB.getString(columnIndex9), cursorB.getString(columnIndex10), cursorB.getString(columnIndex11)));
		    }
		    return list;
	    } finally {
		    cursorB.close();
		    // Releasing the statement here ends its use, because this callable runs its query only
		    // once.
		    statement.release();
	    }
    }
}
