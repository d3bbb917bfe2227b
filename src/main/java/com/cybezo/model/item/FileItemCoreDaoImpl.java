/*
 * Maps FileItem objects to and from rows of a SQLite table named FileItem for the CoreDao
 * framework. Reading goes through bindCursor, which turns a query cursor into a list of FileItem
 * objects. Writing goes through bindStatement, which fills the 35 placeholders of the INSERT OR
 * REPLACE statement from getInsertSql. Both depend on one column order, which getCreateTableSql
 * and getTableProperties also follow. Nested objects such as users, tags, the path and the full
 * space are stored as TEXT through the converter fields, and booleans are stored as 0 or 1
 * integers. replaceInternal passes a collection of items to the inherited executeInsert.
 */
package com.cybezo.model.item;

import android.database.Cursor;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.zenverel.core.converter.SerializableConverter;
import com.zenverel.core.converter.SerializableListConverter;
import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.CoreStatement;
import com.zenverel.db.Property;
import com.cybezo.model.SpaceType;
import com.cybezo.model.Tag;
import com.cybezo.model.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Table mapping for FileItem. The converters are created once per DAO instance and reused for
 * every row read and every item written.
 */
public final class FileItemCoreDaoImpl extends CoreDao<FileItem> {
    /**
     * Each converter turns a non-primitive field into the TEXT stored in its column
     * (convertToProperty) and back again (convertToValue); the two User converters serve the
     * lock_user and owned_by columns.
     */
    private final BaseItem.StringArrayConverter permissionsConverter;
    private final SerializableConverter<User> lockUserConverter;
    private final SerializableListConverter<Tag> tagsConverter;
    private final SerializableConverter<User> ownedByConverter;
    private final SerializableListConverter<BaseItem> pathConverter;
    private final SerializableConverter<SpaceType> fullSpaceConverter;

    static {
        // A static initializer runs once when the class loads, so these types are registered with
        // CoreData before any instance can read or write the serialized columns that hold them.
        CoreData.registerClass(User.class);
        CoreData.registerClass(Tag.class);
        CoreData.registerClass(User.class);
        CoreData.registerClass(BaseItem.class);
        CoreData.registerClass(SpaceType.class);
    }

    public FileItemCoreDaoImpl() {
        permissionsConverter = new BaseItem.StringArrayConverter();
        lockUserConverter = new SerializableConverter<User>();
        tagsConverter = new SerializableListConverter<Tag>();
        ownedByConverter = new SerializableConverter<User>();
        pathConverter = new SerializableListConverter<BaseItem>();
        fullSpaceConverter = new SerializableConverter<SpaceType>();
    }

