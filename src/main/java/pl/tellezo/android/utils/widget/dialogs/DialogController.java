package pl.tellezo.android.utils.widget.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public class DialogController {

    private final DialogBuilder dialogBuilder;
    private final FragmentManager fragmentManager;

    /**
     * Creates new controller that manages dialogs owned by {@code builder}.
     * 
     * @param fragmentManager
     *            Application's instance of FragmentManager.
     * @param builder
     *            Instance of builder of dialogs
     */
    public DialogController(FragmentManager fragmentManager,
            DialogBuilder builder) {
        this.dialogBuilder = builder;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Shows dialog with {@code dialogTag} tag and with specified {@code args}
     * as arguments of dialog initialization. If dialog with the same tag exist
     * already this method will do nothing.
     * <p>
     * Dialog will be shown with {@link FragmentManager} for known only i.e.
     * activity.
     * 
     * @param dialogTag
     *            Tag of dialog that will be assigned.
     * @param args
     *            Arguments that will be passed to dialog.
     * 
     * @return created or already existing Dialog with given tag
     * 
     * @see {@link #showDialog(String, Bundle, boolean)}
     */
    public BetterDialogFragment showDialog(String dialogTag, Bundle args) {
        return showDialog(dialogTag, args, true);
    }

    /**
     * Shows dialog depending on value of {@code dialogTag}, {@code args} and
     * {@code allowStateLoss}. The dialog will be created by using attribute
     * {@code DialogBuilder} owned by current instance of {@code
     * DialogController}.
     * <p>
     * This method will create dialog only if no dialog with the same tag is
     * already present in the fragment manager; otherwise the existing one is
     * returned.
     * 
     * @param dialogTag
     *            Tag of dialog
     * @param args
     *            Attributes used while dialog is initialized.
     * @param allowStateLoss
     *            <code>true</code> if the operation should be allowed to lose
     *            state (committed after the state of the activity has been
     *            saved such that this will change the activity state and
     *            restore on re-creation)
     * 
     * @return created or already existing Dialog with given tag
     * 
     * @see #dismissDialog(String)
     * 
     * @see BetterDialogFragment
     * @see #showDialog(String, Bundle, boolean, boolean)
     */
    public BetterDialogFragment showDialog(String dialogTag, Bundle args,
            boolean allowStateLoss) {
        return showDialog(dialogTag, args, allowStateLoss, false);
    }

    /**
     * Dismisses dialog with {@code dialogTag}, allowing loss of state. Has no
     * effect if no such dialog exists.
     * 
     * @param dialogTag
     *            Tag of dialog that will be dismissed.
     * 
     * @see #dismissDialog(String, boolean)
     */
    public void dismissDialog(String dialogTag) {
        dismissDialog(dialogTag, true);
    }

    /**
     * Dismisses dialog with {@code dialogTag}. 
     * <p>
     * If the dialog
     * can not be find (probably does not exists) then this method does not have
     * any effect.
     * 
     * @param dialogTag
     *            Tag of dialog what will be dismissed
     * @param allowStateLoss
     *            Flag if allow loose state while dismissing,
     *            {@link DialogFragment#dismiss()} or
     *            {@link DialogFragment#dismissAllowingStateLoss()}
     *            <p>
     *            <code> True </code> if dismiss shall allow loss of state
     */
    public void dismissDialog(String dialogTag, boolean allowStateLoss) {
        BetterDialogFragment dialogFragment = (BetterDialogFragment) fragmentManager.findFragmentByTag(dialogTag);
        if(dialogFragment != null){
            if(allowStateLoss){
                dialogFragment.dismissAllowingStateLoss();
            } else {
                dialogFragment.dismiss();
            }
        }
    }


    /**
     * Shows dialog with {@code dialogTag} tag and with specified {@code args}
     * as arguments of dialog initialization. If dialog with the same tag exist
     * already this method will do nothing <b>if restartIfExists is false</b>.
     * <p>
     * Dialog will be shown with {@link FragmentManager} for known only i.e.
     * activity.
     * 
     * @param dialogTag
     *            Tag of dialog that will be assigned.
     * @param args
     *            Arguments that will be passed to dialog.
     * @param allowStateLoss
     *            <code>true</code> if the operation should be allowed to lose
     *            state (committed after the state of the activity has been
     *            saved such that this will change the activity state and
     *            restore on re-creation)
     * @param restartIfExists
     *            <code>true</code> if dialog if already exists should be reshown
     *            with new set of properties,<code>false</code> otherwise.
     * 
     * @return created or already existing Dialog with given tag
     * 
     * @see {@link #showDialog(String, Bundle, boolean)}
     */
    public BetterDialogFragment showDialog(String dialogTag, Bundle args, boolean allowStateLoss, boolean restartIfExists) {
        BetterDialogFragment dialog = (BetterDialogFragment) fragmentManager.findFragmentByTag(dialogTag);
        if(dialog != null && restartIfExists){
            if(allowStateLoss){
                dialog.dismissAllowingStateLoss();
            } else {
                dialog.dismiss();
            }
            dialog = null;
        }
      
        if (dialog == null) {
            dialog = dialogBuilder.createDialog(dialogTag, args);
            if (dialog != null) {
                if (allowStateLoss) {
                    dialog.showAllowingStateLoss(fragmentManager, dialogTag);
                } else {
                    dialog.show(fragmentManager, dialogTag);
                }
            }
        }
        return dialog;
    }
}
