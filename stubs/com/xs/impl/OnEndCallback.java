package com.xs.impl;

import com.a.f;

/**
 * Stand-in for the speech-evaluation SDK's failure callback (see README, "Stand-ins").
 */
public interface OnEndCallback {

    void onEnd(f result);
}
