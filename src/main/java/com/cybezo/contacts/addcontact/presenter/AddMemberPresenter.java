/*
 * Holds the view a member list page implements. Subclasses add their row delegates beside the
 * letter header delegate added here, and they fetch members in load(). The fetched members become
 * one flat row list: a letter String before the first member of each letter, with members sorted
 * by letter and then by name, ignoring case. Rows and then letters are pushed to the view.
 */
package com.cybezo.contacts.addcontact.presenter;

import adapterdelegates.ListAdapterDelegate;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.framework.EmptyableListDelegationAdapter;
import com.cybezo.model.user.User;
import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Loads the members a list page offers and shows them by first letter: a header row per letter,
 * then its members sorted by name; the letters go to the index bar.
 */
public abstract class AddMemberPresenter<T extends User> {
    protected final IMemberSelectView<T> view;

    protected AddMemberPresenter(IMemberSelectView<T> view) {
        this.view = view;
    }

    /**
     * Adds the row delegates; the letter headers' delegate is added here.
     */
    public void setupAdapter(EmptyableListDelegationAdapter<Serializable> adapter) {
        adapter.addDelegate(new LetterDelegate());
    }

    public abstract void load();

    protected void showSorted(List<T> members) {
        List<T> sorted = new ArrayList<>(members);
        Collections.sort(sorted, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                int byLetter = letterOf(a).compareTo(letterOf(b));
                // String.valueOf turns a null name into the text "null", so nameless members are
                // compared without throwing.
                return byLetter != 0 ? byLetter : String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
            }
        });
        List<Serializable> rows = new ArrayList<>();
        List<String> letters = new ArrayList<>();
        for (T member : sorted) {
            String letter = letterOf(member);
            // Sorting groups equal letters together, so each letter is added once. For example,
            // Bob, Ann, Ben give rows A, Ann, B, Ben, Bob and letters A, B.
            if (!letters.contains(letter)) {
                letters.add(letter);
                rows.add(letter);
            }
            rows.add(member);
        }
        view.showMembers(rows);
        view.showLetters(letters);
    }

    /**
     * The member's first letter in upper case ("#" when it has none).
     */
    public static String letterOf(User user) {
        String letter = user.getName_first_letter();
        // An empty or missing first-letter field falls back to the name's first character, and to
        // # when the name is empty as well. For example, a name zoe with no letter field gives Z.
        if (letter == null || letter.isEmpty()) {
            letter = user.getName() == null || user.getName().isEmpty() ? "#" : user.getName().substring(0, 1);
        }
        // Locale.ROOT keeps the upper-casing independent of the device language.
        return letter.toUpperCase(Locale.ROOT);
    }

    /**
     * Shows the String header rows; the layout's root view must be a TextView for the cast in
     * onBindViewHolder.
     */
    public static class LetterDelegate extends ListAdapterDelegate<String> {
        @Override
        protected Class getElementClass() {
            return String.class;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.member_letter_item, parent, false)) {
            };
        }

        @Override
        protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
            ((TextView) holder.itemView).setText((String) item);
        }
    }
}
