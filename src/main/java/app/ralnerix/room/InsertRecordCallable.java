package app.ralnerix.room;

import androidx.annotation.NonNull;

import com.cydetro.ralnerix.room.GenerationRecord;

import java.util.concurrent.Callable;

/**
 * Inserts or replaces one record inside its own transaction and returns the value from the insert
 * adapter.
 */
public class InsertRecordCallable implements Callable {
    public final GenerationRecordDaoImpl dao;
    public final GenerationRecord entity;

    public InsertRecordCallable(final GenerationRecordDaoImpl dao, final GenerationRecord entity) {
        this.dao = dao;
        this.entity = entity;
    }

    @NonNull
    @Override
    public final Object call() {
        this.dao.database.beginTransaction();
        try {
            final Long value = this.dao.insertAdapter.insertAndReturnId(this.entity);
            // The commit is marked only after the insert returns, so a throwing insert is rolled
            // back by endTransaction().
            this.dao.database.setTransactionSuccessful();
            return value;
        }
        finally {
            this.dao.database.endTransaction();
        }
    }
}
