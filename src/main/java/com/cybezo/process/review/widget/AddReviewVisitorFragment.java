/*
 * Keeps the visitor list of a review being set up and shows it as one comma-joined line of names.
 * A tap on the add tile hands the current list to EditMemberPresenter's picker, and the picker's
 * activity result is forwarded to that presenter. A new list arrives in onMembersEdited, where it
 * replaces the old one, is redrawn and is passed on as Contacts to the listener.
 */
package com.cybezo.process.review.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.contacts.addcontact.presenter.AddMemberContainerInterface;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The visitors of a review being set up (people who may follow it): their names and a tile that
 * opens the colleague picker; each pick is reported to the listener.
 */
public class AddReviewVisitorFragment extends BaseFragment implements AddMemberContainerInterface {

    public interface OnVisitorSelectedChangedListener {
        void onVisitorSelectedChanged(List<Contact> visitors);
    }

    /**
     * Owned by this fragment and handed to the picker as the current selection; onMembersEdited
     * refills it in place instead of swapping the list.
     */
    private final ArrayList<User> visitors = new ArrayList<>();
    private OnVisitorSelectedChangedListener listener;
    private EditMemberPresenter editMemberPresenter;
    /**
     * Null until createView runs, so showVisitors draws nothing before then; createView draws the
     * list once this is set.
     */
    private TextView namesView;

    public void setOnVisitorSelectedChangedListener(OnVisitorSelectedChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment itself is both the page that hosts the picker and the container that
        // receives the edited members.
        editMemberPresenter = new EditMemberPresenter(this, (AddMemberContainerInterface) this);
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_review_visitors, null);
        namesView = (TextView) view.findViewById(R.id.tv_visitors);
        view.findViewById(R.id.tv_add_visitor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectMembers();
            }
        });
        // Visitors outlive the view, so names picked before a view rebuild show again at once.
        showVisitors();
        return view;
    }

    @Override
    public void openSelectMembers() {
        EditMemberPresenter.selectMembers(this, visitors, null);
    }

    @Override
    public void onMembersEdited(ArrayList<User> entities, boolean isReset) {
        // The picker's list replaces the old one entirely, so removals made in the picker take
        // effect, and an empty list clears every name.
        visitors.clear();
        visitors.addAll(entities);
        showVisitors();
        if (listener != null) {
            // Each User is copied into a new Contact with only id and name, so the listener never
            // holds this fragment's own list.
            List<Contact> contacts = new ArrayList<>();
            for (User user : visitors) {
                Contact contact = new Contact();
                contact.id = user.getId();
                contact.name = user.getName();
                contacts.add(contact);
            }
            listener.onVisitorSelectedChanged(contacts);
        }
    }

    private void showVisitors() {
        if (namesView == null) {
            return;
        }
        StringBuilder names = new StringBuilder();
        for (User user : visitors) {
            // A separator goes before every name but the first: names A and B give "A, B", and no
            // visitors leave the view blank.
            names.append(names.length() > 0 ? ", " : "").append(user.getName());
        }
        namesView.setText(names);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the picker's result would never reach the presenter.
        editMemberPresenter.onActivityResult(requestCode, resultCode, data);
    }
}
