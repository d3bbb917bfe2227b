/*
 * Holds a dialog's immutable settings, collected through the nested Builder, and shows them as a
 * new BaseDialog under a tag the caller chooses. The constructor copies the Builder's fields. If a
 * DialogCallBackAdapter is set, it replaces the plain click listener with one that closes the
 * dialog before reporting the result. The static find and dismissDialog methods look up a shown
 * dialog again by the same tag.
 */
package com.cybezo.dialog.base;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cybezo.utils.AppDebug;

/**
 * Settings of a BaseDialog: title, subtitle, a body (IDialogContentHolder) and up to two buttons.
 */
public class DialogBuilder {
    /**
     * ERROR shows the title in the error colour.
     */
    public enum ALERT_TYPE {
        INFO, ERROR
    }

    /**
     * A callback receives POSITIVE for the positive button and NEGATIVE for any other button
     * value.
     */
    public enum CLICK_RESULT {
        POSITIVE, NEGATIVE
    }

    public final String title;
    public final String subTitle;
    /**
     * Package-private so BaseDialog can read these fields directly while building its view.
     */
    final IDialogContentHolder contentHolder;
    final String positiveText;
    final String negativeText;
    final boolean cancelable;
    final boolean canceledOnTouchOutside;
    final ALERT_TYPE alertType;
    final DialogInterface.OnClickListener clickListener;
    final BaseDialog.OnDismissListener dismissListener;
    final DialogInterface.OnShowListener showListener;

    DialogBuilder(final Builder b) {
        title = b.title;
        subTitle = b.subTitle;
        contentHolder = b.contentHolder;
        positiveText = b.positiveText;
        negativeText = b.negativeText;
        cancelable = b.cancelable;
        canceledOnTouchOutside = b.canceledOnTouchOutside;
        alertType = b.alertType;
        // The callback takes precedence: when both are set, the plain click listener is dropped.
        // For example, pressing the positive button dismisses the dialog and then calls
        // onDialogClicked(this, POSITIVE, false); BUTTON_NEGATIVE gives NEGATIVE.
        clickListener = b.callBack == null ? b.clickListener : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                b.callBack.onDialogClicked(DialogBuilder.this, which == DialogInterface.BUTTON_POSITIVE ? CLICK_RESULT.POSITIVE : CLICK_RESULT.NEGATIVE, false);
            }
        };
        dismissListener = b.dismissListener;
        showListener = b.showListener;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The dialog shown under this tag, or null.
     */
    public static BaseDialog find(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // A fragment of another type under the tag also gives null.
        return fragment instanceof BaseDialog ? (BaseDialog) fragment : null;
    }

    /**
     * Closes the dialog shown under this tag, if any.
     */
    public static void dismissDialog(FragmentManager fragmentManager, String tag) {
        BaseDialog dialog = find(fragmentManager, tag);
        if (dialog != null) {
            // Allows state loss, so closing after state was saved does not throw.
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Returns null when the fragment transaction fails.
     */
    public BaseDialog show(FragmentManager fragmentManager, String tag) {
        try {
            // Each call makes a new BaseDialog. The builder is passed by reference and never
            // written to the arguments, so the shown dialog closes itself if the system recreates
            // it.
            BaseDialog dialog = new BaseDialog();
            dialog.setBuilder(this);
            dialog.setOnClickListener(clickListener);
            dialog.show(fragmentManager, tag);
            return dialog;
        } catch (Exception e) {
            // The exception is only logged; the caller learns of the failure solely from the null
            // result.
            AppDebug.error("DialogBuilder", "show-exception", e);
            return null;
        }
    }

    public static class Builder {
        private String title;
        private String subTitle;
        private IDialogContentHolder contentHolder;
        private String positiveText;
        private String negativeText;
        /**
         * Defaults are: cancelable by back and by a touch outside, info styling, and no buttons or
         * listeners.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private ALERT_TYPE alertType = ALERT_TYPE.INFO;
        private DialogInterface.OnClickListener clickListener;
        private BaseDialog.OnDismissListener dismissListener;
        private DialogInterface.OnShowListener showListener;
        /**
         * Wrapped into the click listener by the DialogBuilder constructor, where it takes
         * precedence over clickListener.
         */
        private DialogCallBackAdapter callBack;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public Builder setContent(IDialogContentHolder contentHolder) {
            this.contentHolder = contentHolder;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setAlertType(ALERT_TYPE alertType) {
            this.alertType = alertType;
            return this;
        }

        /**
         * Told which button was pressed (BUTTON_POSITIVE or BUTTON_NEGATIVE); it then closes the
         * dialog itself. Without one, a button just closes the dialog.
         */
        public Builder setOnClickListener(DialogInterface.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Told which button was pressed, after the dialog closed.
         */
        public Builder setCallBack(DialogCallBackAdapter callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder setOnDismissListener(BaseDialog.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public Builder showListener(DialogInterface.OnShowListener showListener) {
            this.showListener = showListener;
            return this;
        }

        /**
         * Each build copies the Builder's current values into a new DialogBuilder, so the Builder
         * can be changed and built again.
         */
        public DialogBuilder build() {
            return new DialogBuilder(this);
        }
    }
}
