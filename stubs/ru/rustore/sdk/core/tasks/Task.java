/*
 * Stand-in for the RuStore SDK (no registry serves it): only the members this app calls.
 * A task here runs its work at once; listeners added after it ended are called at once.
 */
package ru.rustore.sdk.core.tasks;

import java.util.concurrent.Callable;

public final class Task<T> {
    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }

    public interface OnFailureListener {
        void onFailure(Throwable throwable);
    }

    private T result;
    private Throwable error;

    public Task(Callable<T> work) {
        try {
            result = work.call();
        } catch (Exception exception) {
            error = exception;
        }
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (error == null) listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (error != null) listener.onFailure(error);
        return this;
    }
}
