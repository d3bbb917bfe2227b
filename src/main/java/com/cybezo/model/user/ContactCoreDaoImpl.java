/*
 * Stores Contact objects in one SQLite table and reads them back. bindCursor turns query rows into
 * Contacts by column name, while bindStatement fills the positional parameters of getInsertSql, so
 * those parameters and the column list in that SQL must stay in step. getCreateTableSql,
 * getInsertSql and getTableProperties list the same fourteen columns. A column added or renamed
 * must change in all three and in both bind methods. The departments list goes through
 * departmentsConverter in both directions, and replaceInternal hands a batch to CoreDao's
 * executeInsert.
 */
package com.cybezo.model.user;

import android.database.Cursor;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.zenverel.core.converter.SerializableListConverter;
import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.CoreStatement;
import com.zenverel.db.Property;
import com.cybezo.model.department.Department;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Maps Contact to the 'Contact' table, keyed by the user id. The departments list is stored as one
 * serialized TEXT column.
 */
public final class ContactCoreDaoImpl extends CoreDao<Contact> {
    /**
     * Turns the departments list into the text of the departments column and back; bindStatement
     * and bindCursor share this one instance.
     */
    private final SerializableListConverter<Department> departmentsConverter;

    static {
        // Runs once, when the class is initialized, so Department is registered with CoreData
        // before any DAO instance or its converter exists.
        CoreData.registerClass(Department.class);
    }

    public ContactCoreDaoImpl() {
        departmentsConverter = new SerializableListConverter<Department>();
    }

    @Override
    protected List<Contact> bindCursor(Cursor cursor) {
        // Indexes are looked up by name once, before the loop, so the column order of the query
        // does not matter; a missing column makes getColumnIndexOrThrow throw
        // IllegalArgumentException before any row is read.
        final int i1 = cursor.getColumnIndexOrThrow("email");
        final int i2 = cursor.getColumnIndexOrThrow("phone");
        final int i3 = cursor.getColumnIndexOrThrow("full_name_pinyin");
        final int i4 = cursor.getColumnIndexOrThrow("is_active");
        final int i5 = cursor.getColumnIndexOrThrow("is_phone_public");
        final int i6 = cursor.getColumnIndexOrThrow("enterprise_id");
        final int i7 = cursor.getColumnIndexOrThrow("departments");
        final int i8 = cursor.getColumnIndexOrThrow("id");
        final int i9 = cursor.getColumnIndexOrThrow("name");
        final int i10 = cursor.getColumnIndexOrThrow("login");
        final int i11 = cursor.getColumnIndexOrThrow("profile_pic_key");
        final int i12 = cursor.getColumnIndexOrThrow("name_first_letter");
        final int i13 = cursor.getColumnIndexOrThrow("is_group");
        final int i14 = cursor.getColumnIndexOrThrow("is_frequently_used");
        final List<Contact> $result = new ArrayList<Contact>();
        // Each row becomes a new Contact; an empty cursor gives an empty list, never null.
        while (cursor.moveToNext()) {
            final Contact _item = new Contact();
            _item.email = cursor.getString(i1);
            _item.phone = cursor.getString(i2);
            _item.full_name_pinyin = cursor.getString(i3);
            // Booleans are stored as INTEGER: any non-zero value reads as true, and a NULL reads
            // as 0, so false.
            _item.is_active = (cursor.getInt(i4) != 0);
            _item.is_phone_public = (cursor.getInt(i5) != 0);
            _item.enterprise_id = cursor.getLong(i6);
            // A NULL departments column skips the converter and leaves the field as a new Contact
            // has it.
            if (!cursor.isNull(i7)) {
                _item.departments = departmentsConverter.convertToValue(cursor.getString(i7));
            }
            // Like enterprise_id above, a NULL id would read as 0 through getLong, though as
            // primary key it is always bound by bindStatement.
            _item.id = cursor.getLong(i8);
            _item.name = cursor.getString(i9);
            _item.login = cursor.getString(i10);
            _item.profile_pic_key = cursor.getString(i11);
            _item.name_first_letter = cursor.getString(i12);
            _item.is_group = (cursor.getInt(i13) != 0);
            _item.is_frequently_used = (cursor.getInt(i14) != 0);
            $result.add(_item);
        }
        return $result;
    }

