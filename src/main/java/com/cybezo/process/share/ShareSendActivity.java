/*
 * Hosts one send fragment chosen by extra share_type and gives it the item, the share process, the
 * channel text and the preselected users. For a new share, a blank process is built here around
 * the item, with access set by the send type. An existing process is passed on as it came.
 * Activity results are forwarded to ShareManager.
 */
package com.cybezo.process.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cybezo.model.DataTypes.SharedLink;
import com.cybezo.model.access.Access;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.process.share.fragment.ColleagueShareSendFragment;
import com.cybezo.process.share.fragment.CopyLinkShareSendFragment;
import com.cybezo.process.share.fragment.ThirdPartyShareSendFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.third.share.ShareManager;
import com.cybezo.xmut.R;

import java.io.Serializable;

/**
 * Sends a share of an item, or edits or reopens one (extra process): to colleagues, as a link to
 * copy, or through another app (extra share_type), on the channel of extra channel.
 */
public class ShareSendActivity extends BaseActivity {
    public static final String TYPE_COLLEAGUE = "colleague";
    public static final String TYPE_COPY_LINK = "copy_link";
    public static final String TYPE_THIRD_PARTY = "third_party";

    @Override
    public String getPageName() {
        return ShareSendActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // After a rebuild the fragment manager restores the fragment with its arguments, so adding
        // another one here would put a second page in the container.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        String type = intent.getStringExtra("share_type");
        BaseItem item = (BaseItem) intent.getSerializableExtra("ItemInfo");
        ShareProcess process = (ShareProcess) intent.getSerializableExtra("process");
        // No process means a new share: collaborators access for the colleague page, open access
        // for a copied link or another app.
        if (process == null) {
            process = new ShareProcess();
            process.share_link = new SharedLink();
            process.share_link.item = item;
            process.share_link.access = TYPE_COLLEAGUE.equals(type) ? Access.collaborators.getValue() : Access.open.getValue();
        }
        Fragment fragment;
        if (TYPE_COLLEAGUE.equals(type)) {
            fragment = new ColleagueShareSendFragment();
            setTitle(R.string.share_to_colleague);
        } else if (TYPE_COPY_LINK.equals(type)) {
            fragment = new CopyLinkShareSendFragment();
            setTitle(R.string.copy_link);
        } else {
            fragment = new ThirdPartyShareSendFragment();
            setTitle(R.string.share_to_third_party);
        }
        // The fragment reads all of its input from these arguments, so the input survives a
        // rebuild together with the fragment.
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putSerializable("process", process);
        args.putString("channel", intent.getStringExtra("channel"));
        args.putSerializable("selected_list", (Serializable) intent.getSerializableExtra("selected_list"));
        fragment.setArguments(args);
        // replace keeps at most one send fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * The user is back from the app a link was handed to.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
