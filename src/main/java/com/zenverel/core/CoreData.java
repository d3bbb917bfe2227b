/*
 * Keeps a process-wide registry of SQLite databases keyed by tag, each wrapping an
 * SQLiteOpenHelper. That helper builds every registered entity table on first open, and on an
 * upgrade runs the pending migrations before creating any tables still missing. init must run
 * before getInstance. It replaces and closes any earlier database under the same tag, then opens
 * the file at once, so creation or upgrade happens inside init. DAOs are made lazily by reflection
 * and cached per database. registerClass fills a name-to-class map that ObjectInputStreamWrap
 * consults when stored objects are read back.
 */
package com.zenverel.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.migrate.DataSet;
import com.zenverel.core.db.migrate.Migration;
import com.zenverel.db.Property;
import com.zenverel.utils.SqlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One SQLite database and the DAOs of its entities. init opens it under a tag (the builder's tag,
 * else its name); getInstance(tag) finds it again, and getInstance() gives the first database
 * that the current application opened without an explicit tag.
 */
public final class CoreData {
    /**
     * Keyed by tag. It is a concurrent map so getInstance can read it without the lock that init
     * holds.
     */
    private static final Map<String, CoreData> instances = new ConcurrentHashMap<>();
    /**
     * Keyed by Class.getName(), so registering a class twice simply overwrites the same entry.
     */
    private static final Map<String, Class<?>> registeredClasses = new ConcurrentHashMap<>();
    /**
     * Volatile so a getInstance on any thread sees the instance most recently set by init.
     */
    private static volatile CoreData defaultInstance;

    private final Builder builder;
    private final Context context;
    private final OpenHelper helper;
    /**
     * A plain map, touched only inside the synchronized dao().
     */
    private final Map<Class<?>, CoreDao<?>> daos = new HashMap<>();

    private CoreData(Context context, Builder builder) {
        this.builder = builder;
        this.context = context;
        // A path wins over the name. The helper opens nothing until getWritableDatabase is called.
        this.helper = new OpenHelper(context, builder.path != null ? builder.path : builder.name, builder.version);
    }

    /**
     * Opens (or opens anew, closing the earlier one) the database the builder describes.
     */
    public static synchronized void init(Context context, Builder builder) {
        // Without a tag the name is the key. For example, name "app.db" with no tag is stored, and
        // found again, under "app.db".
        String tag = builder.tag != null ? builder.tag : builder.name;
        // Holds the application context when there is one, rather than the caller's context.
        CoreData coreData = new CoreData(context.getApplicationContext() != null ? context.getApplicationContext() : context, builder);
        // Putting the new instance under an existing tag returns the old one, whose helper is then
        // closed.
        CoreData old = instances.put(tag, coreData);
        if (old != null) {
            old.helper.close();
        }
        // A new application (a restarted process) takes the default again.
        if (builder.tag == null && (defaultInstance == null || defaultInstance == old
                || defaultInstance.context != coreData.context)) {
            defaultInstance = coreData;
        }
        // Forces the file open now, so onCreate or onUpgrade runs during init rather than on the
        // first query.
        coreData.getDatabase();
    }

