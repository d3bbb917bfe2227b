/*
 * Concrete selector for picking contacts, departments and groups on top of the base selection
 * activity. When the base onCreate runs, it calls showSelectedTab, which pushes the tabbed
 * browsing page onto the fragment stack with the shared params. showSearchTab lays a selectable
 * search fragment over the whole content area. The action bar gets a cancel button that finishes
 * the activity, then hands over to the base so the top fragment can add its own items.
 */
package com.cybezo.contacts.addcontact;

import android.view.View;

import com.cybezo.AppDataCache;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.contacts.addcontact.common.SelectedCalleagueTabLayout;
import com.cybezo.framework.fragmentstack.FragmentIntent;
import com.cybezo.search.common.IColleagueSearchManageView;
import com.cybezo.search.contact.ContactSearchParams;
import com.cybezo.search.contact.ContactSearchTabFragment;
import com.cybezo.search.contact.ContactType;
import com.cybezo.xmut.R;

/**
 * add all colleague,department and group
 */
public class AllColleagueSelectActivityV2 extends BaseColleagueSelectActivityV2 implements IColleagueSearchManageView {

    @Override
    public void showSearchTab(ContactType contactType) {
        // The fragment is added, not replaced, and has a back-stack entry. Back therefore pops
        // only the search overlay and returns to the page beneath it, and the tag
        // "colleague_search" identifies it in the fragment manager.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_bottom_in, R.anim.anim_activity_hold, R.anim.anim_activity_hold, R.anim.slide_bottom_out)
                .add(android.R.id.content, ContactSearchTabFragment.newInstance(ContactSearchParams.buildByType(contactType).setSelectable(true), contactSelectParams), "colleague_search")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public String getPageName() {
        return AllColleagueSelectActivityV2.class.toString();
    }

    @Override
    public void showSelectedTab() {
        // This is set from the current user on every call, which overwrites any departmentVisible
        // value that came in through the intent's params.
        contactSelectParams.departmentVisible = AppDataCache.getCurrentUser().isDepartmentVisible();
        final FragmentIntent intent = new FragmentIntent(SelectedCalleagueTabLayout.class)
                .bundle(SelectedCalleagueTabLayout.createArguments(contactSelectParams)).mode(1);
        getFragmentStackManager().startFragment(intent);
    }

    @Override
    public boolean setupActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setLeftText(getString(R.string.cancel)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        }).setTitle(getString(R.string.add_member)).build());
        return super.setupActionBar();
    }
}
