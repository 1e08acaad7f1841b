/*
 * Helpers for resuming continuations and for suspending with a block that gets a continuation. The
 * resume helpers send a value or exception through the context's ContinuationInterceptor when
 * there is one, and otherwise call resumeWith with a Result in the same call. The suspend helpers
 * wrap the caller's completion, run the block on that wrapper, and return the wrapper's result,
 * reporting to the debug probes when that result is the COROUTINE_SUSPENDED marker.
 */
package unnamed;

import kotlin.Unit;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

public final class CoroutineUtilsKt {

    /**
     * Raw-typed entry point that only delegates to resumeDirect; resumeWithException likewise
     * delegates to resumeDirectWithException.
     */
    public static final void resume(Continuation receiver, Object value) {
        resumeDirect(receiver, value);
    }

    public static final void resumeWithException(Continuation receiver, Throwable exception) {
        resumeDirectWithException(receiver, exception);
    }


    public static final <T> void resumeDirect(
            Continuation<? super T> receiver, T value) {
        // A null lookup means the context holds no interceptor, so the value is delivered right
        // here through resumeWith.
        ContinuationInterceptor interceptor = receiver.getContext().get(ContinuationInterceptor.Key);
        if (interceptor != null) {
            receiver.dispatchResume(interceptor, value);
        } else {
            Result.Companion companion = Result.Companion;
            // Result.constructorImpl wraps the plain value as a success result.
            receiver.resumeWith(Result.constructorImpl(value));
        }
    }

    public static final void resumeDirectWithException(
            Continuation<?> receiver, Throwable exception) {
        ContinuationInterceptor interceptor = receiver.getContext().get(ContinuationInterceptor.Key);
        if (interceptor != null) {
            receiver.dispatchResumeWithException(interceptor, exception);
        } else {
            Result.Companion companion = Result.Companion;
            // createFailure wraps the exception, so resumeWith receives a failed Result instead of
            // a thrown exception.
            receiver.resumeWith(Result.constructorImpl(ResultKt.createFailure(exception)));
        }
    }

    @Nullable
    @ExperimentalCoroutinesApi
    public static final <R> Object suspendCancellable(
            @NonNull Function1<? super CancellableContinuation<? super R>, Unit> block,
            @NonNull SuspendContinuation<? super R> completion) {
        // Wraps completion; the block receives this wrapper, never completion itself.
        CancellableContinuationImpl cancellable = new CancellableContinuationImpl<>(completion);
        try {
            ((Function1) block).invoke(cancellable);
        } catch (Throwable e) {
            // A throw from the block does not escape this method. It becomes an exceptional resume
            // of the wrapper, so the caller gets it through the continuation.
            cancellable.resumeWithException(e);

        }
        // The block has already run, so whatever it did to the wrapper has happened before the
        // result is read.
        Object result = cancellable.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            // The debug probes hear about a suspension only when the marker comes back; an
            // immediate result skips them.
            DebugProbesKt.probeCoroutineSuspended(completion);
        }
        return result;
    }

    @ExperimentalCoroutinesApi
    public static final <R> Object suspendCancellableInline(
            Function1<? super CancellableContinuation<? super R>, Unit> block, SuspendContinuation<? super R> completion) {
        // marks the start of the inlined body
        InlineMarker.mark(0);
        // Matches suspendCancellable step for step; only the surrounding markers differ.
        CancellableContinuationImpl cancellable = new CancellableContinuationImpl<>(completion);
        try {
            ((Function1) block).invoke(cancellable);
        } catch (Throwable e) {
            cancellable.resumeWithException(e);
        }
        Object result = cancellable.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(completion);
        }
        // marks the end of the inlined body
        InlineMarker.mark(1);
        return result;
    }

    @Nullable
    @ExperimentalCoroutinesApi
    public static final <R> Object suspendDirect(
            @NonNull Function1<? super CancellableContinuation<? super R>, Unit> block,
            @NonNull SuspendContinuation<? super R> completion) {
        // Same flow as suspendCancellable, except that the block receives a DirectContinuation
        // wrapper instead of a CancellableContinuationImpl.
        DirectContinuation direct = new DirectContinuation<>(completion);
        try {
            ((Function1) block).invoke(direct);
        } catch (Throwable e) {
            direct.resumeWithException(e);

        }
        Object result = direct.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(completion);
        }
        return result;
    }

    @ExperimentalCoroutinesApi
    public static final <R> Object suspendDirectInline(
            Function1<? super CancellableContinuation<? super R>, Unit> block, SuspendContinuation<? super R> completion) {
        // marks the start of the inlined body
        InlineMarker.mark(0);
        // Mirrors suspendDirect apart from the surrounding markers.
        DirectContinuation direct = new DirectContinuation<>(completion);
        try {
            ((Function1) block).invoke(direct);
        } catch (Throwable e) {
            direct.resumeWithException(e);
        }
        Object result = direct.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(completion);
        }
        // marks the end of the inlined body
        InlineMarker.mark(1);
        return result;
    }


}
