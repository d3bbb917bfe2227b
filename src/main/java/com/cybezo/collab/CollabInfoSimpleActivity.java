/*
 * Shows a folder collaboration invitation identified by a token from the start intent, rather than
 * by a message. After creation the presenter loads the invitation, or updates the role for
 * external collaborations, and replies through showFolderItem. showFolderItem keeps the bundle so
 * that it survives recreation through the saved state. The action button opens the folder once the
 * invitation is accepted, or otherwise accepts it through the external or internal call.
 * Acceptance rebinds the view and opens the folder, and finishing returns to the main page when
 * MainActivity is not running.
 */
package com.cybezo.collab;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.MainActivity;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.collab.presenter.CollabFolderInfoPresenter;
import com.cybezo.collab.presenter.ICollabInfoView;
import com.cybezo.model.DataTypes;
import com.cybezo.model.message.Message;
import com.cybezo.utils.AppStateManager;
import com.cybezo.workbench.message.BaseMessageDetailActivity;
import com.cybezo.xmut.R;

public class CollabInfoSimpleActivity extends BaseMessageDetailActivity implements ICollabInfoView {
    CollabInfoViewHolder viewHolder;
    CollabFolderInfoPresenter presenter;

    boolean externalCollab;
    String collabToken;
    private DataTypes.CollabFolderItemBundle folderItemBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collab_info);
        collabToken = getIntent().getStringExtra("collab_token");
        externalCollab = getIntent().getBooleanExtra("is_external_collab", false);
        // A restored bundle is shown at once, before the presenter's request in onPostCreate
        // brings fresh data.
        if (savedInstanceState != null) {
            folderItemBundle = (DataTypes.CollabFolderItemBundle) savedInstanceState.getSerializable("folderItemBundle");
        }
        viewHolder = new CollabInfoViewHolder(this, findViewById(R.id.root_view));
        presenter = new CollabFolderInfoPresenter(this, this);
        // The view holder is created above because showFolderItem needs it.
        if (folderItemBundle != null) {
            showFolderItem(folderItemBundle);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("folderItemBundle", folderItemBundle);
    }

    @Override
    public boolean setupActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setLeftText(getString(R.string.close)).setTitle(getString(R.string.collab_invite)).build());
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs on every creation, including after a restore, so a restored view is refreshed
        // when the presenter replies.
        if (externalCollab) {
            presenter.updateCollabRole(collabToken);
        } else {
            presenter.loadFolderCollab(collabToken);
        }
    }

    @Override
    public void showFolderItem(final DataTypes.CollabFolderItemBundle bundle) {
        // The field is set on the caller's thread before the UI work is posted, so
        // onSaveInstanceState saves the newest bundle.
        this.folderItemBundle = bundle;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewHolder.showContent();
                viewHolder.bindFolderItem(bundle);
                viewHolder.setOperateListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This uses the same accepted test as the holder's button label; an
                        // unaccepted invitation is accepted through the call that matches the
                        // is_external_collab extra.
                        if (bundle.accepted > 0) {
                            presenter.openFolder(bundle.item);
                        } else if (externalCollab) {
                            presenter.acceptExternalCollab(collabToken);
                        } else {
                            presenter.acceptFolderCollab(collabToken);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onFolderAccepted(DataTypes.CollabFolderItemBundle bundle) {
        showFolderItem(bundle);
        // Rebinding first makes the button read as open-folder if the user comes back to this
        // screen.
        presenter.openFolder(bundle.item);
    }

    @Override
    public String getPageName() {
        // Class.toString gives "class " followed by the fully qualified name, unlike getSimpleName
        // in CollabInfoActivity.
        return CollabInfoSimpleActivity.class.toString();
    }

    @Override
    protected Message getMessage() {
        return null;
    }

    @Override
    public void finish() {
        // When the main screen is not alive, it is started before finishing, so closing the
        // invitation lands the user on it.
        if (!AppStateManager.isActivityAlive(MainActivity.class)) {
            CybezoRedirector.gotoMainPage((Context) this);
        }
        super.finish();
        CybezoAnimationUtils.playExitAnimation(this);
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish, so the main-page check also applies there.
        finish();
    }

}
