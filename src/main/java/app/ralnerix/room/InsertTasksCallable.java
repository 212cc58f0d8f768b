/*
 * Writes every SeparationRecord in tasks through SeparationDaoImpl's insertionAdapter within one
 * transaction, so the batch commits as a whole, and returns Unit.
 */
package app.ralnerix.room;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public class InsertTasksCallable implements Callable {
    public final SeparationDaoImpl dao;
    public final List tasks;

    public InsertTasksCallable(final SeparationDaoImpl dao, final List tasks) {
        this.dao = dao;
        this.tasks = tasks;
    }

    @NonNull
    @Override
    public final Object call() {
        this.dao.database.beginTransaction();
        try {
	        // If any row throws, setTransactionSuccessful is skipped and endTransaction rolls back
	        // the rows already written in this batch.
	        dao.insertionAdapter.insert(tasks);
	        dao.database.setTransactionSuccessful();
	        return Unit.INSTANCE;
        } finally {
            dao.database.endTransaction();
        }
    }
}
