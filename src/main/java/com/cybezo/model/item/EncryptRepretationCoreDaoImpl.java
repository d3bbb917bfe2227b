/*
 * Maps EncryptRepretation to the encrypt_repretation table for the CoreDao base: the create and
 * insert SQL, reading rows from a cursor, and binding one object to the insert. The insert is
 * INSERT OR REPLACE, so saving a file_version_key that is already stored overwrites its password,
 * and the table keeps one password per file version.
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
 * Stores one row per file version in encrypt_repretation, keyed by file_version_key.
 */
public final class EncryptRepretationCoreDaoImpl extends CoreDao<EncryptRepretation> {

  /**
   * Reads from the cursor's current position to its end, so a fresh cursor yields every row.
   * Columns are looked up by name, so a missing column throws, and the cursor is not closed here.
   */
  protected List<EncryptRepretation> bindCursor(Cursor c) {
    final ArrayList<EncryptRepretation> items = new ArrayList();
    while(c.moveToNext()) {
      final EncryptRepretation _item = new EncryptRepretation();
      _item.file_version_key = c.getString(c.getColumnIndexOrThrow("file_version_key"));
      _item.password = c.getString(c.getColumnIndexOrThrow("password"));
      items.add(_item);
    }
    return items;
  }

  protected void bindStatement(CoreStatement stmt, EncryptRepretation _item) {
    // Indexes 1 and 2 follow the column order in getInsertSql. Only password is ever bound as
    // NULL.
    stmt.bindString(1, _item.file_version_key);
    if (_item.password != null) {
      stmt.bindString(2, _item.password);
    } else {
      stmt.bindNull(2);
    }
  }

  protected String getInsertSql() {
    return "INSERT OR REPLACE INTO `encrypt_repretation`(`file_version_key`,`password`) VALUES (?,?)";
  }

  protected String getCreateTableSql() {
    return "CREATE TABLE IF NOT EXISTS 'encrypt_repretation' ('file_version_key' TEXT PRIMARY KEY,'password' TEXT);";
  }

  public List<Property> getTableProperties() {
    final ArrayList<Property> data = new ArrayList();
    // The true flag marks file_version_key, the same column that getPrimaryKeyName returns.
    data.add(new Property("file_version_key", String.class, true));
    data.add(new Property("password", String.class, false));
    return data;
  }

  public String getPrimaryKeyName() {
    return "file_version_key";
  }

  public String getTableName() {
    return "encrypt_repretation";
  }

  protected boolean replaceInternal(Collection<EncryptRepretation> items, CoreDatabase db) {
    // Replacement comes from the OR REPLACE in the insert SQL. The method reports true once
    // executeInsert returns.
    executeInsert(new ArrayList<EncryptRepretation>(items), db);
    return true;
  }

  protected void onCreate(CoreData db) {
    super.onCreate(db);
  }
}
