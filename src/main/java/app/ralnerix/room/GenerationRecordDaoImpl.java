package app.ralnerix.room;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;

import app.generation.RecordLookupContinuation;

import com.cydetro.ralnerix.room.GenerationRecord;

import java.util.ArrayList;

import kotlin.Unit;

/**
 * Data access for the generation_record table: inserts, clears and queries that map every column
 * back into a GenerationRecord.
 */
public final class GenerationRecordDaoImpl implements GenerationRecordDao {
    public final B0.q_2 database;
    public final B0.j_2<GenerationRecord> insertAdapter;
    public final B0.x_2 clearStatement;

    public GenerationRecordDaoImpl(@NonNull B0.q_2 __db) {
        this.database = __db;
        this.insertAdapter = new B0.j_2<GenerationRecord>(__db) {
            @Override
            @NonNull
            public final String c() {
                // INSERT OR REPLACE means an insert with an existing generation_id replaces that
                // row instead of failing.
                return "INSERT OR REPLACE INTO `generation_record` (`generation_id`,`status`,`src_id`,`src_title`,`src_url`,`model_id`,`model_name`,`model_avatar`,`dest_url`,`created_at`,`estimated_at`,`completed_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void e(@NonNull F0.k_2 statement,
                    @NonNull GenerationRecord entity) {
                // Bind positions 1 to 12 must follow the column list in the INSERT text;
                // reordering either one silently swaps values between columns.
                statement.q(1, entity.getGenerationId());
                statement.q(2, entity.getStatus());
                statement.q(3, entity.getSrcId());
                statement.q(4, entity.getSrcTitle());
                statement.q(5, entity.getSrcUrl());
                statement.q(6, entity.modelId);
                statement.q(7, entity.modelName);
                statement.q(8, entity.modelAvatar);
                statement.q(9, entity.getDestUrl());
                // The three timestamps are bound with the value first and the index second, the
                // reverse of the string binds above.
                statement.N(entity.getCreatedAt(), 10);
                statement.N(entity.getEstimatedAt(), 11);
                statement.N(entity.getCompletedAt(), 12);
            }
        };
        // Delete adapter: constructed but never kept or used
        new B0.i_2<GenerationRecord>(__db) {
            @Override
            @NonNull
            public final String c() {
                return "DELETE FROM `generation_record` WHERE `generation_id` = ?";
            }
        };
        this.clearStatement = new B0.x_2(__db) {
            @Override
            @NonNull
            public final String c() {
                return "delete from generation_record";
            }
        };
    }

    @Override
    public final D7.r_2 observeAll() {
        // Newest first by created_at; getAll uses the same query, so both return the same order.
        String _sql = "select * from generation_record order by created_at desc";
        B0.t_2 _statement = B0.t_2.h(0, _sql);
        // The stream is tied to the generation_record table, so it emits again whenever that table
        // changes.
        return androidx.room.e_2
                .a(database, new String[]{"generation_record"}, new QueryAllCallable(GenerationRecordDaoImpl.this, _statement));
    }

    @Override
    public final Object getById(String id, RecordLookupContinuation continuation) {
        String _sql = "select * from generation_record where generation_id = ?";
        B0.t_2 _statement = B0.t_2.h(1, _sql);
        int _argIndex = 1;
        _statement.q(_argIndex, id);
        // The cancellation signal lets the lookup stop if the calling coroutine is cancelled.
        CancellationSignal _cancellationSignal = D0.b_2.a();
        return androidx.room.e_2.b(database, _cancellationSignal, new QueryByIdCallable(GenerationRecordDaoImpl.this, _statement), continuation);
    }

    @Override
    public final Object insert(GenerationRecord generationRecord, UpdateRecordCoroutine continuation) {
        return androidx.room.e_2.c(database, new InsertRecordCallable(GenerationRecordDaoImpl.this, generationRecord), continuation);
    }

    @Override
    public final void clear() {
        // Every call clears the whole table, not a subset of rows.
        database.b();
        final F0.k_2 _stmt = clearStatement.a();
        try {
            // The delete runs inside a transaction; it is committed only if w() returns normally,
            // and ended in either case.
            database.c();
            try {
                _stmt.w();
                database.n();
            } finally {
                database.f();
            }
        } finally {
            // The statement is handed back even if the delete throws, so it can be acquired again
            // later.
            clearStatement.d(_stmt);
        }
    }

    @Override
    public final ArrayList getAll() {
        String _sql = "select * from generation_record order by created_at desc";
        B0.t_2 _statement = B0.t_2.h(0, _sql);
        database.b();
        Cursor _cursor = D0.b_2.b(database, _statement);
        try {
            int _cursorIndexOfGenerationId = D0.a_2.a(_cursor, "generation_id");
            int _cursorIndexOfStatus = D0.a_2.a(_cursor, "status");
            int _cursorIndexOfSrcId = D0.a_2.a(_cursor, "src_id");
            int _cursorIndexOfSrcTitle = D0.a_2.a(_cursor, "src_title");
            int _cursorIndexOfSrcUrl = D0.a_2.a(_cursor, "src_url");
            int _cursorIndexOfModelId = D0.a_2.a(_cursor, "model_id");
            int _cursorIndexOfModelName = D0.a_2.a(_cursor, "model_name");
            int _cursorIndexOfModelAvatar = D0.a_2.a(_cursor, "model_avatar");
            int _cursorIndexOfDestUrl = D0.a_2.a(_cursor, "dest_url");
            int _cursorIndexOfCreatedAt = D0.a_2.a(_cursor, "created_at");
            int _cursorIndexOfEstimatedAt = D0.a_2.a(_cursor, "estimated_at");
            int _cursorIndexOfCompletedAt = D0.a_2.a(_cursor, "completed_at");
            // The list is presized to the row count, so it does not grow while filling.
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
                _item = new GenerationRecord(_tmpGenerationId,_tmpStatus,_tmpSrcId,_tmpSrcTitle,_tmpSrcUrl,_tmpModelId,_tmpModelName,_tmpModelAvatar,_tmpDestUrl,_tmpCreatedAt,_tmpEstimatedAt,_tmpCompletedAt);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The query statement is released together with the cursor because it is used for this
            // one call only.
            _statement.i();
        }
    }

    @Override
    public final Object update(GenerationRecord generationRecord, j7.c_2 continuation) {
        Object result;
        // A null record does nothing and reports completion straight away.
        if (generationRecord == null) {
            result = Unit.INSTANCE;
        } else {
            // prepareForUpdate runs on the caller before the write is handed to the coroutine.
            generationRecord.prepareForUpdate();
            result = A7.I_2.k(
                    A7.U_2.b,
                    new UpdateRecordCoroutine(generationRecord, this, null),
                    continuation
            );
            // Anything other than a suspension marker means the work finished right away
            if (result != i7.a_2.COROUTINE_SUSPENDED) {
                result = Unit.INSTANCE;
            }
        }
        return result;
    }

    @Override
    public final D7.r_2 getByName(String name) {
        // Despite the parameter name, the value is matched against generation_id, not against a
        // name column.
        String _sql = "select * from generation_record where generation_id = ?";
        B0.t_2 _statement = B0.t_2.h(1, _sql);
        int _argIndex = 1;
        _statement.q(_argIndex, name);
        return androidx.room.e_2.a(database, new String[]{"generation_record"}, new QueryFirstCallable(GenerationRecordDaoImpl.this, _statement));
    }
}
