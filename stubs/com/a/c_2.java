package com.a;

/**
 * Stand-in for the speech-evaluation SDK's server type (see README, "Stand-ins").
 */
public enum c_2 {
    CLOUD
}
