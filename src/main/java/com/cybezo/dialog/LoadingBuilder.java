package com.cybezo.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cybezo.utils.AppDebug;

import java.io.Serializable;

/**
 * Settings of the loading / success / fail indicator; show puts up one LoadingDialog per fragment
 * manager, or updates the one already up. Serializable so it travels in the dialog's arguments;
 * the listeners are transient and are set on the dialog on every show.
 */
public class LoadingBuilder implements Serializable {
    public enum Type {
        loading, success, fail
    }

    private static final String TAG = "loading_dialog";

    final Type type;
    final String content;
    final boolean cancelAble;
    final boolean canceledOnTouchOutside;
    final long duration;
    final transient Runnable dismissListener;
    final transient DialogInterface.OnCancelListener cancelListener;

    LoadingBuilder(Type type, String content, boolean cancelAble, boolean canceledOnTouchOutside, long duration, Runnable dismissListener, DialogInterface.OnCancelListener cancelListener) {
        this.type = type;
        this.content = content;
        this.cancelAble = cancelAble;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.duration = duration;
        this.dismissListener = dismissListener;
        this.cancelListener = cancelListener;
    }

    public static LoadingBuilder$LoadingBuilderBuilder builder() {
        return new LoadingBuilder$LoadingBuilderBuilder();
    }

    static Type defaultType() {
        return Type.loading;
    }

    static boolean defaultCancelAble() {
        return true;
    }

    static boolean defaultCanceledOnTouchOutside() {
        return false;
    }

    public void show(FragmentManager fragmentManager) {
        try {
            LoadingBuilder$LoadingDialog dialog;
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment instanceof LoadingBuilder$LoadingDialog) {
                dialog = (LoadingBuilder$LoadingDialog) fragment;
                dialog.getArguments().putSerializable("build_params", this);
                dialog.applyBuilder(this);
            } else {
                dialog = new LoadingBuilder$LoadingDialog();
                Bundle args = new Bundle();
                args.putSerializable("build_params", this);
                dialog.setArguments(args);
                dialog.show(fragmentManager, TAG);
            }
            dialog.setDismissListener(dismissListener);
            dialog.setCancelListener(cancelListener);
        } catch (Exception e) {
            AppDebug.error("LoadingBuilder", "show-exception", e);
        }
    }

    public static boolean isShown(FragmentManager fragmentManager) {
        return fragmentManager != null && fragmentManager.findFragmentByTag(TAG) != null;
    }

    /**
     * Closes the loading shown for the work named by tag; a fragment manager has one loading.
     */
    public static void dismiss(FragmentManager fragmentManager, String tag) {
        dismiss(fragmentManager);
    }

    public static void dismiss(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        if (fragment instanceof LoadingBuilder$LoadingDialog) {
            ((LoadingBuilder$LoadingDialog) fragment).dismiss();
        }
    }
}
