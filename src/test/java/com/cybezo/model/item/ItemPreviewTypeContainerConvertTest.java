/*
 * Checks the converter that stores a preview Container as text. Writing gives "web" or "native",
 * and null stays null. Reading maps only the exact text "web" to web; anything else, including
 * "WEB" and null, reads as _native.
 */
package com.cybezo.model.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ItemPreviewTypeContainerConvertTest {
    private final ItemPreviewType$ContainerConvert convert = new ItemPreviewType$ContainerConvert();

    @Test
    public void storesTheContainerAsTextAndReadsItBack() {
        assertEquals("web", convert.convertToProperty(PreviewType.Container.web));
        assertEquals("native", convert.convertToProperty(PreviewType.Container._native));
        assertNull(convert.convertToProperty((PreviewType.Container) null));
        assertEquals(PreviewType.Container.web, convert.convertToValue("web"));
        assertEquals(PreviewType.Container._native, convert.convertToValue("WEB"));
        assertEquals(PreviewType.Container._native, convert.convertToValue((String) null));
    }
}
