package app.ralnerix.room;

import com.cydetro.ralnerix.room.GenerationRecord;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The block GenerationRecordDaoImpl.update runs on the IO dispatcher: the record is written through
 * insertRecord, which marks a code-1910 failure before the replacing insert.
 */
public final class UpdateRecordCoroutine implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    private final GenerationRecord record;
    private final SeparationDao dao;

    public UpdateRecordCoroutine(GenerationRecord record, SeparationDao dao, Continuation<?> completion) {
        this.record = record;
        this.dao = dao;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Object> continuation) {
        return InsertRecordKt.insertRecord(dao, record, continuation);
    }
}
