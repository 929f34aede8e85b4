package co.caldevo.library;

import android.app.Application;

/**
 * Base of the watch's and the phone's application: knows the running instance and the device it runs on.
 */
public abstract class BasicSmartWatchApplication extends Application {

    private static BasicSmartWatchApplication sInstance;

    public BasicSmartWatchApplication() {
        sInstance = this;
    }

    public static BasicSmartWatchApplication getInstance() {
        return sInstance;
    }

    public abstract boolean isWatch();
}
