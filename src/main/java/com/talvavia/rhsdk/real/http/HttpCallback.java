package com.talvavia.rhsdk.real.http;

/**
 * Receives a request's result on the main thread.
 */
public interface HttpCallback<T> {
    void callback(T result);
}
