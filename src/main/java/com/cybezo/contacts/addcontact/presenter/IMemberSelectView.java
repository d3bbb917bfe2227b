package com.cybezo.contacts.addcontact.presenter;

import java.io.Serializable;
import java.util.List;

/**
 * A member list with a letter index: rows (letter headers and members) and the index letters.
 */
public interface IMemberSelectView<T> {
    void showMembers(List<Serializable> result);

    void showLetters(List<String> letters);
}
