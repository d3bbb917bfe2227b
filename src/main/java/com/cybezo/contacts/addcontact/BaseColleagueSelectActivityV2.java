/*
 * Shared host for contact-picking screens: it owns the SelectManager holding the chosen users, a
 * fragment stack showing the browsing pages, and the bottom bar that shows counts and confirms.
 * onCreate reads ContactSelectParams and the selected and preselected lists from the intent extras
 * and builds the manager. It then asks the subclass to push its first page through
 * showSelectedTab. Every selection change runs refreshSelectionCount, which redraws the bottom
 * bar, and in single-select mode the first non-empty selection confirms at once. Confirming
 * returns the selection under "selected_list", and onActivityResult merges edits back into the
 * manager.
 */
package com.cybezo.contacts.addcontact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.comments.holder.BottomSelectedHolder;
import com.cybezo.contacts.addcontact.presenter.AddMemberContainerInterface;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.contacts.addcontact.view.IColleagueSelectManageView;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.fragmentstack.FragmentStackManageInterface;
import com.cybezo.framework.fragmentstack.FragmentStackManager;
import com.cybezo.framework.fragmentstack.OnPageChangeActionBarProcesser;
import com.cybezo.framework.select.SelectChangedListener;
import com.cybezo.framework.select.SelectManageInterface;
import com.cybezo.framework.select.SelectManager;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the select colleague activities(department,group,...);
 */
