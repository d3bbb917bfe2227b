/*
 * Screen for sharing an item with colleagues, or for editing and reopening an existing colleague
 * share. An embedded member-picker fragment reports changes through onMembersChanged, which
 * rebuilds the contact and group id lists and enables or disables the send button. On send, the
 * channel decides between an update, carrying the group ids and the added and removed contacts
 * found by comparing selectedUsers with initialUsers, and a new share or review request. Presenter
 * callbacks show a toast, set the activity result with the process and the changed actors, then
 * finish the activity.
 */
package com.cybezo.process.share.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.contacts.addcontact.common.AddMemberFragment;
import com.cybezo.contacts.addcontact.presenter.AddMemberContainerInterface;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.model.department.Department;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.process.share.presenter.ShareOperatorPresenter;
import com.cybezo.process.share.view.IShareOperatorView;
import com.cybezo.utils.CalUtils;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

public class ColleagueShareSendFragment extends BaseShareSendFragment implements AddMemberContainerInterface, IShareOperatorView {
    ShareOperatorPresenter operatorPresenter;
    protected AddMemberFragment memberFragment;
    protected ArrayList<User> selectedUsers;
    protected ArrayList<User> initialUsers;
    /**
     * Rebuilt from each member change; they decide whether sending is allowed for a new share.
     */
    protected List<Long> selectedContactIds;
    protected List<Long> selectedGroupIds;
    /**
     * Set only by onShareUpdated and passed back in the activity result when not empty.
     */
    private ArrayList<ProcessActor> deletedActors;
    private ArrayList<ProcessActor> addedActors;

    @Override
    public String getPageName() {
        return ColleagueShareSendFragment.class.getSimpleName();
    }

