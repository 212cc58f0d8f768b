/*
 * Runs the query it holds against the DAO's database and turns every generation_record row into a
 * GenerationRecord, returning them in an ArrayList in cursor order.
 * GenerationRecordDaoImpl.observeAll passes it to CoroutinesRoom.createFlow, which calls it again
 * each time the table changes. The same statement therefore runs many times and is released only
 * in finalize, while each run closes its own cursor whether mapping succeeds or throws.
 */
package app.ralnerix.room;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.cydetro.ralnerix.room.GenerationRecord;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class QueryAllCallable implements Callable {
    public final GenerationRecordDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public QueryAllCallable(final GenerationRecordDaoImpl dao, final RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @NonNull
    @Override
    public final Object call() {
        // false asks for no copy of the cursor; null means this read has no cancellation signal.
        final Cursor cursorB = DBUtil.query(this.dao.database, this.statement, false, null);
        try {
            // Indexes are looked up by column name on every run, so the column order of select *
            // does not matter, and a missing column throws before any row is read.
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
            // Presized from the row count; a table with no rows yields an empty list, never null.
            final ArrayList list = new ArrayList<GenerationRecord>(cursorB.getCount());
            while (cursorB.moveToNext()) {
                String string = cursorB.getString(columnIndex);
                String string2 = cursorB.getString(columnIndex2);
                String string3 = cursorB.getString(columnIndex3);
                String string4 = cursorB.getString(columnIndex4);
                String string5 = cursorB.getString(columnIndex5);
                String string6 = cursorB.getString(columnIndex6);
                String string7 = cursorB.getString(columnIndex7);
                String string8 = cursorB.getString(columnIndex8);
                String string9 = cursorB.getString(columnIndex9);
                long j = cursorB.getLong(columnIndex10);
                long j2 = cursorB.getLong(columnIndex11);
                long j3 = cursorB.getLong(columnIndex12);
                // Arguments follow the constructor's order: nine strings, then created_at,
                // estimated_at and completed_at as longs.
                GenerationRecord generationRecord = new GenerationRecord(string, string2, string3, string4, string5, string6, string7, string8, string9, j, j2, j3);
                list.add(generationRecord);
            }
	        return list;
        }
        finally {
            cursorB.close();
        }
    }

    // The statement is reused on every query, so it is only released when this callable is collected
    @Override
    public final void finalize() {
        this.statement.release();
    }
}