    /**
     * Builds one FileItem per remaining cursor row, in cursor order, and returns an empty list
     * when no rows are left.
     */
    @Override
    protected List<FileItem> bindCursor(Cursor cursor) {
        // Column indices are looked up once, before the loop, and not per row;
        // getColumnIndexOrThrow throws IllegalArgumentException if the query did not select any
        // one of these 35 columns.
        final int i1 = cursor.getColumnIndexOrThrow("extension_category");
        final int i2 = cursor.getColumnIndexOrThrow("preview_category");
        final int i3 = cursor.getColumnIndexOrThrow("file_version_key");
        final int i4 = cursor.getColumnIndexOrThrow("small_thumbnail_generated");
        final int i5 = cursor.getColumnIndexOrThrow("median_thumbnail_generated");
        final int i6 = cursor.getColumnIndexOrThrow("is_deleted");
        final int i7 = cursor.getColumnIndexOrThrow("comments_count");
        final int i8 = cursor.getColumnIndexOrThrow("is_dynamic_preview_category");
        final int i9 = cursor.getColumnIndexOrThrow("id");
        final int i10 = cursor.getColumnIndexOrThrow("parent_folder_id");
        final int i11 = cursor.getColumnIndexOrThrow("type");
        final int i12 = cursor.getColumnIndexOrThrow("name");
        final int i13 = cursor.getColumnIndexOrThrow("size");
        final int i14 = cursor.getColumnIndexOrThrow("created_at");
        final int i15 = cursor.getColumnIndexOrThrow("modified_at");
        final int i16 = cursor.getColumnIndexOrThrow("permissions");
        final int i17 = cursor.getColumnIndexOrThrow("description");
        final int i18 = cursor.getColumnIndexOrThrow("is_frequently_used");
        final int i19 = cursor.getColumnIndexOrThrow("user_id");
        final int i20 = cursor.getColumnIndexOrThrow("lock_user");
        final int i21 = cursor.getColumnIndexOrThrow("tags");
        final int i22 = cursor.getColumnIndexOrThrow("in_trash");
        final int i23 = cursor.getColumnIndexOrThrow("deleted_at");
        final int i24 = cursor.getColumnIndexOrThrow("owned_by");
        final int i25 = cursor.getColumnIndexOrThrow("is_share_disabled");
        final int i26 = cursor.getColumnIndexOrThrow("is_share_link_public_access_disabled");
        final int i27 = cursor.getColumnIndexOrThrow("is_share_link_download_disabled");
        final int i28 = cursor.getColumnIndexOrThrow("is_need_behavior_review");
        final int i29 = cursor.getColumnIndexOrThrow("is_encrypted");
        final int i30 = cursor.getColumnIndexOrThrow("path");
        final int i31 = cursor.getColumnIndexOrThrow("full_space");
        final int i32 = cursor.getColumnIndexOrThrow("space");
        final int i33 = cursor.getColumnIndexOrThrow("is_follow");
        final int i34 = cursor.getColumnIndexOrThrow("isNewInsert");
        final int i35 = cursor.getColumnIndexOrThrow("spaceType");
        final List<FileItem> $result = new ArrayList<FileItem>();
        // moveToNext starts from the cursor's current position, so rows the caller has already
        // stepped past are not read.
        while (cursor.moveToNext()) {
            final FileItem _item = new FileItem();
            _item.setExtension_category(cursor.getString(i1));
            _item.setPreview_category(cursor.getString(i2));
            _item.setFile_version_key(cursor.getString(i3));
            // INTEGER flags decode as true for any non-zero value: a stored 1 gives true and a
            // stored 0 gives false.
            _item.setSmall_thumbnail_generated((cursor.getInt(i4) != 0));
            _item.setMedian_thumbnail_generated((cursor.getInt(i5) != 0));
            _item.set_deleted((cursor.getInt(i6) != 0));
            _item.setComments_count(cursor.getInt(i7));
            _item.is_dynamic_preview_category = (cursor.getInt(i8) != 0);
            _item.id = cursor.getLong(i9);
            _item.parent_folder_id = cursor.getLong(i10);
            _item.type = cursor.getString(i11);
            _item.name = cursor.getString(i12);
            _item.size = cursor.getLong(i13);
            _item.created_at = cursor.getLong(i14);
            _item.modified_at = cursor.getLong(i15);
            // A serialized column is decoded only when it is not SQL NULL; for a NULL value the
            // field keeps whatever a freshly constructed FileItem holds.
            if (!cursor.isNull(i16)) {
                _item.permissions = permissionsConverter.convertToValue(cursor.getString(i16));
            }
            _item.description = cursor.getString(i17);
            _item.is_frequently_used = (cursor.getInt(i18) != 0);
            _item.user_id = cursor.getLong(i19);
            if (!cursor.isNull(i20)) {
                _item.lock_user = lockUserConverter.convertToValue(cursor.getString(i20));
            }
            if (!cursor.isNull(i21)) {
                _item.tags = tagsConverter.convertToValue(cursor.getString(i21));
            }
            _item.in_trash = (cursor.getInt(i22) != 0);
            _item.deleted_at = cursor.getLong(i23);
            if (!cursor.isNull(i24)) {
                _item.owned_by = ownedByConverter.convertToValue(cursor.getString(i24));
            }
            _item.is_share_disabled = (cursor.getInt(i25) != 0);
            _item.is_share_link_public_access_disabled = (cursor.getInt(i26) != 0);
            _item.is_share_link_download_disabled = (cursor.getInt(i27) != 0);
            _item.is_need_behavior_review = (cursor.getInt(i28) != 0);
            _item.is_encrypted = (cursor.getInt(i29) != 0);
            if (!cursor.isNull(i30)) {
                _item.path = pathConverter.convertToValue(cursor.getString(i30));
            }
            if (!cursor.isNull(i31)) {
                _item.full_space = fullSpaceConverter.convertToValue(cursor.getString(i31));
            }
            _item.space = cursor.getString(i32);
            _item.is_follow = (cursor.getInt(i33) != 0);
            // isNewInsert and spaceType go through setters, while most other columns are assigned
            // directly to fields.
            _item.setNewInsert((cursor.getInt(i34) != 0));
            _item.setSpaceType(cursor.getString(i35));
            $result.add(_item);
        }
        return $result;
    }

