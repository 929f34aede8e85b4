package pl.tellezo.android.utils.widget.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class BetterDialogFragment extends DialogFragment {

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public void dismissAllowingStateLoss() {
        if (getDialog() != null) {
            // Dismissing the dialog lets r7's onDismiss remove the fragment with a state-loss-allowing commit
            getDialog().dismiss();
        } else if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        OnDialogCancelListener listener = null;

        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof OnDialogCancelListener) {
            listener = (OnDialogCancelListener) targetFragment;
        } else {
            Activity parent = getActivity();
            if (parent instanceof OnDialogCancelListener) {
                listener = (OnDialogCancelListener) parent;
            }
        }

        if (listener != null) {
            listener.onDialogCancel(this, getTag());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        OnDialogDismissListener listener = null;

        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof OnDialogDismissListener) {
            listener = (OnDialogDismissListener) targetFragment;
        } else {
            Activity parent = getActivity();
            if (parent instanceof OnDialogDismissListener) {
                listener = (OnDialogDismissListener) parent;
            }
        }

        if (listener != null) {
            listener.onDialogDismiss(this, getTag());
        }
    }
}
