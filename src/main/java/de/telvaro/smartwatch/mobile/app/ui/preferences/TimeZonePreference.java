/*
 * Presents a preference whose dialog lists every time zone ID the JVM reports as readable labels
 * sorted by label, with a text box that narrows the list as the user types. A static list is built
 * once when the class loads, and each dialog wraps it in a sorted adapter. Picking a row sets the
 * summary to that label and hands the entry to the registered listener. setTimeZone only updates
 * the summary, and falls back to a fixed default zone for null or empty IDs.
 */
package de.telvaro.smartwatch.mobile.app.ui.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.ObjectUtils;

public class TimeZonePreference extends DialogPreference {
    
    public interface OnTimeZoneSelected {
        public void onTimeZoneSelected(TimeZoneEntry timeZone);
    }
    
    /**
     * Pairs a display label with the raw zone ID; toString returns the label, which is what the
     * list rows show and what the adapter's filter matches against.
     */
    public static class TimeZoneEntry {
        
        private String mLabel;
        private String mValue;

        public TimeZoneEntry(String label, String value) {
            mLabel = label;
            mValue = value;
        }
        
        public String getValue() {
            return mValue;
        }
        
        public String getLabel() {
            return mLabel;
        }
        
        @Override
        public String toString() {
            return mLabel;
        }
    }
    
    private static final String DEFAULT_ZONE = "America/New_York";
    /**
     * Filled once in the static block below from TimeZone.getAvailableIDs and shared by every
     * instance of this preference.
     */
    private static final List<TimeZoneEntry> ENTRIES = new ArrayList<TimeZoneEntry>();
    static {
        String[] ids = TimeZone.getAvailableIDs();
        for (String id: ids) {
            ENTRIES.add(new TimeZoneEntry(createLabel(id), id));
        }
    }
    
    private OnTimeZoneSelected mListener;
    
    public TimeZonePreference(Context context) {
        super(context, null);
        init();
    }
    
    public TimeZonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeZonePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public void setOnTimeZoneSelected(OnTimeZoneSelected l) {
        mListener = l;
    }
    
    private void init() {
        // Starts the summary at the default zone's label, so a fresh preference reads "New York,
        // America" until setTimeZone or a selection changes it.
        setSummary(createLabel(DEFAULT_ZONE));
    }
    
    /**
     * Replaces underscores with spaces and joins the slash-separated segments in reverse order
     * with commas; for example America/Argentina/Buenos_Aires becomes "Buenos Aires, Argentina,
     * America", and an ID without a slash such as UTC stays as it is. Null yields null.
     */
    private static String createLabel(String id) {
        if (id != null) {
            String[] parts = id.replace('_', ' ').split("/");
            StringBuilder sb = new StringBuilder();
            sb.append(parts[parts.length-1]);
            for (int i = parts.length - 2; i >= 0; i--) {
                sb.append(", ").append(parts[i]);
            }
            
            return sb.toString();
        }
        
        return null;
    }
    
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        final ArrayAdapter<TimeZoneEntry> adapter = new ArrayAdapter<TimeZoneEntry>(getContext(), android.R.layout.simple_list_item_1, ENTRIES);
        adapter.sort(new Comparator<TimeZonePreference.TimeZoneEntry>() {

            @Override
            public int compare(TimeZoneEntry lhs, TimeZoneEntry rhs) {
                // ObjectUtils.compare tolerates null labels and sorts them first.
                return ObjectUtils.compare(lhs.mLabel, rhs.mLabel);
            }
        });
        
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is a position in the adapter's current, possibly filtered, contents, so
                // getItem returns the row the user actually saw.
                TimeZoneEntry entry = adapter.getItem(which);
                setSummary(entry.getLabel());
                if (mListener != null) {
                    mListener.onTimeZoneSelected(entry);
                }
            }
        });
        
        EditText et = new EditText(getContext());
        et.setHint("Type here...");
        et.requestFocus();
        et.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-filters the adapter; Filter.filter runs asynchronously and
                // refreshes the list when it finishes.
                adapter.getFilter().filter(s);
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        // The edit box becomes the dialog's custom view, shown together with the adapter's list.
        builder.setView(et);
    }
    
    public void setTimeZone(String zoneId) {
        // Null or empty IDs fall back to the default zone; only the summary changes, and the
        // listener is not called.
        if (zoneId == null || zoneId.length() == 0) {
            zoneId = DEFAULT_ZONE;
        }
        setSummary(createLabel(zoneId));
    }

}
