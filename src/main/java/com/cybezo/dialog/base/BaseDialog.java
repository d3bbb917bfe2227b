/*
 * Turns a DialogBuilder's settings into a dialog fragment with a title, an optional body view and
 * two buttons. DialogBuilder.show passes in the builder and click listener before the fragment is
 * shown. onCreate then applies cancelability, onCreateView builds the view and wires the buttons,
 * and onDismiss reports to the builder's dismiss listener.
 */
package com.cybezo.dialog.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.xmut.R;

/**
 * A dialog set up by a DialogBuilder. Its builder holds views and listeners, so a dialog
 * recreated by the system, which has none, closes itself.
 */
public class BaseDialog extends DialogFragment {

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Kept only in memory, never in the arguments, so it is null after the system recreates the
     * fragment.
     */
    private DialogBuilder builder;
    private DialogInterface.OnClickListener clickListener;

    void setBuilder(DialogBuilder builder) {
        this.builder = builder;
    }

    public void setOnClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public IDialogContentHolder getContentHolder() {
        return builder == null ? null : builder.contentHolder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.Theme_Dialog);
        // Without a builder there is nothing to draw, so the dialog closes itself.
        // dismissAllowingStateLoss avoids an exception if state was already saved.
        if (builder == null) {
            dismissAllowingStateLoss();
            return;
        }
        setCancelable(builder.cancelable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reached only when onCreate found no builder and is already closing; returning no view
        // leaves the dialog empty until it goes.
        if (builder == null) {
            return null;
        }
        getDialog().setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        getDialog().setOnShowListener(builder.showListener);
        View view = inflater.inflate(R.layout.dialog_base, container, false);
        TextView title = view.findViewById(R.id.title);
        title.setText(builder.title);
        // A null or empty title hides the title view.
        title.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
        if (builder.alertType == DialogBuilder.ALERT_TYPE.ERROR) {
            title.setTextColor(getResources().getColor(R.color.dialog_error));
        }
        ViewGroup content = view.findViewById(R.id.content_container);
        // The holder first creates its view, then binds it against the container and the builder's
        // settings.
        if (builder.contentHolder != null) {
            content.addView(builder.contentHolder.createView(getContext()));
            builder.contentHolder.bind(content, builder);
        }
        // A button whose text is null or empty is hidden.
        setButton(view.findViewById(R.id.negative), builder.negativeText, DialogInterface.BUTTON_NEGATIVE);
        setButton(view.findViewById(R.id.positive), builder.positiveText, DialogInterface.BUTTON_POSITIVE);
        return view;
    }

    private void setButton(TextView button, String text, final int which) {
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, closing the dialog is up to that listener. Without one,
                // either button simply closes it.
                if (clickListener != null) {
                    clickListener.onClick(getDialog(), which);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on each dismissal while a builder is set, however the dialog was closed.
        if (builder != null && builder.dismissListener != null) {
            builder.dismissListener.onDismiss();
        }
    }
}
