/* Stand-in for Google Play services' PendingResult: the stand-in link answers at once, so the result is ready when made. */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public final class PendingResult<R extends Result> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await(long time, TimeUnit unit) {
        return mResult;
    }
}
