package com.cybezo.coredata.migration;

import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.migrate.DataSet;
import com.zenverel.core.db.migrate.Migration;
import com.zenverel.utils.SqlUtils;

public class Migration320 implements Migration {

    @Override
    public int a() {
        return 75;
    }

    @Override
    public void a(CoreDatabase coreDatabase, int i, int i1) {
        // The same SqlUtils-built statement is run for each of these four tables. The data-set
        // hook below leaves rows as they are.
        coreDatabase.b(SqlUtils.a("CONTACT"));
        coreDatabase.b(SqlUtils.a("DEPARTMENT"));
        coreDatabase.b(SqlUtils.a("MESSAGE"));
        coreDatabase.b(SqlUtils.a("OFFLINE"));
    }

    @Override
    public void a(DataSet dataSet) {

    }

    @Override
    public void b(CoreDatabase coreDatabase, int i, int i1) {

    }

    @Override
    public String[] b() {
        return new String[0];
    }
}