    /**
     * Binds the item's fields to the placeholders in exactly the column order of getInsertSql, so
     * index n must stay paired with the nth listed column. String and serialized values that are
     * null become SQL NULL.
     */
    @Override
    protected void bindStatement(CoreStatement statement, FileItem item) {
        if (item != null && item.getExtension_category() != null) {
            statement.bindString(1, item.getExtension_category());
        } else {
            statement.bindNull(1);
        }
        if (item != null && item.getPreview_category() != null) {
            statement.bindString(2, item.getPreview_category());
        } else {
            statement.bindNull(2);
        }
        if (item != null && item.getFile_version_key() != null) {
            statement.bindString(3, item.getFile_version_key());
        } else {
            statement.bindNull(3);
        }
        // Booleans are written as 1L or 0L, the same encoding bindCursor reads back with a
        // non-zero test.
        statement.bindLong(4, item.isSmall_thumbnail_generated() ? 1L : 0L);
        statement.bindLong(5, item.isMedian_thumbnail_generated() ? 1L : 0L);
        statement.bindLong(6, item.is_deleted() ? 1L : 0L);
        statement.bindLong(7, item.getComments_count());
        statement.bindLong(8, item.is_dynamic_preview_category ? 1L : 0L);
        statement.bindLong(9, item.id);
        statement.bindLong(10, item.parent_folder_id);
        if (item != null && item.type != null) {
            statement.bindString(11, item.type);
        } else {
            statement.bindNull(11);
        }
        if (item != null && item.name != null) {
            statement.bindString(12, item.name);
        } else {
            statement.bindNull(12);
        }
        statement.bindLong(13, item.size);
        statement.bindLong(14, item.created_at);
        statement.bindLong(15, item.modified_at);
        // When the converter returns null, the column gets NULL; bindCursor then skips decoding it
        // on the way back.
        final String _tmp = permissionsConverter.convertToProperty(item.permissions);
        if (_tmp != null) {
            statement.bindString(16, _tmp);
        } else {
            statement.bindNull(16);
        }
        if (item != null && item.description != null) {
            statement.bindString(17, item.description);
        } else {
            statement.bindNull(17);
        }
        statement.bindLong(18, item.is_frequently_used ? 1L : 0L);
        statement.bindLong(19, item.user_id);
        final String _tmp_1 = lockUserConverter.convertToProperty(item.lock_user);
        if (_tmp_1 != null) {
            statement.bindString(20, _tmp_1);
        } else {
            statement.bindNull(20);
        }
        final String _tmp_2 = tagsConverter.convertToProperty(item.tags);
        if (_tmp_2 != null) {
            statement.bindString(21, _tmp_2);
        } else {
            statement.bindNull(21);
        }
        statement.bindLong(22, item.in_trash ? 1L : 0L);
        statement.bindLong(23, item.deleted_at);
        final String _tmp_3 = ownedByConverter.convertToProperty(item.owned_by);
        if (_tmp_3 != null) {
            statement.bindString(24, _tmp_3);
        } else {
            statement.bindNull(24);
        }
        statement.bindLong(25, item.is_share_disabled ? 1L : 0L);
        statement.bindLong(26, item.is_share_link_public_access_disabled ? 1L : 0L);
        statement.bindLong(27, item.is_share_link_download_disabled ? 1L : 0L);
        statement.bindLong(28, item.is_need_behavior_review ? 1L : 0L);
        statement.bindLong(29, item.is_encrypted ? 1L : 0L);
        final String _tmp_4 = pathConverter.convertToProperty(item.path);
        if (_tmp_4 != null) {
            statement.bindString(30, _tmp_4);
        } else {
            statement.bindNull(30);
        }
        final String _tmp_5 = fullSpaceConverter.convertToProperty(item.full_space);
        if (_tmp_5 != null) {
            statement.bindString(31, _tmp_5);
        } else {
            statement.bindNull(31);
        }
        if (item != null && item.space != null) {
            statement.bindString(32, item.space);
        } else {
            statement.bindNull(32);
        }
        statement.bindLong(33, item.is_follow ? 1L : 0L);
        statement.bindLong(34, item.isNewInsert() ? 1L : 0L);
        if (item != null && item.getSpaceType() != null) {
            statement.bindString(35, item.getSpaceType());
        } else {
            statement.bindNull(35);
        }
    }

