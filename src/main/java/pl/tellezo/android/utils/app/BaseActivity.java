/*
 * Provides an activity base that routes its dialogs through a DialogController and runs at most
 * one ActivityTask at a time. The controller calls back into createDialog to build the error and
 * progress dialogs by tag. It also reports cancel and dismiss events back here, so cancelling the
 * task-progress dialog cancels the running task. executeTask wraps the task in an inner AsyncTask
 * that shows the task-progress dialog and runs the work. It then dismisses the dialog and clears
 * the single task slot before passing the result or the cancellation to the task. Receiver
 * registration and unregistration swallow IllegalArgumentException.
 */
package pl.tellezo.android.utils.app;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import pl.tellezo.android.utils.R;
import pl.tellezo.android.utils.widget.dialogs.BetterDialogFragment;
import pl.tellezo.android.utils.widget.dialogs.DialogBuilder;
import pl.tellezo.android.utils.widget.dialogs.DialogController;
import pl.tellezo.android.utils.widget.dialogs.DialogUtils;
import pl.tellezo.android.utils.widget.dialogs.OnDialogButtonClickListener;
import pl.tellezo.android.utils.widget.dialogs.OnDialogCancelListener;
import pl.tellezo.android.utils.widget.dialogs.OnDialogDismissListener;

