/*
 * List preference whose dialog colours each entry's text with the colour parsed from the entry
 * value at the same index, and saves a choice as soon as it is tapped. Entries and entry values
 * must have the same length and order.
 */
package co.caldevo.library.mobile.ui.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * A list preference whose entries are colours: each entry is shown in the colour its value names (such as "#08b1e8"),
 * and choosing one returns that colour code.
 */
public class ColorListPreference extends ListPreference {

    public ColorListPreference(Context context) {
        super(context);
        // The form built in code is never persisted; the attribute form keeps ListPreference's own
        // persistence setting.
        setPersistent(false);
    }

    public ColorListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        final CharSequence[] values = getEntryValues();
        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(),
                android.R.layout.select_dialog_singlechoice, getEntries()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final TextView view = (TextView) super.getView(position, convertView, parent);
                // Color.parseColor throws IllegalArgumentException for a value it can't read, so
                // every entry value must be a colour string.
                view.setTextColor(Color.parseColor(values[position].toString()));
                return view;
            }
        };
        // findIndexOfValue gives -1 when the current value matches no entry, which leaves no item
        // checked.
        builder.setSingleChoiceItems(adapter, findIndexOfValue(getValue()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String value = values[which].toString();
                if (callChangeListener(value)) {
                    setValue(value);
                }
                dialog.dismiss();
            }
        });
        // Removes the OK button because a tap alone commits the choice; the dialog closes even
        // when the change listener refuses the value.
        builder.setPositiveButton(null, null);
    }
}
