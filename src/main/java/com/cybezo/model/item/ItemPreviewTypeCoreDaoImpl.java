/*
 * Stores one ItemPreviewType per file in the item_preview_type table, keyed by file_id, with the
 * container kept as text. bindCursor builds objects from rows, and bindStatement fills the two
 * placeholders of getInsertSql through the container converter.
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

public final class ItemPreviewTypeCoreDaoImpl extends CoreDao<ItemPreviewType> {
  /**
   * Writes a container as its value() text and reads it back through PreviewType.Container.create;
   * a null container is stored as NULL.
   */
  private final ItemPreviewType$ContainerConvert containerConverter = new ItemPreviewType$ContainerConvert();

  /**
   * Reads rows from the cursor's current position to its end. A NULL container column leaves
   * container null on the new object.
   */
  protected List<ItemPreviewType> bindCursor(Cursor c) {
    final int fileIdColumnIndex = c.getColumnIndexOrThrow("file_id");
    final int containerColumnIndex = c.getColumnIndexOrThrow("container");
    final ArrayList<ItemPreviewType> items = new ArrayList();
    while(c.moveToNext()) {
      final ItemPreviewType _item;
      _item = new ItemPreviewType();
      _item.fileId = c.getLong(fileIdColumnIndex);
      if (!c.isNull(containerColumnIndex)) {
        _item.container = containerConverter.convertToValue(c.getString(containerColumnIndex));
      }
      items.add(_item);
    }
    return items;
  }

  /**
   * Position 1 is file_id and position 2 is container, in the same order as getInsertSql.
   */
  protected void bindStatement(CoreStatement stmt, ItemPreviewType _item) {
    stmt.bindLong(1, _item.fileId);
    final String _container = containerConverter.convertToProperty(_item.container);
    if (_container != null) {
      stmt.bindString(2, _container);
    } else {
      stmt.bindNull(2);
    }
  }

  protected String getInsertSql() {
    // Because file_id is the primary key, saving a file's preview type again replaces its earlier
    // row, so each file keeps a single choice.
    return "INSERT OR REPLACE INTO `item_preview_type`(`file_id`,`container`) VALUES (?,?)";
  }

  protected String getCreateTableSql() {
    return "CREATE TABLE IF NOT EXISTS 'item_preview_type' ('file_id' BIGINT PRIMARY KEY,'container' TEXT);";
  }

  public List<Property> getTableProperties() {
    final ArrayList<Property> data = new ArrayList();
    data.add(new Property("file_id", long.class, true));
    data.add(new Property("container", String.class, false));
    return data;
  }

  public String getPrimaryKeyName() {
    return "file_id";
  }

  public String getTableName() {
    return "item_preview_type";
  }

  /**
   * Copies the items into a list, inserts them, and returns true regardless of the outcome.
   */
  protected boolean replaceInternal(Collection<ItemPreviewType> items, CoreDatabase db) {
    List<ItemPreviewType> finalItems = new ArrayList();
    for (ItemPreviewType item : items) {
      finalItems.add(item);
    }
    executeInsert(finalItems, db);
    return true;
  }

  protected void onCreate(CoreData db) {
    super.onCreate(db);
  }
}
