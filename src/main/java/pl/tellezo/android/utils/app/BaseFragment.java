/*
 * Gives fragments the same dialog and single-task support as BaseActivity, with the
 * DialogController built on the fragment manager. createDialog here builds only the error and
 * task-progress dialogs. The class implements DialogBuilder and none of the dialog listener
 * interfaces. executeTask wraps an ActivityTask in an inner AsyncTask that shows and dismisses the
 * task-progress dialog. It frees the single task slot when the work finishes or is cancelled.
 */
package pl.tellezo.android.utils.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import pl.tellezo.android.utils.R;
import pl.tellezo.android.utils.widget.dialogs.BetterDialogFragment;
import pl.tellezo.android.utils.widget.dialogs.DialogBuilder;
import pl.tellezo.android.utils.widget.dialogs.DialogController;
import pl.tellezo.android.utils.widget.dialogs.DialogUtils;

public class BaseFragment extends Fragment implements DialogBuilder {

    private static final String TAG = BaseFragment.class.getSimpleName();
    private static final String DIALOG_ERROR = TAG + ".dialog_error";
    private static final String DIALOG_PROGRESS = TAG + ".dialog_progress";
    private static final String DIALOG_TASK_PROGRESS = TAG
            + ".dialog_task_progress";
    private static final String ARGS_DIALOG_MESSAGE = "args_dialog_message";
    private static final String ARGS_DIALOG_IS_CANCELABLE = "args_dialog_is_cancelable";
    /**
     * Built in onCreate; the dialog methods below depend on it.
     */
    private DialogController dialogController;
    /**
     * Non-null while a task runs, which makes executeTask return false; cleared in onCancelled or
     * onPostExecute.
     */
    private FragmentAsyncTask<?> fragmentAsyncTask;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogController = new DialogController(getFragmentManager(), this);
    }

    @Override
    public BetterDialogFragment createDialog(String tag, Bundle args) {
        // Tags other than these two yield null, including the plain progress tag.
        BetterDialogFragment result = null;
        if (DIALOG_ERROR.equals(tag)) {
            result = DialogUtils.createErrorDialog(args
                    .getString(ARGS_DIALOG_MESSAGE), getString(android.R.string.ok));
        } else if (DIALOG_TASK_PROGRESS.equals(tag)) {
            result = DialogUtils.createProgressDialog(getString(R.string.please_wait), 0);
            // A missing cancelable key reads as false.
            result.setCancelable(args.getBoolean(ARGS_DIALOG_IS_CANCELABLE));
        }
        return result;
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
    
    private void showTaskProgress(boolean isCancelable) {
        Bundle args = new Bundle();
        args.putBoolean(ARGS_DIALOG_IS_CANCELABLE, isCancelable);
        dialogController.showDialog(DIALOG_TASK_PROGRESS, args);
    }
    
    private void dismissTaskProgress() {
        dialogController.dismissDialog(DIALOG_TASK_PROGRESS);
    }
    
    /**
     * Accepts the same ActivityTask type as BaseActivity; if a task is already running it returns
     * false and leaves the given task unstarted.
     */
    protected boolean executeTask(ActivityTask<?> activityTask) {
        boolean executed = true;

        if (fragmentAsyncTask == null) {
            fragmentAsyncTask = createAsyncTask(activityTask);
            fragmentAsyncTask.execute((Void) null);
        } else {
            executed = false;
        }
        return executed;
    }

    private <Result> FragmentAsyncTask<Result> createAsyncTask(
            ActivityTask<Result> activityTask) {
        return new FragmentAsyncTask<Result>(activityTask);
    }

    private class FragmentAsyncTask<Result> extends
            AsyncTask<Void, Void, Result> {

        private final ActivityTask<Result> task;

        public FragmentAsyncTask(ActivityTask<Result> task) {
            this.task = task;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress is shown before the task's own onPreExecute, and it is cancelable only if
            // the task says so.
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
         * Requests AsyncTask cancellation with the task's interrupt setting, then marks the task
         * so its doInBackground can see isCancelled.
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
            // Freed before task.onCancelled, so that callback can run a new task.
            fragmentAsyncTask = null;
            task.onCancelled();
        }
        
        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (task.showProgress()) {
                dismissTaskProgress();
            }
            // Freed before the result is delivered, so onPostExecute can chain another executeTask
            // call.
            fragmentAsyncTask = null;
            task.onPostExecute(result);
        }
    }
}