    public static CoreData getInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException("CoreData.init has not opened a database without a tag");
        }
        return defaultInstance;
    }

    public static CoreData getInstance(String tag) {
        CoreData coreData = instances.get(tag);
        if (coreData == null) {
            throw new IllegalStateException("CoreData.init has not opened a database tagged " + tag);
        }
        return coreData;
    }

    /**
     * Makes a class stored inside object columns known by name when those columns are read back.
     */
    public static void registerClass(Class<?> clazz) {
        registeredClasses.put(clazz.getName(), clazz);
    }

    public static Class<?> getRegisteredClass(String name) {
        return registeredClasses.get(name);
    }

    public CoreDatabase getDatabase() {
        // Each call makes a new wrapper, but SQLiteOpenHelper hands back its cached connection
        // once the database is open.
        return new CoreDatabase(helper.getWritableDatabase());
    }

    /**
     * The DAO of the entity class: an instance of the class named after it plus "CoreDaoImpl".
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> CoreDao<T> dao(Class<T> entityClass) {
        CoreDao<T> dao = (CoreDao<T>) daos.get(entityClass);
        if (dao == null) {
            try {
                // For an entity com.app.User this loads com.app.UserCoreDaoImpl through User's
                // class loader. newInstance needs an accessible no-argument constructor.
                dao = (CoreDao<T>) Class.forName(entityClass.getName() + "CoreDaoImpl", true, entityClass.getClassLoader()).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No DAO for " + entityClass.getName(), e);
            }
            // The DAO is cached before onCreate runs. If its onCreate asks dao() for a related
            // entity that leads back to this class, the reentrant lock lets it get this same
            // instance instead of recursing.
            daos.put(entityClass, dao);
            dao.onCreate(this);
        }
        return dao;
    }

    private void createTables(CoreDatabase database) {
        // onUpgrade also calls this over tables that already exist, so each create SQL must
        // succeed when its table is already there.
        for (Class<?> table : builder.tables) {
            database.execSQL(dao(table).getCreateTableSql());
        }
    }

    private CoreDao<?> daoOfEntity(String entityName) {
        for (Class<?> table : builder.tables) {
            CoreDao<?> dao = dao(table);
            // Matches the entity's simple name exactly, or its table name ignoring case. The first
            // registered class that matches wins.
            if (table.getSimpleName().equals(entityName) || dao.getTableName().equalsIgnoreCase(entityName)) {
                return dao;
            }
        }
        return null;
    }

    private void migrate(CoreDatabase database, int oldVersion, int newVersion) {
        // Copied and sorted by version, so steps run in ascending order whatever order the builder
        // received them in.
        List<Migration> migrations = new ArrayList<>(builder.migrations);
        Collections.sort(migrations, new Comparator<Migration>() {
            @Override
            public int compare(Migration a, Migration b) {
                return Integer.compare(a.getVersion(), b.getVersion());
            }
        });
        for (Migration migration : migrations) {
            // Runs only versions in the range (oldVersion, newVersion]. For example, upgrading
            // from 2 to 4 runs steps 3 and 4 and skips 2 and 5.
            if (migration.getVersion() <= oldVersion || migration.getVersion() > newVersion) {
                continue;
            }
            migration.beforeMigrate(database, oldVersion, newVersion);
            for (String entityName : migration.getEntityNames()) {
                CoreDao<?> dao = daoOfEntity(entityName);
                // Unknown entity names, and tables not yet in the file, export nothing.
                // createTables in onUpgrade creates the missing tables afterwards.
                if (dao == null || !database.tableExists(dao.getTableName())) {
                    continue;
                }
                // All rows are read into memory before the table is dropped, because the drop
                // discards them.
                DataSet dataSet = new DataSet(entityName, database.queryValues(SqlUtils.selectAllSql(SqlUtils.quoteIdentifier(dao.getTableName())), null));
                database.execSQL(SqlUtils.dropTableSql(SqlUtils.quoteIdentifier(dao.getTableName())));
                // The table is recreated with the current schema, then migrate rewrites the
                // exported rows before they are written back.
                database.execSQL(dao.getCreateTableSql());
                migration.migrate(dataSet);
                importRows(database, dao, dataSet);
            }
            migration.afterMigrate(database, oldVersion, newVersion);
        }
    }

    // Only the columns the table now declares are written back.
    private static void importRows(CoreDatabase database, CoreDao<?> dao, DataSet dataSet) {
        Set<String> columns = new HashSet<>();
        for (Property property : dao.getTableProperties()) {
            columns.add(property.name);
        }
        for (ContentValues row : dataSet) {
            // Works on a copy so keys can be removed while iterating the original row. For
            // example, a row with id, name and oldFlag against a table declaring only id and name
            // loses oldFlag.
            ContentValues values = new ContentValues(row);
            for (String key : row.keySet()) {
                if (!columns.contains(key)) {
                    values.remove(key);
                }
            }
            // A row whose key clashes with one already imported replaces it.
            database.insertOrReplace(dao.getTableName(), values);
        }
    }

    private class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(new CoreDatabase(db));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            CoreDatabase database = new CoreDatabase(db);
            // Migrations run before createTables, so createTables then adds only tables for
            // entities that are new or were not migrated.
            migrate(database, oldVersion, newVersion);
            createTables(database);
        }
    }

    /**
     * What init opens: file name (or full path), tag, entity classes, version and migrations.
     */
    public static final class Builder {
        private String name;
        private String tag;
        private String path;
        private String password;
        /**
         * register replaces the whole list with a fixed-size view of the given array.
         */
        private List<Class<?>> tables = new ArrayList<>();
        /**
         * Version 1 unless set. Raising it above the stored version triggers onUpgrade.
         */
        private int version = 1;
        private final List<Migration> migrations = new ArrayList<>();

        public static Builder create() {
            return new Builder();
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * A full path for the database file, used instead of the name.
         */
        public Builder path(String path) {
            this.path = path;
            return this;
        }

        /**
         * Kept for callers that ask for an encrypted database; Android's SQLite cannot encrypt, so
         * the file is written in the clear.
         */
        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder register(Class<?>[] tables) {
            this.tables = Arrays.asList(tables);
            return this;
        }

        public Builder version(int version) {
            this.version = version;
            return this;
        }

        public Builder migrations(Migration... migrations) {
            // Migrations accumulate across calls, unlike register.
            this.migrations.addAll(Arrays.asList(migrations));
            return this;
        }
    }
}
