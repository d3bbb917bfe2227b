/*
 * An eager singleton over the EncryptRepretation table, built when the class loads. The static
 * save stores an entity by replacing any row that has the same key.
 */
package com.cybezo.coredata;

import com.cybezo.model.item.EncryptRepretation;

/**
 * The stored EncryptRepretation rows, one per file version key.
 */
public class EncryptRepretationService extends CoreDataBaseService<EncryptRepretation> {

    private static EncryptRepretationService instance = new EncryptRepretationService();

    public static EncryptRepretationService getInstance() {
        return instance;
    }

    public static void save(EncryptRepretation entity) {
        getInstance().update(entity);
    }

    @Override
    protected Class<EncryptRepretation> getEntityClass() {
        return EncryptRepretation.class;
    }
}
