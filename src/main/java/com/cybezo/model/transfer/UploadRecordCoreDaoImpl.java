/*
 * Maps UploadRecord objects to and from rows of the UploadRecord table for the CoreDao base. The
 * insert SQL, the create SQL, the property list and bindStatement must name the same thirteen
 * columns, and the insert and bind steps must keep the same order. bindCursor reads the columns
 * back by name. The fileItem and state fields go through converters to and from text, while the
 * others bind as numbers or strings.
 */
package com.cybezo.model.transfer;

import android.database.Cursor;

import com.cybezo.model.item.FileItem;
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
 * DAO for UploadRecord rows, keyed by transfer_index. The uploaded FileItem is serialized into the
 * fileItem text column.
 */
public final class UploadRecordCoreDaoImpl extends CoreDao<UploadRecord> {
  static {CoreData.registerClass(FileItem.class);}

  /**
   * Turns the uploaded FileItem into the text stored in the fileItem column and back again.
   */
  private final SerializableConverter<FileItem> fileItemConverter = new SerializableConverter<>();

  /**
   * Turns the record's state into the text of the state column and back again.
   */
  private final TransferUpdateable.BaseStateConverter stateConverter = new TransferUpdateable.BaseStateConverter();

  @Override
  protected String getInsertSql() {
    // INSERT OR REPLACE overwrites an existing row with the same transfer_index, so saving a
    // record again updates it instead of failing on the primary key.
    return "INSERT OR REPLACE INTO `UploadRecord`(`transfer_index`,`folder_id`,`target_file_id`,`fileSavePath`,`fileName`,`format`,`file_id`,`file_version_key`,`updateTime`,`fileItem`,`state`,`total`,`current`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  protected String getCreateTableSql() {
    // IF NOT EXISTS lets this run on every open without touching a table that already exists;
    // transfer_index is the only key.
    return "CREATE TABLE IF NOT EXISTS 'UploadRecord' ('transfer_index' INT PRIMARY KEY,'folder_id' BIGINT,'target_file_id' BIGINT,'fileSavePath' TEXT,'fileName' TEXT,'format' TEXT,'file_id' BIGINT,'file_version_key' TEXT,'updateTime' BIGINT,'fileItem' TEXT,'state' TEXT,'total' BIGINT,'current' BIGINT);";
  }

  @Override
  public List<Property> getTableProperties() {
    List<Property> properties = new ArrayList<>();
    // Only transfer_index is flagged true, matching the primary key in the create SQL.
    properties.add(new Property("transfer_index", int.class, true));
    properties.add(new Property("folder_id", long.class, false));
    properties.add(new Property("target_file_id", long.class, false));
    properties.add(new Property("fileSavePath", String.class, false));
    properties.add(new Property("fileName", String.class, false));
    properties.add(new Property("format", String.class, false));
    properties.add(new Property("file_id", long.class, false));
    properties.add(new Property("file_version_key", String.class, false));
    properties.add(new Property("updateTime", long.class, false));
    properties.add(new Property("fileItem", String.class, false));
    properties.add(new Property("state", String.class, false));
    properties.add(new Property("total", long.class, false));
    properties.add(new Property("current", long.class, false));
    return properties;
  }

  @Override
  protected void bindStatement(CoreStatement stmt, UploadRecord model) {
    // Positions 1 to 13 follow the column order of the insert SQL, so moving a column there means
    // moving its bind here.
    stmt.bindLong(1, model.index);
    stmt.bindLong(2, model.folder_id);
    stmt.bindLong(3, model.target_file_id);
    // Text values go through bindText, so a null field is stored as NULL.
    bindText(stmt, 4, model.fileSavePath);
    bindText(stmt, 5, model.fileName);
    bindText(stmt, 6, model.format);
    stmt.bindLong(7, model.getFile_id());
    bindText(stmt, 8, model.getFile_version_key());
    stmt.bindLong(9, model.getUpdateTime());
    // The converted text, not the object itself, is stored; bindCursor converts it back into a
    // FileItem.
    bindText(stmt, 10, fileItemConverter.convertToProperty(model.fileItem));
    bindText(stmt, 11, stateConverter.convertToProperty(model.state));
    stmt.bindLong(12, model.total);
    stmt.bindLong(13, model.current);
  }

  private static void bindText(CoreStatement stmt, int index, String value) {
    if (value != null) {
      stmt.bindString(index, value);
    } else {
      stmt.bindNull(index);
    }
  }

  @Override
  protected boolean replaceInternal(Collection<UploadRecord> entities, CoreDatabase db) {
    // A batch replace reuses the insert path, whose INSERT OR REPLACE overwrites rows with
    // matching transfer_index; the method reports true whatever the insert did.
    executeInsert(new ArrayList<>(entities), db);
    return true;
  }

  @Override
  protected List<UploadRecord> bindCursor(Cursor c) {
    List<UploadRecord> modelList = new ArrayList<>();
    // Builds one record per row in cursor order; an empty cursor gives an empty list.
    while (c.moveToNext()) {
      UploadRecord model = new UploadRecord();
      // Restores the saved index, so a loaded record equals the in-memory record it was saved from.
      model.index = c.getInt(c.getColumnIndexOrThrow("transfer_index"));
      // getColumnIndexOrThrow throws IllegalArgumentException when the query lacks that column.
      model.folder_id = c.getLong(c.getColumnIndexOrThrow("folder_id"));
      model.target_file_id = c.getLong(c.getColumnIndexOrThrow("target_file_id"));
      model.fileSavePath = c.getString(c.getColumnIndexOrThrow("fileSavePath"));
      model.fileName = c.getString(c.getColumnIndexOrThrow("fileName"));
      model.format = c.getString(c.getColumnIndexOrThrow("format"));
      model.setFile_id(c.getLong(c.getColumnIndexOrThrow("file_id")));
      model.setFile_version_key(c.getString(c.getColumnIndexOrThrow("file_version_key")));
      model.setUpdateTime(c.getLong(c.getColumnIndexOrThrow("updateTime")));
      // A NULL column leaves fileItem at its default instead of passing null to the converter.
      String fileItem = c.getString(c.getColumnIndexOrThrow("fileItem"));
      if (fileItem != null) {
        model.fileItem = fileItemConverter.convertToValue(fileItem);
      }
      // As with fileItem, a NULL state column leaves the record's state at its default.
      String state = c.getString(c.getColumnIndexOrThrow("state"));
      if (state != null) {
        model.state = stateConverter.convertToValue(state);
      }
      model.total = c.getLong(c.getColumnIndexOrThrow("total"));
      model.current = c.getLong(c.getColumnIndexOrThrow("current"));
      modelList.add(model);
    }
    return modelList;
  }

  @Override
  public String getPrimaryKeyName() {
    // Must name the same key column as the create and insert SQL.
    return "transfer_index";
  }

  @Override
  public String getTableName() {
    return "UploadRecord";
  }
}
