package com.cybezo.dialog.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The body of a BaseDialog: creates its view, then takes what it needs from the builder.
 */
public abstract class IDialogContentHolder {
    protected final Context context;

    public IDialogContentHolder(Context context) {
        this.context = context;
    }

    public abstract View createView(Context context);

    /**
     * Called once the view is in the dialog's content area.
     */
    public abstract void bind(ViewGroup contentView, DialogBuilder builder);
}
