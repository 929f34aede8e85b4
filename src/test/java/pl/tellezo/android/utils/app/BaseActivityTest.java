/*
 * Drives BaseActivity and BaseFragment under Robolectric: their progress and error dialogs, the
 * single background task run through executeTask, and the dialog fragments whose button, cancel,
 * date, time and warning callbacks come back to the activity or to a target fragment. TestActivity
 * and TestFragment record each callback as a string in their events list, which the tests compare.
 * Task blocks on a latch, so a test can hold it in the background and then release it. Dialogs
 * appear only after queued main-looper work runs, so tests call idle or latestAlert before reading
 * the newest dialog or the events.
 */
package pl.tellezo.android.utils.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;
import android.widget.TimePicker;

import co.caldevo.library.SmartWatchTestCase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pl.tellezo.android.utils.widget.dialogs.AlertDialogFragment;
import pl.tellezo.android.utils.widget.dialogs.BetterDialogFragment;
import pl.tellezo.android.utils.widget.dialogs.DatePickerDialogFragment;
import pl.tellezo.android.utils.widget.dialogs.DialogUtils;
import pl.tellezo.android.utils.widget.dialogs.OnDialogButtonClickListener;
import pl.tellezo.android.utils.widget.dialogs.TimePickerDialogFragment;
import pl.tellezo.android.utils.widget.dialogs.WarningDialog;

