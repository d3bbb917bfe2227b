/*
 * Selector for picking collaborators of one file, built on the base selection activity. The file
 * item comes from the "item" extra and is read before the base onCreate runs. That order matters
 * because the base onCreate calls showSelectedTab, which passes the item and the params, marked
 * fromCollab, to the tabbed page. showSearchTab builds search params scoped to the file id and
 * lays the search fragment over the content. The bottom bar and the tap on its count use
 * collaborator wording.
 */
package com.cybezo.contacts.addcontact;

import android.os.Bundle;
import android.view.View;

import com.cybezo.AppDataCache;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.contacts.addcontact.common.SelectedCalleagueTabLayout;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.framework.fragmentstack.FragmentIntent;
import com.cybezo.model.item.BaseItem;
import com.cybezo.search.common.IColleagueSearchManageView;
import com.cybezo.search.contact.ContactSearchParams;
import com.cybezo.search.contact.ContactSearchTabFragment;
import com.cybezo.search.contact.ContactType;
import com.cybezo.xmut.R;

public class CommentAtSelectActivity extends BaseColleagueSelectActivityV2 implements IColleagueSearchManageView {
    /**
     * Null when the intent has no "item" extra. showSearchTab reads its id.
     */
    private BaseItem fileItem;

    /**
     * Differs from the base: there is no word spacing after the prefix, a collaborator label
     * replaces Contacts, and no upper-limit notice is shown.
     */
    @Override
    protected void updateBottomBar(int contactCount, int departmentCount, int groupCount) {
        boolean noSelection = contactCount <= 0 && departmentCount <= 0 && groupCount <= 0;

        StringBuilder builder = new StringBuilder(getString(R.string.already_selected));
        if (contactCount > 0) {
            builder.append(String.format(getString(R.string.number_of), contactCount)).append(getString(R.string.collab_memeber));
        }
        if (!isOnlyColleague()) {
            if (departmentCount > 0) {
                if (contactCount > 0)
                    builder.append("、");
                builder.append(String.format(getString(R.string.number_of_department), departmentCount));
            }
            if (groupCount > 0) {
                if (contactCount > 0 || departmentCount > 0)
                    builder.append("、");
                builder.append(String.format(getString(R.string.number_of_group), groupCount));
            }
        }
        // Passes the collaborator empty-text string as the fourth argument, where the base passes
        // null.
        bottomSelectedHolder.setSelectedCountClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditMemberPresenter.showSelectedMembers(CommentAtSelectActivity.this, getSelectManager().getSelected(true), null, getString(R.string.empty_collaber_1));
            }
        });


        if (!noSelection) {
            bottomSelectedHolder.setSelectedCountText(builder.toString());
        } else {
            bottomSelectedHolder.setSelectedCountText(getString(R.string.please_select_collaber));
        }
        bottomSelectedHolder.setConfirmEnabled(!noSelection);
        int total = departmentCount + contactCount + groupCount;
        bottomSelectedHolder.setDoneText(getString(R.string.done) + (!noSelection ? String.format("(%1$d)", total) : ""));
        bottomSelectedHolder.setDoneEnabled(!noSelection);
    }

    @Override
    public void showSearchTab(ContactType contactType) {
        Bundle bundle = new Bundle();
        // Search is limited to the file through setFileId and uses a collaborator hint, stored
        // under the "ContactType" key. Unlike the base variant, contactSelectParams is not given
        // to the fragment and no tag is set.
        bundle.putSerializable("ContactType", ContactSearchParams.buildByType(contactType).setSelectable(true)
                .setFileId(fileItem.id).setSearchHintText(getString(R.string.search_collab_memeber)));
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_bottom_in, R.anim.anim_activity_hold, R.anim.anim_activity_hold, R.anim.slide_bottom_out)
                .add(android.R.id.content, new ContactSearchTabFragment().withArguments(bundle))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public String getPageName() {
        return CommentAtSelectActivity.class.getSimpleName();
    }

    @Override
    public void showSelectedTab() {
        // On every call, department visibility is overwritten from the current user and the params
        // are flagged as coming from collaboration.
        contactSelectParams.departmentVisible = AppDataCache.getCurrentUser().isDepartmentVisible();
        contactSelectParams.fromCollab = true;
        final FragmentIntent intent = new FragmentIntent(SelectedCalleagueTabLayout.class)
                .bundle(SelectedCalleagueTabLayout.createArguments(fileItem, contactSelectParams)).mode(1);
        getFragmentStackManager().startFragment(intent);
    }

    @Override
    public boolean setupActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setLeftText(getString(R.string.cancel)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        }).setTitle(getString(R.string.choose_collaber)).build());
        return super.setupActionBar();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because that call reaches showSelectedTab, which reads
        // fileItem.
        fileItem = (BaseItem) getIntent().getSerializableExtra("item");
        super.onCreate(savedInstanceState);

    }
}
