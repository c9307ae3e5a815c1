/*
 * Stand-in for the maker's task library: the continuation that Task.continueWith runs.
 */
package com.anchorfree.bolts;

public interface Continuation<T, R> {
    R then(Task<T> task) throws Exception;
}
