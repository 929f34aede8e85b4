package co.caldevo.library.ui.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import co.caldevo.library.BasicSmartWatchApplication;
import co.caldevo.wear.library.R;

/**
 * Checkbox preference that uses a phone or a watch specific layout.
 */
@SuppressWarnings("unused")
public class MultiDeviceCheckBoxPreference extends CheckBoxPreference {

    public MultiDeviceCheckBoxPreference(Context context) {
        super(context);
        init(context);
    }

    public MultiDeviceCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiDeviceCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {

        // Determine the device this application is currently running on.
        boolean isWatch = BasicSmartWatchApplication.getInstance().isWatch();

        // Determine the layout for this preference item.
        setLayoutResource(isWatch ? R.layout.watch_preference : R.layout.phone_preference);

        // On watch, the widget view must not be inflated.
        if(isWatch) {
            setWidgetLayoutResource(0);
        }
    }
}
