/*
 * Stand-in for the maker's toolkit: creates the class a ClassSpec names through its
 * no-argument constructor.
 */
package com.anchorfree.toolkit.clz;

import androidx.annotation.NonNull;

public class ClassInflator {
    @NonNull
    private static final ClassInflator INSTANCE = new ClassInflator();

    @NonNull
    public static ClassInflator getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public <T> T inflateClass(@NonNull ClassSpec<T> spec) throws ReflectiveOperationException {
        return (T) Class.forName(spec.getType()).getDeclaredConstructor().newInstance();
    }
}
