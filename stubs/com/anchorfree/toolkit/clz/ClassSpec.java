/*
 * Stand-in for the maker's toolkit: names a class to be created later, as Gson and Parcel can
 * carry it.
 */
package com.anchorfree.toolkit.clz;

import androidx.annotation.NonNull;

public class ClassSpec<T> {
    @NonNull
    private final String type;

    public ClassSpec(@NonNull String type) {
        this.type = type;
    }

    @NonNull
    public String getType() {
        return type;
    }
}
