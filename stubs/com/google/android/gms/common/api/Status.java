/* Stand-in for Google Play services' Status: success, or a failure with its message. */
package com.google.android.gms.common.api;

public final class Status {

    public static final int SUCCESS = 0;
    public static final int ERROR = 13;

    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    /**
     * Only code 0 succeeds in this stub, while Play services accepts any code of 0 or less.
     */
    public boolean isSuccess() {
        return mStatusCode == SUCCESS;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }
}
