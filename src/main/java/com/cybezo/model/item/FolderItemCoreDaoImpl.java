/*
 * Maps FolderItem objects to and from rows of a 31-column SQLite table named FolderItem, as the
 * CoreDao subclass for that entity. Reading goes through bindCursor, which copies each cursor row
 * into a new FolderItem. Writing goes through replaceInternal and executeInsert, which run
 * getInsertSql with bindStatement filling its placeholders. Booleans are kept as integers, while
 * the user, tag, path, permission and space-type objects are kept as text produced and parsed by
 * the converter fields. getInsertSql, getCreateTableSql, getTableProperties, bindCursor and
 * bindStatement each spell out the same columns by hand, so a column added or moved in one must be
 * changed in all five.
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

public final class FolderItemCoreDaoImpl extends CoreDao<FolderItem> {
  /**
   * Turns the permissions value to and from the text in the permissions column; bindCursor and
   * bindStatement share this converter, as they share each converter field below.
   */
  private final BaseItem.StringArrayConverter permissionsConverter = new BaseItem.StringArrayConverter();

  /**
   * lock_user and owned_by each get their own User converter, though both columns hold the same
   * kind of value.
   */
  private final SerializableConverter<User> lockUserConverter = new SerializableConverter();

  private final SerializableListConverter<Tag> tagsConverter = new SerializableListConverter();

  private final SerializableConverter<User> ownedByConverter = new SerializableConverter();

  /**
   * The path column holds a whole list of BaseItem entries as a single text value.
   */
  private final SerializableListConverter<BaseItem> pathConverter = new SerializableListConverter();

  private final SerializableConverter<SpaceType> fullSpaceConverter = new SerializableConverter();

  static {
    // Runs once when the class is loaded, before any row can be read or written, and registers
    // with CoreData the classes that the converter-backed columns hold.
    CoreData.registerClass(com.cybezo.model.user.User.class);
    CoreData.registerClass(com.cybezo.model.Tag.class);
    CoreData.registerClass(com.cybezo.model.user.User.class);
    CoreData.registerClass(com.cybezo.model.item.BaseItem.class);
    CoreData.registerClass(com.cybezo.model.SpaceType.class);
  }

  /**
   * Reads every row from the cursor's current position to its end and builds one FolderItem per
   * row; the cursor is left at its end and is not closed here.
   */
  protected List<FolderItem> bindCursor(Cursor c) {
    // Column indexes are looked up once, before the loop. getColumnIndexOrThrow throws
    // IllegalArgumentException for any column the query did not select, so the cursor must carry
    // all 31 columns.
    final int isInvitedCollabFolderColumnIndex = c.getColumnIndexOrThrow("is_invited_collab_folder");
    final int isOwnedCollabFolderColumnIndex = c.getColumnIndexOrThrow("is_owned_collab_folder");
    final int isExternalCollabFolderColumnIndex = c.getColumnIndexOrThrow("is_external_collab_folder");
    final int folderTypeColumnIndex = c.getColumnIndexOrThrow("folder_type");
    final int idColumnIndex = c.getColumnIndexOrThrow("id");
    final int parentFolderIdColumnIndex = c.getColumnIndexOrThrow("parent_folder_id");
    final int typeColumnIndex = c.getColumnIndexOrThrow("type");
    final int nameColumnIndex = c.getColumnIndexOrThrow("name");
    final int sizeColumnIndex = c.getColumnIndexOrThrow("size");
    final int createdAtColumnIndex = c.getColumnIndexOrThrow("created_at");
    final int modifiedAtColumnIndex = c.getColumnIndexOrThrow("modified_at");
    final int permissionsColumnIndex = c.getColumnIndexOrThrow("permissions");
    final int descriptionColumnIndex = c.getColumnIndexOrThrow("description");
    final int isFrequentlyUsedColumnIndex = c.getColumnIndexOrThrow("is_frequently_used");
    final int userIdColumnIndex = c.getColumnIndexOrThrow("user_id");
    final int lockUserColumnIndex = c.getColumnIndexOrThrow("lock_user");
    final int tagsColumnIndex = c.getColumnIndexOrThrow("tags");
    final int inTrashColumnIndex = c.getColumnIndexOrThrow("in_trash");
    final int deletedAtColumnIndex = c.getColumnIndexOrThrow("deleted_at");
    final int ownedByColumnIndex = c.getColumnIndexOrThrow("owned_by");
    final int isShareDisabledColumnIndex = c.getColumnIndexOrThrow("is_share_disabled");
    final int isShareLinkPublicAccessDisabledColumnIndex = c.getColumnIndexOrThrow("is_share_link_public_access_disabled");
    final int isShareLinkDownloadDisabledColumnIndex = c.getColumnIndexOrThrow("is_share_link_download_disabled");
    final int isNeedBehaviorReviewColumnIndex = c.getColumnIndexOrThrow("is_need_behavior_review");
    final int isEncryptedColumnIndex = c.getColumnIndexOrThrow("is_encrypted");
    final int pathColumnIndex = c.getColumnIndexOrThrow("path");
    final int fullSpaceColumnIndex = c.getColumnIndexOrThrow("full_space");
    final int spaceColumnIndex = c.getColumnIndexOrThrow("space");
    final int isFollowColumnIndex = c.getColumnIndexOrThrow("is_follow");
    final int isNewInsertColumnIndex = c.getColumnIndexOrThrow("isNewInsert");
    final int spaceTypeColumnIndex = c.getColumnIndexOrThrow("spaceType");
    final ArrayList<FolderItem> items = new ArrayList();
    while(c.moveToNext()) {
      final FolderItem _item;
      _item = new FolderItem();
      // Booleans are stored as integers, so any nonzero value reads as true: a stored 1 gives true
      // and a stored 0 gives false.
      _item.setIs_invited_collab_folder(c.getInt(isInvitedCollabFolderColumnIndex) != 0);
      _item.setIs_owned_collab_folder(c.getInt(isOwnedCollabFolderColumnIndex) != 0);
      _item.setIs_external_collab_folder(c.getInt(isExternalCollabFolderColumnIndex) != 0);
      _item.setFolder_type(c.getString(folderTypeColumnIndex));
      // Primitive long columns are read directly, with no NULL check, unlike the converter-backed
      // columns.
      _item.id = c.getLong(idColumnIndex);
      _item.parent_folder_id = c.getLong(parentFolderIdColumnIndex);
      _item.type = c.getString(typeColumnIndex);
      _item.name = c.getString(nameColumnIndex);
      _item.size = c.getLong(sizeColumnIndex);
      _item.created_at = c.getLong(createdAtColumnIndex);
      _item.modified_at = c.getLong(modifiedAtColumnIndex);
      // Converter-backed columns are parsed only when they are not NULL. A NULL leaves the field
      // at whatever value a new FolderItem starts with.
      if (!c.isNull(permissionsColumnIndex)) {
        _item.permissions = permissionsConverter.convertToValue(c.getString(permissionsColumnIndex));
      }
      _item.description = c.getString(descriptionColumnIndex);
      _item.is_frequently_used = c.getInt(isFrequentlyUsedColumnIndex) != 0;
      _item.user_id = c.getLong(userIdColumnIndex);
      if (!c.isNull(lockUserColumnIndex)) {
        _item.lock_user = lockUserConverter.convertToValue(c.getString(lockUserColumnIndex));
      }
      if (!c.isNull(tagsColumnIndex)) {
        _item.tags = tagsConverter.convertToValue(c.getString(tagsColumnIndex));
      }
      _item.in_trash = c.getInt(inTrashColumnIndex) != 0;
      _item.deleted_at = c.getLong(deletedAtColumnIndex);
      if (!c.isNull(ownedByColumnIndex)) {
        _item.owned_by = ownedByConverter.convertToValue(c.getString(ownedByColumnIndex));
      }
      _item.is_share_disabled = c.getInt(isShareDisabledColumnIndex) != 0;
      _item.is_share_link_public_access_disabled = c.getInt(isShareLinkPublicAccessDisabledColumnIndex) != 0;
      _item.is_share_link_download_disabled = c.getInt(isShareLinkDownloadDisabledColumnIndex) != 0;
      _item.is_need_behavior_review = c.getInt(isNeedBehaviorReviewColumnIndex) != 0;
      _item.is_encrypted = c.getInt(isEncryptedColumnIndex) != 0;
      if (!c.isNull(pathColumnIndex)) {
        _item.path = pathConverter.convertToValue(c.getString(pathColumnIndex));
      }
      if (!c.isNull(fullSpaceColumnIndex)) {
        _item.full_space = fullSpaceConverter.convertToValue(c.getString(fullSpaceColumnIndex));
      }
      _item.space = c.getString(spaceColumnIndex);
      _item.is_follow = c.getInt(isFollowColumnIndex) != 0;
      // newInsert and spaceType come from camel-case column names, unlike the snake-case columns
      // above them.
      _item.setNewInsert(c.getInt(isNewInsertColumnIndex) != 0);
      _item.setSpaceType(c.getString(spaceTypeColumnIndex));
      items.add(_item);
    }
    return items;
  }

  /**
   * Fills the 31 placeholders of getInsertSql by position, in the same column order. Moving a
   * column in one list without the other would write values into the wrong columns.
   */
  protected void bindStatement(CoreStatement stmt, FolderItem _item) {
    // The three collab flags come from Boolean getters that can return null. A null is stored as
    // NULL rather than 0, true binds 1, and false binds 0.
    if (_item != null && _item.getIs_invited_collab_folder() != null) {
      stmt.bindLong(1, _item.getIs_invited_collab_folder() ? 1L : 0L);
    } else {
      stmt.bindNull(1);
    }
    if (_item != null && _item.getIs_owned_collab_folder() != null) {
      stmt.bindLong(2, _item.getIs_owned_collab_folder() ? 1L : 0L);
    } else {
      stmt.bindNull(2);
    }
    if (_item != null && _item.getIs_external_collab_folder() != null) {
      stmt.bindLong(3, _item.getIs_external_collab_folder() ? 1L : 0L);
    } else {
      stmt.bindNull(3);
    }
    if (_item != null && _item.getFolder_type() != null) {
      stmt.bindString(4, _item.getFolder_type());
    } else {
      stmt.bindNull(4);
    }
    // Primitive long fields such as id, size and the timestamps are always bound as numbers, so an
    // unset field is stored as 0, not NULL.
    stmt.bindLong(5, _item.id);
    stmt.bindLong(6, _item.parent_folder_id);
    if (_item != null && _item.type != null) {
      stmt.bindString(7, _item.type);
    } else {
      stmt.bindNull(7);
    }
    if (_item != null && _item.name != null) {
      stmt.bindString(8, _item.name);
    } else {
      stmt.bindNull(8);
    }
    stmt.bindLong(9, _item.size);
    stmt.bindLong(10, _item.created_at);
    stmt.bindLong(11, _item.modified_at);
    // Each object field goes through its converter first. A null result from the converter is
    // written as NULL, which bindCursor later skips.
    final String _permissions = permissionsConverter.convertToProperty(_item.permissions);
    if (_permissions != null) {
      stmt.bindString(12, _permissions);
    } else {
      stmt.bindNull(12);
    }
    if (_item != null && _item.description != null) {
      stmt.bindString(13, _item.description);
    } else {
      stmt.bindNull(13);
    }
    // Primitive booleans bind as 1 or 0 and are never NULL; for example, is_frequently_used set to
    // true binds 1.
    stmt.bindLong(14, _item.is_frequently_used ? 1L : 0L);
    stmt.bindLong(15, _item.user_id);
    final String _lockUser = lockUserConverter.convertToProperty(_item.lock_user);
    if (_lockUser != null) {
      stmt.bindString(16, _lockUser);
    } else {
      stmt.bindNull(16);
    }
    final String _tags = tagsConverter.convertToProperty(_item.tags);
    if (_tags != null) {
      stmt.bindString(17, _tags);
    } else {
      stmt.bindNull(17);
    }
    stmt.bindLong(18, _item.in_trash ? 1L : 0L);
    stmt.bindLong(19, _item.deleted_at);
    final String _ownedBy = ownedByConverter.convertToProperty(_item.owned_by);
    if (_ownedBy != null) {
      stmt.bindString(20, _ownedBy);
    } else {
      stmt.bindNull(20);
    }
    stmt.bindLong(21, _item.is_share_disabled ? 1L : 0L);
    stmt.bindLong(22, _item.is_share_link_public_access_disabled ? 1L : 0L);
    stmt.bindLong(23, _item.is_share_link_download_disabled ? 1L : 0L);
    stmt.bindLong(24, _item.is_need_behavior_review ? 1L : 0L);
    stmt.bindLong(25, _item.is_encrypted ? 1L : 0L);
    final String _path = pathConverter.convertToProperty(_item.path);
    if (_path != null) {
      stmt.bindString(26, _path);
    } else {
      stmt.bindNull(26);
    }
    final String _fullSpace = fullSpaceConverter.convertToProperty(_item.full_space);
    if (_fullSpace != null) {
      stmt.bindString(27, _fullSpace);
    } else {
      stmt.bindNull(27);
    }
    if (_item != null && _item.space != null) {
      stmt.bindString(28, _item.space);
    } else {
      stmt.bindNull(28);
    }
    stmt.bindLong(29, _item.is_follow ? 1L : 0L);
    // The new-insert flag is read through its accessor, while the space type is written only when
    // getSpaceType returns non-null text.
    stmt.bindLong(30, _item.isNewInsert() ? 1L : 0L);
    if (_item != null && _item.getSpaceType() != null) {
      stmt.bindString(31, _item.getSpaceType());
    } else {
      stmt.bindNull(31);
    }
  }

  /**
   * With INSERT OR REPLACE, a row whose id already exists is replaced. Saving the same folder
   * twice therefore leaves one row holding the latest values.
   */
  protected String getInsertSql() {
    return "INSERT OR REPLACE INTO `FolderItem`(`is_invited_collab_folder`,`is_owned_collab_folder`,`is_external_collab_folder`,`folder_type`,`id`,`parent_folder_id`,`type`,`name`,`size`,`created_at`,`modified_at`,`permissions`,`description`,`is_frequently_used`,`user_id`,`lock_user`,`tags`,`in_trash`,`deleted_at`,`owned_by`,`is_share_disabled`,`is_share_link_public_access_disabled`,`is_share_link_download_disabled`,`is_need_behavior_review`,`is_encrypted`,`path`,`full_space`,`space`,`is_follow`,`isNewInsert`,`spaceType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * IF NOT EXISTS leaves an existing table as it is, so a column added here does not reach a table
   * that was already created.
   */
  protected String getCreateTableSql() {
    return "CREATE TABLE IF NOT EXISTS 'FolderItem' ('is_invited_collab_folder' INTEGER,'is_owned_collab_folder' INTEGER,'is_external_collab_folder' INTEGER,'folder_type' TEXT,'id' BIGINT PRIMARY KEY,'parent_folder_id' BIGINT,'type' TEXT,'name' TEXT,'size' BIGINT,'created_at' BIGINT,'modified_at' BIGINT,'permissions' TEXT,'description' TEXT,'is_frequently_used' INTEGER,'user_id' BIGINT,'lock_user' TEXT,'tags' TEXT,'in_trash' INTEGER,'deleted_at' BIGINT,'owned_by' TEXT,'is_share_disabled' INTEGER,'is_share_link_public_access_disabled' INTEGER,'is_share_link_download_disabled' INTEGER,'is_need_behavior_review' INTEGER,'is_encrypted' INTEGER,'path' TEXT,'full_space' TEXT,'space' TEXT,'is_follow' INTEGER,'isNewInsert' INTEGER,'spaceType' TEXT);";
  }

  /**
   * Lists each column's name, Java type and whether it is the primary key. Only id is marked true,
   * which matches getPrimaryKeyName. Boolean columns are listed as boolean although they are
   * stored as INTEGER, and converter-backed columns are listed as String.
   */
  public List<Property> getTableProperties() {
    final ArrayList<Property> data = new ArrayList();
    data.add(new Property("is_invited_collab_folder", boolean.class, false));
    data.add(new Property("is_owned_collab_folder", boolean.class, false));
    data.add(new Property("is_external_collab_folder", boolean.class, false));
    data.add(new Property("folder_type", String.class, false));
    data.add(new Property("id", long.class, true));
    data.add(new Property("parent_folder_id", long.class, false));
    data.add(new Property("type", String.class, false));
    data.add(new Property("name", String.class, false));
    data.add(new Property("size", long.class, false));
    data.add(new Property("created_at", long.class, false));
    data.add(new Property("modified_at", long.class, false));
    data.add(new Property("permissions", String.class, false));
    data.add(new Property("description", String.class, false));
    data.add(new Property("is_frequently_used", boolean.class, false));
    data.add(new Property("user_id", long.class, false));
    data.add(new Property("lock_user", String.class, false));
    data.add(new Property("tags", String.class, false));
    data.add(new Property("in_trash", boolean.class, false));
    data.add(new Property("deleted_at", long.class, false));
    data.add(new Property("owned_by", String.class, false));
    data.add(new Property("is_share_disabled", boolean.class, false));
    data.add(new Property("is_share_link_public_access_disabled", boolean.class, false));
    data.add(new Property("is_share_link_download_disabled", boolean.class, false));
    data.add(new Property("is_need_behavior_review", boolean.class, false));
    data.add(new Property("is_encrypted", boolean.class, false));
    data.add(new Property("path", String.class, false));
    data.add(new Property("full_space", String.class, false));
    data.add(new Property("space", String.class, false));
    data.add(new Property("is_follow", boolean.class, false));
    data.add(new Property("isNewInsert", boolean.class, false));
    data.add(new Property("spaceType", String.class, false));
    return data;
  }

  public String getPrimaryKeyName() {
    return "id";
  }

  public String getTableName() {
    return "FolderItem";
  }

  /**
   * Copies the incoming collection into a new list, hands it to executeInsert, and returns true
   * without checking the insert's outcome.
   */
  protected boolean replaceInternal(Collection<FolderItem> items, CoreDatabase db) {
    List<FolderItem> finalItems = new ArrayList();
    for (FolderItem item : items) {
      finalItems.add(item);
    }
    executeInsert(finalItems, db);
    return true;
  }

  /**
   * Only delegates to CoreDao's onCreate.
   */
  protected void onCreate(CoreData db) {
    super.onCreate(db);
  }
}
