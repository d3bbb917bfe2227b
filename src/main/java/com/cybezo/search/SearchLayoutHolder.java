/*
 * Wraps the search bar views: the input field, the cancel button and the icon, all bound from
 * their annotations by ViewBinder. It turns text edits and the keyboard's search action into calls
 * on a single OnSearchTextChangeListener. It also caps input at 100 characters, with a message
 * built from that number. The soft keyboard for the field is shown and hidden through
 * SystemHelper.
 */
package com.cybezo.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.baseutils.CybezoTextUtils;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

public class SearchLayoutHolder {
    @ViewBind(R.id.searchContent)
    private EditText searchContent;
    @ViewBind(R.id.cancel)
    private TextView cancel;
    @ViewBind(R.id.search_icon)
    private ImageView searchIcon;

    private Context context;
    /**
     * Only one listener is held; events raised before it is set are dropped.
     */
    OnSearchTextChangeListener textChangeListener;

    public SearchLayoutHolder(Context context, View view) {
        this.context = context;
        // Must come before any use of the annotated fields, which stay null until bound.
        ViewBinder.bind(this, view);
        searchIcon.setImageResource(R.drawable.vector_search);
        searchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Skips a change where the entire current text was inserted at position 0 over
                // nothing. For example, setting "abc" into an empty field gives start 0, before 0,
                // count 3 and length 3, so it is skipped. Typing "a" into an empty field gives 0,
                // 0, 1 with length 1, so it is skipped too. The next character "b" has start 1, so
                // it is reported.
                if (start == 0 && before == 0 && count == charSequence.length()) {
                    return;
                }
                if (textChangeListener != null) {
                    textChangeListener.onEditChange(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        searchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the search action is consumed, returning true so the default handling does
                // not run; other actions return false and keep their default behaviour.
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    final String text = searchContent.getText().toString();
                    if (textChangeListener != null) {
                        textChangeListener.onSearch(text);
                    }
                    return true;
                }
                return false;
            }
        });
        // Limits the field to 100 characters; the same number fills the string resource shown as
        // the message.
        CybezoTextUtils.setMaxLength(searchContent, 100, context.getString(R.string.words_most_num, String.valueOf(100)));
    }

    public String getSearchText() {
        return searchContent.getText().toString();
    }

    public void setCancelClickListener(View.OnClickListener onCancelClicked) {
        cancel.setOnClickListener(onCancelClicked);
    }

    public void setTextChangeListener(OnSearchTextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    /**
     * The parameter is used only as the field's hint text.
     */
    public void setHint(String action) {
        searchContent.setHint(action);
    }

    public void showKeyboard() {
        SystemHelper.showSoftInput(searchContent);
    }

    public void hideKeyboard() {
        SystemHelper.hideSoftInput(searchContent);
    }

    public EditText getSearchEditText() {
        return searchContent;
    }
}
