/*
 * Callback pair invoked when connectivity becomes available or is lost.
 */
package com.ixnevel.corelib.core.evaluation;

public interface NetStateObserver {

    void networkAvailable();

    void networkUnavailable();
}
