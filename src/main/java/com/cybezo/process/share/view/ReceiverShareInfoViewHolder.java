/*
 * Switches the receiver's share page between its states by toggling view visibility: loading
 * against content and, inside the content, the item panel, the password panel or the not-found
 * note. The caller runs init, then showLoading while it fetches, then one of bindShareInfo,
 * showPassword, showPasswordError or showNotFound once the answer arrives. The listener setters
 * hand button taps back to that caller.
 */
package com.cybezo.process.share.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.model.process.ShareProcess;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

/**
 * The views of ReceiverShareInfoActivity: loading, the shared item with its open and save
 * actions, the password prompt and the not-found note.
 */
public class ReceiverShareInfoViewHolder {
    @ViewBind(R.id.loading) private View loading;
    @ViewBind(R.id.content) private View content;
    @ViewBind(R.id.share_title) private TextView tvTitle;
    @ViewBind(R.id.share_item) private View itemPanel;
    @ViewBind(R.id.share_item_name) private TextView tvItemName;
    @ViewBind(R.id.share_link) private View btnLink;
    @ViewBind(R.id.share_preview) private View btnPreview;
    @ViewBind(R.id.share_open) private View btnOpen;
    @ViewBind(R.id.share_save) private View btnSave;
    @ViewBind(R.id.share_close) private View btnClose;
    @ViewBind(R.id.share_password_panel) private View passwordPanel;
    @ViewBind(R.id.share_password) private EditText etPassword;
    @ViewBind(R.id.share_password_error) private View passwordError;
    @ViewBind(R.id.share_password_submit) private View btnSubmit;
    @ViewBind(R.id.share_not_found) private View notFound;

    public ReceiverShareInfoViewHolder(Context context, View rootView) {
        // Fills every @ViewBind field from rootView, so this must run before any other method, and
        // rootView must hold all of those ids.
        ViewBinder.bind(this, rootView);
    }

    /**
     * Nothing of the share shows until it is loaded.
     */
    public void init() {
        // Only the three inner panels are hidden here; loading and content are left to showLoading
        // and showContent.
        itemPanel.setVisibility(View.GONE);
        passwordPanel.setVisibility(View.GONE);
        notFound.setVisibility(View.GONE);
    }

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
    }

    public void showContent() {
        loading.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    /**
     * The sharer's title of the share; a share not loaded leaves the title empty.
     */
    public void bindShareProcess(ShareProcess process) {
        // Sets an empty string when the process or its link is missing, so a title from an earlier
        // share never stays on screen.
        tvTitle.setText(process == null || process.share_link == null ? "" : process.share_link.customized_page_title);
    }

    /**
     * The shared item; preview is offered for files only.
     */
    public void bindShareInfo(ShareProcess process) {
        // Returns without touching any view when a part is missing, so whichever panel was showing
        // stays as it was.
        if (process == null || process.share_link == null || process.share_link.item == null) {
            return;
        }
        // Hiding the password panel and the not-found note leaves the item panel as the only one
        // showing, for example right after a correct password.
        passwordPanel.setVisibility(View.GONE);
        notFound.setVisibility(View.GONE);
        itemPanel.setVisibility(View.VISIBLE);
        tvItemName.setText(process.share_link.item.name);
        // A folder gets no preview button, while any other item shows it.
        btnPreview.setVisibility(process.share_link.item.isFolder() ? View.GONE : View.VISIBLE);
    }

    public void setLinkVisible(boolean visible) {
        btnLink.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPasswordVisible(boolean visible) {
        // Unlike showPassword, this toggles only the panel and leaves the item panel, error and
        // loading state unchanged.
        passwordPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showPassword() {
        // Content is shown first, so the prompt appears even while the loading view is still up.
        showContent();
        itemPanel.setVisibility(View.GONE);
        // An earlier error is cleared for a fresh prompt; showPasswordError reuses this method and
        // then shows the error again.
        passwordError.setVisibility(View.GONE);
        passwordPanel.setVisibility(View.VISIBLE);
    }

    public void showPasswordError() {
        showPassword();
        passwordError.setVisibility(View.VISIBLE);
    }

    public void showNotFound() {
        // Does not call showContent, so the note becomes visible only once content is already
        // showing.
        itemPanel.setVisibility(View.GONE);
        passwordPanel.setVisibility(View.GONE);
        notFound.setVisibility(View.VISIBLE);
    }

    public String getPassword() {
        // Returns the text as typed, untrimmed, and an empty string when nothing was entered.
        return etPassword.getText().toString();
    }

    public void setPasswordSubmitListener(View.OnClickListener listener) {
        btnSubmit.setOnClickListener(listener);
    }

    public void setShareLinkClickListener(View.OnClickListener listener) {
        btnLink.setOnClickListener(listener);
    }

    public void setPreviewListener(View.OnClickListener listener) {
        btnPreview.setOnClickListener(listener);
    }

    public void setOpenItemListener(View.OnClickListener listener) {
        btnOpen.setOnClickListener(listener);
    }

    public void setSaveListener(View.OnClickListener listener) {
        btnSave.setOnClickListener(listener);
    }

    public void setCloseListener(View.OnClickListener listener) {
        btnClose.setOnClickListener(listener);
    }
}
