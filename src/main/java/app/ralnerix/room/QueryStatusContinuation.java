/*
 * Carries the suspension state of queryStatus for one GenerationRecord. When the awaited work
 * resumes, invokeSuspend stores the outcome in result, flags label and calls queryStatus again
 * with this same object, so the call carries on from the step recorded in label.
 */
package app.ralnerix.room;

import com.cydetro.ralnerix.room.GenerationRecord;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.cydetro.ralnerix.room.GenerationRecord", f = "GenerationRecord.kt", l = {115, 118}, m = "queryStatus")
public final class QueryStatusContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final GenerationRecord generationRecord;

	public QueryStatusContinuation(GenerationRecord generationRecord, Continuation<? super QueryStatusContinuation> continuation) {
        super((Continuation) continuation);
        this.generationRecord = generationRecord;
    }

    @Override
    public final Object invokeSuspend(@NotNull Object obj) {
        this.result = obj;
        // Setting the sign bit lets queryStatus tell that it is resuming with this existing
        // continuation rather than receiving a fresh one; for example, label 1 becomes 1 |
        // Integer.MIN_VALUE.
        this.label |= Integer.MIN_VALUE;
        return QueryStatusContinuation2Kt.queryStatus(this.generationRecord, this);
    }
}
