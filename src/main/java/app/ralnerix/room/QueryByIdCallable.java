/*
 * Runs the query held in statement and maps only its first row to a GenerationRecord, returning
 * null when the cursor is empty. GenerationRecordDaoImpl.getById hands it to
 * CoroutinesRoom.execute for a single run. Because the finally block releases the statement right
 * after closing the cursor, each instance must be called only once.
 */
package app.ralnerix.room;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.cydetro.ralnerix.room.GenerationRecord;

import java.util.concurrent.Callable;

public class QueryByIdCallable implements Callable {
    public final GenerationRecordDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public QueryByIdCallable(final GenerationRecordDaoImpl dao, final RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @NonNull
    @Override
    public final Object call() {
        final Cursor cursorB = DBUtil.query(this.dao.database, this.statement, false, null);
        try {
            // Each lookup throws if the column is missing, before any row is read.
            final int columnIndex = CursorUtil.getColumnIndexOrThrow(cursorB, "generation_id");
            final int columnIndex2 = CursorUtil.getColumnIndexOrThrow(cursorB, "status");
            final int columnIndex3 = CursorUtil.getColumnIndexOrThrow(cursorB, "src_id");
            final int columnIndex4 = CursorUtil.getColumnIndexOrThrow(cursorB, "src_title");
            final int columnIndex5 = CursorUtil.getColumnIndexOrThrow(cursorB, "src_url");
            final int columnIndex6 = CursorUtil.getColumnIndexOrThrow(cursorB, "model_id");
            final int columnIndex7 = CursorUtil.getColumnIndexOrThrow(cursorB, "model_name");
            final int columnIndex8 = CursorUtil.getColumnIndexOrThrow(cursorB, "model_avatar");
            final int columnIndex9 = CursorUtil.getColumnIndexOrThrow(cursorB, "dest_url");
            final int columnIndex10 = CursorUtil.getColumnIndexOrThrow(cursorB, "created_at");
            final int columnIndex11 = CursorUtil.getColumnIndexOrThrow(cursorB, "estimated_at");
            final int columnIndex12 = CursorUtil.getColumnIndexOrThrow(cursorB, "completed_at");
            GenerationRecord generationRecord;
            // moveToFirst reads just the first row; if several rows matched the bound id, the
            // later ones are ignored.
            if (cursorB.moveToFirst()) {
	            generationRecord = new GenerationRecord(
		            cursorB.getString(columnIndex),
		            cursorB.getString(columnIndex2),
		            cursorB.getString(columnIndex3),
		            cursorB.getString(columnIndex4),
		            cursorB.getString(columnIndex5),
		            cursorB.getString(columnIndex6),
		            cursorB.getString(columnIndex7),
		            cursorB.getString(columnIndex8),
		            cursorB.getString(columnIndex9),
		            cursorB.getLong(columnIndex10),
		            cursorB.getLong(columnIndex11),
		            cursorB.getLong(columnIndex12)
	            );
            }
            else {
                // This null reaches the getById caller as the not-found result.
                generationRecord = null;
            }
            return generationRecord;
        }
        finally {
            cursorB.close();
            // The statement is released after this single run; the callable holds no other
            // resource once call returns.
            this.statement.release();
        }
    }
}
