/*
 * Stand-in for the maker's toolkit: null checks.
 */
package com.anchorfree.toolkit.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ObjectHelper {

    @NonNull
    public static <T> T requireNonNull(@Nullable T value) {
        return requireNonNull(value, "value is null");
    }

    @NonNull
    public static <T> T requireNonNull(@Nullable T value, @NonNull String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
