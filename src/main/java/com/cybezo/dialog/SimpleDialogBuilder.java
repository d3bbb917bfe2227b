/*
 * Holds the settings of a simple dialog as a Serializable value and shows them. The nested Builder
 * collects texts, cancel flags and listeners, and build copies them into the constructor. show
 * then either updates a SimpleDialog already registered under the same tag or creates a new one,
 * with this object in its arguments under "build_params", and hands over the listeners. The texts
 * and flags travel with the fragment's arguments and saved state; the transient listeners do not.
 */
package com.cybezo.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cybezo.utils.AppDebug;

import java.io.Serializable;

public class SimpleDialogBuilder implements Serializable {
    final String title;
    final String content;
    final String subContent;
    final String cancelText;
    final String okText;
    boolean canceledOnTouchOutside;
    boolean cancelable;
    /**
     * Because these are transient, a deserialized copy has all three listeners null.
     */
    final transient DialogInterface.OnClickListener clickListener;
    final transient DialogInterface.OnDismissListener dismissListener;
    final transient DialogInterface.OnCancelListener cancelListener;
    /**
     * The log tag is taken from the dialog class's simple name.
     */
    private static final String TAG = SimpleDialogBuilder$SimpleDialog.class.getSimpleName();

    SimpleDialogBuilder(String title, String content, String subContent, String cancelText, String okText, boolean canceledOnTouchOutside, boolean cancelable, DialogInterface.OnClickListener clickListener, DialogInterface.OnDismissListener dismissListener, DialogInterface.OnCancelListener cancelListener) {
        this.title = title;
        this.content = content;
        this.subContent = subContent;
        this.cancelText = cancelText;
        this.okText = okText;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.cancelable = cancelable;
        this.clickListener = clickListener;
        this.dismissListener = dismissListener;
        this.cancelListener = cancelListener;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String title;
        private String content;
        private String subContent;
        private String cancelText;
        private String okText;
        /**
         * Both cancel flags default to true, so a dialog built without these calls closes on the
         * back key and on outside touches.
         */
        private boolean canceledOnTouchOutside = true;
        private boolean cancelable = true;
        private DialogInterface.OnClickListener clickListener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnCancelListener cancelListener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String content) {
            this.content = content;
            return this;
        }

        /**
         * A second line under the message.
         */
        public Builder setTip(String subContent) {
            this.subContent = subContent;
            return this;
        }

        public Builder setNegativeText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setPositiveText(String okText) {
            this.okText = okText;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Told which button was pressed: DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
         */
        public Builder setOnClickListener(DialogInterface.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        /**
         * Takes a snapshot of the current values; later setter calls on the same Builder do not
         * change a SimpleDialogBuilder that has already been built.
         */
        public SimpleDialogBuilder build() {
            return new SimpleDialogBuilder(title, content, subContent, cancelText, okText, canceledOnTouchOutside, cancelable, clickListener, dismissListener, cancelListener);
        }
    }

    /**
     * Read by the cancel button before it closes the dialog.
     */
    static boolean isCancelAllowed() {
        return true;
    }

    /**
     * Read by the ok button before it closes the dialog.
     */
    static boolean isDismissAllowed() {
        return true;
    }

    /**
     * Reusing the fragment found by tag avoids stacking a second copy. A fragment of another type
     * under the same tag is ignored and a new dialog is added beside it. Any exception is logged
     * and null is returned, so callers must allow for null.
     */
    public DialogFragment show(FragmentManager fragmentManager, String tag) {
        try {
            SimpleDialogBuilder$SimpleDialog ex = null;
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if(fragment != null && fragment instanceof SimpleDialogBuilder$SimpleDialog) {
                ex = (SimpleDialogBuilder$SimpleDialog)fragment;
                ex.setBuilder(this);
            } else {
                ex = new SimpleDialogBuilder$SimpleDialog();
                Bundle args = new Bundle();
                args.putSerializable("build_params", this);
                ex.setArguments(args);
                // show commits a fragment transaction that the FragmentManager runs later; the
                // fragment reads this builder from its arguments in onCreate.
                ex.show(fragmentManager, tag);
            }

            // Set in both branches, so on reuse, any listener not given to this builder replaces
            // the old one with null.
            ex.setClickListener(this.clickListener);
            ex.setDismissListener(this.dismissListener);
            ex.setCancelListener(this.cancelListener);
            return ex;
        } catch (Exception e) {
            AppDebug.error(TAG, "dialog显示时出现异常", e);
            return null;
        }
    }
}
