package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Stand-in for Google Play services' Task: a finished call holding its result or its error.
 */
public class Task<T> {

    private final T result;
    private final Exception error;

    public Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    /** The result; throws the error when it is of the given type (else wrapped). */
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (error == null) {
            return result;
        }
        if (type.isInstance(error)) {
            throw type.cast(error);
        }
        // Google's Task wraps it in RuntimeExecutionException instead.
        throw new RuntimeException(error);
    }

    /** The task is already finished, so the listener runs at once. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
