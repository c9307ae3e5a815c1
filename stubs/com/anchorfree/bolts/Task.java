/*
 * Stand-in for the maker's task library, which no registry serves: a thin wrapper that hands
 * the work to bolts.Task from bolts-tasks.
 */
package com.anchorfree.bolts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class Task<T> {
    @NonNull
    public static final Executor BACKGROUND_EXECUTOR = bolts.Task.BACKGROUND_EXECUTOR;
    @NonNull
    public static final Executor UI_THREAD_EXECUTOR = bolts.Task.UI_THREAD_EXECUTOR;

    @NonNull
    final bolts.Task<T> task;

    Task(@NonNull bolts.Task<T> task) {
        this.task = task;
    }

    @NonNull
    public static <T> Task<T> call(@NonNull Callable<T> callable, @NonNull Executor executor) {
        return new Task<>(bolts.Task.call(callable, executor));
    }

    @NonNull
    public static <T> Task<T> callInBackground(@NonNull Callable<T> callable) {
        return new Task<>(bolts.Task.callInBackground(callable));
    }

    @NonNull
    public static <T> Task<T> forResult(@Nullable T value) {
        return new Task<>(bolts.Task.forResult(value));
    }

    @NonNull
    public <R> Task<R> continueWith(@NonNull Continuation<T, R> continuation) {
        return new Task<>(task.continueWith(t -> continuation.then(this)));
    }

    @NonNull
    public <R> Task<R> continueWith(@NonNull Continuation<T, R> continuation, @NonNull Executor executor) {
        return new Task<>(task.continueWith(t -> continuation.then(this), executor));
    }

    @NonNull
    public <R> Task<R> onSuccess(@NonNull Continuation<T, R> continuation) {
        return new Task<>(task.onSuccess(t -> continuation.then(this)));
    }

    public boolean isFaulted() {
        return task.isFaulted();
    }

    public Exception getError() {
        return task.getError();
    }

    public T getResult() {
        return task.getResult();
    }

    public boolean waitForCompletion(long duration, @NonNull TimeUnit timeUnit) throws InterruptedException {
        return task.waitForCompletion(duration, timeUnit);
    }
}
