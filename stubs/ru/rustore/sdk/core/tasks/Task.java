/* Stand-in for the RuStore SDK (no registry serves it): only the members this app calls. */
package ru.rustore.sdk.core.tasks;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

public final class Task<T> {
    public interface OnFailureListener {
        void onFailure(Throwable throwable);
    }

    private T result;
    private Throwable error;

    /**
     * Runs the work at once on the caller's thread, so listeners fire as they are added; RuStore
     * SDK tasks complete asynchronously.
     */
    public Task(Callable<T> work) {
        try {
            result = work.call();
        } catch (Exception exception) {
            error = exception;
        }
    }

    public Task<T> addOnSuccessListener(Consumer<? super T> listener) {
        if (error == null) listener.accept(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (error != null) listener.onFailure(error);
        return this;
    }
}
