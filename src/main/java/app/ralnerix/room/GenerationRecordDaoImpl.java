/*
 * Room data-access object for the generation_record table, implementing SeparationDao. Blocking
 * calls (getAll, clear) run on the caller's thread. Suspend calls (getById, insert, update) go
 * through CoroutinesRoom or through withContext on the IO dispatcher. observeAll and
 * observeGeneration return Flows that rerun their query whenever the table changes. The public
 * database and insertAdapter fields are shared with the Callable classes, which run the queries
 * prepared here and release them.
 */
package app.ralnerix.room;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cydetro.ralnerix.room.GenerationRecord;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.Flow;

public final class GenerationRecordDaoImpl implements SeparationDao {
    /**
     * Shared with the Callable classes, which open cursors and transactions on it.
     */
    public final RoomDatabase database;
    /**
     * Used by InsertRecordCallable; built once so its compiled insert statement is reused across
     * inserts.
     */
    public final EntityInsertionAdapter<GenerationRecord> insertAdapter;
    /**
     * Reusable delete-all statement; clear acquires it and releases it in a matching pair.
     */
    public final SharedSQLiteStatement clearStatement;

    public GenerationRecordDaoImpl(@NonNull RoomDatabase __db) {
        this.database = __db;
        this.insertAdapter = new EntityInsertionAdapter<GenerationRecord>(__db) {
            @Override
            @NonNull
            public final String createQuery() {
                // OR REPLACE means a row that breaks a uniqueness constraint replaces the stored
                // row instead of failing, so inserting an existing record overwrites it.
                return "INSERT OR REPLACE INTO `generation_record` (`generation_id`,`status`,`src_id`,`src_title`,`src_url`,`model_id`,`model_name`,`model_avatar`,`dest_url`,`created_at`,`estimated_at`,`completed_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(@NonNull SupportSQLiteStatement statement,
                    @NonNull GenerationRecord entity) {
                // Placeholder numbers follow the column list in createQuery, from 1 for
                // generation_id to 12 for completed_at; reordering either side would put values in
                // the wrong columns.
                statement.bindString(1, entity.getGenerationId());
                statement.bindString(2, entity.getGenerationStatus());
                statement.bindString(3, entity.getSrcId());
                statement.bindString(4, entity.getSrcTitle());
                statement.bindString(5, entity.getSrcUrl());
                statement.bindString(6, entity.getModelId());
                statement.bindString(7, entity.getModelName());
                statement.bindString(8, entity.getModelAvatar());
                statement.bindString(9, entity.getDestUrl());
                // The three timestamps are bound as longs.
                statement.bindLong(10, entity.getCreatedAt());
                statement.bindLong(11, entity.getEstimatedCompletedAt());
                statement.bindLong(12, entity.getCompletedAt());
            }
        };
        // Delete adapter: constructed but never kept or used
        new EntityDeletionOrUpdateAdapter<GenerationRecord>(__db) {
            @Override
            @NonNull
            public final String createQuery() {
                return "DELETE FROM `generation_record` WHERE `generation_id` = ?";
            }

            @Override
            public final void bind(@NonNull SupportSQLiteStatement statement,
                    @NonNull GenerationRecord entity) {
                statement.bindString(1, entity.getGenerationId());
            }
        };
        this.clearStatement = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public final String createQuery() {
                return "delete from generation_record";
            }
        };
    }

    @Override
    public final Flow observeAll() {
        // Newest first: a record with created_at 200 is emitted before one with created_at 100.
        String _sql = "select * from generation_record order by created_at desc";
        // Zero bind arguments; the acquired query passes to QueryAllCallable, which releases it in
        // its finalize.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Naming generation_record as the observed table makes the Flow rerun QueryAllCallable
        // after each write to that table; false runs the read without a wrapping transaction.
        return CoroutinesRoom
                .createFlow(database, false, new String[]{"generation_record"}, new QueryAllCallable(GenerationRecordDaoImpl.this, _statement));
    }

    @Override
    public final Object getById(String id, Continuation continuation) {
        String _sql = "select * from generation_record where generation_id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The id fills the single ? in the where clause.
        _statement.bindString(_argIndex, id);
        // The signal lets a cancelled calling coroutine cancel the running query.
        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // QueryByIdCallable runs once, releases the statement, and yields null when no row has
        // this id.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new QueryByIdCallable(GenerationRecordDaoImpl.this, _statement), continuation);
    }

    @Override
    public final Object insert(GenerationRecord generationRecord, Continuation continuation) {
        // true asks for a transaction around InsertRecordCallable, whose own begin/end pair then
        // runs inside it.
        return CoroutinesRoom.execute(database, true, new InsertRecordCallable(GenerationRecordDaoImpl.this, generationRecord), continuation);
    }

    @Override
    public final void clear() {
        // Fails fast when called from within a suspending Room transaction, because this call
        // blocks the caller's thread.
        database.assertNotSuspendingTransaction();
        // The outer finally releases the acquired statement even if the transaction throws, so
        // later calls to clear can reuse it.
        final SupportSQLiteStatement _stmt = clearStatement.acquire();
        try {
            // The delete runs in a transaction, committed only if executeUpdateDelete() returns normally,
            // and ended in either case.
            database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            clearStatement.release(_stmt);
        }
    }

    @Override
    public final ArrayList getAll() {
        // Same ordering as observeAll, but read once and blocking on the caller's thread.
        String _sql = "select * from generation_record order by created_at desc";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        // false asks for no copy of the cursor, and null passes no cancellation signal.
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Each lookup throws if the column is missing, so a schema mismatch fails here before
            // any row is read.
            int _cursorIndexOfGenerationId = CursorUtil.getColumnIndexOrThrow(_cursor, "generation_id");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int _cursorIndexOfSrcId = CursorUtil.getColumnIndexOrThrow(_cursor, "src_id");
            int _cursorIndexOfSrcTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "src_title");
            int _cursorIndexOfSrcUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "src_url");
            int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
            int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "model_name");
            int _cursorIndexOfModelAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "model_avatar");
            int _cursorIndexOfDestUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_url");
            int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
            int _cursorIndexOfEstimatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "estimated_at");
            int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completed_at");
            // Presized from the row count; with no rows, getAll returns an empty list rather than
            // null.
            final ArrayList<GenerationRecord> _result = new ArrayList<GenerationRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GenerationRecord _item;
                final String _tmpGenerationId;
                _tmpGenerationId = _cursor.getString(_cursorIndexOfGenerationId);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                final String _tmpSrcId;
                _tmpSrcId = _cursor.getString(_cursorIndexOfSrcId);
                final String _tmpSrcTitle;
                _tmpSrcTitle = _cursor.getString(_cursorIndexOfSrcTitle);
                final String _tmpSrcUrl;
                _tmpSrcUrl = _cursor.getString(_cursorIndexOfSrcUrl);
                final String _tmpModelId;
                _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
                final String _tmpModelName;
                _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
                final String _tmpModelAvatar;
                _tmpModelAvatar = _cursor.getString(_cursorIndexOfModelAvatar);
                final String _tmpDestUrl;
                _tmpDestUrl = _cursor.getString(_cursorIndexOfDestUrl);
                final long _tmpCreatedAt;
                _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                final long _tmpEstimatedAt;
                _tmpEstimatedAt = _cursor.getLong(_cursorIndexOfEstimatedAt);
                final long _tmpCompletedAt;
                _tmpCompletedAt = _cursor.getLong(_cursorIndexOfCompletedAt);
                // Argument order must match the GenerationRecord constructor: nine strings, then
                // the three long timestamps.
                _item = new GenerationRecord(_tmpGenerationId,_tmpStatus,_tmpSrcId,_tmpSrcTitle,_tmpSrcUrl,_tmpModelId,_tmpModelName,_tmpModelAvatar,_tmpDestUrl,_tmpCreatedAt,_tmpEstimatedAt,_tmpCompletedAt);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Doing both steps in finally frees the cursor and the statement even when mapping a
            // row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public final Object update(GenerationRecord generationRecord, Continuation continuation) {
        Object result;
        // A null record skips the write and returns Unit at once.
        if (generationRecord == null) {
            result = Unit.INSTANCE;
        } else {
            // refreshModelInfo runs on the caller before the write is handed to the coroutine.
            generationRecord.refreshModelInfo();
            // UpdateRecordCoroutine does the write on the IO dispatcher; if withContext suspends,
            // the suspension marker is returned so the caller suspends too.
            result = BuildersKt.withContext(
                    Dispatchers.getIO(),
                    new UpdateRecordCoroutine(generationRecord, this, null),
                    continuation
            );
            // Anything other than a suspension marker means the work finished right away
            if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                result = Unit.INSTANCE;
            }
        }
        return result;
    }

    @Override
    public final Flow observeGeneration(String id) {
        String _sql = "select * from generation_record where generation_id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The id is bound only once; QueryFirstCallable reruns this same bound statement on every
        // table change, so the Flow follows this id for as long as it lives.
        _statement.bindString(_argIndex, id);
        return CoroutinesRoom.createFlow(database, false, new String[]{"generation_record"}, new QueryFirstCallable(GenerationRecordDaoImpl.this, _statement));
    }
}
