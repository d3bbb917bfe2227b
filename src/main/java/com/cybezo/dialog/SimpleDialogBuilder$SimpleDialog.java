/*
 * Renders a SimpleDialogBuilder as a dialog with a main line, an optional second line and up to
 * two buttons. The builder comes from the arguments, or from saved state after recreation.
 * onCreateView applies its cancel flags, binds the views and calls updateViews, and setBuilder can
 * swap the builder on a live dialog. Button clicks report BUTTON_NEGATIVE or BUTTON_POSITIVE to
 * the click listener and then dismiss, while cancel and dismiss events go to their own listeners.
 * The listeners are plain fields set by SimpleDialogBuilder.show, so they are not restored when
 * the fragment is recreated.
 */
package com.cybezo.dialog;

import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

public class SimpleDialogBuilder$SimpleDialog extends DialogFragment {
    private SimpleDialogBuilder builder;
    @ViewBind(R.id.content)
    private TextView content;
    @ViewBind(R.id.sub_content)
    private TextView subContent;
    @ViewBind(R.id.cancel)
    private TextView cancelButton;
    @ViewBind(R.id.ok)
    private TextView okButton;
    /**
     * Package-private so the two button classes can read it.
     */
    DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Created once per fragment and reused each time updateViews wires the buttons.
     */
    private View.OnClickListener cancelButtonClickListener = new CancelButtonClick(this);
    private View.OnClickListener okButtonClickListener = new OkButtonClick(this);

    /**
     * Needs bound views and a non-null builder.
     */
    private void updateViews() {
        boolean cancelTextEmpty;
        // With no title, the message is the main line and the tip is the second line in the
        // subtitle color. With a title, the title is the main line and the message goes second in
        // a fixed color, so the tip is not shown.
        if(TextUtils.isEmpty(this.builder.title)) {
            this.subContent.setTextColor(ContextCompat.getColor(this.getContext(), R.color.apapter_item_subtitle));
            this.content.setText(this.builder.content);
            if(TextUtils.isEmpty(this.builder.subContent)) {
                this.subContent.setVisibility(View.GONE);
            } else {
                this.subContent.setVisibility(View.VISIBLE);
                this.subContent.setText(this.builder.subContent);
            }
        } else {
            this.subContent.setTextColor(-16777216);
            this.content.setText(this.builder.title);
            if(TextUtils.isEmpty(this.builder.content)) {
                this.subContent.setVisibility(View.GONE);
            } else {
                this.subContent.setVisibility(View.VISIBLE);
                this.subContent.setText(this.builder.content);
            }
        }

        // There are three layouts: no buttons, two buttons, or one. With a single text, only
        // cancelButton is shown, carrying that text and that button's listener. Example: okText
        // "Got it" alone shows "Got it" on cancelButton, and a tap reports BUTTON_POSITIVE.
        cancelTextEmpty = TextUtils.isEmpty(this.builder.cancelText);
        boolean okTextEmpty = TextUtils.isEmpty(this.builder.okText);
        if(cancelTextEmpty && okTextEmpty) {
            this.cancelButton.setVisibility(View.GONE);
            this.okButton.setVisibility(View.GONE);
        } else if(!cancelTextEmpty && !okTextEmpty) {
            this.cancelButton.setVisibility(View.VISIBLE);
            this.okButton.setVisibility(View.VISIBLE);
            this.cancelButton.setText(this.builder.cancelText);
            this.cancelButton.setOnClickListener(this.cancelButtonClickListener);
            this.okButton.setText(this.builder.okText);
            this.okButton.setOnClickListener(this.okButtonClickListener);
        } else {
            this.cancelButton.setVisibility(View.VISIBLE);
            this.okButton.setVisibility(View.GONE);
            this.cancelButton.setText(okTextEmpty?this.builder.cancelText:this.builder.okText);
            this.cancelButton.setOnClickListener(okTextEmpty?this.cancelButtonClickListener:this.okButtonClickListener);
        }

    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * On a started fragment the views are refreshed at once; before that, onCreateView applies the
     * new builder. The cancel flags are applied only in onCreateView.
     */
    public void setBuilder(SimpleDialogBuilder builder) {
        this.builder = builder;
        if(this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            this.updateViews();
        }

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        if(this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(0, R.style.Theme_Dialog);
        Bundle arguments = this.getArguments();
        if(arguments != null) {
            this.builder = (SimpleDialogBuilder)arguments.getSerializable("build_params");
        }

        // Saved state wins over the arguments, so a recreated dialog shows the last builder passed
        // through setBuilder rather than the first.
        if(savedInstanceState != null) {
            this.builder = (SimpleDialogBuilder)savedInstanceState.getSerializable("cache_build_params");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = this.getDialog();
        // 1 is Window.FEATURE_NO_TITLE, which must be requested before the content view is set.
        dialog.requestWindowFeature(1);
        // builder must be non-null here, coming from the arguments or from saved state.
        dialog.setCanceledOnTouchOutside(this.builder.canceledOnTouchOutside);
        this.setCancelable(this.builder.cancelable);
        View view = inflater.inflate(R.layout.simple_dialog_layout, container, false);
        ViewBinder.bind(this, view);
        this.updateViews();
        return view;
    }

    /**
     * Runs on every close, including button clicks and cancels.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if(this.dismissListener != null) {
            this.dismissListener.onDismiss(dialogInterface);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the read in onCreate; the builder's transient listener fields are skipped
        // when it is serialized.
        outState.putSerializable("cache_build_params", this.builder);
    }

    /**
     * The cancel button: tells the click listener, then closes the dialog.
     */
    static final class CancelButtonClick implements View.OnClickListener {
        final SimpleDialogBuilder$SimpleDialog dialog;

        CancelButtonClick(SimpleDialogBuilder$SimpleDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (dialog.clickListener != null) {
                // The listener receives the Dialog, not the fragment, as its DialogInterface.
                dialog.clickListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_NEGATIVE);
            }
            // isCancelAllowed always returns true. Dismissing is not cancelling, so only the
            // dismiss listener is told, through onDismiss.
            if (SimpleDialogBuilder.isCancelAllowed()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The ok button: tells the click listener, then closes the dialog.
     */
    static final class OkButtonClick implements View.OnClickListener {
        final SimpleDialogBuilder$SimpleDialog dialog;

        OkButtonClick(SimpleDialogBuilder$SimpleDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (dialog.clickListener != null) {
                dialog.clickListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
            }
            // isDismissAllowed always returns true, so the ok button always closes the dialog
            // after the listener runs.
            if (SimpleDialogBuilder.isDismissAllowed()) {
                dialog.dismiss();
            }
        }
    }
}
