/*
 * Checks that reports given to an AbstractReportController outlive a failed send and are delivered
 * later by a second controller built on the same application. The Reports subclass decides success
 * through its online flag and records each attempt. waitUntil polls for the outcome because the
 * work is not finished when sendReports returns.
 */
package pl.tellezo.android.utils.content;

import static org.junit.Assert.assertEquals;

import co.caldevo.library.SmartWatchTestCase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbstractReportControllerTest extends SmartWatchTestCase {

    /** Sends reports while the line is up. */
    static class Reports extends AbstractReportController {
        final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
        volatile boolean online;
        volatile int attempts;

        Reports() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        protected boolean sendReport(String report) {
            // Counted so the offline phase can wait until the one send attempt has actually run
            // before the second controller is made.
            attempts++;
            if (online) {
                sent.add(report);
            }
            // False means the report is not delivered and must stay stored. True lets it be
            // dropped, as the repeated send shows.
            return online;
        }
    }

    @Test
    public void reportsAreKeptOnDiskUntilSent() throws Exception {
        final Reports offline = new Reports();
        offline.report("first");
        offline.report("second");
        offline.sendReports();
        waitUntil(() -> offline.attempts == 1);

        // Another controller on the same database, later, with the line up
        final Reports online = new Reports();
        online.online = true;
        online.sendReports();
        waitUntil(() -> online.sent.size() == 2);
        assertEquals("[first, second]", online.sent.toString());

        // With both reports delivered, another send must find nothing. The sleep gives a stray
        // resend time to show before the size is checked.
        online.sendReports();
        Thread.sleep(100);
        assertEquals(2, online.sent.size());
    }
}
