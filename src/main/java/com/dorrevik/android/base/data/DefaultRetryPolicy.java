package com.dorrevik.android.base.data;

/**
 * A failing request is tried again up to maxRetries times; before each retry the timeout (connect
 * and read) is multiplied by backoffMultiplier.
 */
public class DefaultRetryPolicy {

    public static final int DEFAULT_TIMEOUT_MS = 10000;
    public static final int DEFAULT_MAX_RETRIES = 1;
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    private final int mTimeoutMs;
    private final int mMaxRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        mTimeoutMs = timeoutMs;
        mMaxRetries = maxRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    public int getTimeoutMs() {
        return mTimeoutMs;
    }

    public int getMaxRetries() {
        return mMaxRetries;
    }

    public float getBackoffMultiplier() {
        return mBackoffMultiplier;
    }
}
