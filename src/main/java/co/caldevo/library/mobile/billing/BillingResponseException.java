/*
 * Wraps a failed in-app billing response code in a checked exception. Its message is the readable
 * text for that code, and the raw code is kept for callers that branch on it.
 */
package co.caldevo.library.mobile.billing;

/**
 * An in-app billing call answered with a response code other than OK.
 */
public class BillingResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mResponseCode;

    public BillingResponseException(int responseCode) {
        super(getReadableResponseMessage(responseCode));
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Codes 0 through 8 map to fixed sentences; any other code falls to the default, so 12 gives
     * "Unknown billing error (code 12)". It can also be called without an exception, such as when
     * logging a successful code 0.
     */
    public static String getReadableResponseMessage(int responseCode) {
        switch (responseCode) {
            case 0:
                return "Success";
            case 1:
                return "The purchase was canceled";
            case 2:
                return "The network connection is down";
            case 3:
                return "In-app billing is not available on this device";
            case 4:
                return "The product is not available for purchase";
            case 5:
                return "The app is not set up for in-app billing";
            case 6:
                return "An error occurred during the purchase";
            case 7:
                return "The product is already owned";
            case 8:
                return "The product is not owned";
            default:
                return "Unknown billing error (code " + responseCode + ")";
        }
    }
}
