/* Stand-in for the Flurry analytics agent (not served by any reachable registry): sessions start and end, nothing is sent. */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private static int sOpenSessions;

    private FlurryAgent() {
    }

    public static void setReportLocation(boolean reportLocation) {
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        sOpenSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (sOpenSessions > 0) {
            sOpenSessions--;
        }
    }

    public static synchronized boolean isSessionActive() {
        return sOpenSessions > 0;
    }
}