    @Override
    void initView(View rootView) {
        // The channel picks the button label: edit shows "save", reopen shows the reopen text, and
        // any other channel shows "share".
        if (channel.equals(getString(R.string.edit_share_link))) {
            viewHolder.setSendButtonText(getString(R.string.save));
        } else if (channel.equals(getString(R.string.open_share_link))) {
            viewHolder.setSendButtonText(getString(R.string.open_share_link));
        } else {
            viewHolder.setSendButtonText(getString(R.string.share));
        }
        memberFragment = new AddMemberFragment();

        // Seeds the picker with the existing members and pre-fills contact ids, so an existing
        // selection enables send at once. Only Contact entries are counted here; groups wait for
        // onMembersChanged.
        if (initialUsers != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("selected_list", initialUsers);
            memberFragment.setArguments(bundle);
            for (int i = 0; i < initialUsers.size(); i++) {
                if (initialUsers.get(i) instanceof Contact) {
                    selectedContactIds.add(initialUsers.get(i).getId());
                }
            }
        }
        // The picker replaces whatever is in the container view, so recreating the view does not
        // stack pickers.
        getChildFragmentManager().beginTransaction().replace(R.id.container, memberFragment).commit();
        if (hasValidSelection()) {
            viewHolder.setSendEnabled(true);
        } else {
            viewHolder.setSendEnabled(false);
        }
        viewHolder.setOnSendClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time; with no valid selection the user gets an error
                // toast and nothing is sent.
                if (hasValidSelection()) {
                    process.description = viewHolder.getDescription();
                    // Editing and reopening both send only the changes: current group ids plus the
                    // contacts added and removed against initialUsers.
                    if (channel.equals(getString(R.string.edit_share_link))) {
                        operatorPresenter.updateColleagueShare(process, getGroupIds(), getAddedContactIds(), getRemovedContactIds());
                    } else if (channel.equals(getString(R.string.open_share_link))) {
                        // Reopening clears the closed flag before the update, so the server
                        // receives an open share.
                        process.is_closed = false;
                        operatorPresenter.updateColleagueShare(process, getGroupIds(), getAddedContactIds(), getRemovedContactIds());
                    } else {
                        // For a new share, items that need behaviour review go through a review
                        // request instead of being shared directly.
                        if (process.share_link.item.is_need_behavior_review) {
                            operatorPresenter.requestColleagueShareReview(process, getAddedContactIds(), getGroupIds(), sendNotification);
                        } else {
                            operatorPresenter.shareToColleagues(process, getAddedContactIds(), getGroupIds(), sendNotification);
                        }
                    }
                } else {
                    MessageToast.show(getContext(), getString(R.string.please_add_one_colleague_at_least), ToastType.error);
                }
            }
        });
    }

    @Override
    public void onShareSuccess(ShareProcess process) {
        this.process = process;
        MessageToast.show(getContext(), getString(R.string.share_success), ToastType.info);
        returnResult();
        getActivity().finish();
    }

    @Override
    public void onMembersChanged(ArrayList<User> users, boolean updateDirectly) {
        // When updateDirectly is false, the incoming users are appended to selectedUsers, but the
        // id lists are rebuilt from this call's users alone. Example: users [Contact 7, Department
        // with group 3, Group 9] give contact ids [7] and group ids [3, 9].
        if (updateDirectly) {
            selectedUsers.clear();
        }
        if (!users.isEmpty()) {
            selectedContactIds.clear();
            selectedGroupIds.clear();
            for (User user : users) {
                if (user instanceof Contact) {
                    selectedContactIds.add(user.getId());
                } else if (user instanceof Department) {
                    selectedGroupIds.add(((Department) user).getGroup_id());
                } else if (user instanceof Group) {
                    selectedGroupIds.add(user.getId());
                }
                selectedUsers.add(user);
            }
        } else {
            selectedContactIds.clear();
            selectedGroupIds.clear();
        }

        if (hasValidSelection()) {
            viewHolder.setSendEnabled(true);
        } else {
            viewHolder.setSendEnabled(false);
        }
    }

    @Override
    public void onShareUpdated(List<ProcessActor> addedActors, List<ProcessActor> deletedActors, ShareProcess process) {
        if (channel.equals(getString(R.string.open_share_link))) {
            MessageToast.show(getContext(), getString(R.string.open_share_link_success), ToastType.info);
        } else {
            MessageToast.show(getContext(), getString(R.string.share_has_updated), ToastType.info);
        }
        this.process = process;
        this.addedActors = (ArrayList<ProcessActor>) addedActors;
        this.deletedActors = (ArrayList<ProcessActor>) deletedActors;
        returnResult();
        getActivity().finish();
    }

    @Override
    public void onProcessBound(ShareProcess process) {

    }

    @Override
    public void onBehaviorReviewCommitted() {
        MessageToast.show(getContext(), getString(R.string.has_commit_behavior_review), ToastType.info);
        getActivity().finish();
    }

    /**
     * Edit and reopen are valid even with nothing selected, because they may remove every contact.
     * A new share needs at least one contact id or group id.
     */
    protected boolean hasValidSelection() {
        return channel.equals(getString(R.string.edit_share_link))
                || channel.equals(getString(R.string.open_share_link))
                || (selectedContactIds != null && selectedContactIds.size() != 0)
                || (selectedGroupIds != null && selectedGroupIds.size() != 0);
    }

    /**
     * Sets the result without finishing; the actor extras are added only when the lists are
     * non-empty.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("process", process);
        if (addedActors != null && addedActors.size() > 0) {
            intent.putExtra("added_actors", addedActors);
        }
        if (deletedActors != null && deletedActors.size() > 0) {
            intent.putExtra("deleted_actors", deletedActors);
        }
        getBaseActivity().setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Returns null when nothing is selected. Group users give their own id, and departments give
     * their group id.
     */
    protected long[] getGroupIds() {
        long[] groupIds = null;
        if (selectedUsers != null && selectedUsers.size() > 0) {
            List<Long> groupList = new ArrayList<>();
            for (User user : selectedUsers) {
                if (user instanceof Group) {
                    groupList.add(((Group) user).getId());
                } else if (user instanceof Department) {
                    groupList.add(((Department) user).getGroup_id());
                }
            }
            groupIds = CalUtils.toLongArray(groupList.toArray(new Long[0]));
        }
        return groupIds;
    }

    /**
     * Finds initial contacts whose id is absent from the selection. Example: initial contacts 1
     * and 2, selected 2 and 3: sameList holds initial 2, so 1 is removed. sameList holds the
     * objects from initialUsers themselves, so removeAll drops exactly those entries. Returns null
     * rather than an empty array when nothing was removed.
     */
    protected long[] getRemovedContactIds() {
        long[] contactIds = null;
        List<User> sameList = new ArrayList<>();
        for (User user : selectedUsers) {
            for (User user1 : initialUsers) {
                if (user instanceof Contact && user1 instanceof Contact && user.getId() == user1.getId()) {
                    sameList.add(user1);
                }
            }
        }
        List<User> deleteContactList = new ArrayList<>();
        for (User user : initialUsers) {
            if (user instanceof Contact) {
                deleteContactList.add(user);
            }
        }
        deleteContactList.removeAll(sameList);
        contactIds = new long[deleteContactList.size()];
        if (contactIds.length > 0) {
            for (int i = 0; i < contactIds.length; i++) {
                if (deleteContactList.get(i) instanceof Contact) {
                    contactIds[i] = deleteContactList.get(i).getId();
                }
            }
        } else {
            contactIds = null;
        }
        return contactIds;
    }

    /**
     * Finds selected contacts whose id is absent from initialUsers. Example: initial 1 and 2,
     * selected 2 and 3 gives [3]. Non-contact users survive removeAll but are filtered out
     * afterwards. Returns null when no contact was added.
     */
    protected long[] getAddedContactIds() {
        long[] contactIds = null;
        List<User> sameList = new ArrayList<>();
        for (User user : selectedUsers) {
            for (User user1 : initialUsers) {
                if (user instanceof Contact && user1 instanceof Contact && user.getId() == user1.getId()) {
                    sameList.add(user);
                }
            }
        }
        List<User> addContactList = new ArrayList<>();
        addContactList.addAll(selectedUsers);
        addContactList.removeAll(sameList);
        if (addContactList.size() > 0) {
            List<Long> list = new ArrayList<>();
            for (User user : addContactList) {
                if (user instanceof Contact) {
                    list.add(user.getId());
                }
            }
            if (list.size() > 0) {
                contactIds = CalUtils.toLongArray(list.toArray(new Long[0]));
            }
        }
        return contactIds;
    }

    @Override
    public void openSelectMembers() {
        // Passes the picker's current selection to EditMemberPresenter twice, with multiple choice
        // allowed and not limited to colleagues.
        EditMemberPresenter.editMembers(memberFragment, memberFragment.getSelectedUsers(), memberFragment.getSelectedUsers(),
                ContactSelectParams.builder().setAllowMultiple(true).setOnlyColleague(false).build());
    }

    @Override
    public void openEditMembers() {
        EditMemberPresenter.selectMembers(memberFragment, memberFragment.getSelectedUsers(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id lists must exist before initView adds to them.
        selectedContactIds = new ArrayList<>();
        selectedGroupIds = new ArrayList<>();
        if (savedInstanceState == null) {
            initialUsers = (ArrayList<User>) getArguments().getSerializable("selected_list");
        } else {
            initialUsers = (ArrayList<User>) savedInstanceState.getSerializable("selected_list");
        }
        selectedUsers = new ArrayList<>();
        // Defaulting to an empty list lets the diff methods iterate initialUsers without null
        // checks.
        if (initialUsers == null) {
            initialUsers = new ArrayList<>();
        }
        // selectedUsers starts as a copy of the initial members, so an unchanged selection yields
        // no added or removed contacts.
        selectedUsers.addAll(initialUsers);
        operatorPresenter = new ShareOperatorPresenter(getBaseActivity(), this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only initialUsers is saved; after a restore, selectedUsers is rebuilt from it in
        // onCreate.
        if (initialUsers != null) {
            outState.putSerializable("selected_list", initialUsers);
        }
    }

}
