package com.cybezo.search.file;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.List;

/**
 * A titled list of menu rows; a tap tells the listener, with the tag the dialog was given, and
 * closes it. A dialog recreated by the system, which has no rows or listener, closes itself.
 */
public class ConfigurableMenuDialogFragment extends DialogFragment {
    private String title;
    private Object tag;
    private List<DialogItem> dialogItemList;
    private DialogItemClickListener listener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setDialogItemList(List<DialogItem> dialogItemList) {
        this.dialogItemList = dialogItemList;
    }

    public void setOnDialogItemClickListener(DialogItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialogItemList == null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        String[] texts = new String[dialogItemList.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = dialogItemList.get(i).getText();
        }
        return new AlertDialog.Builder(getActivity()).setTitle(title).setItems(texts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onDialogItemClicked((Dialog) dialog, dialogItemList.get(which), false, tag);
                }
            }
        }).create();
    }
}
