package com.cybezo.baseutils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.cybezo.dialog.toast.MessageToast;

/**
 * Limits on text fields.
 */
public class CybezoTextUtils {
    /**
     * Caps the field at maxLength characters; input beyond it is cut and the message is shown.
     */
    public static void setMaxLength(final EditText editText, int maxLength, final String message) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null) {
                    MessageToast.show(editText.getContext(), message);
                }
                return result;
            }
        }});
    }
}
