/*
 * Maps Record onto the Record table for CoreDao: bindRecord fills the seven insert parameters in
 * the column order of getInsertSql, bindCursor rebuilds Records from query rows by column name,
 * and uniqueKey is the primary key. Because inserts use INSERT OR REPLACE, writing a record whose
 * key already exists overwrites that row instead of failing.
 */
package com.cybezo.preview.exportfile;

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
 * 自动生成 请勿修改
 */
public final class RecordCoreDaoImpl extends CoreDao<Record> {

	/**
	 * Positions 1 to 7 follow the column list in getInsertSql, and null strings bind as SQL NULL;
	 * position 7 is computed by getUniqueKey rather than read from a stored field.
	 */
	protected void bindRecord(CoreStatement $statement, Record $record) {
		$statement.bindLong( 1, $record.id);
		if ($record != null && $record.name != null) {
			$statement.bindString( 2, $record.name);
		} else {
			$statement.bindNull( 2);
		}
		if ($record != null && $record.file_version_key != null) {
			$statement.bindString( 3, $record.file_version_key);
		} else {
			$statement.bindNull( 3);
		}
		$statement.bindLong( 4, $record.modify_time);
		if ($record != null && $record.save_name != null) {
			$statement.bindString( 5, $record.save_name);
		} else {
			$statement.bindNull( 5);
		}
		if ($record != null && $record.url != null) {
			$statement.bindString( 6, $record.url);
		} else {
			$statement.bindNull( 6);
		}
		if ($record != null && $record.getUniqueKey() != null) {
			$statement.bindString( 7, $record.getUniqueKey());
		} else {
			$statement.bindNull( 7);
		}
	}

	@Override
	protected List<Record> bindCursor(Cursor $cursor) {
		// Column indexes are resolved once before the loop; a missing column makes
		// getColumnIndexOrThrow throw IllegalArgumentException.
		int id = $cursor.getColumnIndexOrThrow("id");
		int name = $cursor.getColumnIndexOrThrow("name");
		int file_version_key = $cursor.getColumnIndexOrThrow("file_version_key");
		int modify_time = $cursor.getColumnIndexOrThrow("modify_time");
		int save_name = $cursor.getColumnIndexOrThrow("save_name");
		int url = $cursor.getColumnIndexOrThrow("url");
		int uniqueKey = $cursor.getColumnIndexOrThrow("uniqueKey");
		ArrayList<Record> _result = new ArrayList<Record>();
		while ($cursor.moveToNext()) {
			Record $record = new Record();
			$record.id = $cursor.getLong(id);
			$record.name = $cursor.getString(name);
			$record.file_version_key = $cursor.getString(file_version_key);
			$record.modify_time = $cursor.getLong(modify_time);
			$record.save_name = $cursor.getString(save_name);
			$record.url = $cursor.getString(url);
			// The stored key goes to setUniqueKey, which discards it, so each Record's key comes
			// from its file_version_key and url.
			$record.setUniqueKey($cursor.getString(uniqueKey));
			_result.add($record);
		}
		return _result;
	}

	@Override
	protected void bindStatement(CoreStatement $statement, Record $model) {
		bindRecord($statement, (Record)$model);
	}

	@Override
	protected String getCreateTableSql() {
		// uniqueKey is the only constrained column; every other column accepts NULL.
		return "CREATE TABLE IF NOT EXISTS 'Record' ('id' BIGINT,'name' TEXT,'file_version_key' TEXT,'modify_time' BIGINT,'save_name' TEXT,'url' TEXT,'uniqueKey' TEXT PRIMARY KEY);";
	}

	@Override
	protected String getInsertSql() {
		return "INSERT OR REPLACE INTO `Record`(`id`,`name`,`file_version_key`,`modify_time`,`save_name`,`url`,`uniqueKey`) VALUES (?,?,?,?,?,?,?)";
	}

	@Override
	public String getPrimaryKeyName() {
		return "uniqueKey";
	}

	@Override
	public String getTableName() {
		return "Record";
	}

	@Override
	public List<Property> getTableProperties() {
		ArrayList<Property> _result = new ArrayList<Property>();
		_result.add(new Property("id", long.class, false ));
		_result.add(new Property("name", String.class, false ));
		_result.add(new Property("file_version_key", String.class, false ));
		_result.add(new Property("modify_time", long.class, false ));
		_result.add(new Property("save_name", String.class, false ));
		_result.add(new Property("url", String.class, false ));
		// Only uniqueKey is flagged true, matching getPrimaryKeyName and the PRIMARY KEY in the
		// create statement.
		_result.add(new Property("uniqueKey", String.class, true ));
		return _result;
	}

	@Override
	protected void onCreate(CoreData coreData) {
		super.onCreate(coreData);
	}

	@Override
	protected boolean replaceInternal(Collection $list, CoreDatabase $db) {
		// Each element is cast to Record, so a collection holding another type throws
		// ClassCastException before anything is written; true is returned once executeInsert
		// returns.
		ArrayList<Record> $datas = new ArrayList<Record>();
		for (Object $object : $list) {
			$datas.add((Record)$object);
		}
		executeInsert($datas, $db);
		return true;
	}
}
