/*
 * Collects the options of a loading dialog and passes them to the LoadingBuilder constructor in
 * build. Each setter stores one value and returns this, so calls can be chained. For type,
 * cancelable and canceledOnTouchOutside, a paired flag records whether the caller set the value,
 * so build can fall back to LoadingBuilder's defaults for any that were left alone.
 */
package com.cybezo.dialog;

import android.content.DialogInterface;

public class LoadingBuilder$LoadingBuilderBuilder {
    private LoadingBuilder.Type type;
    /**
     * Lets build tell a type that was never chosen from one that was set on purpose; the boolean
     * flags below do the same for their false values.
     */
    private boolean typeSet;
    private String content;
    private boolean cancelAble;
    private boolean cancelAbleSet;
    private boolean canceledOnTouchOutside;
    private boolean canceledOnTouchOutsideSet;
    /**
     * Starts at 0 and goes to build unchanged; the dialog schedules an auto-dismiss only when it
     * is above 0.
     */
    private long duration;
    private Runnable dismissListener;
    private DialogInterface.OnCancelListener cancelListener;

    LoadingBuilder$LoadingBuilderBuilder() {
    }

    public LoadingBuilder$LoadingBuilderBuilder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * setDismissCallback and setCompleteListener write the same field, so whichever is called last
     * wins.
     */
    public LoadingBuilder$LoadingBuilderBuilder setDismissCallback(Runnable dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Told, with the dialog's tag, when the dialog closes.
     */
    public LoadingBuilder$LoadingBuilderBuilder setCompleteListener(final ICompleteListener listener) {
        // The listener must be non-null, because run calls it without a check.
        return setDismissCallback(new Runnable() {
            @Override
            public void run() {
                listener.complete("loading_dialog");
            }
        });
    }

    public LoadingBuilder$LoadingBuilderBuilder setType(LoadingBuilder.Type type) {
        this.type = type;
        this.typeSet = true;
        return this;
    }

    public LoadingBuilder$LoadingBuilderBuilder setMessage(String content) {
        this.content = content;
        return this;
    }

    public LoadingBuilder$LoadingBuilderBuilder setCancelable(boolean cancelAble) {
        this.cancelAble = cancelAble;
        this.cancelAbleSet = true;
        return this;
    }

    public LoadingBuilder build() {
        // Example: with only setMessage("Saving") called, build passes
        // LoadingBuilder.defaultType(), "Saving", the two default flags, a duration of 0 and null
        // listeners.
        return new LoadingBuilder(this.typeSet ? this.type : LoadingBuilder.defaultType(), this.content, this.cancelAbleSet ? this.cancelAble : LoadingBuilder.defaultCancelAble(), this.canceledOnTouchOutsideSet ? this.canceledOnTouchOutside : LoadingBuilder.defaultCanceledOnTouchOutside(), this.duration, this.dismissListener, this.cancelListener);
    }

    public LoadingBuilder$LoadingBuilderBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.canceledOnTouchOutsideSet = true;
        return this;
    }

    /**
     * Prints the raw fields, not the values build would resolve, so an unset type shows as null
     * and the *Set flags are left out.
     */
    @Override
    public String toString() {
        return "LoadingBuilder.LoadingBuilderBuilder(type=" + this.type + ", content=" + this.content + ", cancelAble=" + this.cancelAble + ", canceledOnTouchOutside=" + this.canceledOnTouchOutside + ", duration=" + this.duration + ", dismissListener=" + this.dismissListener + ", cancelListener=" + this.cancelListener + ")";
    }
}
