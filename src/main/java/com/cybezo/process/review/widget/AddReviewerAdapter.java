package com.cybezo.process.review.widget;

import com.cybezo.common.MenuItemBean;
import com.cybezo.folderlist.adapters.element.CommonElement;
import com.cybezo.model.process.review.ReviewNodeDefinition;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

import adapterdelegates.adapter.ListDelegationAdapter;

/**
 * The reviewer steps of a review being set up: each step's people, an arrow between steps, and
 * the add tile last.
 */
public class AddReviewerAdapter extends ListDelegationAdapter<Object> {
    private final ArrayList<ReviewNodeDefinition> nodes = new ArrayList<>();
    private final MenuItemBean addItem = new MenuItemBean(R.drawable.add_person, "action_add");

    public AddReviewerAdapter() {
    }

    public AddReviewerAdapter(List<ReviewNodeDefinition> definitions) {
        nodes.addAll(definitions);
    }

    public List<ReviewNodeDefinition> reviewNodes() {
        return new ArrayList<>(nodes);
    }

    /**
     * One step of the given type made of the picked users.
     */
    public void addReviewers(List<User> users, int type) {
        List<Contact> contacts = new ArrayList<>();
        for (User user : users) {
            if (user instanceof Contact) {
                contacts.add((Contact) user);
            } else {
                Contact contact = new Contact();
                contact.id = user.getId();
                contact.name = user.getName();
                contacts.add(contact);
            }
        }
        nodes.add(new ReviewNodeDefinition(type, contacts));
        refresh();
    }

    /**
     * Takes the user out of its step; a step left empty goes.
     */
    public void removeReviewer(User user) {
        for (ReviewNodeDefinition node : new ArrayList<>(nodes)) {
            if (node.users.remove(user) && node.users.isEmpty()) {
                nodes.remove(node);
            }
        }
        refresh();
    }

    public void setAddEnabled(boolean enabled) {
        addItem.setEnable(enabled);
        refresh();
    }

    public void refresh() {
        List<Object> items = new ArrayList<>();
        for (ReviewNodeDefinition node : nodes) {
            items.addAll(node.users);
            items.add(new CommonElement(">", -1, false, false));
        }
        items.add(addItem);
        setItems(items);
    }
}
