/*
 * Persists Department objects for the CoreDao base. The department's own fields are followed by
 * those inherited from User, and bindStatement and bindCursor walk these 14 columns in the same
 * order as getInsertSql, getCreateTableSql and getTableProperties. Three converters, built once
 * per DAO instance, turn the list and object fields into text and back. A static block registers
 * Department and User with CoreData when the class loads, before any DAO exists.
 */
package com.cybezo.model.department;

import android.database.Cursor;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.zenverel.core.converter.SerializableConverter;
import com.zenverel.core.converter.SerializableListConverter;
import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.CoreStatement;
import com.zenverel.db.Property;
import com.cybezo.model.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Maps Department to the 'Department' table, keyed by the department id. Permissions, children
 * (with their whole subtree) and director are stored as serialized TEXT columns.
 */
public final class DepartmentCoreDaoImpl extends CoreDao<Department> {
    private final SerializableListConverter<String> permissionsConverter;
    private final SerializableListConverter<Department> childrenConverter;
    private final SerializableConverter<User> directorConverter;

    static {
        // Runs once at class load, so both classes are registered before the first constructor
        // call.
        CoreData.registerClass(Department.class);
        CoreData.registerClass(User.class);
    }

    /**
     * The converters are final and reused for every row this instance reads or writes.
     */
    public DepartmentCoreDaoImpl() {
        permissionsConverter = new SerializableListConverter<String>();
        childrenConverter = new SerializableListConverter<Department>();
        directorConverter = new SerializableConverter<User>();
    }

