/*
 * Shows one colleague. onCreate reads the Contact from the intent and wires the back, star and
 * manage views. It then adds ContactDetailFragmentV2 with the same contact; that fragment loads
 * the full detail and calls back onContactUpdated, so the title and star follow the fresh data.
 * The contact field is the shared state: showContact replaces it, and toggleMark reads and changes
 * it. On success, a mark change is written into the local ContactService store only when the
 * colleague is already cached there.
 */
package com.cybezo.contacts.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.AppDataCache;
import com.cybezo.contacts.admin.ContactManagerDetail;
import com.cybezo.contacts.detail.user.ContactDetailFragmentV2;
import com.cybezo.coredata.ContactService;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.Bookmark_UserApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.xmut.R;

/**
 * A colleague's detail page (extra "user"): the card, a star to mark or unmark the colleague,
 * and for an administrator the way to the management page (request 25), whose deletion is
 * handed back to the caller.
 */
public class ContactDetailActivity extends BaseActivity {
    public static final String USER = "user";

    private Contact contact;
    private ContactDetailFragmentV2 detailFragment;
    private TextView markView;

    @Override
    public String getPageName() {
        return ContactDetailActivity.class.getSimpleName();
    }

    protected void initContentView() {
        setContentView(R.layout.contact_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no check for a missing extra, and the contact is dereferenced below, so callers
        // must always pass it under USER.
        contact = (Contact) getIntent().getSerializableExtra(USER);
        // Being protected, initContentView can be overridden. Any layout it sets must still hold
        // the back, mark, title and usercontact views used below.
        initContentView();
        findViewById(R.id.LinBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        markView = (TextView) findViewById(R.id.mark);
        markView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMark();
            }
        });
        View manage = findViewById(R.id.manage);
        // The manage view may be absent from the layout, so it alone is null-checked.
        if (manage != null) {
            UserInfo me = AppDataCache.getCurrentUser();
            // Only an administrator gets the way to the management page, and not for himself.
            manage.setVisibility(me != null && me.isAdmin() && me.getId() != contact.getId() ? View.VISIBLE : View.GONE);
            manage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 25 is the one onActivityResult checks for a deletion.
                    startActivityForResult(new Intent(ContactDetailActivity.this, ContactManagerDetail.class).putExtra(USER, contact), 25);
                }
            });
        }
        detailFragment = new ContactDetailFragmentV2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("contact", contact);
        detailFragment.setArguments(bundle);
        // onDataLoaded does nothing and getDisplayName returns the name unchanged, so only
        // onContactUpdated affects this page.
        detailFragment.setDataLoadedListener(new ContactDetailFragmentV2.DataLoadedListener() {
            @Override
            public void onDataLoaded(boolean success) {
            }

            @Override
            public void onContactUpdated(Contact contact) {
                showContact(contact);
            }

            @Override
            public CharSequence getDisplayName(Contact contact, String name) {
                return name;
            }
        });
        // The fragment's views come later. showContact below uses only the activity's own views.
        getSupportFragmentManager().beginTransaction().replace(R.id.usercontact, detailFragment).commit();
        showContact(contact);
    }

    public Contact getContact() {
        return contact;
    }

    public UserDetail getUserDetail() {
        return detailFragment == null ? null : detailFragment.getUserDetail();
    }

    /**
     * The page's title and star for the colleague as last loaded.
     */
    public void showContact(Contact contact) {
        this.contact = contact;
        ((TextView) findViewById(R.id.title)).setText(contact.getName());
        // The text names the action a tap will take: "unmark" when the colleague is already
        // marked.
        markView.setText(contact.isMarked() ? R.string.unmark_colleague : R.string.mark_colleague);
    }

    void toggleMark() {
        // Worked: a contact whose isMarked is false gives mark = true, so addMarkedUser is called.
        // On success the contact becomes marked and the toast says so.
        final boolean mark = !contact.isMarked();
        NetEngine.request(mark ? Bookmark_UserApi.addMarkedUser(contact.getId()) : Bookmark_UserApi.deleteMarkedUser(contact.getId()))
                .enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
                    @Override
                    public void onSuccess(DataTypes.SimpleResponse result) {
                        // A response with success false leaves the contact and the view unchanged
                        // and shows no toast.
                        if (result.success) {
                            contact.setMarked(mark);
                            ContactService service = ContactService.getInstance(ContactDetailActivity.this);
                            // Only a colleague already in the local store is rewritten, so marking
                            // never adds a new contact to it.
                            if (service.getContact(contact.getId()) != null) {
                                service.saveContacts(java.util.Collections.singletonList(contact));
                            }
                            // The view and the toast are touched only through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showContact(contact);
                                    showToast(getString(mark ? R.string.colleague_marked : R.string.colleague_unmarked));
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(NetworkException exception) {
                        handleException(exception);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The management page deleted the colleague: the caller gets its answer.
        if (requestCode == 25 && resultCode == RESULT_OK && data != null && data.hasExtra("deleted_contact")) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
