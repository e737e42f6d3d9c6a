package com.fenvabex.network.callback;

/**
 * The answer of a request as text, delivered on the main thread.
 */
public interface StringCallback {

    void onSuccess(String value);

    /**
     * Receives the IOException for network errors and for non-2xx answers alike.
     */
    void onFailure(Throwable throwable);
}
