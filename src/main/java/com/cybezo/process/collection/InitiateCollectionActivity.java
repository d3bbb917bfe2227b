/*
 * Collects a collection's settings and invitees, then sends either a create or an update request.
 * onCreate fills the form from the extras and seeds the member list from the previous actors. The
 * member picker fragment reports changes through onMembersChanged into the same list that submit
 * reads. submit splits members into user ids and group ids, and for an existing collection works
 * out which users were added or dropped against the starting actors.
 */
package com.cybezo.process.collection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.contacts.addcontact.common.AddMemberFragment;
import com.cybezo.contacts.addcontact.presenter.AddMemberContainerInterface;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.ProcessApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a collection on a folder (extra ItemInfo), or edits or launches again an existing one
 * (extras collection, actors, mode): name, description, expiry, anonymous or named, and the people
 * and groups invited from the colleague picker. A new collection opens its originator's page; an
 * edit or relaunch hands back collection, added_actors and deleted_actors.
 */
public class InitiateCollectionActivity extends BaseActivity implements AddMemberContainerInterface {
    public static final String MODE_EDIT = "edit";
    public static final String MODE_RELAUNCH = "relaunch";
    /**
     * Paired by index with EXPIRY_IDS: the radio button at a position sets that many days, and 0
     * means no new expiry.
     */
    private static final int[] EXPIRY_DAYS = {0, 1, 7, 30};
    private static final int[] EXPIRY_IDS = {R.id.collection_expiry_none, R.id.collection_expiry_1, R.id.collection_expiry_7, R.id.collection_expiry_30};

    private BaseItem item;
    private CollectionProcess process;
    private String mode;
    private ArrayList<ProcessActor> actors;
    private AddMemberFragment memberFragment;
    private final ArrayList<User> members = new ArrayList<>();

