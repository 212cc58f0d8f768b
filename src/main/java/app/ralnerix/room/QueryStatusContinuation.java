package app.ralnerix.room;

import com.cydetro.ralnerix.room.GenerationRecord;

import org.jetbrains.annotations.NotNull;

/**
 * Resumption state for GenerationRecord.queryStatus, which suspends at two points.
 */
@j7.e_2(c = "com.cydetro.ralnerix.room.GenerationRecord", f = "GenerationRecord.kt", l = {115, 118}, m = "queryStatus")
public final class QueryStatusContinuation extends j7.c_2 {
    public Object result;
    public int label;
    public final GenerationRecord generationRecord;

	public QueryStatusContinuation(GenerationRecord generationRecord, h7.c_2<? super QueryStatusContinuation> continuation) {
        super((h7.c_2) continuation);
        this.generationRecord = generationRecord;
    }

    @Override
    public final Object l(@NotNull Object obj) {
        this.result = obj;
        // Setting the sign bit tells queryStatus it is being resumed rather than entered freshly.
        this.label |= Integer.MIN_VALUE;
        return this.generationRecord.queryStatus(this);
    }
}
