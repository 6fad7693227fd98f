package com.belsania.bluelightfilter.lite.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

/**
 * Common dialog fragment. This class is not meant to be instantiated directly.
 * Use {@link SimpleDialogFragment.Builder} instead.
 *
 * @see SimpleDialogFragment.DialogCallback
 */
public final class SimpleDialogFragment extends DialogFragment {
    DialogCallback listener;
    /**
     * Kept by this instance only, not in the arguments, so a dialog re-created after a rotation
     * comes back without it.
     */
    View customView;

    /**
     * Returns request code that was provided via {@link Builder#setRequestCode(int)}
     *
     * @return request code
     */
    final int getRequestCode() {
        // Activity-hosted dialogs store the code under "request_code"; fragment-hosted ones carry
        // it as the target request code. Arguments must be set, which show() always does.
        return getArguments().containsKey("request_code")
                ? getArguments().getInt("request_code")
                : getTargetRequestCode();
    }

    /**
     * Set custom view for the Dialog.
     *
     * @param view Custom view for the Dialog.
     */
    public void setCustomView(View view) {
        this.customView = view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A parent fragment takes precedence over the activity; only the activity is checked with
        // instanceof before the cast.
        Object parent = getParentFragment();
        if (parent == null) {
            parent = getActivity();
            // The hosting activity must implement DialogCallback, otherwise attaching fails.
            if (parent == null || !(parent instanceof DialogCallback)) {
                throw new IllegalStateException();
            }
        }
        listener = (DialogCallback) parent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Params are optional; absent or unreadable arguments give the callback null.
        Bundle params = null;
        try {
            params = getArguments().getBundle("params");
        } catch (Exception e) {}
        listener.onDialogCancel(getRequestCode(), params);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released so the fragment holds no reference to its host after detach.
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ButtonClickListener clickListener = new ButtonClickListener(this);

        // -1 only when the key is missing; Builder always writes the key.
        final int icon = getArguments().getInt("icon", -1);
        final String title = getArguments().getString("title");
        final String message = getArguments().getString("message");
        final String[] items = getArguments().getStringArray("items");
        final String positiveLabel = getArguments().getString("positive_label");
        final String negativeLabel = getArguments().getString("negative_label");
        final boolean cancelable = getArguments().getBoolean("cancelable");
        // Taken from the arguments so cancelability is restored when the dialog is re-created.
        setCancelable(cancelable);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (icon != -1) {
            builder.setIcon(icon);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        // A null or empty array shows no list; list clicks report the item position as which.
        if (items != null && items.length > 0) {
            builder.setItems(items, clickListener);
        }

        // A null or empty label omits that button; the same applies to the negative label.
        if (!TextUtils.isEmpty(positiveLabel)) {
            builder.setPositiveButton(positiveLabel, clickListener);
        }

        if (!TextUtils.isEmpty(negativeLabel)) {
            builder.setNegativeButton(negativeLabel, clickListener);
        }

        // Any exception from setView is swallowed, and the dialog is shown without the custom
        // view.
        try {
            if (customView != null) builder.setView(customView);
        } catch (Exception e) {

        }

        return builder.create();
    }

    /**
     * Callback interface which should be implemented by parent Activity/Fragment that creates this
     * Dialog.
     */
    public interface DialogCallback {

        /**
         * This method will be called when any button is pressed or a list item is clicked.
         *
         * @param requestCode Request code supplied to show method.
         * @param which       The button that was clicked (e.g. {@link DialogInterface#BUTTON_POSITIVE})
         *                    or the position of the item clicked.
         * @param arguments   The "params" bundle stored in the dialog arguments, or null.
         */
        void onDialogButtonClick(int requestCode, int which, Bundle arguments);

        /**
         * This method will be called when the Dialog is cancelled.
         *
         * @param requestCode Request code supplied to show method.
         * @param arguments   The "params" bundle stored in the dialog arguments, or null.
         */
        void onDialogCancel(int requestCode, Bundle arguments);
    }

    /**
     * Builder for constructing SimpleDialogFragment.
     */
    public static class Builder {
        /**
         * Defaults to 0 and is written into "icon" unchanged.
         */
        int iconRes;
        String title;
        String message;

        String[] items;
        String positiveLabel;
        String negativeLabel;
        View view;
        /**
         * -1 is passed through when setRequestCode is never called.
         */
        int requestCode = -1;
        Bundle params;
        /**
         * Fragment-manager tag used for every dialog from this Builder.
         */
        String tag = "default";
        /**
         * Dialogs are cancelable unless this is changed.
         */
        boolean cancelable = true;

        final AppCompatActivity activity;
        final Fragment targetFragment;

        /**
         * The type bound makes the activity both an AppCompatActivity and a DialogCallback, which
         * is what onAttach checks.
         */
        public <A extends AppCompatActivity & DialogCallback> Builder(A activity) {
            this.activity = activity;
            targetFragment = null;

        }

        /**
         * Specify icon resource for the dialog.
         *
         * @param iconRes Icon resource ID.
         * @return This Builder object to allow for chaining of calls.
         */
        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /**
         * Specify a view to use as the content of the Dialog.
         *
         * @param view Custom view to use in the Dialog.
         * @return This Builder object to allow for chaining of calls.
         */
        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Specify a message to use as the content of the Dialog.
         *
         * @return This Builder object to allow for chaining of calls.
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Create the DialogFragment and show it.
         */
        public void show() {
            // Every key is written even when null, so onCreateDialog skips the parts that are null
            // or empty.
            Bundle args = new Bundle();
            args.putInt("icon", iconRes);
            args.putString("title", title);
            args.putString("message", message);
            args.putStringArray("items", items);
            args.putString("positive_label", positiveLabel);
            args.putString("negative_label", negativeLabel);
            args.putBoolean("cancelable", cancelable);


            if (params != null) {
                args.putBundle("params", params);
            }

            final SimpleDialogFragment dialog = new SimpleDialogFragment();
            // Goes to the instance, not the bundle, so the view is not restored from arguments.
            dialog.setCustomView(view);

            // With the only constructor, targetFragment is null, so the request code goes into the
            // arguments.
            if (targetFragment != null) {
                dialog.setTargetFragment(targetFragment, requestCode);
            } else {
                args.putInt("request_code", requestCode);
            }
            dialog.setArguments(args);

            FragmentManager fm = targetFragment != null ? targetFragment.getChildFragmentManager()
                    : activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(dialog, tag);
            // Allows committing after state is saved; the dialog can be lost if the host is later
            // restored from that state.
            transaction.commitAllowingStateLoss();
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * Specify a label to use for {@link Dialog#BUTTON_NEGATIVE} button.
         *
         * @param negativeLabel Label to display.
         * @return This Builder object to allow for chaining of calls.
         */
        public Builder setNegativeLabel(String negativeLabel) {
            this.negativeLabel = negativeLabel;
            return this;
        }

        /**
         * Specify a label to use for {@link Dialog#BUTTON_POSITIVE} button.
         *
         * @param positiveLabel Label to display.
         * @return This Builder object to allow for chaining of calls.
         */
        public Builder setPositiveLabel(String positiveLabel) {
            this.positiveLabel = positiveLabel;
            return this;
        }

        /**
         * Specify a title of the Dialog. If not set (or if set to empty string) then no title
         * is shown.
         *
         * @param title Title of the Dialog.
         * @return This Builder object to allow for chaining of calls.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;

        }

    }
}
