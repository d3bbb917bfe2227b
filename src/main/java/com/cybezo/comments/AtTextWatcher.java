package com.cybezo.comments;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.cybezo.model.user.User;
import com.cybezo.utils.SettingProvider;

/**
 * Watches a comment input for a typed "@", which opens the member picker through onPickFriend,
 * and writes picked users into it as "@[id:name]" mentions shown as "@name".
 */
public class AtTextWatcher implements TextWatcher {
    private final Context context;
    private final EditText editText;
    private boolean inserting;

    public AtTextWatcher(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
    }

    /**
     * Puts an "@" at the cursor, as if typed.
     */
    public static void insertAtSign(EditText editText) {
        editText.getText().insert(Math.max(editText.getSelectionStart(), 0), "@");
    }

    /**
     * A typed "@": the page opens its member picker; id and name are the current user's.
     */
    protected void onPickFriend(long id, String currentUserName) {
    }

    /**
     * Writes the user's mention at the cursor, taking the place of an "@" typed just before it.
     */
    public void addAtUser(User user) {
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        if (start > 0 && text.charAt(start - 1) == '@') {
            start--;
        }
        String mention = "@[" + user.getId() + ":" + user.getName() + "]";
        inserting = true;
        text.replace(start, Math.max(editText.getSelectionStart(), start), mention + " ");
        text.setSpan(new TextReplaceSpan("@" + user.getName()), start, start + mention.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        inserting = false;
        editText.setSelection(start + mention.length() + 1);
    }

    /**
     * Puts the text in the field, each "@[id:name]" mention shown as "@name".
     */
    public void highlightText(String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = Pattern.compile("@\\[[^\\]:]*:([^\\]]+)\\]").matcher(text);
        while (matcher.find()) {
            spannable.setSpan(new TextReplaceSpan("@" + matcher.group(1)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        inserting = true;
        editText.setText(spannable);
        inserting = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!inserting && count == 1 && s.charAt(start) == '@') {
            User user = SettingProvider.getCurrentUser(context);
            onPickFriend(user.getId(), user.getName());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