public abstract class BaseActivity extends FragmentActivity implements
        DialogBuilder, OnDialogCancelListener, OnDialogButtonClickListener,
        OnDialogDismissListener {

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Dialog tags built from the class's simple name; createDialog and the cancel and dismiss
     * callbacks match on these values.
     */
    private static final String DIALOG_ERROR = TAG + ".dialog_error";
    private static final String DIALOG_PROGRESS = TAG + ".dialog_progress";
    private static final String DIALOG_TASK_PROGRESS = TAG
            + ".dialog_task_progress";
    /**
     * Bundle keys shared between the show methods, which fill the args, and createDialog, which
     * reads them back.
     */
    private static final String ARGS_DIALOG_MESSAGE = "args_dialog_message";
    private static final String ARGS_DIALOG_IS_CANCELABLE = "args_dialog_is_cancelable";
    private DialogController dialogController;
    /**
     * Holds the running task; while it is non-null executeTask refuses a new one. It is cleared on
     * the main thread in onCancelled or onPostExecute.
     */
    private ActivityAsyncTask<?> activityAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so the dialog methods below only work after onCreate has run.
        dialogController = new DialogController(getSupportFragmentManager(),
                this);
    }

    /**
     * Method initializing dialogs by tag; used by application to show dialogs
     * by calling dialog controller to show them.
     */
    @Override
    public BetterDialogFragment createDialog(String tag, Bundle args) {
        // Tags other than the three handled below yield null.
        BetterDialogFragment result = null;
        if (DIALOG_PROGRESS.equals(tag)) {
            result = DialogUtils.createProgressDialog(getString(R.string.please_wait), 0);
            // A missing cancelable key reads as false, which makes the dialog non-cancelable.
            result.setCancelable(args.getBoolean(ARGS_DIALOG_IS_CANCELABLE));
        } else if (DIALOG_ERROR.equals(tag)) {
            result = DialogUtils.createErrorDialog(args
                    .getString(ARGS_DIALOG_MESSAGE), getString(android.R.string.ok));
        } else if (DIALOG_TASK_PROGRESS.equals(tag)) {
            result = DialogUtils.createProgressDialog(getString(R.string.please_wait), 0);
            result.setCancelable(args.getBoolean(ARGS_DIALOG_IS_CANCELABLE));
        }
        return result;
    }
    
    @Override
    protected void onDestroy() {
        // Cancels any running task when the activity is destroyed, so its doInBackground can stop
        // early through isCancelled or interruption.
        cancelCurrentTask();
        super.onDestroy();
    }
    
    public void cancelCurrentTask() {
        if (activityAsyncTask != null) {
            activityAsyncTask.cancelTask();
        }
    }
    
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Returns null when the framework rejects the registration with IllegalArgumentException,
        // instead of propagating the exception.
        Intent result = null;
        try {
            result = super.registerReceiver(receiver, filter);
        } catch (IllegalArgumentException e) {
            //suppress it
        }
        return result;
    }
    
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Lets callers unregister without tracking whether the receiver is currently registered.
        try {
            super.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            //receiver not registered at this point, suppress it
        }
    }

    /**
     * Shows progress dialog that is cancelable.
     */
    public void showProgress() {
        showProgress(true);
    }

    /**
     * Shows progress dialog that is cancelable if isCancelable param is true.
     * @param isCancelable
     */
    public void showProgress(boolean isCancelable) {
        Bundle args = new Bundle();
        args.putBoolean(ARGS_DIALOG_IS_CANCELABLE, isCancelable);
        dialogController.showDialog(DIALOG_PROGRESS, args);
    }

    /**
     * Hides progress dialog.
     */
    public void dismissProgress() {
        dialogController.dismissDialog(DIALOG_PROGRESS);
    }
    
    private void showTaskProgress(boolean isCancelable) {
        Bundle args = new Bundle();
        args.putBoolean(ARGS_DIALOG_IS_CANCELABLE, isCancelable);
        dialogController.showDialog(DIALOG_TASK_PROGRESS, args);
    }
    
    private void dismissTaskProgress() {
        dialogController.dismissDialog(DIALOG_TASK_PROGRESS);
    }

    /**
     * Shows dialog initialized by tag used {@link #DIALOG_ERROR} / or different
     * tag used by application.
     * <p>
     * Pass any data needed to the dialog using args.
     * @param tag
     * @param args
     * @return {@link BetterDialogFragment} shown
     */
    public BetterDialogFragment showDialog(String tag, Bundle args) {
        return dialogController.showDialog(tag, args);
    }

    /**
     * Dismisses dialog associated with the tag.
     * @param tag
     */
    public void dismissDialog(String tag) {
        dialogController.dismissDialog(tag);
    }

    /**
     * Shows error dialog with message.
     * @param messageId string id of recources with error message string
     */
    public void showErrorDialog(int messageId) {
        showErrorDialog(getString(messageId));
    }

    /**
     * Shows error dialog with supplied message.
     * @param message
     */
    public void showErrorDialog(String message) {
        Bundle args = new Bundle();
        args.putString(ARGS_DIALOG_MESSAGE, message);
        dialogController.showDialog(DIALOG_ERROR, args);
    }
    
    @Override
    public void onDialogCancel(BetterDialogFragment dialog, String tag) {
        // A cancelled plain progress dialog goes to the subclass hook, while cancelling the
        // task-progress dialog cancels the running task.
        if (DIALOG_PROGRESS.equals(tag)) {
            onProgressDialogCancel();
        } else if (DIALOG_TASK_PROGRESS.equals(tag)) {
            cancelCurrentTask();
        }
    }
    
    @Override
    public void onDialogDismiss(BetterDialogFragment dialog, String tag) {
        if (DIALOG_ERROR.equals(tag)) {
            onErrorDialogDismmiss();
        }
    }
    
    @Override
    public void onDialogButtonClick(BetterDialogFragment dialog, String tag,
            int which) {
    }
    
    /**
     * Called when user cancelled(closed) progress dialog.
     */
    protected void onProgressDialogCancel() {
    }
    
    /**
     * Called when user dismissed error dialog.
     */
    protected void onErrorDialogDismmiss() {
    }
    
    /**
     * Returns false without starting anything while another task is in flight; for example, a
     * second call made before the first task's onPostExecute returns false, and the second task
     * never runs.
     */
    protected boolean executeTask(ActivityTask<?> activityTask) {
        boolean executed = true;

        if (activityAsyncTask == null) {
            activityAsyncTask = createAsyncTask(activityTask);
            // AsyncTask.execute must be called from the main thread.
            activityAsyncTask.execute((Void) null);
        } else {
            executed = false;
        }
        return executed;
    }

    private <Result> ActivityAsyncTask<Result> createAsyncTask(
            ActivityTask<Result> activityTask) {
        return new ActivityAsyncTask<Result>(activityTask);
    }

    /**
     * Non-static so its callbacks can show and dismiss dialogs and clear the outer activity's task
     * slot.
     */
    private class ActivityAsyncTask<Result> extends
            AsyncTask<Void, Void, Result> {

        private final ActivityTask<Result> task;

        public ActivityAsyncTask(ActivityTask<Result> task) {
            this.task = task;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before the task's own onPreExecute, and its cancelability
            // follows the task's isCancellable flag.
            if (task.showProgress()) {
                showTaskProgress(task.isCancellable());
            }
            task.onPreExecute();
        }

        @Override
        protected Result doInBackground(Void... params) {
            return task.doInBackground();
        }

        
        /**
         * After AsyncTask.cancel, the framework calls onCancelled instead of onPostExecute. The
         * task's own flag is also set, so its doInBackground can check isCancelled.
         */
        public void cancelTask() {
            super.cancel(task.mayInterruptWhileRunning());
            task.setCancelled();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (task.showProgress()) {
                dismissTaskProgress();
            }
            // The slot is cleared before the task's callback, so that callback may start a new
            // task through executeTask.
            activityAsyncTask = null;
            task.onCancelled();
        }
        
        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (task.showProgress()) {
                dismissTaskProgress();
            }
            // Same ordering as in onCancelled: the slot is free before the result is delivered.
            activityAsyncTask = null;
            task.onPostExecute(result);
        }
    }
}
