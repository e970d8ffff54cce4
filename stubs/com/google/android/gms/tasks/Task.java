// Stands in for com.google.android.gms.tasks.Task (Play services tasks): the result of an
// asynchronous call of the Google/Firebase stand-ins. The stand-ins hand out tasks that are already
// complete (Tasks.forResult / Tasks.forException); listeners are called on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class Task<TResult> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /** Throws when the task has not succeeded, like the library: wrapped in a RuntimeExecutionException. */
    public abstract TResult getResult();

    public abstract Exception getException();

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        MAIN.post(() -> listener.onComplete(this));
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        // Ignores activity, so the listener still runs after the activity stops, unlike the
        // library, which removes it in onStop.
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (isSuccessful()) {
            MAIN.post(() -> listener.onSuccess(getResult()));
        }
        return this;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (isComplete() && !isSuccessful()) {
            MAIN.post(() -> listener.onFailure(getException()));
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return addOnFailureListener(listener);
    }
}
