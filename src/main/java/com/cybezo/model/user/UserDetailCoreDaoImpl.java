/*
 * Stores UserDetail objects in their own SQLite table, separate from the Contact table, and reads
 * them back. The seventeen columns are the fourteen of Contact preceded by root_department,
 * department_visible and delete_allowed, so every shared column sits three positions later in
 * getInsertSql than in the Contact insert. bindCursor maps rows to objects by column name and
 * bindStatement fills the insert parameters by position. getCreateTableSql, getInsertSql and
 * getTableProperties must all keep the same column list. Both department fields pass through
 * converters in each direction, and replaceInternal hands a batch to CoreDao's executeInsert.
 */
package com.cybezo.model.user;

import android.database.Cursor;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.zenverel.core.converter.SerializableConverter;
import com.zenverel.core.converter.SerializableListConverter;
import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.CoreStatement;
import com.zenverel.db.Property;
import com.cybezo.model.department.Department;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Maps UserDetail to the 'UserDetail' table, keyed by the user id. The root department and the
 * departments list are stored as serialized TEXT columns.
 */
public final class UserDetailCoreDaoImpl extends CoreDao<UserDetail> {
    /**
     * Turns a single Department into the text of root_department and back, whereas
     * departmentsConverter handles the whole list column.
     */
    private final SerializableConverter<Department> rootDepartmentConverter;
    private final SerializableListConverter<Department> departmentsConverter;

    static {
        // Runs once at class initialization, so Department is registered with CoreData before
        // either converter is built.
        CoreData.registerClass(Department.class);
    }

    public UserDetailCoreDaoImpl() {
        rootDepartmentConverter = new SerializableConverter<Department>();
        departmentsConverter = new SerializableListConverter<Department>();
    }

    @Override
    protected List<UserDetail> bindCursor(Cursor cursor) {
        // Looked up by name once before the loop; getColumnIndexOrThrow throws
        // IllegalArgumentException for a missing column before any row is read.
        final int i1 = cursor.getColumnIndexOrThrow("root_department");
        final int i2 = cursor.getColumnIndexOrThrow("department_visible");
        final int i3 = cursor.getColumnIndexOrThrow("delete_allowed");
        final int i4 = cursor.getColumnIndexOrThrow("email");
        final int i5 = cursor.getColumnIndexOrThrow("phone");
        final int i6 = cursor.getColumnIndexOrThrow("full_name_pinyin");
        final int i7 = cursor.getColumnIndexOrThrow("is_active");
        final int i8 = cursor.getColumnIndexOrThrow("is_phone_public");
        final int i9 = cursor.getColumnIndexOrThrow("enterprise_id");
        final int i10 = cursor.getColumnIndexOrThrow("departments");
        final int i11 = cursor.getColumnIndexOrThrow("id");
        final int i12 = cursor.getColumnIndexOrThrow("name");
        final int i13 = cursor.getColumnIndexOrThrow("login");
        final int i14 = cursor.getColumnIndexOrThrow("profile_pic_key");
        final int i15 = cursor.getColumnIndexOrThrow("name_first_letter");
        final int i16 = cursor.getColumnIndexOrThrow("is_group");
        final int i17 = cursor.getColumnIndexOrThrow("is_frequently_used");
        final List<UserDetail> $result = new ArrayList<UserDetail>();
        // One new UserDetail per row; an empty cursor yields an empty list.
        while (cursor.moveToNext()) {
            final UserDetail _item = new UserDetail();
            // A NULL root_department skips the converter and leaves the field as a new UserDetail
            // has it; a non-NULL one is rebuilt as a Department.
            if (!cursor.isNull(i1)) {
                _item.root_department = rootDepartmentConverter.convertToValue(cursor.getString(i1));
            }
            // A stored 0 or NULL reads as false and any other integer as true.
            _item.department_visible = (cursor.getInt(i2) != 0);
            _item.delete_allowed = (cursor.getInt(i3) != 0);
            _item.email = cursor.getString(i4);
            _item.phone = cursor.getString(i5);
            _item.full_name_pinyin = cursor.getString(i6);
            _item.is_active = (cursor.getInt(i7) != 0);
            _item.is_phone_public = (cursor.getInt(i8) != 0);
            _item.enterprise_id = cursor.getLong(i9);
            // Same NULL rule as root_department, applied to the list column.
            if (!cursor.isNull(i10)) {
                _item.departments = departmentsConverter.convertToValue(cursor.getString(i10));
            }
            _item.id = cursor.getLong(i11);
            _item.name = cursor.getString(i12);
            _item.login = cursor.getString(i13);
            _item.profile_pic_key = cursor.getString(i14);
            _item.name_first_letter = cursor.getString(i15);
            _item.is_group = (cursor.getInt(i16) != 0);
            _item.is_frequently_used = (cursor.getInt(i17) != 0);
            $result.add(_item);
        }
        return $result;
    }

