package app.ralnerix.room;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.cydetro.ralnerix.room.GenerationRecord;

import java.util.concurrent.Callable;

/**
 * Backs the stream from getByName and emits null while no row matches the bound value.
 */
public class QueryFirstCallable implements Callable {
    public final GenerationRecordDaoImpl dao;
    public final B0.t_2 statement;

    public QueryFirstCallable(final GenerationRecordDaoImpl dao, final B0.t_2 statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @NonNull
    @Override
    public final Object call() {
        String string3;
        final Cursor cursorB = D0.b_2.b(this.dao.database, this.statement);
        try {
            int columnIndex = D0.a_2.a(cursorB, "generation_id");
            int columnIndex2 = D0.a_2.a(cursorB, "status");
            int columnIndex3 = D0.a_2.a(cursorB, "src_id");
            int columnIndex4 = D0.a_2.a(cursorB, "src_title");
            int columnIndex5 = D0.a_2.a(cursorB, "src_url");
            int columnIndex6 = D0.a_2.a(cursorB, "model_id");
            int columnIndex7 = D0.a_2.a(cursorB, "model_name");
            int columnIndex8 = D0.a_2.a(cursorB, "model_avatar");
            int columnIndex9 = D0.a_2.a(cursorB, "dest_url");
            int columnIndex10 = D0.a_2.a(cursorB, "created_at");
            int columnIndex11 = D0.a_2.a(cursorB, "estimated_at");
            int columnIndex12 = D0.a_2.a(cursorB, "completed_at");
            GenerationRecord generationRecord;
            // Only the first row counts; when the cursor is empty the emitted value is null.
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
                generationRecord = new GenerationRecord(string, string2, string3, string4, string5, string6, string7, string8, string9, j, j2, j3);
            } else {
                generationRecord = null;
            }
            return generationRecord;
        } finally {
            // Only the cursor is closed here; the statement must outlive this run for the stream's
            // next query.
            cursorB.close();
        }
    }

    // The statement is reused on every query, so it is only released when this callable is collected
    @Override
    public final void finalize() {
        this.statement.i();
    }
}
