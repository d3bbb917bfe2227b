package com.cybezo.model;

import com.cybezo.model.search.SearchCollection;
import com.cybezo.model.search.SearchResult;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns model lists into what search lists show.
 */
public class DataAdapter {

    /**
     * The users whose name, login or name pinyin contains the keyword, ignoring case; a null or
     * empty keyword matches everyone.
     */
    public static SearchCollection convertSearchCollection(List<? extends User> users, String keyword) {
        SearchCollection collection = new SearchCollection(keyword);
        if (users == null) {
            return collection;
        }
        String key = keyword == null ? "" : keyword.toLowerCase(Locale.getDefault());
        for (User user : users) {
            if (key.isEmpty() || contains(user.name, key) || contains(user.login, key)
                    || (user instanceof Contact && contains(((Contact) user).full_name_pinyin, key))) {
                collection.results.add(new SearchResult(user));
            }
        }
        return collection;
    }

    /**
     * The users found, for a list whose rows mix users with other entries.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List convertSearchList(SearchCollection collection) {
        List<User> list = new ArrayList<>();
        for (SearchResult result : collection.results) {
            list.add(result.user);
        }
        return list;
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(key);
    }
}