/** The base activity and fragment with their dialogs and background task, and the dialogs of DialogController. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest extends SmartWatchTestCase {

    /**
     * Activity that builds dialogs by tag and records every callback in events; it implements the
     * date, time and warning listeners so the tests can check that those dialogs report back to
     * it.
     */
    public static class TestActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener,
            TimePickerDialog.OnTimeSetListener, WarningDialog.WarningDialogCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public BetterDialogFragment createDialog(String tag, Bundle args) {
            if ("confirm".equals(tag)) {
                return DialogUtils.createOkCancelDialog("Sure?", "Yes", "No");
            } else if ("date".equals(tag)) {
                final DatePickerDialogFragment date = DatePickerDialogFragment.createDatePickerDialog();
                // Month 11 is set here and the same 11 is expected back in onDateSet, so the value
                // passes through without any shift.
                date.updateDate(2026, 11, 24);
                return date;
            } else if ("time".equals(tag)) {
                final TimePickerDialogFragment time = TimePickerDialogFragment.createTimePickerDialog();
                time.updateTime(7, 30);
                return time;
            }
            // Tags not handled above fall through to the base class.
            return super.createDialog(tag, args);
        }

        @Override
        public void onDialogButtonClick(BetterDialogFragment dialog, String tag, int which) {
            events.add("click " + tag + " " + which);
        }

        @Override
        public void onDialogCancel(BetterDialogFragment dialog, String tag) {
            // Runs the base handling first, then records the cancel after it.
            super.onDialogCancel(dialog, tag);
            events.add("cancel " + tag);
        }

        @Override
        protected void onErrorDialogDismmiss() {
            events.add("error dismissed");
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            events.add("date " + year + "-" + month + "-" + day);
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            events.add("time " + hour + ":" + minute);
        }

        @Override
        public void onWarningDialogDismissed(WarningDialog dialog) {
            events.add("warning dismissed");
        }

        /**
         * Exposes the protected executeTask; it returns false when a task is already running, as
         * oneBackgroundTaskRunsWithItsProgressDialog checks.
         */
        boolean run(ActivityTask<?> task) {
            return executeTask(task);
        }
    }

    public static class TestFragment extends BaseFragment implements OnDialogButtonClickListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onDialogButtonClick(BetterDialogFragment dialog, String tag, int which) {
            events.add("click " + tag + " " + which);
        }

        /**
         * Same wrapper for the fragment, so fragment tasks follow the same one-at-a-time rule.
         */
        boolean run(ActivityTask<?> task) {
            return executeTask(task);
        }
    }

    /** A task that runs until it is let go. */
    static class Task extends ActivityTask<String> {
        /**
         * Released by the test; doInBackground waits on it, so the task stays running until then.
         */
        final CountDownLatch go = new CountDownLatch(1);
        final List<String> events = new ArrayList<>();

        Task() {
            // Requests a progress dialog while the task runs and allows it to be cancelled.
            setShowProgress(true);
            setCancellable(true);
        }

        @Override
        public String doInBackground() {
            try {
                // An interrupt from cancellation ends the wait early and the method still returns
                // "done", so tests tell cancel from completion by which callback recorded an
                // event.
                go.await();
            } catch (InterruptedException e) {
                events.add("interrupted");
            }
            return "done";
        }

        @Override
        public void onPostExecute(String result) {
            // Called after normal completion, so events then reads [done].
            events.add(result);
        }

        @Override
        public void onCancelled() {
            events.add("cancelled");
        }
    }

    /**
     * Runs all main-looper work queued so far, such as fragment transactions and dialog creation.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a dialog shown through a fragment already exists; the cast also covers
     * ProgressDialog, which is an AlertDialog.
     */
    private static AlertDialog latestAlert() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void progressAndErrorDialogsShowAndReportTheirDismissal() {
        final TestActivity activity = Robolectric.setupActivity(TestActivity.class);

        activity.showProgress(false);
        final Dialog progress = latestAlert();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(progress.isShowing());
        // The dismissal only takes effect once the looper runs, hence the idle before checking
        // isShowing.
        activity.dismissProgress();
        idle();
        assertFalse(progress.isShowing());

        activity.showErrorDialog("Boom");
        final AlertDialog error = latestAlert();
        assertEquals("Boom", shadowOf(error).getMessage());
        // Pressing the positive button must reach onErrorDialogDismmiss, which records the event.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.events.contains("error dismissed"));
    }

    @Test
    public void oneBackgroundTaskRunsWithItsProgressDialog() throws Exception {
        final TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        final Task task = new Task();

        assertTrue(activity.run(task));
        // While the first task is still blocked on its latch, a second one is refused and
        // executeTask returns false.
        assertFalse(activity.run(new Task()));
        final Dialog progress = latestAlert();
        assertTrue(progress.isShowing());
        // Releasing the latch lets doInBackground return; waitUntil polls until onPostExecute has
        // added the result.
        task.go.countDown();
        waitUntil(() -> !task.events.isEmpty());

        assertEquals("[done]", task.events.toString());
        // Completion also closes the progress dialog the task asked for.
        assertFalse(progress.isShowing());
        final Task next = new Task();
        // With the first task finished a new one is accepted again; its latch is released so its
        // thread doesn't stay blocked after the test.
        assertTrue(activity.run(next));
        next.go.countDown();
    }

    @Test
    public void destroyCancelsTheTask() throws Exception {
        final ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        final Task task = new Task();
        // Lets cancellation interrupt the waiting thread, so the task stops even though its latch
        // is never released.
        task.setMayInterruptWhileRunning(true);
        controller.get().run(task);
        idle();

        // Destroying the activity cancels its task; the outcome is onCancelled and no
        // onPostExecute.
        controller.pause().stop().destroy();
        waitUntil(() -> task.events.contains("cancelled"));

        assertTrue(task.isCancelled());
        assertFalse(task.events.contains("done"));
    }

    @Test
    public void fragmentShowsErrorsAndRunsItsTask() throws Exception {
        final TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        final TestFragment fragment = new TestFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "fragment").commit();
        // Runs the add right away so the fragment is attached before it shows a dialog or runs a
        // task.
        activity.getSupportFragmentManager().executePendingTransactions();

        fragment.showErrorDialog("Fragment error");
        assertEquals("Fragment error", shadowOf(latestAlert()).getMessage());

        final Task task = new Task();
        assertTrue(fragment.run(task));
        task.go.countDown();
        waitUntil(() -> task.events.contains("done"));
    }

    @Test
    public void dialogButtonsAndCancelReachTheActivity() {
        final TestActivity activity = Robolectric.setupActivity(TestActivity.class);

        activity.showDialog("confirm", null);
        AlertDialog dialog = latestAlert();
        assertEquals("Sure?", shadowOf(dialog).getMessage());
        // The negative button reports AlertDialogFragment.BUTTON_NEGATIVE together with the
        // dialog's tag to the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // showDialog returns the fragment, so the second dialog is cancelled through it directly;
        // the activity's onDialogCancel records the cancel.
        activity.showDialog("confirm", null).getDialog().cancel();
        idle();

        // Order is fixed: the click first, then the cancel, each recorded once.
        assertEquals("[click confirm " + AlertDialogFragment.BUTTON_NEGATIVE + ", cancel confirm]", activity.events.toString());
    }

    @Test
    public void dialogButtonsReachTheTargetFragment() {
        final TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        final TestFragment fragment = new TestFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "fragment").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        final AlertDialogFragment dialog = DialogUtils.createAlertDialog("Choose", "A", "B", "C");
        // With a target fragment set, the button click goes to that fragment instead of the
        // activity, as the empty activity events confirm.
        dialog.setTargetFragment((Fragment) fragment, 0);
        dialog.show(activity.getSupportFragmentManager(), "choice");

        latestAlert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();

        assertEquals("[click choice " + AlertDialogFragment.BUTTON_NEUTRAL + "]", fragment.events.toString());
        assertTrue(activity.events.isEmpty());
    }

    @Test
    public void dateAndTimePickersReportTheChosenValues() {
        final TestActivity activity = Robolectric.setupActivity(TestActivity.class);

        activity.showDialog("date", null);
        // The positive button on the picker reports the preset values to the activity's onDateSet;
        // the time picker below does the same for onTimeSet.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.showDialog("time", null);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The events list is the failure message, so a mismatch shows what was actually recorded.
        assertTrue(activity.events.toString(), activity.events.contains("date 2026-11-24"));
        assertTrue(activity.events.toString(), activity.events.contains("time 7:30"));
    }

    @Test
    public void warningDialogShowsItsMessageAndReportsItsDismissal() {
        final TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        final WarningDialog warning = new WarningDialog();
        warning.setMessage("Careful");
        // Shown directly rather than through createDialog; its dismissal reaches the host activity
        // through WarningDialogCallback.
        warning.show(activity.getSupportFragmentManager(), "warning");

        final AlertDialog dialog = latestAlert();
        assertEquals("Careful", shadowOf(dialog).getMessage());
        // Only the message was set, so the title must come from the dialog itself.
        assertEquals("Warning", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("[warning dismissed]", activity.events.toString());
    }
}
