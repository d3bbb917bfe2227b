/*
 * Exercises CoreDao on SyncEntity rows in a Robolectric database named dao_test. open()
 * initializes CoreData with SyncEntity registered at version 1, takes its dao and seeds four rows,
 * three in storage a and one in b; the tests then replace, query through the fluent where, order
 * and limit builders, run count and max functions and delete, checking rows by their value.
 */
package com.zenverel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cybezo.storage.SyncEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreDaoTest {
    private CoreDao<SyncEntity> dao;

    @Before
    public void open() {
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("dao_test")
                .register(new Class[]{SyncEntity.class}).version(1));
        dao = CoreData.getInstance("dao_test").dao(SyncEntity.class);
        dao.replace(Arrays.asList(entity("a", "1", "x"), entity("a", "2", "y"), entity("a", "3", "z"), entity("b", "1", "w")));
    }

    private static SyncEntity entity(String storage, String key, String value) {
        // The unique key is the storage, a colon and the key, for example a:1, which queryByKey
        // and deleteByKeys match.
        return new SyncEntity(storage, storage + ":" + key, key, value, SyncEntity.ValueType._string);
    }

    private static List<String> values(List<SyncEntity> entities) {
        List<String> values = new ArrayList<>();
        for (SyncEntity entity : entities) {
            values.add(entity.value);
        }
        return values;
    }

    @Test
    public void replacesQueriesDeletesAndCounts() {
        // Replacing an existing unique key overwrites that row, which is why storage a still
        // counts 3 below.
        dao.replace(entity("a", "1", "x2"));
        assertEquals("x2", dao.queryByKey("a:1").value);
        assertEquals(SyncEntity.ValueType._string, dao.queryByKey("a:1").valueType);

        // Keys 3, 2, 1 in descending order, cut to 2, give z then y.
        assertEquals(Arrays.asList("z", "y"), values(dao.query().where("storage").eq("a").orderByDesc("key").limit(2).list()));
        // Ordering by value puts w before x2.
        assertEquals(Arrays.asList("w", "x2"), values(dao.query().where("uniqueKey").in("a:1", "b:1").orderBy("value").list()));
        assertEquals(3, (int) dao.func().count().where("storage").eq("a").execute().getAsInteger("result_count"));
        // The max over every row's key is the text 3, from a:3.
        assertEquals("3", dao.func().max("key").execute().getAsString("result_max"));

        dao.deleteByKeys("a:2", "a:3");
        dao.delete().where("storage").eq("b").execute();
        assertEquals(Arrays.asList("x2"), values(dao.queryAll()));
        dao.deleteAll();
        assertEquals(0, (int) dao.func().count().execute().getAsInteger("result_count"));
        assertNull(dao.queryByKey("a:1"));
    }

    @Test
    public void anEmptyKeyListMatchesNothing() {
        // With no keys the query finds nothing and the delete removes nothing, so all 4 seeded
        // rows remain.
        assertEquals(0, dao.queryByKeys().size());
        dao.deleteByKeys();
        assertEquals(4, dao.queryAll().size());
    }
}