    /**
     * The column order here matches the insert statement and getTableProperties; IF NOT EXISTS
     * leaves an existing table and its data unchanged.
     */
    @Override
    protected String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS 'FileItem' ('extension_category' TEXT,'preview_category' TEXT,'file_version_key' TEXT,'small_thumbnail_generated' INTEGER,'median_thumbnail_generated' INTEGER,'is_deleted' INTEGER,'comments_count' INT,'is_dynamic_preview_category' INTEGER,'id' BIGINT PRIMARY KEY,'parent_folder_id' BIGINT,'type' TEXT,'name' TEXT,'size' BIGINT,'created_at' BIGINT,'modified_at' BIGINT,'permissions' TEXT,'description' TEXT,'is_frequently_used' INTEGER,'user_id' BIGINT,'lock_user' TEXT,'tags' TEXT,'in_trash' INTEGER,'deleted_at' BIGINT,'owned_by' TEXT,'is_share_disabled' INTEGER,'is_share_link_public_access_disabled' INTEGER,'is_share_link_download_disabled' INTEGER,'is_need_behavior_review' INTEGER,'is_encrypted' INTEGER,'path' TEXT,'full_space' TEXT,'space' TEXT,'is_follow' INTEGER,'isNewInsert' INTEGER,'spaceType' TEXT);";
    }

    /**
     * The id column is the primary key, so OR REPLACE swaps out a stored row that has the same id.
     * For example, writing an item with id 42 twice leaves one row, holding the second item's
     * values.
     */
    @Override
    protected String getInsertSql() {
        return "INSERT OR REPLACE INTO `FileItem`(`extension_category`,`preview_category`,`file_version_key`,`small_thumbnail_generated`,`median_thumbnail_generated`,`is_deleted`,`comments_count`,`is_dynamic_preview_category`,`id`,`parent_folder_id`,`type`,`name`,`size`,`created_at`,`modified_at`,`permissions`,`description`,`is_frequently_used`,`user_id`,`lock_user`,`tags`,`in_trash`,`deleted_at`,`owned_by`,`is_share_disabled`,`is_share_link_public_access_disabled`,`is_share_link_download_disabled`,`is_need_behavior_review`,`is_encrypted`,`path`,`full_space`,`space`,`is_follow`,`isNewInsert`,`spaceType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Matches the id column, which is the PRIMARY KEY in getCreateTableSql.
     */
    @Override
    public String getPrimaryKeyName() {
        return "id";
    }

    @Override
    public String getTableName() {
        return "FileItem";
    }

    /**
     * Describes each column's name and Java type in table order; the id entry is the only one
     * whose flag is true, which matches the primary key.
     */
    @Override
    public List<Property> getTableProperties() {
        final ArrayList<Property> list = new ArrayList<Property>();
        list.add(new Property("extension_category", String.class, false));
        list.add(new Property("preview_category", String.class, false));
        list.add(new Property("file_version_key", String.class, false));
        list.add(new Property("small_thumbnail_generated", boolean.class, false));
        list.add(new Property("median_thumbnail_generated", boolean.class, false));
        list.add(new Property("is_deleted", boolean.class, false));
        list.add(new Property("comments_count", int.class, false));
        list.add(new Property("is_dynamic_preview_category", boolean.class, false));
        list.add(new Property("id", long.class, true));
        list.add(new Property("parent_folder_id", long.class, false));
        list.add(new Property("type", String.class, false));
        list.add(new Property("name", String.class, false));
        list.add(new Property("size", long.class, false));
        list.add(new Property("created_at", long.class, false));
        list.add(new Property("modified_at", long.class, false));
        list.add(new Property("permissions", String.class, false));
        list.add(new Property("description", String.class, false));
        list.add(new Property("is_frequently_used", boolean.class, false));
        list.add(new Property("user_id", long.class, false));
        list.add(new Property("lock_user", String.class, false));
        list.add(new Property("tags", String.class, false));
        list.add(new Property("in_trash", boolean.class, false));
        list.add(new Property("deleted_at", long.class, false));
        list.add(new Property("owned_by", String.class, false));
        list.add(new Property("is_share_disabled", boolean.class, false));
        list.add(new Property("is_share_link_public_access_disabled", boolean.class, false));
        list.add(new Property("is_share_link_download_disabled", boolean.class, false));
        list.add(new Property("is_need_behavior_review", boolean.class, false));
        list.add(new Property("is_encrypted", boolean.class, false));
        list.add(new Property("path", String.class, false));
        list.add(new Property("full_space", String.class, false));
        list.add(new Property("space", String.class, false));
        list.add(new Property("is_follow", boolean.class, false));
        list.add(new Property("isNewInsert", boolean.class, false));
        list.add(new Property("spaceType", String.class, false));
        return list;
    }

    /**
     * Adds nothing beyond the inherited setup.
     */
    @Override
    protected void onCreate(CoreData coreData) {
        super.onCreate(coreData);
    }

    /**
     * Copies the collection into an ArrayList before the insert, so any Collection type is
     * accepted.
     */
    @Override
    protected boolean replaceInternal(Collection<FileItem> items, CoreDatabase db) {
        final ArrayList<FileItem> list = new ArrayList<FileItem>();
        for (FileItem item : items) {
            list.add(item);
        }
        // The method returns true once executeInsert returns normally.
        executeInsert(list, db);
        return true;
    }
}
