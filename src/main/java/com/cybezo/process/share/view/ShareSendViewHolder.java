/*
 * Fills and reads the share-send form. bindProcess must come before showFileVersions, because the
 * version spinner writes the picked version straight into the bound process's share_link. The
 * caller reads the edited message back with getDescription and hears button and switch changes
 * through the listener setters.
 */
package com.cybezo.process.share.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.cybezo.model.DataTypes.FileVersion;
import com.cybezo.model.DataTypes.SharedLink;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.process.share.ShareUtils;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The views of the share-send pages: the shared item and version, the link settings, the message,
 * the notify switch and the send button.
 */
public class ShareSendViewHolder {
    @ViewBind(R.id.share_send_item) private TextView tvItem;
    @ViewBind(R.id.share_send_version) private Spinner versionSpinner;
    @ViewBind(R.id.share_send_link_setting) private TextView tvLinkSetting;
    @ViewBind(R.id.share_send_message) private TextView tvMessage;
    @ViewBind(R.id.share_send_notify) private CompoundButton notifySwitch;
    @ViewBind(R.id.share_send_button) private Button btnSend;
    private final Context context;
    private ShareProcess process;

    public ShareSendViewHolder(Context context, View rootView) {
        this.context = context;
        ViewBinder.bind(this, rootView);
    }

    public void bindProcess(ShareProcess process) {
        this.process = process;
        // Needs a process whose share_link and item are non-null; the process is kept so the
        // spinner can write into it later.
        tvItem.setText(process.share_link.item.name);
        setSharedLink(process.share_link);
        setDescription(process.description);
    }

    public void setSharedLink(SharedLink link) {
        // The caller can run this again after the link settings change, to refresh the summary
        // text.
        tvLinkSetting.setText(ShareUtils.getShareDesc(context, link));
    }

    public void setDescription(String description) {
        tvMessage.setText(description);
    }

    public String getDescription() {
        // Returns the message as it is shown, which can differ from process.description once the
        // user has edited it.
        return tvMessage.getText().toString();
    }

    /**
     * The versions to pick from, the newest first; the pick is the link's item_version (0: always
     * the newest).
     */
    public void showFileVersions(final List<FileVersion> fileVersions) {
        List<String> names = new ArrayList<>();
        // The "newest" entry sits at position 0, so every spinner position is one more than its
        // index in fileVersions.
        names.add(context.getString(R.string.newest));
        for (FileVersion version : fileVersions) {
            names.add("V" + version.version);
        }
        versionSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names));
        // The spinner becomes visible only once the versions have been supplied.
        versionSpinner.setVisibility(View.VISIBLE);
        versionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With versions [5, 4], the names are [newest, V5, V4]; position 2 gives
                // fileVersions.get(1).version = 4, and position 0 gives 0.
                process.share_link.item_version = position == 0 ? 0 : fileVersions.get(position - 1).version;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setSendButtonText(String text) {
        btnSend.setText(text);
    }

    public void setSendEnabled(boolean enabled) {
        btnSend.setEnabled(enabled);
    }

    public void setOnSendClickListener(View.OnClickListener listener) {
        btnSend.setOnClickListener(listener);
    }

    public void setOnNotifyCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        notifySwitch.setOnCheckedChangeListener(listener);
    }

    public void setOnLinkSettingClickListener(View.OnClickListener listener) {
        tvLinkSetting.setOnClickListener(listener);
    }

    public void setOnMessageClickListener(View.OnClickListener listener) {
        tvMessage.setOnClickListener(listener);
    }
}
