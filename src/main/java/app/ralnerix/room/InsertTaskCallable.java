/*
 * Inserts one SeparationRecord through SeparationDaoImpl's shared insertionAdapter inside a
 * database transaction and returns the row id reported by insertAndReturnId.
 */
package app.ralnerix.room;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

public class InsertTaskCallable implements Callable {
    /**
     * Supplies both the database whose transaction wraps the insert and the adapter that writes
     * task.
     */
    public final SeparationDaoImpl dao;
    public final SeparationRecord task;

    public InsertTaskCallable(final SeparationDaoImpl dao, final SeparationRecord task) {
        this.dao = dao;
        this.task = task;
    }

    @NonNull
    @Override
    public final Object call() {
        this.dao.database.beginTransaction();
        try {
            Long value = this.dao.insertionAdapter.insertAndReturnId(task);
            // The commit mark comes only after a successful insert; endTransaction() always ends the
            // transaction.
            this.dao.database.setTransactionSuccessful();
            return value;
        } finally {
            dao.database.endTransaction();
        }
    }
}