    @Override
    public String getPageName() {
        return InitiateCollectionActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initiate_collection);
        item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        process = (CollectionProcess) getIntent().getSerializableExtra("collection");
        mode = getIntent().getStringExtra("mode");
        actors = (ArrayList<ProcessActor>) getIntent().getSerializableExtra("actors");
        // No collection means a new one. With a collection, the mode edit picks the edit title and
        // any other mode picks the relaunch title.
        setTitle(process == null ? R.string.initiate_collection : MODE_EDIT.equals(mode) ? R.string.edit_collection : R.string.lauch_collection_navi);
        final CompoundButton anonymous = (CompoundButton) findViewById(R.id.collection_anonymous);
        if (actors != null) {
            for (ProcessActor actor : actors) {
                members.add(actor.actor);
            }
        }
        if (process != null) {
            ((EditText) findViewById(R.id.collection_name)).setText(process.name);
            ((EditText) findViewById(R.id.collection_description)).setText(process.description);
            anonymous.setChecked(process.is_anonymous);
            // Anonymity is fixed once a collection exists, so the switch is shown but locked.
            anonymous.setEnabled(false);
        }
        anonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                findViewById(R.id.collection_members).setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        // The listener is attached after the checkbox may have been set from the collection, so
        // the starting visibility of the member picker is applied here by hand.
        findViewById(R.id.collection_members).setVisibility(anonymous.isChecked() ? View.GONE : View.VISIBLE);
        memberFragment = new AddMemberFragment();
        // The fragment gets a copy of the starting members, so its list and this activity's list
        // are separate objects.
        memberFragment.setArguments(AddMemberFragment.createArguments(new ArrayList<>(members), true));
        // commitNow attaches the fragment at once, so it is in place before openSelectMembers can
        // use it.
        getSupportFragmentManager().beginTransaction().replace(R.id.collection_members, memberFragment).commitNow();
        findViewById(R.id.collection_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public void openSelectMembers() {
        EditMemberPresenter.selectMembers(memberFragment, memberFragment.getSelectedUsers(),
                ContactSelectParams.builder().setAllowMultiple(true).setOnlyColleague(false).build());
    }

    @Override
    public void onMembersChanged(ArrayList<User> users, boolean updateDirectly) {
        // A direct update replaces the whole list. Otherwise the users are appended, which can add
        // a contact twice; submit drops repeated contact ids.
        if (updateDirectly) {
            members.clear();
        }
        members.addAll(users);
    }

    private long expiry() {
        int checked = ((RadioGroup) findViewById(R.id.collection_expiry)).getCheckedRadioButtonId();
        for (int i = 0; i < EXPIRY_IDS.length; i++) {
            if (EXPIRY_IDS[i] == checked && EXPIRY_DAYS[i] > 0) {
                // The result is seconds since the epoch plus whole days. For example, the 7-day
                // button gives now plus 7 × 86400 = 604800 seconds, and the long literal keeps the
                // product in long.
                return System.currentTimeMillis() / 1000 + EXPIRY_DAYS[i] * 24 * 3600L;
            }
        }
        // With no days chosen or no button checked, an edit keeps the collection's old expiry,
        // while a new collection or a relaunch sends 0.
        return process != null && MODE_EDIT.equals(mode) ? process.expired : 0;
    }

    private static long[] ids(List<Long> ids) {
        long[] array = new long[ids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ids.get(i);
        }
        return array;
    }

    private void submit() {
        String name = ((EditText) findViewById(R.id.collection_name)).getText().toString().trim();
        if (name.isEmpty()) {
            showToast(getString(R.string.collection_name_empty), ToastType.error);
            return;
        }
        boolean anonymous = ((CompoundButton) findViewById(R.id.collection_anonymous)).isChecked();
        List<Long> userIds = new ArrayList<>();
        List<Long> groupIds = new ArrayList<>();
        for (User user : members) {
            // Department is tested first, so a member matching it gives its group id rather than
            // its own id. Group ids are not checked for repeats, and members of any other type are
            // left out.
            if (user instanceof Department) {
                groupIds.add(((Department) user).getGroup_id());
            } else if (user instanceof Group) {
                groupIds.add(user.id);
            } else if (user instanceof Contact && !userIds.contains(user.id)) {
                userIds.add(user.id);
            }
        }
        // An anonymous collection may go out with nobody invited, but a named one needs at least
        // one user or group.
        if (!anonymous && userIds.isEmpty() && groupIds.isEmpty()) {
            showToast(getString(R.string.please_add_one_colleague_at_least), ToastType.error);
            return;
        }
        CollectionProcess collection = process != null ? process : new CollectionProcess();
        collection.name = name;
        collection.description = ((EditText) findViewById(R.id.collection_description)).getText().toString().trim();
        collection.expired = expiry();
        collection.is_anonymous = anonymous;
        if (process == null) {
            collection.item = (FolderItem) item;
            NetEngine.request(ProcessApi.addCollection(collection, anonymous ? null : ids(userIds), anonymous ? null : ids(groupIds)))
                    .enqueue(new Answer<DataTypes.InitiateCollectionResponse>() {
                        @Override
                        void onAnswer(DataTypes.InitiateCollectionResponse result) {
                            // On success the originator page opens for the created process and
                            // this page closes, so going back does not return to the form.
                            startActivity(new Intent(InitiateCollectionActivity.this, OriginatorCollectionInfoActivity.class)
                                    .putExtra("collection", result.process).putExtra("item", item).putExtra("init_collection", true));
                            finish();
                        }
                    });
            return;
        }
        // Clears is_closed, so an edit or relaunch sends the collection as open.
        collection.is_closed = false;
        List<Long> added = new ArrayList<>(userIds);
        List<Long> deleted = new ArrayList<>();
        if (actors != null) {
            for (ProcessActor actor : actors) {
                // Each starting actor still chosen is taken out of added, and one no longer chosen
                // goes to deleted. For example, actors 1 and 2 with users 2 and 3 chosen give
                // added [3] and deleted [1].
                if (!added.remove(actor.actor.id)) {
                    deleted.add(actor.actor.id);
                }
            }
        }
        // Group ids are sent in full each time, while users go as the added and deleted
        // differences.
        NetEngine.request(ProcessApi.updateCollection(collection, ids(groupIds), ids(added), ids(deleted)))
                .enqueue(new Answer<DataTypes.EditCollectionResponse>() {
                    @Override
                    void onAnswer(DataTypes.EditCollectionResponse result) {
                        setResult(RESULT_OK, new Intent().putExtra("collection", result.process)
                                .putExtra("added_actors", new ArrayList<>(result.add_actors))
                                .putExtra("deleted_actors", new ArrayList<>(result.delete_actors)));
                        finish();
                    }
                });
    }

    /**
     * Runs onAnswer on the UI thread whatever thread the network callback comes on. Failures go
     * straight to handleException.
     */
    private abstract class Answer<T> implements NetCallBack<T> {
        abstract void onAnswer(T result);

        @Override
        public void onSuccess(final T result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onAnswer(result);
                }
            });
        }

        @Override
        public void onFailure(NetworkException exception) {
            handleException(exception);
        }
    }
}
