/*
 * Builds a drop-down list of options placed just under an anchor view. create copies the options
 * and works out the anchor's bottom edge on screen, then stores both in fields and in the
 * arguments. A fragment re-created by the system has only its arguments, so onCreateDialog reads
 * them back before it builds a title-less dialog holding a ListView pinned to that height. The two
 * listeners live only in fields and are not in the arguments, so a re-created dialog has none
 * until they are set again.
 */
package com.cybezo.widget.optiondialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of options dropped down under an anchor view; tapping one closes it. Its listener hears
 * when it shows, when it is dismissed and when it is cancelled.
 */
public class OptionDialog extends DialogFragment {
    public interface OnDialogStateChangeListener {
        void onShow();

        void onDismiss();

        void onCancel();
    }

    public interface OnOptionClickListener {
        void onOptionClick(int position);
    }

    /**
     * Keys under which create saves the options and anchor height in the arguments.
     */
    private static final String ARG_OPTIONS = "options";
    private static final String ARG_ANCHOR_Y = "anchorY";

    private final List<String> options = new ArrayList<>();
    /**
     * Screen y, in pixels, of the anchor's bottom edge; it stays 0 without an anchor, which puts
     * the list at the top of the window.
     */
    private int anchorY;
    private OnDialogStateChangeListener stateListener;
    private OnOptionClickListener optionClickListener;

    /**
     * Example: an anchor at screen y 200 with height 48 gives anchorY 248. The options are copied,
     * so later changes to the caller's list do not reach the dialog.
     */
    public static OptionDialog create(List<String> options, View anchor) {
        OptionDialog dialog = new OptionDialog();
        dialog.options.addAll(options);
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            dialog.anchorY = location[1] + anchor.getHeight();
        }
        Bundle args = new Bundle();
        // putStringArrayList takes only an ArrayList, hence the fresh copy.
        args.putStringArrayList(ARG_OPTIONS, new ArrayList<>(options));
        args.putInt(ARG_ANCHOR_Y, dialog.anchorY);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnDialogStateChangeListener(OnDialogStateChangeListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setOnOptionClickListener(OnOptionClickListener optionClickListener) {
        this.optionClickListener = optionClickListener;
    }

    /**
     * Returns the dialog's own list, not a copy.
     */
    public List<String> getOptions() {
        return options;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            ArrayList<String> savedOptions = args.getStringArrayList(ARG_OPTIONS);
            // Refills only an empty list, so an instance that still holds its options from create
            // does not get them twice.
            if (options.isEmpty() && savedOptions != null) {
                options.addAll(savedOptions);
            }
            // The current field value is the default, for arguments that lack the key.
            anchorY = args.getInt(ARG_ANCHOR_Y, anchorY);
        }
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, options));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // dismissAllowingStateLoss does not throw when the tap comes after the activity saved
            // its state; the listener is told after the dismissal starts.
            dismissAllowingStateLoss();
            if (optionClickListener != null) {
                optionClickListener.onOptionClick(position);
            }
        });
        dialog.setContentView(listView);
        Window window = dialog.getWindow();
        if (window != null) {
            // With TOP gravity, params.y is an offset from the top of the screen, so the list
            // starts at anchorY and spans the full width.
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP;
            params.y = anchorY;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        // onStart runs each time the fragment starts, so onShow can fire again when the screen
        // comes back.
        super.onStart();
        if (stateListener != null) {
            stateListener.onShow();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs on back or outside touch; the closing dialog then also reaches onDismiss, so a
        // cancel fires onCancel and then onDismiss.
        super.onCancel(dialog);
        if (stateListener != null) {
            stateListener.onCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also runs after an option tap, since the tap dismisses the dialog.
        super.onDismiss(dialog);
        if (stateListener != null) {
            stateListener.onDismiss();
        }
    }
}
