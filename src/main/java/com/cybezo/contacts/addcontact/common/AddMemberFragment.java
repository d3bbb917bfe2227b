/*
 * Shows a non-scrolling grid of members followed by action cells, and forwards user and action
 * clicks to a container. onCreate finds the container (parent fragment, else the activity), reads
 * original and selected users from the arguments, and creates a presenter whose successful results
 * are merged into selectedUsers. createView sizes the grid from the screen width, creates the
 * adapter with a user delegate and an action delegate, and fills it. refreshItems rebuilds the
 * adapter list from originalUsers, selectedUsers and editable, so it needs listAdapter from
 * createView. onStop turns off the delete badges.
 */
package com.cybezo.contacts.addcontact.common;

import adapterdelegates.ItemClickListener;
import adapterdelegates.adapter.ListDelegationAdapter;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.common.MenuItemBean;
import com.cybezo.contacts.addcontact.presenter.AddMemberContainerInterface;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.BaseViewImpl;
import com.cybezo.model.OperationCollectBean;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.widget.ScreenParams;
import com.cybezo.widget.view.GridSpacingItemDecoration;
import com.cybezo.widget.view.HeightBasedChildRecyclerView;
import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddMemberFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ListDelegationAdapter<Serializable> listAdapter;
    /**
     * Set in onCreate; each click handler checks it for null and drops the click when no container
     * was found.
     */
    AddMemberContainerInterface containerInterface;
    private EditMemberPresenter presenter;
    /**
     * Final and returned as-is by the getters, so callers share the very lists refreshItems reads;
     * additions in onCreate and in the presenter callback skip users already present, by equals.
     */
    final ArrayList<User> selectedUsers = new ArrayList();
    final ArrayList<User> originalUsers = new ArrayList();
    /**
     * Decides whether action cells are appended; onCreate overrides it from the "editable"
     * argument, which also defaults to true.
     */
    private boolean editable = true;
    private AddMemberUserDelegate userDelegate;

    /**
     * Adds "original_list" to the selected list and the flag; onCreate keeps only the User entries
     * of it.
     */
    public static Bundle createArguments(ArrayList<Serializable> original, ArrayList<? extends Serializable> selected, boolean edit) {
        Bundle bundle = createArguments(selected, edit);
        bundle.putSerializable("original_list", original);
        return bundle;
    }

    /**
     * onCreate reads "editable" back with default true and gives this bundle to
     * EditMemberPresenter.getSelectedUsers for the selected list.
     */
    public static Bundle createArguments(ArrayList<? extends Serializable> selected, boolean edit) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_list", selected);
        bundle.putBoolean("editable", edit);
        return bundle;
    }


    @Override
    public void onStop() {
        super.onStop();
        // listAdapter exists only after createView. Turning the user delegate's flag off hides
        // every delete badge on the next bind, and notifyDataSetChanged forces that rebind. The
        // fragment's own editable flag is untouched, so the action cells stay.
        if (listAdapter != null && isAdded()){
            userDelegate.setEditable(false);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Display order is original users, then selected users, then the add action, then the delete
     * action only when at least one user is shown. Example: 2 original, 1 selected, editable gives
     * 3 users, add and delete, 5 items; with no users only add is shown; with editable false only
     * users are shown.
     */
    final void refreshItems() {
        List list = new ArrayList();
        if (!originalUsers.isEmpty()) {
            list.addAll(originalUsers);
        }
        if (!selectedUsers.isEmpty()) {
            list.addAll(selectedUsers);
        }
        if (editable) {
            list.add(new MenuItemBean(R.drawable.add_person, "action_add"));
            if (!selectedUsers.isEmpty() || !originalUsers.isEmpty()) {
                list.add(new MenuItemBean(R.drawable.delete_person, "action_delete"));
            }
        }
        listAdapter.setItems(list);
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        listAdapter = new ListDelegationAdapter<>();
        Resources resources = getResources();
        ScreenParams screenParams = new ScreenParams(this);
        // Usable width is the screen width minus the side margin on both sides, matching the
        // padding set on the RecyclerView below.
        int widthWithpadding = (screenParams.getScreenWidth() - resources.getDimensionPixelOffset(R.dimen.item_default_left_margin) * 2);
        int itemWidth = resources.getDimensionPixelOffset(R.dimen.add_member_item_width);
        // Columns are how many whole item widths fit, and hSpacing spreads the leftover pixels
        // over the gaps between columns. Example: 1000 px usable and 240 px items give 4 columns
        // and (1000 - 960) / 3 = 13 px gaps, since integer division drops the remainder.
        int colums = widthWithpadding / itemWidth;
        int hSpacing = (widthWithpadding - itemWidth * colums) / (colums - 1);
        int vSpacing = resources.getDimensionPixelOffset(R.dimen.add_member_item_height_spacing);
        recyclerView = new HeightBasedChildRecyclerView(context);
        // Both scroll directions are disabled, so the grid never scrolls on its own.
        recyclerView.setLayoutManager(new GridLayoutManager(context, colums) {

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(colums, hSpacing, vSpacing, false));
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = resources.getDimensionPixelOffset(R.dimen.item_default_left_margin);
        recyclerView.setPadding(padding, 0, padding, 0);
        userDelegate = new AddMemberUserDelegate(context);
        AddMemberActionDelegate addMemberActionDelegate = new AddMemberActionDelegate(context);
        // The user delegate claims User items through isForViewType; the action delegate claims
        // MenuItemBean items.
        listAdapter.addDelegate(userDelegate);
        listAdapter.addDelegate(addMemberActionDelegate);
        // setOnItemClickListener is inherited from the base delegate. setItemClickListener below
        // is the listener AddMemberUserDelegate attaches to the delete badge, which is why it
        // reports a deletion.
        userDelegate.setOnItemClickListener(new ItemClickListener<User>() {

            @Override
            public void onItemClick(View view, User item, int position) {
                if (containerInterface != null) {
                    containerInterface.onUserClicked(item);
                }
            }
        });
        userDelegate.setItemClickListener(new ItemClickListener<User>() {

            @Override
            public void onItemClick(View view, User item, int position) {
                if (containerInterface!=null){
                    containerInterface.onUserDeleted(item);
                }
            }
        });

        addMemberActionDelegate.setOnItemClickListener(new ItemClickListener<MenuItemBean>() {
            @Override
            public void onItemClick(View view, final MenuItemBean item, int position) {
                if (containerInterface != null) {
                    // The container gets the item and a Runnable holding the default action. The
                    // delete action calls deleteMultipleUser, and any other item, the add action
                    // included, goes to the presenter with false.
                    containerInterface.onMenuItemClicked(item, new Runnable() {
                        @Override
                        public void run() {
                            if (item!=null&&TextUtils.equals(item.text, "action_delete")) {
                                containerInterface.deleteMultipleUser();
                            } else {
                                presenter.onMenuItemClick(item, false);
                            }

                        }
                    });
                }
            }
        });
        // First fill, once the adapter and both delegates are in place.
        refreshItems();
        return recyclerView;
    }

    /**
     * Takes effect at once by rebuilding the list, so createView must already have run.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        refreshItems();
    }

    /**
     * Returns the live list, not a copy; a caller's changes show up on the next refreshItems.
     */
    public ArrayList<User> getSelectedUsers() {
        return selectedUsers;
    }

    public ArrayList<User> getOriginalUsers() {
        return originalUsers;
    }

    /**
     * Keeps only the selected users that are Contact instances, in selection order.
     */
    public ArrayList<Contact> getSelectedContacts() {
        ArrayList<Contact> result = new ArrayList<>();
        for (User user : selectedUsers) {
            if (user instanceof Contact) {
                result.add((Contact) user);
            }
        }
        return result;
    }

    /**
     * One id for each selected user, in the same order, Contact or not.
     */
    public ArrayList<Long> getSelectedIds() {
        ArrayList<Long> result = new ArrayList<>();
        for (int i = 0; i < selectedUsers.size(); i++) {
            result.add(selectedUsers.get(i).getId());
        }
        return result;

    }


    /**
     * Does nothing once detached; otherwise posts refreshItems to the UI thread, so code on other
     * threads can change the lists and then call this.
     */
    public void refreshOnUiThread() {
        if (!isDetached()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshItems();
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the presenter, whatever the request code.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parent fragment first, activity as fallback. Whichever is used must implement
        // AddMemberContainerInterface or the cast throws ClassCastException; a null from both
        // leaves the clicks ignored.
        containerInterface = (AddMemberContainerInterface) getParentFragment();
        if (containerInterface == null) {
            containerInterface = (AddMemberContainerInterface) getActivity();
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList list = (ArrayList) bundle.getSerializable("original_list");
            if (list != null) {
                // Entries that are not User instances are skipped.
                for (Object aList : list) {
                    if (aList instanceof User) {
                        originalUsers.add((User) aList);
                    }
                }
            }
            List<User> userList = EditMemberPresenter.getSelectedUsers(bundle);
            if (userList != null) {
                for (User user : userList) {
                    // Duplicates are dropped by contains, which keeps the order of first
                    // appearance.
                    if (!selectedUsers.contains(user)) {
                        selectedUsers.add(user);
                    }
                }
            }
            this.editable = bundle.getBoolean("editable", true);
        }
        // On success the returned users are merged into selectedUsers without duplicates and the
        // grid is rebuilt; when there is an error nothing changes.
        presenter=new EditMemberPresenter(this, new BaseViewImpl<ArrayList<User>>() {
            @Override
            public void onComplete(OperationCollectBean<ArrayList<User>> result, Throwable error) {
                if (error == null) {
                    for (User user : result.getResult()) {
                        if (!selectedUsers.contains(user)) {
                            selectedUsers.add(user);
                        }
                    }
                    refreshItems();
                }
            }
        });

    }

    @Override
    protected String getPageName() {
        return AddMemberFragment.class.getSimpleName();
    }
}
