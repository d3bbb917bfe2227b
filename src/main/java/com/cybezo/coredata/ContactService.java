package com.cybezo.coredata;

import android.content.Context;

import com.cybezo.model.user.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored contacts, one row per user id. A contact is marked when it is frequently used.
 */
public class ContactService extends CoreDataBaseService<Contact> {

    private static ContactService instance = null;

    protected ContactService(Context context) {
    }

    /**
     * The context is not kept, so any context, including null, gives the same instance.
     */
    public static synchronized ContactService getInstance(Context context) {
        if (instance == null) {
            instance = new ContactService(context);
        }
        return instance;
    }

    @Override
    protected Class<Contact> getEntityClass() {
        return Contact.class;
    }

    public Contact getContact(long userId) {
        return getDao().queryByKey(userId);
    }

    public ArrayList<Contact> getContacts() {
        return new ArrayList<>(findAll());
    }

    public ArrayList<Contact> getMarkedContacts() {
        return new ArrayList<>(getDao().query().where("is_frequently_used").eq(true).list());
    }

    /**
     * Rows of the same user are replaced; other stored contacts stay.
     */
    public void saveContacts(List<Contact> contacts) {
        if (contacts != null) {
            getDao().replace(contacts);
        }
    }

    public void deleteContact(long userId) {
        deleteRecord(userId);
    }

    public void clearContacts() {
        getDao().deleteAll();
    }
}
