/*
 * Abstract base for the share-sending screens: onCreate restores the shared item, the ShareProcess
 * and the channel string, then builds the redirector and history-version presenters. createView
 * inflates the layout, wires the notification toggle and the link-setting and message rows, binds
 * the process and finally hands over to the subclass's initView. Pages opened from those rows
 * report back through onActivityResult, which writes the returned link or message into the process
 * and the view holder. Becoming visible loads file versions, which the presenter delivers back to
 * onVersionsLoaded. onCreate must run before createView, because the listeners and bindProcess use
 * the process and the redirector presenter.
 */
package com.cybezo.process.share.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.cybezo.AppDataCache;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderlist.originversion.HistoryVersionEventPresenter;
import com.cybezo.folderlist.originversion.IHistoryVersionEvent;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes.FileVersion;
import com.cybezo.model.DataTypes.SharedLink;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.process.share.ShareInputActivity;
import com.cybezo.process.share.presenter.ShareRedirectorPresenter;
import com.cybezo.process.share.view.ShareSendViewHolder;
import com.cybezo.utils.Utils;
import com.cybezo.xmut.R;

import java.util.List;

public abstract class BaseShareSendFragment extends BaseFragment implements IHistoryVersionEvent {
    protected HistoryVersionEventPresenter historyVersionPresenter;
    protected ShareSendViewHolder viewHolder;
    protected BaseItem item;
    protected ShareRedirectorPresenter redirectorPresenter;
    protected ShareProcess process;
    protected String channel;

    /**
     * Starts false and follows the notify checkbox; subclasses pass it to the create and review
     * calls when the user sends.
     */
    protected boolean sendNotification = false;


    @Override
    protected View createView(LayoutInflater inflater, Bundle bundle) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_share_send, null);
        viewHolder = new ShareSendViewHolder(getContext(), rootView);
        viewHolder.setOnNotifyCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendNotification = isChecked;
            }
        });
        viewHolder.setOnLinkSettingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectorPresenter.openLinkSetting(BaseShareSendFragment.this, process);
            }
        });
        viewHolder.setOnMessageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectorPresenter.openInputPage(BaseShareSendFragment.this, process, 500, ShareInputActivity.TYPE_MESSAGE, getString(R.string.please_input_msg));
            }
        });
        // Binding happens before initView so that subclasses find the view holder already filled
        // from the process.
        viewHolder.bindProcess(process);
        initView(rootView);
        return rootView;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onVersionEvent(String eventType, long versionId) {

    }

    @Override
    public void onVersionsLoaded(final List<FileVersion> fileVersions) {
        // A null or empty list leaves the view unchanged; otherwise the view is updated on the UI
        // thread.
        if (fileVersions != null && fileVersions.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewHolder.showFileVersions(fileVersions);
                }
            });
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible, Bundle extra) {
        super.onVisibilityChanged(visible, extra);
        // Folders and local files never load versions; the cast relies on every non-folder item
        // here being a FileItem.
        if (visible && !item.isFolder() && !CybezoFileCache.isLocalFile(item)) {
            historyVersionPresenter.loadHistoryVersions((FileItem) item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the process keeps its previous link and
        // description.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 11) {
                // The whole share_link on the process is replaced by the SharedLink returned from
                // the link settings page.
                process.share_link = (SharedLink) data.getSerializableExtra("SharedLink");
                viewHolder.setSharedLink(process.share_link);
            } else if (requestCode == 43) {
                String msg = data.getStringExtra("string");
                // A missing message leaves the description untouched; otherwise it is stored
                // trimmed, so "  hi " becomes "hi".
                if (msg != null) {
                    process.description = msg.trim();
                    viewHolder.setDescription(process.description);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads from the fragment arguments, and a restart reads the copies saved in
        // onSaveInstanceState under the same keys.
        if (savedInstanceState == null) {
            item = (BaseItem) getArguments().getSerializable("item");
            process = (ShareProcess) getArguments().getSerializable("process");
            channel = getArguments().getString("channel");
        } else {
            item = (BaseItem) savedInstanceState.getSerializable("item");
            process = (ShareProcess) savedInstanceState.getSerializable("process");
            channel = savedInstanceState.getString("channel");
        }
        redirectorPresenter = new ShareRedirectorPresenter();
        historyVersionPresenter = new HistoryVersionEventPresenter(this, this);
        // channel must be non-null here, or equals throws. Only a reopen of an expired link gets a
        // new expiry.
        if (channel.equals(getString(R.string.open_share_link)) && process.is_expired) {
            // reopening an expired link gives it the enterprise's default expiring interval
            int days = AppDataCache.getCurrentUser().getEnterprise().default_expiring_interval_days;
            // The result of getDateAfterDays is divided by 1000 before it is stored. due_time is
            // set to the same value so the link and the process agree.
            process.expired = Utils.getDateAfterDays(days) / 1000;
            // The link counts as live again, so the send handlers can reopen it.
            process.is_expired = false;
            process.share_link.due_time = process.expired;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys must match those read in onCreate, or a recreated fragment restores
        // null values.
        outState.putSerializable("item", item);
        outState.putSerializable("process", process);
        outState.putString("channel", channel);
    }

    /**
     * Called at the end of createView, after the view holder exists and is bound; subclasses set
     * the send button text and its click handler here.
     */
    abstract void initView(View rootView);
}
