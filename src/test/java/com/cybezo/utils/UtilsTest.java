/*
 * Checks formatFileSize: 1536 / 1024 = 1.5 KB, a whole 1 MB drops the ".0", and 1023 KB stays in
 * KB with a grouping separator because it is below 1024 KB.
 */
package com.cybezo.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {
    @Test
    public void sizesAreShownInTheLargestWholeUnitWithOneDecimal() {
        assertEquals("0 B", Utils.formatFileSize(0));
        assertEquals("1.5 KB", Utils.formatFileSize(1536));
        assertEquals("1 MB", Utils.formatFileSize(1024 * 1024));
        assertEquals("1,023 KB", Utils.formatFileSize(1023 * 1024));
    }
}
