/*
 * Maps OfflineRecord objects to the OfflineRecord table, keyed by transfer_index. The linked
 * FileItem is stored inside the row as a serialized string, not in a table of its own. Saving
 * therefore needs one insert per batch, and loading rebuilds each record, file item included, from
 * its row alone. The static block registers FileItem with CoreData when this class loads.
 */
package com.cybezo.model.transfer;

import android.database.Cursor;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.zenverel.core.converter.SerializableConverter;
import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.CoreStatement;
import com.zenverel.db.Property;
import com.cybezo.coredata.convert.ExceptionConverter;
import com.cybezo.coredata.convert.RepresentationKindConverter;
import com.cybezo.model.item.FileItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class OfflineRecordCoreDaoImpl extends CoreDao<OfflineRecord> {
  static {CoreData.registerClass(FileItem.class);}

  /**
   * Turns the file item into the text stored in the fileItem column and back; a null result is
   * written as NULL.
   */
  private final SerializableConverter<FileItem> __fileItem_SerializableConverter = new SerializableConverter<>();

  private final RepresentationKindConverter __kind_RepresentationKindConverter = new RepresentationKindConverter();

  private final TransferUpdateable.BaseStateConverter __state_BaseStateConverter = new TransferUpdateable.BaseStateConverter();

  private final ExceptionConverter __exception_ExceptionConverter = new ExceptionConverter();

  @Override
  protected  String getInsertSql() {
    StringBuilder sb = new StringBuilder();
    // Parameter numbers in bindStatement follow this column order. With transfer_index as the key,
    // a record whose index matches a stored row replaces it; the application's start sets the
    // static index counter above the stored indexes.
    sb.append("INSERT OR REPLACE INTO `OfflineRecord`(`fileItem`,`file_id`,`file_version_key`,`kind`,`fileSaveIn`,`updateTime`,`transfer_index`,`state`,`task_id`,`total`,`current`,`exception`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
    return sb.toString();
  }

  @Override
  protected  String getCreateTableSql() {
    StringBuilder sb = new StringBuilder();
    // Here file_id is a plain column, not a key, so several records for the same file can coexist.
    // transfer_index alone decides which row a record replaces.
    sb.append("CREATE TABLE IF NOT EXISTS 'OfflineRecord' ('fileItem' TEXT,'file_id' BIGINT,'file_version_key' TEXT,'kind' TEXT,'fileSaveIn' TEXT,'updateTime' BIGINT,'transfer_index' INT PRIMARY KEY,'state' TEXT,'task_id' INT,'total' BIGINT,'current' BIGINT,'exception' TEXT);");
    return sb.toString();
  }

  @Override
  public  List<Property> getTableProperties() {
    // Same order as the columns. Only transfer_index is flagged as the key, matching
    // getCreateTableSql and getPrimaryKeyName.
    List<Property> properties = new ArrayList<>();
    properties.add(new Property("fileItem",String.class,false));
    properties.add(new Property("file_id",long.class,false));
    properties.add(new Property("file_version_key",String.class,false));
    properties.add(new Property("kind",String.class,false));
    properties.add(new Property("fileSaveIn",String.class,false));
    properties.add(new Property("updateTime",long.class,false));
    properties.add(new Property("transfer_index",int.class,true));
    properties.add(new Property("state",String.class,false));
    properties.add(new Property("task_id",int.class,false));
    properties.add(new Property("total",long.class,false));
    properties.add(new Property("current",long.class,false));
    properties.add(new Property("exception",String.class,false));
    return properties;
  }

  @Override
  protected void onCreate(CoreData db) {
    // Nothing is fetched here, because the file item lives inside each row and no other DAO takes
    // part.
    super.onCreate(db);

  }

   @Override
   protected void bindStatement(CoreStatement stmt, OfflineRecord model) {
    String fileItemValues = __fileItem_SerializableConverter.convertToProperty(model.fileItem);
    if(fileItemValues!=null){
      stmt.bindString(1, fileItemValues);
    }else{
      stmt.bindNull(1);
    }
    stmt.bindLong(2, model.file_id);
    if(model!=null&& model.file_version_key!=null){
      stmt.bindString(3, model.file_version_key);
    }else{
      stmt.bindNull(3);
    }
    // kind passes through the representation kind converter as text; a null result binds NULL,
    // which bindCursor does not convert back.
    String kindValues = __kind_RepresentationKindConverter.fromCategory(model.kind);
    if(kindValues!=null){
      stmt.bindString(4,kindValues);
    }else{
      stmt.bindNull(4);
    }
    if(model!=null&& model.fileSaveIn!=null){
      stmt.bindString(5, model.fileSaveIn);
    }else{
      stmt.bindNull(5);
    }
    stmt.bindLong(6, model.getUpdateTime());
    stmt.bindLong(7, model.index);
    // The state is stored by its enum name, so a null state binds NULL.
    String stateValues = __state_BaseStateConverter.convertToProperty(model.state);
    if(stateValues!=null){
      stmt.bindString(8,stateValues);
    }else{
      stmt.bindNull(8);
    }
    stmt.bindLong(9, model.task_id);
    stmt.bindLong(10, model.total);
    stmt.bindLong(11, model.current);
    // The exception is turned into text by the exception converter, and bindCursor turns it back
    // only when the column is not NULL.
    String exceptionValues = __exception_ExceptionConverter.fromException(model.exception);
    if(exceptionValues!=null){
      stmt.bindString(12,exceptionValues);
    }else{
      stmt.bindNull(12);
    }
  }


   @Override
  protected boolean replaceInternal(Collection<OfflineRecord> entities, CoreDatabase db){
      // Unlike the OfflineItem DAO, no second DAO write follows, since bindStatement already
      // serialized the file item into the row.
      List<OfflineRecord> models = new ArrayList<>();
      for (OfflineRecord model : entities) {
         models.add(model);
      }
     executeInsert(models, db);
    return true;
   }
   @Override
   protected  List<OfflineRecord> bindCursor(Cursor c) {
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
    List<OfflineRecord> modelList = new ArrayList<>();
    while (c.moveToNext()) {
         OfflineRecord model = new OfflineRecord();
         // A NULL column leaves fileItem null; otherwise a FileItem is rebuilt from the stored
         // text.
         if(!c.isNull(index_fileItem)){
            model.fileItem = __fileItem_SerializableConverter.convertToValue(c.getString(index_fileItem));
         }
         model.file_id = c.getLong(index_file_id);
         model.file_version_key = c.getString(index_file_version_key);
         if(!c.isNull(index_kind)){
            model.kind = __kind_RepresentationKindConverter.toCategory(c.getString(index_kind));
         }
         model.fileSaveIn = c.getString(index_fileSaveIn);
         model.setUpdateTime(c.getLong(index_updateTime));
         // transfer_index goes back into index, so a loaded record keeps the key it was saved
         // under, and saving it again updates the same row.
         model.index = (c.getInt(index_transfer_index));
         if(!c.isNull(index_state)){
            // State text is parsed by enum name; a name that matches no constant makes
            // BaseState.valueOf throw an IllegalArgumentException.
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

    return modelList;
  }

  @Override
  public  String getPrimaryKeyName() {
    // Must match the PRIMARY KEY column in getCreateTableSql.
    return "transfer_index";
  }

  @Override
  public  String getTableName() {
    return "OfflineRecord";
  }

}
