/*
 * Stores and reads Message rows through the CoreData DAO for Message, behind one eagerly created
 * shared instance. Reads either return every message newest first or filter on the type column,
 * while deletes go by key, by type names or by clearing the table. The two process collection
 * types are handled as one group in both listing and replacing.
 */
package com.cybezo.coredata;

import com.zenverel.core.CoreData;
import com.zenverel.core.ResultSet;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;

import java.util.ArrayList;
import java.util.List;

public class MessageService {

    private final static MessageService instance = new MessageService();

    private MessageService() {

    }

    public static synchronized MessageService getInstance() {

        return instance;
    }

    public Message getMessage(long msgId) {
        return CoreData.getInstance().dao(Message.class).queryByKey(msgId);
    }

    /**
     * Returns true whenever deleteByIds finishes without throwing and false only when it throws;
     * the boolean that deleteByIds returns is not consulted.
     */
    public boolean deleteById(long msgId) {
        boolean result;
        try {
            deleteByIds(new Long[] {Long.valueOf(msgId)});
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public boolean deleteByIds(Long... msgIds) {
        return CoreData.getInstance().dao(Message.class).deleteByKeys(msgIds);
    }

    /**
     * Null or empty names return false without touching the store. One name and several names use
     * separate filters on type (eq and in).
     */
    public boolean deleteByTypes(String... names) {
        boolean result;
        if (names != null && names.length > 0) {
            if (names.length == 1) {
                result = CoreData.getInstance().dao(Message.class).delete().where("type").eq(names[0]).execute();
            } else {
                result = CoreData.getInstance().dao(Message.class).delete().where("type").in(names).execute();
            }
        } else {
            result = false;
        }
        return result;
    }

    public boolean deleteAll() {
       return CoreData.getInstance().dao(Message.class).deleteAll();
    }

    /**
     * Sorted descending by modified_at, newest first, unlike listByTypes, which sorts ascending.
     */
    public List<Message> listAll() {
        return CoreData.getInstance().dao(Message.class).query().orderByDesc("modified_at").list();
    }

    /**
     * Null and MessageType.all both list every message; either process collection type lists both
     * together, e.g. asking for process_collection_notice also returns process_collection rows.
     */
    public List<Message> listByType(MessageType type) {
        List<Message> list;
        if (type == null || type == MessageType.all) {
            list = listAll();
        } else if (type.equals(MessageType.process_collection) || type.equals(MessageType.process_collection_notice)) {
            list = listByTypes(MessageType.process_collection.name(), MessageType.process_collection_notice.name());
        } else {
            list = listByTypes(type.name());
        }
        return list;
    }

    public List<Message> listByTypes(String... names) {
        List<Message> list;
        // A null array gives a new empty list without querying; one name uses an eq filter and
        // several use in.
        if (names == null) {
            list = new ArrayList<>();
        } else {
            ResultSet<Message> query = CoreData.getInstance().dao(Message.class).query();
            if (names.length == 1) {
                list = query.where("type").eq(names[0]).orderBy("modified_at").list();
            } else {
                list = query.where("type").in(names).orderBy("modified_at").list();
            }
        }
        return list;
    }

    /**
     * Deletes the given type group, then writes msgs; any exception is printed and swallowed, so
     * callers get no signal, and a throw in the delete step skips the save.
     */
    public void replaceByType(List<Message> msgs, MessageType type) {
        try {
            if (MessageType.all.equals(type)) {
                deleteAll();
            } else if (MessageType.process_collection.equals(type) || MessageType.process_collection_notice.equals(type)) {
                deleteByTypes(MessageType.process_collection.name(), MessageType.process_collection_notice.name());
            } else {
                deleteByTypes(type.name());
            }
            saveMessages(msgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean saveMessage(Message msg) {
        return CoreData.getInstance().dao(Message.class).replace(msg);
    }

    /**
     * Discards the result of saveMessage and prints exceptions instead of throwing them.
     */
    public void saveMessageQuietly(Message msg) {
        try {
            saveMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean saveMessages(List<Message> msgs) {
        return CoreData.getInstance().dao(Message.class).replace(msgs);
    }
}
