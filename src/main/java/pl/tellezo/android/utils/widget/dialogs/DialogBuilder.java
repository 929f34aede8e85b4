package pl.tellezo.android.utils.widget.dialogs;

import android.os.Bundle;

public interface DialogBuilder {

    BetterDialogFragment createDialog(String dialogTag, Bundle args);
}
