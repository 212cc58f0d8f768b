package app.ralnerix.room;

import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Reads every separation row; created_at is read as a string while the two later timestamps are
 * longs.
 */
public class QueryTasksCallable implements Callable {
    public final SeparationDaoImpl dao;
    public final B0.t_2 statement;

    public QueryTasksCallable(final SeparationDaoImpl dao, final B0.t_2 statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @NonNull
    @Override
    public final Object call() {
        final Cursor cursorB = D0.b_2.b(this.dao.database, this.statement);
	    try {
		    int columnIndex = D0.a_2.a(cursorB, "id");
		    int columnIndex2 = D0.a_2.a(cursorB, "title");
		    int columnIndex3 = D0.a_2.a(cursorB, "service_type");
		    int columnIndex4 = D0.a_2.a(cursorB, "status");
		    int columnIndex5 = D0.a_2.a(cursorB, "created_at");
		    int columnIndex6 = D0.a_2.a(cursorB, "estimated_at");
		    int columnIndex7 = D0.a_2.a(cursorB, "completed_at");
		    int columnIndex8 = D0.a_2.a(cursorB, "src_url");
		    int columnIndex9 = D0.a_2.a(cursorB, "dest_url");
		    int columnIndex10 = D0.a_2.a(cursorB, "dest_md5");
		    int columnIndex11 = D0.a_2.a(cursorB, "dest_path");
		    final ArrayList list = new ArrayList<SeparationRecord>(cursorB.getCount());
		    while (cursorB.moveToNext()) {
			    // Constructor arguments follow the column order declared above, and that order
			    // must stay aligned with it.
			    list.add(new SeparationRecord(cursorB.getString(columnIndex), cursorB.getString(columnIndex2), cursorB.getString(columnIndex3), cursorB.getString(columnIndex4), cursorB.getString(columnIndex5), cursorB.getLong(columnIndex6), cursorB.getLong(columnIndex7), cursorB.getString(columnIndex8), cursorB.getString(columnIndex9), cursorB.getString(columnIndex10), cursorB.getString(columnIndex11)));
		    }
		    return list;
	    } finally {
		    cursorB.close();
		    // The statement is released after this one run, unlike the reusable stream callables.
		    statement.i();
	    }
    }
}
