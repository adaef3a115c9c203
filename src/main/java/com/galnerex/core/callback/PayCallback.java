package com.galnerex.core.callback;

/**
 * Set by the host app to open its own pay page when the pay route is missing.
 */
public interface PayCallback {

    void openPayPage();
}
