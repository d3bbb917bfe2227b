/*
 * Shows a loading, success or fail indicator with an optional message as a DialogFragment.
 * onCreate reads the LoadingBuilder from the arguments under "build_params". onCreateView inflates
 * the layout, binds the annotated views and then calls applyBuilder, which sets visibility, cancel
 * behaviour and an optional timed dismiss. The handler, dismissRunnable and AutoDismiss share the
 * pending-dismiss state: applyBuilder replaces any pending timer, and AutoDismiss clears it when
 * it fires. Cancel and dismiss events are passed on to listeners set from outside.
 */
package com.cybezo.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.utils.AppDebug;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

public class LoadingBuilder$LoadingDialog extends DialogFragment {
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it.
     */
    private Handler handler = new Handler();
    private LoadingBuilder builder;
    @ViewBind(R.id.content)
    private TextView content;
    private DialogInterface.OnCancelListener cancelListener;
    @ViewBind(R.id.icon)
    private ImageView icon;
    @ViewBind(R.id.progress)
    private ProgressBar progressBar;
    /**
     * Package-private so AutoDismiss can clear it; it is non-null only while a timed dismiss is
     * pending.
     */
    Runnable dismissRunnable;
    private Runnable dismissListener;

    public LoadingBuilder$LoadingDialog() {
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setDismissListener(Runnable dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Does nothing while no dialog exists. Otherwise the bound views must already be set, which
     * onCreateView ensures by binding before it calls this.
     */
    public void applyBuilder(LoadingBuilder builder) {
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(builder.cancelAble);
            // The later call decides the touch-outside behaviour, using canceledOnTouchOutside.
            dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
            this.setCancelable(builder.cancelAble);
            boolean showProgress = false;
            int iconResId = R.drawable.vector_loading_success;
            // loading has no break and falls into success's break, so it turns on the spinner and
            // leaves iconResId unused; only fail switches the icon.
            switch(builder.type) {
                case loading:
                    showProgress = true;
                case success:
                default:
                    break;
                case fail:
                    iconResId = R.drawable.vector_loading_fail;
            }

            // 0 and 8 are View.VISIBLE and View.GONE, so the spinner and the icon are never shown
            // together.
            this.progressBar.setVisibility(showProgress ? 0 : 8);
            if (!showProgress) {
                this.icon.setVisibility(View.VISIBLE);
                this.icon.setImageResource(iconResId);
            } else {
                this.icon.setVisibility(View.GONE);
            }

            // A null or empty message hides the text view instead of leaving an empty line.
            if (TextUtils.isEmpty(builder.content)) {
                this.content.setVisibility(View.GONE);
            } else {
                this.content.setVisibility(View.VISIBLE);
                this.content.setText(builder.content);
            }

            // Removing the old timer first stops repeated calls from stacking dismissals; applying
            // a 2000 ms builder twice leaves only the second timer.
            if (this.dismissRunnable != null) {
                this.handler.removeCallbacks(this.dismissRunnable);
                this.dismissRunnable = null;
            }

            if (builder.duration > 0L) {
                this.dismissRunnable = new AutoDismiss(this);
                this.handler.postDelayed(this.dismissRunnable, builder.duration);
            }

        }
    }

    /**
     * dismissAllowingStateLoss lets the dialog close after the activity has saved its state
     * without throwing; any exception is logged and swallowed.
     */
    @Override
    public void dismiss() {
        try {
            this.dismissAllowingStateLoss();
        } catch (Exception e) {
            AppDebug.error("LoadingBuilder", "dismiss-exception", e);
        }

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }

    }

    /**
     * The arguments must carry the builder, since applyBuilder reads its fields as soon as a
     * dialog exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(0, R.style.Theme_Dialog);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.builder = (LoadingBuilder) arguments.getSerializable("build_params");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = this.getDialog();
        // 1 is Window.FEATURE_NO_TITLE; it must be requested before the dialog's content is set.
        dialog.requestWindowFeature(1);
        Window window = dialog.getWindow();
        if (window != null) {
            // With a transparent window background, only the inflated layout is drawn.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        View view = inflater.inflate(R.layout.loading_dialog_layout, container, false);
        ViewBinder.bind(this, view);
        this.applyBuilder(this.builder);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (this.dismissListener != null) {
            this.dismissListener.run();
        }

    }

    /**
     * Auto-dismiss of the loading dialog after the builder's duration.
     */
    static final class AutoDismiss implements Runnable {
        final LoadingBuilder$LoadingDialog dialog;

        AutoDismiss(LoadingBuilder$LoadingDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            // Cleared first so a later applyBuilder does not try to remove a callback that has
            // already run.
            dialog.dismissRunnable = null;
            dialog.dismiss();
        }
    }
}
