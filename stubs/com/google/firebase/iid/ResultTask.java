package com.google.firebase.iid;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Stand-in for Firebase messaging (a push service, not rebuilt): a task that is complete from the
 * start with its result; each listener added runs at once, on the caller's thread (or the given
 * executor).
 */
class ResultTask<T> extends Task<T> {
    private final T result;

    ResultTask(T result) {
        this.result = result;
    }

    @Override
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    @Override
    public Task<T> addOnCompleteListener(Executor executor, final OnCompleteListener<T> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(ResultTask.this);
            }
        });
        return this;
    }

    @Override
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }

    @Override
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }

    @Override
    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return this;
    }

    @Override
    public Task<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return this;
    }

    @Override
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }

    @Override
    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        return addOnSuccessListener(listener);
    }

    @Override
    public Task<T> addOnSuccessListener(Executor executor, final OnSuccessListener<? super T> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    @Override
    public Exception getException() {
        return null;
    }

    @Override
    public T getResult() {
        return result;
    }

    @Override
    public <X extends Throwable> T getResult(Class<X> exceptionType) {
        return result;
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public boolean isSuccessful() {
        return true;
    }
}