    /**
     * Binds by the column's 1-based position in getInsertSql.
     */
    @Override
    protected void bindStatement(CoreStatement statement, UserDetail item) {
        // The root department is serialized first; a null result from the converter binds NULL in
        // position 1.
        final String _root = rootDepartmentConverter.convertToProperty(item.root_department);
        if (_root != null) {
            statement.bindString(1, _root);
        } else {
            statement.bindNull(1);
        }
        // Booleans are bound as 1 or 0, the values bindCursor's non-zero test turns back into true
        // and false.
        statement.bindLong(2, item.department_visible ? 1L : 0L);
        statement.bindLong(3, item.delete_allowed ? 1L : 0L);
        // Nullable strings bind NULL explicitly instead of calling bindString with null;
        // bindCursor reads such a column back as null.
        if (item.email != null) {
            statement.bindString(4, item.email);
        } else {
            statement.bindNull(4);
        }
        if (item.phone != null) {
            statement.bindString(5, item.phone);
        } else {
            statement.bindNull(5);
        }
        if (item.full_name_pinyin != null) {
            statement.bindString(6, item.full_name_pinyin);
        } else {
            statement.bindNull(6);
        }
        statement.bindLong(7, item.is_active ? 1L : 0L);
        statement.bindLong(8, item.is_phone_public ? 1L : 0L);
        statement.bindLong(9, item.enterprise_id);
        final String _tmp = departmentsConverter.convertToProperty(item.departments);
        if (_tmp != null) {
            statement.bindString(10, _tmp);
        } else {
            statement.bindNull(10);
        }
        // id is the eleventh parameter here, against the eighth in the Contact insert, because of
        // the three leading columns.
        statement.bindLong(11, item.id);
        if (item.name != null) {
            statement.bindString(12, item.name);
        } else {
            statement.bindNull(12);
        }
        if (item.login != null) {
            statement.bindString(13, item.login);
        } else {
            statement.bindNull(13);
        }
        if (item.profile_pic_key != null) {
            statement.bindString(14, item.profile_pic_key);
        } else {
            statement.bindNull(14);
        }
        if (item.name_first_letter != null) {
            statement.bindString(15, item.name_first_letter);
        } else {
            statement.bindNull(15);
        }
        statement.bindLong(16, item.is_group ? 1L : 0L);
        statement.bindLong(17, item.is_frequently_used ? 1L : 0L);
    }

    @Override
    protected String getCreateTableSql() {
        // IF NOT EXISTS leaves an existing table as it is, so columns added here do not reach a
        // table created before.
        return "CREATE TABLE IF NOT EXISTS 'UserDetail' ('root_department' TEXT,'department_visible' INTEGER,'delete_allowed' INTEGER,'email' TEXT,'phone' TEXT,'full_name_pinyin' TEXT,'is_active' INTEGER,'is_phone_public' INTEGER,'enterprise_id' BIGINT,'departments' TEXT,'id' BIGINT PRIMARY KEY,'name' TEXT,'login' TEXT,'profile_pic_key' TEXT,'name_first_letter' TEXT,'is_group' INTEGER,'is_frequently_used' INTEGER);";
    }

    @Override
    protected String getInsertSql() {
        // INSERT OR REPLACE on the id primary key keeps one row per user: storing a UserDetail
        // with id 7 again replaces every column of that row, including the department fields, even
        // when they are bound as NULL.
        return "INSERT OR REPLACE INTO `UserDetail`(`root_department`,`department_visible`,`delete_allowed`,`email`,`phone`,`full_name_pinyin`,`is_active`,`is_phone_public`,`enterprise_id`,`departments`,`id`,`name`,`login`,`profile_pic_key`,`name_first_letter`,`is_group`,`is_frequently_used`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public String getPrimaryKeyName() {
        return "id";
    }

    @Override
    public String getTableName() {
        return "UserDetail";
    }

    @Override
    public List<Property> getTableProperties() {
        final ArrayList<Property> list = new ArrayList<Property>();
        // Both department fields are declared String because they are kept as converted text.
        list.add(new Property("root_department", String.class, false));
        list.add(new Property("department_visible", boolean.class, false));
        list.add(new Property("delete_allowed", boolean.class, false));
        list.add(new Property("email", String.class, false));
        list.add(new Property("phone", String.class, false));
        list.add(new Property("full_name_pinyin", String.class, false));
        list.add(new Property("is_active", boolean.class, false));
        list.add(new Property("is_phone_public", boolean.class, false));
        list.add(new Property("enterprise_id", long.class, false));
        list.add(new Property("departments", String.class, false));
        // Only id passes true, the column getPrimaryKeyName returns.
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
    protected boolean replaceInternal(Collection<UserDetail> items, CoreDatabase db) {
        // Copies the collection into a list for executeInsert and returns true whatever the insert
        // does, unless it throws.
        executeInsert(new ArrayList<UserDetail>(items), db);
        return true;
    }
}
