package com.lorletix.deviceconfigclient;

import java.util.List;

public enum NeedleCheck$NeedleCheckType {
    /**
     * ON_INIT runs right away. AFTER_FETCH waits 10 * 1000 = 10,000 ms, which is 10 s.
     */
    ON_INIT(NeedleCheck.ON_INIT_TEST_SUITE, /* runInMs */ 0),
    AFTER_FETCH(NeedleCheck.AFTER_FETCH_TEST_SUITE, /* runInMs */ 10 * 1000);

    public final List mTestSuite;
    public final int mJobDelayMs;

    NeedleCheck$NeedleCheckType(List testSuite, int jobDelayMs) {
        mTestSuite = testSuite;
        mJobDelayMs = jobDelayMs;
    }

    public int getJobDelayMs() {
        return mJobDelayMs;
    }

    public List getTestSuite() {
        return mTestSuite;
    }
}
