/*
 * Binds the comment input row's views from the given area and wires its buttons. Send trims the
 * text and passes it on only when something remains and a listener is set. The "@" button only
 * inserts an "@"; the AtTextWatcher added through setAtTextWatcher reacts to that by asking the
 * page to pick members, and the picks come back through addAtUser.
 */
package com.cybezo.comments;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cybezo.model.user.User;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * The input row under a comment list: the text box, the "@" button (for collaboration files,
 * whose members can be mentioned) and send, which hands the text to the page's OperateListener.
 */
public class CommentInputViewHolderV2 {
    public interface OperateListener {
        void onSendText(String content);

        void onSendVoice(String voiceUrl, long duration);
    }

    @ViewBind(R.id.et_comment)
    private EditText editText;
    @ViewBind(R.id.btn_at)
    private View atButton;
    @ViewBind(R.id.btn_send)
    private View sendButton;
    private OperateListener operateListener;

    public CommentInputViewHolderV2(Context context, FragmentManager fragmentManager, View inputArea) {
        // Binding must come first, because the listeners below use the views it fills.
        ViewBinder.bind(this, inputArea);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString().trim();
                // Blank or whitespace-only input is dropped silently, as is any text sent before
                // setOperateListener; the box is not cleared here.
                if (!TextUtils.isEmpty(content) && operateListener != null) {
                    operateListener.onSendText(content);
                }
            }
        });
        atButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inserting the sign as text makes the watcher's onTextChanged see a one-character
                // "@" insert, just as if it had been typed.
                AtTextWatcher.insertAtSign(editText);
            }
        });
    }

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public void setAtTextWatcher(AtTextWatcher atTextWatcher) {
        editText.addTextChangedListener(atTextWatcher);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setCollaberFile(boolean collaberFile) {
        atButton.setVisibility(collaberFile ? View.VISIBLE : View.GONE);
    }

    public void addAtUser(User user, AtTextWatcher atTextWatcher) {
        atTextWatcher.addAtUser(user);
        // Focus goes back to the box after each mention so the user can keep typing after it.
        editText.requestFocus();
    }

    public void addAtUsers(List<User> users, AtTextWatcher atTextWatcher) {
        // Each addAtUser writes at the cursor and moves it past the mention and its trailing
        // space, so several users come out one after another in list order.
        for (User user : users) {
            addAtUser(user, atTextWatcher);
        }
    }

    /**
     * The page stopped: the keyboard goes away.
     */
    public void onStop() {
        SystemHelper.hideSoftInput(editText);
    }
}
