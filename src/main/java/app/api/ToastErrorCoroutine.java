/*
 * A coroutine body that shows a toast with the text error and then completes with Unit. invoke
 * takes a scope and a continuation, builds a fresh instance for each call and runs invokeSuspend
 * at once. Nothing in the body suspends.
 */
package app.api;

import com.cydetro.common.ToastUtils;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

@DebugMetadata(c = "com.cydetro.ralnerix.http.RetrofitClientKt$toastError$2", f = "RetrofitClient.kt", l = {}, m = "invokeSuspend")
public final class ToastErrorCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public ToastErrorCoroutine(Continuation<? super ToastErrorCoroutine> continuation) {
        // Arity 2 matches the Function2 shape of scope plus continuation.
        super(2, (Continuation) continuation);
    }

    @Override
    @NotNull
    public final Continuation create(Object obj, @NotNull Continuation continuation) {
        // Each start gets its own instance bound to the given continuation.
        return new ToastErrorCoroutine(continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        return new ToastErrorCoroutine(continuation).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(@NotNull Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the incoming result holds a failure, it is rethrown here and the toast is never
        // shown.
        ResultKt.throwOnFailure(obj);
        ToastUtils.show("error");
        return Unit.INSTANCE;
    }
}