    @Override
    protected List<Department> bindCursor(Cursor cursor) {
        // Indexes are looked up once before the loop rather than per row. getColumnIndexOrThrow
        // fails at once if the query lacks any of the 14 columns.
        final int i1 = cursor.getColumnIndexOrThrow("group_id");
        final int i2 = cursor.getColumnIndexOrThrow("user_count");
        final int i3 = cursor.getColumnIndexOrThrow("path");
        final int i4 = cursor.getColumnIndexOrThrow("permissions");
        final int i5 = cursor.getColumnIndexOrThrow("children");
        final int i6 = cursor.getColumnIndexOrThrow("director");
        final int i7 = cursor.getColumnIndexOrThrow("direct_item_count");
        final int i8 = cursor.getColumnIndexOrThrow("id");
        final int i9 = cursor.getColumnIndexOrThrow("name");
        final int i10 = cursor.getColumnIndexOrThrow("login");
        final int i11 = cursor.getColumnIndexOrThrow("profile_pic_key");
        final int i12 = cursor.getColumnIndexOrThrow("name_first_letter");
        final int i13 = cursor.getColumnIndexOrThrow("is_group");
        final int i14 = cursor.getColumnIndexOrThrow("is_frequently_used");
        final List<Department> $result = new ArrayList<Department>();
        while (cursor.moveToNext()) {
            // The constructor sets is_group to true, but the stored value read below overwrites
            // it.
            final Department _item = new Department();
            _item.group_id = cursor.getLong(i1);
            _item.user_count = cursor.getInt(i2);
            _item.path = cursor.getString(i3);
            // A NULL column skips conversion and leaves the field at its default null. This
            // mirrors bindStatement, which binds NULL whenever a converter returns null.
            if (!cursor.isNull(i4)) {
                _item.permissions = permissionsConverter.convertToValue(cursor.getString(i4));
            }
            if (!cursor.isNull(i5)) {
                _item.children = childrenConverter.convertToValue(cursor.getString(i5));
            }
            if (!cursor.isNull(i6)) {
                _item.director = directorConverter.convertToValue(cursor.getString(i6));
            }
            _item.direct_item_count = cursor.getInt(i7);
            _item.id = cursor.getLong(i8);
            _item.name = cursor.getString(i9);
            _item.login = cursor.getString(i10);
            _item.profile_pic_key = cursor.getString(i11);
            _item.name_first_letter = cursor.getString(i12);
            // bindStatement stores booleans as 1 or 0, so any non-zero value reads back as true.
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
    protected void bindStatement(CoreStatement statement, Department item) {
        // Positions 1 to 14 must stay in step with getInsertSql, getTableProperties and
        // bindCursor. Reordering one without the others shifts values into the wrong columns.
        statement.bindLong(1, item.group_id);
        // The int counts are widened to long for bindLong and read back with getInt.
        statement.bindLong(2, item.user_count);
        if (item.path != null) {
            statement.bindString(3, item.path);
        } else {
            statement.bindNull(3);
        }
        // The converter's result alone decides NULL or TEXT, so whatever it maps to null is stored
        // as NULL and reads back as null.
        final String _tmp = permissionsConverter.convertToProperty(item.permissions);
        if (_tmp != null) {
            statement.bindString(4, _tmp);
        } else {
            statement.bindNull(4);
        }
        final String _tmp_1 = childrenConverter.convertToProperty(item.children);
        if (_tmp_1 != null) {
            statement.bindString(5, _tmp_1);
        } else {
            statement.bindNull(5);
        }
        final String _tmp_2 = directorConverter.convertToProperty(item.director);
        if (_tmp_2 != null) {
            statement.bindString(6, _tmp_2);
        } else {
            statement.bindNull(6);
        }
        statement.bindLong(7, item.direct_item_count);
        // id is the primary key; group_id at position 1 is an ordinary column with no uniqueness.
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
        // Written from the field, so a Department whose is_group was cleared after construction is
        // stored and reloaded with 0.
        statement.bindLong(13, item.is_group ? 1L : 0L);
        statement.bindLong(14, item.is_frequently_used ? 1L : 0L);
    }

    @Override
    protected String getCreateTableSql() {
        // IF NOT EXISTS lets this run again on an existing table without error. The column types
        // match the bind calls: BIGINT/INT for longs and ints, TEXT for strings and serialized
        // fields, and INTEGER for the two flags.
        return "CREATE TABLE IF NOT EXISTS 'Department' ('group_id' BIGINT,'user_count' INT,'path' TEXT,'permissions' TEXT,'children' TEXT,'director' TEXT,'direct_item_count' INT,'id' BIGINT PRIMARY KEY,'name' TEXT,'login' TEXT,'profile_pic_key' TEXT,'name_first_letter' TEXT,'is_group' INTEGER,'is_frequently_used' INTEGER);";
    }

    @Override
    protected String getInsertSql() {
        // OR REPLACE on the id key makes saving a department with an existing id overwrite that
        // whole row, including its serialized fields.
        return "INSERT OR REPLACE INTO `Department`(`group_id`,`user_count`,`path`,`permissions`,`children`,`director`,`direct_item_count`,`id`,`name`,`login`,`profile_pic_key`,`name_first_letter`,`is_group`,`is_frequently_used`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public String getPrimaryKeyName() {
        return "id";
    }

    @Override
    public String getTableName() {
        return "Department";
    }

    @Override
    public List<Property> getTableProperties() {
        final ArrayList<Property> list = new ArrayList<Property>();
        list.add(new Property("group_id", long.class, false));
        list.add(new Property("user_count", int.class, false));
        list.add(new Property("path", String.class, false));
        list.add(new Property("permissions", String.class, false));
        list.add(new Property("children", String.class, false));
        list.add(new Property("director", String.class, false));
        list.add(new Property("direct_item_count", int.class, false));
        // Only id carries true, the same column getPrimaryKeyName returns and the table declares
        // PRIMARY KEY.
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
    protected boolean replaceInternal(Collection<Department> items, CoreDatabase db) {
        // Copies the collection into a list for executeInsert and returns true whenever that call
        // returns normally. An empty collection is passed through as an empty list.
        executeInsert(new ArrayList<Department>(items), db);
        return true;
    }
}
