/*
 * Maps HDSupport to the hd_support table for the CoreDao base, with one row per file_version_key
 * that also records the file's id. Because the insert is INSERT OR REPLACE, storing the same
 * version key again replaces the row and its fileId rather than adding a second one.
 */
package com.cybezo.model.item;

import android.database.Cursor;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.CoreStatement;
import com.zenverel.db.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stores one row per file version in hd_support, keyed by file_version_key.
 */
public final class HDSupportCoreDaoImpl extends CoreDao<HDSupport> {

  /**
   * Walks the cursor from its current position to its end. Each column is found by name and throws
   * if absent.
   */
  protected List<HDSupport> bindCursor(Cursor c) {
    final ArrayList<HDSupport> items = new ArrayList();
    while(c.moveToNext()) {
      final HDSupport _item = new HDSupport();
      _item.file_version_key = c.getString(c.getColumnIndexOrThrow("file_version_key"));
      _item.fileId = c.getLong(c.getColumnIndexOrThrow("fileId"));
      items.add(_item);
    }
    return items;
  }

  protected void bindStatement(CoreStatement stmt, HDSupport _item) {
    // The order matches the column list in getInsertSql. fileId is a primitive, so it is always
    // bound as a number.
    stmt.bindString(1, _item.file_version_key);
    stmt.bindLong(2, _item.fileId);
  }

  protected String getInsertSql() {
    return "INSERT OR REPLACE INTO `hd_support`(`file_version_key`,`fileId`) VALUES (?,?)";
  }

  protected String getCreateTableSql() {
    return "CREATE TABLE IF NOT EXISTS 'hd_support' ('file_version_key' TEXT PRIMARY KEY,'fileId' BIGINT);";
  }

  public List<Property> getTableProperties() {
    final ArrayList<Property> data = new ArrayList();
    data.add(new Property("file_version_key", String.class, true));
    data.add(new Property("fileId", long.class, false));
    return data;
  }

  public String getPrimaryKeyName() {
    return "file_version_key";
  }

  public String getTableName() {
    return "hd_support";
  }

  /**
   * Replacement relies on the OR REPLACE insert. The result is true once executeInsert returns.
   */
  protected boolean replaceInternal(Collection<HDSupport> items, CoreDatabase db) {
    executeInsert(new ArrayList<HDSupport>(items), db);
    return true;
  }

  protected void onCreate(CoreData db) {
    super.onCreate(db);
  }
}
