/*
 * Plain JUnit checks, with no Robolectric, of the SQL text, identifier quoting, column type names
 * and literals that SqlUtils produces.
 */
package com.zenverel.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SqlUtilsTest {
    @Test
    public void buildsTheStatementsAndTypesTheDatabaseLayerUses() {
        assertEquals("DROP TABLE IF EXISTS CONTACT", SqlUtils.dropTableSql("CONTACT"));
        assertEquals("SELECT * FROM MESSAGE", SqlUtils.selectAllSql("MESSAGE"));
        // Backticks let a keyword such as index serve as a name.
        assertEquals("`index`", SqlUtils.quoteIdentifier("index"));
        assertEquals("TEXT", SqlUtils.getSqlType(String.class));
        assertEquals("BIGINT", SqlUtils.getSqlType(long.class));
        assertEquals("INTEGER", SqlUtils.getSqlType(boolean.class));
        // A type with no SQL mapping gives an empty string.
        assertEquals("", SqlUtils.getSqlType(Object.class));
    }

    @Test
    public void writesValuesAsSqlLiterals() {
        assertEquals("NULL", SqlUtils.toSqlValue(null));
        // A quote inside text is doubled within the single-quoted literal.
        assertEquals("'it''s'", SqlUtils.toSqlValue("it's"));
        assertEquals("1", SqlUtils.toSqlValue(true));
        assertEquals("0", SqlUtils.toSqlValue(Boolean.FALSE));
        assertEquals("42", SqlUtils.toSqlValue(42L));
    }
}
