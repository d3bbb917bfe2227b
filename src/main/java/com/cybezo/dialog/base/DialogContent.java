/*
 * Holds two bodies for a BaseDialog: a read-only message and a text field. Each is set up through
 * chained setters before the dialog asks for its view, because createView reads the fields once,
 * when it builds the view; setter calls after that do not reach a view already made. Neither body
 * takes anything from the builder in bind.
 */
package com.cybezo.dialog.base;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Ready-made dialog bodies.
 */
public class DialogContent {

    /**
     * A message.
     */
    public static class TextTips extends IDialogContentHolder {
        private String text;

        public TextTips(Context context) {
            super(context);
        }

        public TextTips setText(String text) {
            this.text = text;
            return this;
        }

        @Override
        public View createView(Context context) {
            // The text colour is fixed in code, not taken from the theme.
            TextView view = new TextView(context);
            view.setTextColor(0xFF212121);
            view.setText(text);
            return view;
        }

        @Override
        public void bind(ViewGroup contentView, DialogBuilder builder) {
        }
    }

    /**
     * A text field, read back with getText.
     */
    public static class EditInput extends IDialogContentHolder {
        private String text;
        private String hint;
        private int inputType;
        private TextWatcher textWatcher;
        private int maxLength;
        private EditText editText;

        public EditInput(Context context) {
            super(context);
        }

        public EditInput text(String text, String hint) {
            this.text = text;
            this.hint = hint;
            return this;
        }

        public EditInput inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public EditInput textWatcher(TextWatcher textWatcher) {
            this.textWatcher = textWatcher;
            return this;
        }

        public EditInput maxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        @Override
        public View createView(Context context) {
            // The field is kept so getText and getEditText can reach it; each call makes a new
            // field and replaces the old reference.
            editText = new EditText(context);
            // An inputType of 0, which is the value when inputType was never called, leaves the
            // field's own default.
            if (inputType != 0) {
                editText.setInputType(inputType);
            }
            // A maxLength of 0 or less adds no filter; maxLength(20) cuts typed or pasted text at
            // 20 characters.
            if (maxLength > 0) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
            editText.setText(text);
            editText.setHint(hint);
            // Puts the cursor after the initial text so typing appends to it; this must follow
            // setText or the length read would be stale.
            editText.setSelection(editText.getText().length());
            if (textWatcher != null) {
                editText.addTextChangedListener(textWatcher);
            }
            return editText;
        }

        @Override
        public void bind(ViewGroup contentView, DialogBuilder builder) {
        }

        /**
         * Null until createView has run.
         */
        public EditText getEditText() {
            return editText;
        }

        /**
         * What was typed; the initial text before the view exists.
         */
        public String getText() {
            return editText == null ? text : editText.getText().toString();
        }
    }
}