public abstract class BaseColleagueSelectActivityV2 extends BaseActionBarActivity implements IColleagueSelectManageView
        , FragmentStackManageInterface, SelectManageInterface {

    /**
     * Read from the "contact_select_params" extra in onCreate, with defaults when the extra is
     * absent. Subclasses change its fields before passing it to the pages they push.
     */
    protected ContactSelectParams contactSelectParams;
    @ViewBind(R.id.pageContent)
    private FrameLayout pageContent;
    /**
     * Created in onCreate; setupActionBar checks it for null because it is null until then.
     */
    private FragmentStackManager fragmentStackManager;
    /**
     * Holds the current selection. Each change fires the listener installed in onCreate, which
     * refreshes the counts.
     */
    SelectManager<User> selectManager;
    @ViewBind(R.id.bottom_menubar)
    private RelativeLayout bottom_menubar;
    private ArrayList<User> preselectedUsers;

    protected BottomSelectedHolder bottomSelectedHolder;

    /**
     * An empty result sets RESULT_CANCELED with no data. A non-empty result is copied into a new
     * ArrayList so it can be put as a serializable extra under "selected_list".
     */
    private void finishWithResult(List<User> result) {
        if (!result.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("selected_list", new ArrayList<User>(result));
            getActivity().setResult(Activity.RESULT_OK, intent);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().finish();
        CybezoAnimationUtils.playExitAnimation(this);
    }

    /**
     * Counts entries by runtime type, testing Department, then Group, then Contact; an entry that
     * matches none of the three is not counted. For example, two contacts and one department lead
     * to updateBottomBar(2, 1, 0).
     */
    final void refreshSelectionCount() {
        final List<User> selections = selectManager.getSelected(true);
        int contactCount = 0;
        int departmentCount = 0;
        int groupCount = 0;
        for (User entity : selections) {
            if (entity instanceof Department) {
                departmentCount++;
            } else if (entity instanceof Group) {
                groupCount++;
            } else if (entity instanceof Contact) {
                contactCount++;
            }
        }
        updateBottomBar(contactCount, departmentCount, groupCount);
    }

    /**
     * A null list leaves the manager's own default for that list. A limit of zero or below is
     * ignored, so only positive limits are applied; the default ContactSelectParams passes
     * Integer.MAX_VALUE.
     */
    protected SelectManager<User> createSelectManager(ArrayList<User> selectedList, ArrayList<User> preselectedList, int upperLimit) {
        SelectManager<User> manager = new SelectManager<>();
        if (selectedList != null) {
            manager.setSelected(selectedList);
        }
        if (preselectedList != null) {
            manager.setPreselected(preselectedList);
        }
        if (upperLimit > 0) {
            manager.setUpperLimit(upperLimit);
        }
        return manager;
    }

    /**
     * Builds the summary from localized pieces: contacts come first, then departments and groups
     * joined with "、", and those two only when isOnlyColleague is false. For counts (3, 0, 2), the
     * text is the already-selected prefix, spacing, the formatted 3, spacing and Contacts, then
     * "、" and the formatted 2 groups, and Done reads "(5)" after its label.
     */
    protected void updateBottomBar(int contactCount, int departmentCount, int groupCount) {
        boolean noSelection = contactCount <= 0 && departmentCount <= 0 && groupCount <= 0;

        StringBuilder builder = new StringBuilder(getString(R.string.already_selected)).append(getString(R.string.word_spacing));
        if (contactCount > 0) {
            builder.append(String.format(getString(R.string.number_of), contactCount)).append(getString(R.string.word_spacing)).append(getString(R.string.Contacts));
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
        // Reinstalled on each refresh. Tapping the count hands the current selection to
        // EditMemberPresenter.showSelectedMembers, and onActivityResult passes results to an
        // EditMemberPresenter.
        bottomSelectedHolder.setSelectedCountClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<User> users = (ArrayList<User>) selectManager.getSelected(true);
                EditMemberPresenter.showSelectedMembers((BasePageInterface) BaseColleagueSelectActivityV2.this, users, (ArrayList) null, (String) null);
            }
        });

        if (!noSelection) {
            // Once getSelected(false) holds as many entries as the upper limit, a second text
            // marks the limit as reached. With the Integer.MAX_VALUE default, that size is not
            // reached in practice.
            if (selectManager.getSelected(false).size() < selectManager.getUpperLimit())
                bottomSelectedHolder.setSelectedCountText(builder.toString());
            else {
                bottomSelectedHolder.showSelectedCount(builder.toString(), "(" + getString(R.string.people_selected_has_reached_to_upper_limit) + ")");
            }
        } else {
            bottomSelectedHolder.setSelectedCountText(getString(R.string.please_select_member));
        }
        bottomSelectedHolder.setConfirmEnabled(!noSelection);
        int total = departmentCount + contactCount + groupCount;
        bottomSelectedHolder.setDoneText(getString(R.string.done) + (!noSelection ? String.format("(%1$d)", total) : ""));
        bottomSelectedHolder.setDoneEnabled(!noSelection);
    }

    @Override
    public String getPageName() {
        return BaseColleagueSelectActivityV2.class.toString();
    }

    /**
     * Every finish plays the exit animation, including finishes from the cancel buttons the
     * subclasses set up.
     */
    @Override
    public void finish() {
        super.finish();
        CybezoAnimationUtils.playExitAnimation(this);
    }

    @Override
    public SelectManager getSelectManager() {
        return selectManager;
    }

    /**
     * Lets the fragment on top of the stack fill in the action bar. Subclasses set their own
     * params first and then call this; it returns false in every case.
     */
    @Override
    public boolean setupActionBar() {
        ActionLayoutManager actionLayoutManager = getActionLayoutManager();
        if (actionLayoutManager != null && fragmentStackManager != null) {
            BaseFragment fragment = fragmentStackManager.getCurrentFragment();
            if (fragment != null) {
                fragment.setupActionLayout(actionLayoutManager);
            }
        }
        return false;
    }

    @Override
    public void onSelectionReset() {

    }

    @Override
    public void confirmSelection() {
        finishWithResult(selectManager.getSelected(true));
    }

    protected boolean isOnlyColleague() {
        return contactSelectParams.onlyColleague;
    }


    @Override
    public FragmentStackManager getFragmentStackManager() {
        return fragmentStackManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // isReset replaces the whole selection. Otherwise, entries of getSelected(false) that the
        // selected list returned as taken out are dropped, and everything else in getSelected(true)
        // is kept.
        EditMemberPresenter processer = new EditMemberPresenter(this, new AddMemberContainerInterface() {
            @Override
            public void onMembersEdited(ArrayList<User> entities, boolean isReset) {
                if (isReset) {
                    selectManager.setSelected(entities);
                } else {
                    List<User> users = selectManager.getSelected(true);
                    for (User user : selectManager.getSelected(false)) {
                        if (entities.contains(user)) {
                            users.remove(user);
                        }
                    }
                    selectManager.setSelected(users);
                }
            }

            @Override
            public void onEditStart() {

            }

            @Override
            public void onEditEnd() {

            }
        });
        if (!processer.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Runs after every result, whether the presenter handled it or not, so the bottom bar
        // matches the selection as it may now stand.
        refreshSelectionCount();
    }

    @Override
    public void onBackPressed() {
        // The fragment stack handles back first. Only when it does not consume the press does the
        // activity close with the exit animation.
        if (!fragmentStackManager.handleBackPressed()) {
            super.onBackPressed();
            CybezoAnimationUtils.playExitAnimation(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colleague_select_container);
        ViewBinder.bind(this, this);
        contactSelectParams = (ContactSelectParams) getIntent().getSerializableExtra("contact_select_params");
        if (contactSelectParams == null) {
            contactSelectParams = new ContactSelectParams();
        }
        // The holder must exist before refreshSelectionCount runs at the end of onCreate, because
        // updateBottomBar writes to it.
        bottomSelectedHolder = new BottomSelectedHolder(this, findViewById(R.id.bottom_layout));
        bottomSelectedHolder.setDoneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        // The bottom bar is shown only in multi-select mode, since single-select confirms on the
        // first pick.
        bottomSelectedHolder.setViewVisible(contactSelectParams.allowMultiple);

        Bundle bundle = getActivity().getIntent().getExtras();
        ArrayList<User> items = EditMemberPresenter.getSelectedUsers(bundle);
        preselectedUsers = EditMemberPresenter.getPreselectedList(bundle);

        selectManager = createSelectManager(items, preselectedUsers, contactSelectParams.upperLimit);
        selectManager.setSelectChangedListener(new SelectChangedListener() {
            @Override
            public void onSelectChanged() {
                refreshSelectionCount();
                if (!contactSelectParams.allowMultiple) {//when not multiple mode, confirm select on selected changed.
                    List<User> entities = selectManager.getSelected(true);
                    // Without this check, a change that leaves nothing selected, such as a
                    // deselection, would confirm and close the screen with an empty, cancelled
                    // result.
                    if (entities != null && entities.size() > 0) {
                        confirmSelection();
                    }
                }
            }
        });
        fragmentStackManager = new FragmentStackManager(this, getSupportFragmentManager());
        fragmentStackManager.setOnPageChangeListener(new OnPageChangeActionBarProcesser(this, this));
        View container = fragmentStackManager.createContainerView("all_colleague_select");
        pageContent.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Order matters: the stack and its container must exist before the subclass pushes its
        // first page through getFragmentStackManager. The holder and manager must exist before the
        // first count refresh.
        showSelectedTab();
        refreshSelectionCount();
    }

}
