/*
 * Maps OfflineItem objects to the OfflineItem table, keyed by file_id. Each linked FileItem goes
 * into the FileItem DAO's own table, and this row keeps only its id. onCreate must fetch that DAO
 * before any save or load. Saving writes the items and then their file items. Loading reads every
 * row, then fetches all referenced file items in one query and attaches them by id.
 */
package com.cybezo.model.transfer;

import android.database.Cursor;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.CoreStatement;
import com.zenverel.db.Property;
import com.cybezo.coredata.convert.ExceptionConverter;
import com.cybezo.coredata.convert.RepresentationKindConverter;
import com.cybezo.model.item.FileItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OfflineItemCoreDaoImpl extends CoreDao<OfflineItem> {

  /**
   * Set in onCreate and null until then, so replaceInternal and bindCursor fail with a
   * NullPointerException if called earlier.
   */
  private CoreDao<FileItem> __FileItemCoreDao;

  private final RepresentationKindConverter __kind_RepresentationKindConverter = new RepresentationKindConverter();

  private final TransferUpdateable.BaseStateConverter __state_BaseStateConverter = new TransferUpdateable.BaseStateConverter();

  private final ExceptionConverter __exception_ExceptionConverter = new ExceptionConverter();

  @Override
  protected  String getInsertSql() {
    StringBuilder sb = new StringBuilder();
    // The order of these columns fixes the parameter numbers in bindStatement. Because file_id is
    // the primary key, saving an item whose file id is already stored replaces that row.
    sb.append("INSERT OR REPLACE INTO `OfflineItem`(`ignoreNewVersion`,`fileItem`,`file_id`,`file_version_key`,`kind`,`fileSaveIn`,`updateTime`,`transfer_index`,`state`,`task_id`,`total`,`current`,`exception`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
    return sb.toString();
  }

  @Override
  protected  String getCreateTableSql() {
    StringBuilder sb = new StringBuilder();
    // The fileItem column holds only the id of a row owned by the FileItem DAO, not the file
    // item's data.
    sb.append("CREATE TABLE IF NOT EXISTS 'OfflineItem' ('ignoreNewVersion' INTEGER,'fileItem' BIGINT,'file_id' BIGINT PRIMARY KEY,'file_version_key' TEXT,'kind' TEXT,'fileSaveIn' TEXT,'updateTime' BIGINT,'transfer_index' INT,'state' TEXT,'task_id' INT,'total' BIGINT,'current' BIGINT,'exception' TEXT);");
    return sb.toString();
  }

  @Override
  public  List<Property> getTableProperties() {
    // Listed in the same order as the table's columns. The third argument is true only for
    // file_id, matching the PRIMARY KEY in getCreateTableSql.
    List<Property> properties = new ArrayList<>();
    properties.add(new Property("ignoreNewVersion",boolean.class,false));
    properties.add(new Property("fileItem",long.class,false));
    properties.add(new Property("file_id",long.class,true));
    properties.add(new Property("file_version_key",String.class,false));
    properties.add(new Property("kind",String.class,false));
    properties.add(new Property("fileSaveIn",String.class,false));
    properties.add(new Property("updateTime",long.class,false));
    properties.add(new Property("transfer_index",int.class,false));
    properties.add(new Property("state",String.class,false));
    properties.add(new Property("task_id",int.class,false));
    properties.add(new Property("total",long.class,false));
    properties.add(new Property("current",long.class,false));
    properties.add(new Property("exception",String.class,false));
    return properties;
  }

  @Override
  protected void onCreate(CoreData db) {
    super.onCreate(db);
    __FileItemCoreDao = db.dao(FileItem.class);

  }

   @Override
   protected void bindStatement(CoreStatement stmt, OfflineItem model) {
    stmt.bindLong(1, model.ignoreNewVersion ? 1L : 0L);
    // Without a file item the column gets 0 rather than NULL, and bindCursor then queries key 0
    // like any other.
    stmt.bindLong(2, model.fileItem == null ? 0L : model.fileItem.id);
    stmt.bindLong(3, model.file_id);
    if(model!=null&& model.file_version_key!=null){
      stmt.bindString(4, model.file_version_key);
    }else{
      stmt.bindNull(4);
    }
    // A null result from the converter is written as NULL, which bindCursor skips, so kind keeps
    // its default.
    String kindValues = __kind_RepresentationKindConverter.fromCategory(model.kind);
    if(kindValues!=null){
      stmt.bindString(5,kindValues);
    }else{
      stmt.bindNull(5);
    }
    if(model!=null&& model.fileSaveIn!=null){
      stmt.bindString(6, model.fileSaveIn);
    }else{
      stmt.bindNull(6);
    }
    stmt.bindLong(7, model.getUpdateTime());
    // The object's index is saved under the transfer_index column name, and bindCursor reads it
    // back into index.
    stmt.bindLong(8, model.index);
    String stateValues = __state_BaseStateConverter.convertToProperty(model.state);
    if(stateValues!=null){
      stmt.bindString(9,stateValues);
    }else{
      stmt.bindNull(9);
    }
    stmt.bindLong(10, model.task_id);
    stmt.bindLong(11, model.total);
    stmt.bindLong(12, model.current);
    String exceptionValues = __exception_ExceptionConverter.fromException(model.exception);
    if(exceptionValues!=null){
      stmt.bindString(13,exceptionValues);
    }else{
      stmt.bindNull(13);
    }
  }


   @Override
  protected boolean replaceInternal(Collection<OfflineItem> entities, CoreDatabase db){
      List<OfflineItem> models = new ArrayList<>();
      // Only items whose file item is set add to this list, so the FileItem DAO never receives a
      // null.
      List<FileItem> __fileItem_List = new ArrayList<>();
      for (OfflineItem model : entities) {
         models.add(model);
         if(model.fileItem!=null)
             __fileItem_List.add(model.fileItem);
      }
     // Items are written first, then their file items through the FileItem DAO, and both writes
     // use the same database.
     executeInsert(models, db);
     __FileItemCoreDao.replace(__fileItem_List, db);
    return true;
   }
   @Override
   protected  List<OfflineItem> bindCursor(Cursor c) {
     int index_ignoreNewVersion = c.getColumnIndexOrThrow("ignoreNewVersion");
     int index_fileItem = c.getColumnIndexOrThrow("fileItem");
     int index_file_id = c.getColumnIndexOrThrow("file_id");
     int index_file_version_key = c.getColumnIndexOrThrow("file_version_key");
     int index_kind = c.getColumnIndexOrThrow("kind");
     int index_fileSaveIn = c.getColumnIndexOrThrow("fileSaveIn");
     int index_updateTime = c.getColumnIndexOrThrow("updateTime");
     int index_transfer_index = c.getColumnIndexOrThrow("transfer_index");
     int index_state = c.getColumnIndexOrThrow("state");
     int index_task_id = c.getColumnIndexOrThrow("task_id");
     int index_total = c.getColumnIndexOrThrow("total");
     int index_current = c.getColumnIndexOrThrow("current");
     int index_exception = c.getColumnIndexOrThrow("exception");
    List<OfflineItem> modelList = new ArrayList<>();
     Map<Long, OfflineItem> map_fileItem = new HashMap<>();
    while (c.moveToNext()) {
         OfflineItem model = new OfflineItem();
         model.ignoreNewVersion = c.getInt(index_ignoreNewVersion) !=0;
         // Rows are keyed by their stored file item id. If two rows hold the same id, the later
         // row replaces the earlier one in the map, and only the later row receives the loaded
         // FileItem.
         map_fileItem.put(c.getLong(index_fileItem),model);
         model.file_id = c.getLong(index_file_id);
         model.file_version_key = c.getString(index_file_version_key);
         if(!c.isNull(index_kind)){
            model.kind = __kind_RepresentationKindConverter.toCategory(c.getString(index_kind));
         }
         model.fileSaveIn = c.getString(index_fileSaveIn);
         model.setUpdateTime(c.getLong(index_updateTime));
         model.index = (c.getInt(index_transfer_index));
         if(!c.isNull(index_state)){
            model.state = __state_BaseStateConverter.convertToValue(c.getString(index_state));
         }
         model.task_id = c.getInt(index_task_id);
         model.total = (c.getLong(index_total));
         model.current = (c.getLong(index_current));
         if(!c.isNull(index_exception)){
            model.exception = __exception_ExceptionConverter.toException(c.getString(index_exception));
         }
        modelList.add(model);
    }
   // One batch query after the loop loads every referenced file item. For example, rows holding
   // ids 5 and 9 lead to queryByKeys([5, 9]). A row whose id comes back with no FileItem keeps
   // fileItem null.
   List<FileItem> __fileItem_List = __FileItemCoreDao.queryByKeys(map_fileItem.keySet().toArray(new Long[0]));
   for (FileItem fileItem : __fileItem_List){
       OfflineItem offlineItem = map_fileItem.get(fileItem.id);
       if(offlineItem!=null)
       offlineItem.fileItem = fileItem;
   }
    return modelList;
  }

  @Override
  public  String getPrimaryKeyName() {
    // Must name the column declared PRIMARY KEY in getCreateTableSql.
    return "file_id";
  }

  @Override
  public  String getTableName() {
    return "OfflineItem";
  }

}
