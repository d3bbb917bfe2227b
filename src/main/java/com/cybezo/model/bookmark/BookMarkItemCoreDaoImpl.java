/*
 * Persists bookmarks for the CoreDao base. bindStatement fills the nine placeholders of
 * getInsertSql, and bindCursor rebuilds items from query rows. getCreateTableSql and
 * getTableProperties describe the same columns in the same order. The key column is built by
 * typeIdOf rather than taken from the item, so equal ids of different types are separate rows. One
 * converter instance turns the object columns into text and back.
 */
package com.cybezo.model.bookmark;

import android.database.Cursor;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.zenverel.core.converter.SerializableConverter;
import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.CoreStatement;
import com.zenverel.db.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stores bookmarks in book_mark_item, one row per typed id (type and id, e.g. "own_0" or
 * "enterprise_12"); the enterprise, user and space data are kept serialized.
 */
public final class BookMarkItemCoreDaoImpl extends CoreDao<BookMarkItem> {
  private final SerializableConverter<Object> converter = new SerializableConverter<>();

  /**
   * Type "enterprise" and id 12 give "enterprise_12"; a null type gives "null_12" by string
   * concatenation.
   */
  static String typeIdOf(BookMarkItem item) {
    return item.type + "_" + item.id;
  }

  protected List<BookMarkItem> bindCursor(Cursor c) {
    final ArrayList<BookMarkItem> items = new ArrayList<>();
    while (c.moveToNext()) {
      BookMarkItem item = new BookMarkItem();
      // Columns are found by name for each row; getColumnIndexOrThrow fails if the query lacks any
      // of them.
      item.id = c.getLong(c.getColumnIndexOrThrow("id"));
      item.type = c.getString(c.getColumnIndexOrThrow("type"));
      item.item_name = c.getString(c.getColumnIndexOrThrow("item_name"));
      // bindStatement stores forbidden as 1 or 0, so any non-zero value reads back as true.
      item.forbidden = c.getInt(c.getColumnIndexOrThrow("forbidden")) != 0;
      // Each cast relies on the column holding what bindStatement serialized from the same field;
      // another stored type would throw ClassCastException.
      item.enterprise = (com.cybezo.model.Enterprise) converter.convertToValue(c.getString(c.getColumnIndexOrThrow("enterprise")));
      item.user = (com.cybezo.model.user.User) converter.convertToValue(c.getString(c.getColumnIndexOrThrow("user")));
      item.own = (BookMarkItem.Data) converter.convertToValue(c.getString(c.getColumnIndexOrThrow("own")));
      item.collab = (BookMarkItem.Data) converter.convertToValue(c.getString(c.getColumnIndexOrThrow("collab")));
      items.add(item);
    }
    return items;
  }

  /**
   * Chooses bindNull for a null string, so the column receives SQL NULL instead of a bound string.
   */
  private void bindText(CoreStatement stmt, int index, String value) {
    if (value != null) {
      stmt.bindString(index, value);
    } else {
      stmt.bindNull(index);
    }
  }

  protected void bindStatement(CoreStatement stmt, BookMarkItem item) {
    // Positions follow the column list of getInsertSql, with the derived key first.
    stmt.bindString(1, typeIdOf(item));
    stmt.bindLong(2, item.id);
    bindText(stmt, 3, item.type);
    bindText(stmt, 4, item.item_name);
    stmt.bindLong(5, item.forbidden ? 1 : 0);
    bindText(stmt, 6, converter.convertToProperty(item.enterprise));
    bindText(stmt, 7, converter.convertToProperty(item.user));
    bindText(stmt, 8, converter.convertToProperty(item.own));
    bindText(stmt, 9, converter.convertToProperty(item.collab));
  }

  protected String getInsertSql() {
    // OR REPLACE makes an item whose type_id already exists overwrite that row instead of failing.
    return "INSERT OR REPLACE INTO `book_mark_item`(`type_id`,`id`,`type`,`item_name`,`forbidden`,`enterprise`,`user`,`own`,`collab`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  protected String getCreateTableSql() {
    return "CREATE TABLE IF NOT EXISTS 'book_mark_item' ('type_id' TEXT PRIMARY KEY,'id' BIGINT,'type' TEXT,'item_name' TEXT,'forbidden' INTEGER,'enterprise' TEXT,'user' TEXT,'own' TEXT,'collab' TEXT);";
  }

  /**
   * Only type_id carries true, matching getPrimaryKeyName and the PRIMARY KEY in
   * getCreateTableSql.
   */
  public List<Property> getTableProperties() {
    final ArrayList<Property> data = new ArrayList<>();
    data.add(new Property("type_id", String.class, true));
    data.add(new Property("id", long.class, false));
    data.add(new Property("type", String.class, false));
    data.add(new Property("item_name", String.class, false));
    data.add(new Property("forbidden", boolean.class, false));
    data.add(new Property("enterprise", String.class, false));
    data.add(new Property("user", String.class, false));
    data.add(new Property("own", String.class, false));
    data.add(new Property("collab", String.class, false));
    return data;
  }

  public String getPrimaryKeyName() {
    return "type_id";
  }

  public String getTableName() {
    return "book_mark_item";
  }

  /**
   * Copies the collection into a list for executeInsert and returns true whenever that call
   * returns normally; because of OR REPLACE, rows with existing keys are overwritten.
   */
  protected boolean replaceInternal(Collection<BookMarkItem> items, CoreDatabase db) {
    executeInsert(new ArrayList<>(items), db);
    return true;
  }

  protected void onCreate(CoreData db) {
    super.onCreate(db);
  }
}
