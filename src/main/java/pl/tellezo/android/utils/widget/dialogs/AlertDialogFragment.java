package pl.tellezo.android.utils.widget.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

public class AlertDialogFragment extends BetterDialogFragment implements
        DialogInterface.OnClickListener {

    public static final int BUTTON_NEGATIVE = AlertDialog.BUTTON_NEGATIVE;
    public static final int BUTTON_NEUTRAL = AlertDialog.BUTTON_NEUTRAL;
    public static final int BUTTON_POSITIVE = AlertDialog.BUTTON_POSITIVE;

    private static final String TAG = AlertDialogFragment.class.getSimpleName();

    private static final String ARGS_POSITIVE_BUTTON_TEXT = TAG
            + ".args_positive_button_text";
    private static final String ARGS_NEUTRAL_BUTTON_TEXT = TAG
            + ".args_neutral_button_text";
    private static final String ARGS_NEGATIVE_BUTTON_TEXT = TAG
            + ".args_negative_button_text";
    private static final String ARGS_TITLE = TAG + ".args_title";
    private static final String ARGS_MESSAGE = TAG + ".args_message";
    private static final String ARGS_CANCELABLE = TAG + ".args_cancelable";
    private static final String ARGS_ICON_ID = TAG + ".args_icon_id";
    private static final String ARGS_EXTRAS = TAG + ".args_extras";
    private static final String ARGS_CUSTOM_VIEW = TAG + ".args_custom_view";

    private Bundle extras = null;

    private CharSequence positiveButtonText = null;
    private CharSequence neutralButtonText = null;
    private CharSequence negativeButtonText = null;
    private CharSequence title = null;
    private CharSequence message = null;
    private View customView = null;
    private int customViewId = 0;
    private boolean cancelable = true;
    private int iconId = 0;

    /**
     * Creates new empty and not configured instance of AlertDialogFragment.
     * 
     * @return instance of AlertDialogFragment.
     */
    public static AlertDialogFragment create() {
        return new AlertDialogFragment();
    }

    /** {@inheritDoc} */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            initArgs(savedInstanceState);
        }

        AlertDialog dialog = createDialog(savedInstanceState);
        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        if (iconId > 0) {
            dialog.setIcon(iconId);
        }
        if (positiveButtonText != null) {
            dialog.setButton(BUTTON_POSITIVE, positiveButtonText, this);
        }
        if (neutralButtonText != null) {
            dialog.setButton(BUTTON_NEUTRAL, neutralButtonText, this);
        }
        if (negativeButtonText != null) {
            dialog.setButton(BUTTON_NEGATIVE, negativeButtonText, this);
        }
        dialog.setCancelable(cancelable);

        if (customViewId > 0) {
            LayoutInflater li = LayoutInflater.from(getActivity());
            customView = li.inflate(customViewId, null);
            dialog.setView(customView);
        }

        return dialog;
    }

    /**
     * Method intended to be overrided by inheriting class to distinct any
     * parameters given for dialog.
     * 
     * @param savedInstanceState
     *            Bundle with state of dialog
     * 
     * @return instance of AlertDialog. Parameters given to dialog will be
     *         placed after invocation of this method.
     */
    protected AlertDialog createDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).create();
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(ARGS_POSITIVE_BUTTON_TEXT,
                positiveButtonText);
        outState.putCharSequence(ARGS_NEUTRAL_BUTTON_TEXT, neutralButtonText);
        outState.putCharSequence(ARGS_NEGATIVE_BUTTON_TEXT,
                negativeButtonText);
        outState.putCharSequence(ARGS_TITLE, title);
        outState.putCharSequence(ARGS_MESSAGE, message);
        outState.putBoolean(ARGS_CANCELABLE, cancelable);
        outState.putInt(ARGS_ICON_ID, iconId);
        outState.putBundle(ARGS_EXTRAS, extras);
        outState.putInt(ARGS_CUSTOM_VIEW, customViewId);
    }

    /**
     * Invoked when any button has been clicked. Current implementation raises
     * event to {@link OnDialogButtonClickListener}.
     * <p>
     * The event is delivered only if the target fragment or, otherwise, the
     * parent activity implements {@link OnDialogButtonClickListener}.
     * 
     * @see OnDialogButtonClickListener
     */
    public void onClick(DialogInterface dialog, int which) {
        OnDialogButtonClickListener listener = null;

        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof OnDialogButtonClickListener) {
            listener = (OnDialogButtonClickListener) targetFragment;
        } else {
            Activity parent = getActivity();
            if (parent instanceof OnDialogButtonClickListener) {
                listener = (OnDialogButtonClickListener) parent;
            }
        }

        if (listener != null) {
            listener.onDialogButtonClick(this, getTag(), which);
        }
    }

    private void initArgs(Bundle savedInstanceState) {
        positiveButtonText = savedInstanceState
                .getCharSequence(ARGS_POSITIVE_BUTTON_TEXT);
        neutralButtonText = savedInstanceState
                .getCharSequence(ARGS_NEUTRAL_BUTTON_TEXT);
        negativeButtonText = savedInstanceState
                .getCharSequence(ARGS_NEGATIVE_BUTTON_TEXT);
        title = savedInstanceState.getCharSequence(ARGS_TITLE);
        message = savedInstanceState.getCharSequence(ARGS_MESSAGE);
        cancelable = savedInstanceState.getBoolean(ARGS_CANCELABLE);
        iconId = savedInstanceState.getInt(ARGS_ICON_ID);
        extras = savedInstanceState.getBundle(ARGS_EXTRAS);
        customViewId = savedInstanceState.getInt(ARGS_CUSTOM_VIEW);
    }

    /**
     * Returns text bounded with positive button's callback.
     * 
     * @return text bounded with positive button's callback.
     * 
     * @see #setPositiveButton(CharSequence)
     * @see #BUTTON_POSITIVE
     */
    public CharSequence getPositiveButtonText() {
        return positiveButtonText;
    }

    /**
     * Should be invoked <b>before</b> showing dialog.
     * <p>
     * Sets text for dialog's positive button
     * 
     * @param text
     *            a text which will be set for positive button.
     * 
     * @see #getPositiveButtonText()
     * @see #BUTTON_POSITIVE
     */
    public void setPositiveButton(CharSequence text) {
        positiveButtonText = text;
    }

    /**
     * Returns text bounded with neutral button's callback.
     * 
     * @return text bounded with neutral button's callback.
     * 
     * @see #setNeutralButton(CharSequence)
     * @see #BUTTON_NEUTRAL
     */
    public CharSequence getNeutralButtonText() {
        return neutralButtonText;
    }

    /**
     * Should be invoked <b>before</b> showing dialog.
     * <p>
     * Sets text for dialog's neutral button
     * 
     * @param text
     *            a text which will be set for neutral button.
     * 
     * @see #getNeutralButtonText()
     * @see #BUTTON_NEUTRAL
     */
    public void setNeutralButton(CharSequence text) {
        neutralButtonText = text;
    }

    /**
     * Returns text bounded with negative button's callback.
     * 
     * @return text bounded with negative button's callback.
     * 
     * @see #setNegativeButton(CharSequence)
     * @see #BUTTON_NEGATIVE
     */
    public CharSequence getNegativeButtonText() {
        return negativeButtonText;
    }

    /**
     * Should be invoked <b>before</b> showing dialog.
     * <p>
     * Sets text for dialog's negative button
     * 
     * @param text
     *            a text which will be set for negative button.
     * 
     * @see #getNegativeButtonText()
     * @see #BUTTON_NEGATIVE
     */
    public void setNegativeButton(CharSequence text) {
        negativeButtonText = text;
    }

    /**
     * Returns title text of dialog.
     * 
     * @return title text of dialog.
     * 
     * @see #setTitle(String)
     */
    public CharSequence getTitle() {
        return title;
    }

    /**
     * Should be invoked <b>before</b> showing dialog.
     * <p>
     * Sets title text of dialog.
     * 
     * @param titleText
     *            a title text which will be set for dialog.
     * 
     * @see #getTitle()
     */
    public void setTitle(String titleText) {
        title = titleText;
    }

    /**
     * Returns message of dialog.
     * 
     * @return message of dialog.
     * 
     * @see #setMessage(CharSequence)
     */
    public CharSequence getMessage() {
        return message;
    }

    /**
     * Should be invoked <b>before</b> showing dialog.
     * <p>
     * Sets message of dialog.
     * 
     * @param messageText
     *            a message which will be set for dialog.
     * 
     * @see #getMessage()
     */
    public void setMessage(CharSequence messageText) {
        message = messageText;
    }

    /**
     * Should be invoked <b>before</b> showing dialog.
     * <p>
     * Sets layout resource that will be inflated as the dialog's view. Values
     * of 0 or less mean no custom view.
     * 
     * @param customViewId
     *            a layout resource identifier of the view for dialog
     */
    public void setCustomView(int customViewId) {
        this.customViewId = customViewId;
    }

    /**
     * Returns identifier of view.
     * 
     * @return identifier of view.
     */
    public int getCustomViewId() {
        return customViewId;
    }

    /**
     * Returns view inflated from {@link #customViewId} by dialog.
     * 
     * @return view inflated from {@link #customViewId} by dialog.
     */
    public View getCustomView() {
        return customView;
    }

    /**
     * Returns value if dialog is cancelable by clicking on its are, or pressing
     * BACK button.
     * 
     * @return value if dialog is cancelable by clicking on its are, or pressing
     *         BACK button.
     */
    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * Sets value that indicates if dialog should be cancelable by clicking on
     * its are, or pressing BACK button.
     * 
     * @param cancelable
     *            a value if dialog will be cancelable by clicking on its are,
     *            or pressing BACK button.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Returns resource identifier of drawable used as icon for dialog
     * 
     * @return resource identifier of drawable used as icon for dialog
     */
    public int getIconId() {
        return iconId;
    }

    /**
     * Sets resource identifier of drawable which will be set as icon for
     * dialog.
     * 
     * @param iconId
     *            a resource identifier of drawable which will be set.
     */
    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    /**
     * Sets new extras for dialog. To distinct cause for which dialog has been
     * shown you can use extras to save parameter that indicates cause of
     * showing.
     * 
     * @param extras
     *            a bundle with extras
     */
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * Returns extras of dialog.
     * 
     * @return extras of dialog.
     * 
     * @see #setExtras(Bundle)
     */
    public Bundle getExtras() {
        return extras;
    }
}