    /**
     * Binds by the column's 1-based position in getInsertSql.
     */
    @Override
    protected void bindStatement(CoreStatement statement, Contact item) {
        // Each nullable String column binds NULL rather than calling bindString with null; a
        // Contact with no email stores NULL in column 1, and bindCursor reads it back as null.
        if (item.email != null) {
            statement.bindString(1, item.email);
        } else {
            statement.bindNull(1);
        }
        if (item.phone != null) {
            statement.bindString(2, item.phone);
        } else {
            statement.bindNull(2);
        }
        if (item.full_name_pinyin != null) {
            statement.bindString(3, item.full_name_pinyin);
        } else {
            statement.bindNull(3);
        }
        // true is written as 1 and false as 0, which bindCursor turns back through its non-zero
        // test.
        statement.bindLong(4, item.is_active ? 1L : 0L);
        statement.bindLong(5, item.is_phone_public ? 1L : 0L);
        statement.bindLong(6, item.enterprise_id);
        // The list is serialized first; when the converter gives null the column is bound to NULL.
        final String _tmp = departmentsConverter.convertToProperty(item.departments);
        if (_tmp != null) {
            statement.bindString(7, _tmp);
        } else {
            statement.bindNull(7);
        }
        // id is bound at position 8 because it is the eighth column of getInsertSql, not the
        // first.
        statement.bindLong(8, item.id);
        if (item.name != null) {
            statement.bindString(9, item.name);
        } else {
            statement.bindNull(9);
        }
        if (item.login != null) {
            statement.bindString(10, item.login);
        } else {
            statement.bindNull(10);
        }
        if (item.profile_pic_key != null) {
            statement.bindString(11, item.profile_pic_key);
        } else {
            statement.bindNull(11);
        }
        if (item.name_first_letter != null) {
            statement.bindString(12, item.name_first_letter);
        } else {
            statement.bindNull(12);
        }
        statement.bindLong(13, item.is_group ? 1L : 0L);
        statement.bindLong(14, item.is_frequently_used ? 1L : 0L);
    }

    @Override
    protected String getCreateTableSql() {
        // IF NOT EXISTS makes this a no-op on an existing table, so a column added here does not
        // appear in a table already created.
        return "CREATE TABLE IF NOT EXISTS 'Contact' ('email' TEXT,'phone' TEXT,'full_name_pinyin' TEXT,'is_active' INTEGER,'is_phone_public' INTEGER,'enterprise_id' BIGINT,'departments' TEXT,'id' BIGINT PRIMARY KEY,'name' TEXT,'login' TEXT,'profile_pic_key' TEXT,'name_first_letter' TEXT,'is_group' INTEGER,'is_frequently_used' INTEGER);";
    }

    @Override
    protected String getInsertSql() {
        // INSERT OR REPLACE with id as primary key means storing a Contact whose id is already
        // present replaces the whole row: saving id 7 twice leaves one row holding the second
        // values.
        return "INSERT OR REPLACE INTO `Contact`(`email`,`phone`,`full_name_pinyin`,`is_active`,`is_phone_public`,`enterprise_id`,`departments`,`id`,`name`,`login`,`profile_pic_key`,`name_first_letter`,`is_group`,`is_frequently_used`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public String getPrimaryKeyName() {
        return "id";
    }

    @Override
    public String getTableName() {
        return "Contact";
    }

    @Override
    public List<Property> getTableProperties() {
        final ArrayList<Property> list = new ArrayList<Property>();
        list.add(new Property("email", String.class, false));
        list.add(new Property("phone", String.class, false));
        list.add(new Property("full_name_pinyin", String.class, false));
        list.add(new Property("is_active", boolean.class, false));
        list.add(new Property("is_phone_public", boolean.class, false));
        list.add(new Property("enterprise_id", long.class, false));
        // departments is declared as String because the list lives in the table as converted text.
        list.add(new Property("departments", String.class, false));
        // Only id is built with true, matching the column getPrimaryKeyName returns and the
        // PRIMARY KEY in getCreateTableSql.
        list.add(new Property("id", long.class, true));
        list.add(new Property("name", String.class, false));
        list.add(new Property("login", String.class, false));
        list.add(new Property("profile_pic_key", String.class, false));
        list.add(new Property("name_first_letter", String.class, false));
        list.add(new Property("is_group", boolean.class, false));
        list.add(new Property("is_frequently_used", boolean.class, false));
        return list;
    }

    @Override
    protected boolean replaceInternal(Collection<Contact> items, CoreDatabase db) {
        // The collection is copied into a new list for executeInsert; the method returns true
        // whatever the insert does, unless it throws.
        executeInsert(new ArrayList<Contact>(items), db);
        return true;
    }
}
