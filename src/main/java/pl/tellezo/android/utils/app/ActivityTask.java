/*
 * Describes one unit of background work plus the flags a host uses to run it: BaseActivity and
 * BaseFragment wrap it in an AsyncTask and call onPreExecute, then doInBackground off the main
 * thread, then either onPostExecute or onCancelled.
 */
package pl.tellezo.android.utils.app;

public abstract class ActivityTask <Result> {
    /**
     * Passed to AsyncTask.cancel when the host cancels; true allows the worker thread to be
     * interrupted.
     */
    private boolean mayInterruptWhileRunning = true;
    
    private boolean cancellable = true;
    
    private boolean showProgress = true;
    
    /**
     * Volatile because the host sets it on the main thread while doInBackground may read it on a
     * worker thread.
     */
    private volatile boolean cancelled = false;
    
    public ActivityTask() {}
    
    /**
     * Background task.
     */
    public abstract Result doInBackground();
    
    /**
     * Called before doInBackground.
     */
    public void onPreExecute() {}
    
    /**
     * Called after doInBackground.
     * @param result result returned by doInBackground.
     */
    public void onPostExecute(Result result) {}
    
    /**
     * Called if execution was cancelled.
     */
    public void onCancelled() {}
    
    public boolean mayInterruptWhileRunning() {
        return mayInterruptWhileRunning;
    }
    
    public void setMayInterruptWhileRunning(boolean mayInterruptWhileRunning) {
        this.mayInterruptWhileRunning = mayInterruptWhileRunning;
    }
    
    public boolean showProgress() {
        return showProgress;
    }
    
    public void setShowProgress(boolean show) {
        this.showProgress = show;
    }
    
    public boolean isCancellable() {
        return cancellable;
    }
    
    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }
    
    public boolean isCancelled() {
        return cancelled;
    }
    
    /**
     * One-way: nothing here resets the flag, so a cancelled instance stays cancelled.
     */
    public void setCancelled() {
        cancelled = true;
    }
    
}
