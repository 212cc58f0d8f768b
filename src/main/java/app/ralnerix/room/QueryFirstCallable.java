/*
 * Turns the first row of its bound query into a GenerationRecord on every run.
 * CoroutinesRoom.createFlow calls it again whenever generation_record changes, so each run closes
 * its cursor in finally, while the statement stays acquired across runs until finalize releases
 * it.
 */
package app.ralnerix.room;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.cydetro.ralnerix.room.GenerationRecord;

import java.util.concurrent.Callable;

/**
 * Backs the stream from observeGeneration and emits null while no row matches the bound value.
 */
public class QueryFirstCallable implements Callable {
    public final GenerationRecordDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public QueryFirstCallable(final GenerationRecordDaoImpl dao, final RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @NonNull
    @Override
    public final Object call() {
        // Declared before the try but assigned and read only in the first-row branch, where it
        // holds src_id.
        String string3;
        final Cursor cursorB = DBUtil.query(this.dao.database, this.statement, false, null);
        try {
            // Indexes are resolved by column name on every run, and a missing column throws before
            // the cursor is read.
            int columnIndex = CursorUtil.getColumnIndexOrThrow(cursorB, "generation_id");
            int columnIndex2 = CursorUtil.getColumnIndexOrThrow(cursorB, "status");
            int columnIndex3 = CursorUtil.getColumnIndexOrThrow(cursorB, "src_id");
            int columnIndex4 = CursorUtil.getColumnIndexOrThrow(cursorB, "src_title");
            int columnIndex5 = CursorUtil.getColumnIndexOrThrow(cursorB, "src_url");
            int columnIndex6 = CursorUtil.getColumnIndexOrThrow(cursorB, "model_id");
            int columnIndex7 = CursorUtil.getColumnIndexOrThrow(cursorB, "model_name");
            int columnIndex8 = CursorUtil.getColumnIndexOrThrow(cursorB, "model_avatar");
            int columnIndex9 = CursorUtil.getColumnIndexOrThrow(cursorB, "dest_url");
            int columnIndex10 = CursorUtil.getColumnIndexOrThrow(cursorB, "created_at");
            int columnIndex11 = CursorUtil.getColumnIndexOrThrow(cursorB, "estimated_at");
            int columnIndex12 = CursorUtil.getColumnIndexOrThrow(cursorB, "completed_at");
            GenerationRecord generationRecord;
            // Only the first row is mapped; an empty result takes the else branch, and any further
            // rows are ignored.
            if (cursorB.moveToFirst()) {
                String string = cursorB.getString(columnIndex);
                String string2 = cursorB.getString(columnIndex2);
                string3 = cursorB.getString(columnIndex3);
                String string4 = cursorB.getString(columnIndex4);
                String string5 = cursorB.getString(columnIndex5);
                String string6 = cursorB.getString(columnIndex6);
                String string7 = cursorB.getString(columnIndex7);
                String string8 = cursorB.getString(columnIndex8);
                String string9 = cursorB.getString(columnIndex9);
                long j = cursorB.getLong(columnIndex10);
                long j2 = cursorB.getLong(columnIndex11);
                long j3 = cursorB.getLong(columnIndex12);
                // Arguments follow the constructor's order: nine strings, then the three long
                // timestamps.
                generationRecord = new GenerationRecord(string, string2, string3, string4, string5, string6, string7, string8, string9, j, j2, j3);
            } else {
                generationRecord = null;
            }
            return generationRecord;
        } finally {
            // Only the cursor is closed here, because the same statement must survive for the next
            // rerun of the Flow.
            cursorB.close();
        }
    }

    // The statement is reused on every query, so it is only released when this callable is collected
    @Override
    public final void finalize() {
        this.statement.release();
    }
}
