/*
 * Stand-in for the maker's task library: a Task completed by hand, over bolts-tasks.
 */
package com.anchorfree.bolts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TaskCompletionSource<T> {
    @NonNull
    private final bolts.TaskCompletionSource<T> source = new bolts.TaskCompletionSource<>();
    @NonNull
    private final Task<T> task = new Task<>(source.getTask());

    @NonNull
    public Task<T> getTask() {
        return task;
    }

    public void setResult(@Nullable T result) {
        source.setResult(result);
    }

    public boolean trySetResult(@Nullable T result) {
        return source.trySetResult(result);
    }

    public void setError(@NonNull Exception error) {
        source.setError(error);
    }

    public boolean trySetError(@NonNull Exception error) {
        return source.trySetError(error);
    }
}
