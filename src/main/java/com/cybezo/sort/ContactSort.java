package com.cybezo.sort;

import android.text.TextUtils;

import com.cybezo.model.user.Contact;

/**
 * Orders contacts by name, read through the pinyin spelling when the server gives one.
 */
public class ContactSort extends Sort<Contact> {
    private final Order order;

    /**
     * Contacts have only their names to sort by, so the type is not consulted.
     */
    public ContactSort(Type type, Order order) {
        this.order = order;
    }

    @Override
    public int compare(Contact lhs, Contact rhs) {
        int result = BaseItemSort.compareNames(nameOf(lhs), nameOf(rhs));
        return order == Order.desc ? -result : result;
    }

    private static String nameOf(Contact contact) {
        return TextUtils.isEmpty(contact.full_name_pinyin) ? contact.name : contact.full_name_pinyin;
    }
}
