/*
 * Checks that SetStringConverter turns a string set into a string and back without loss, even for
 * an empty element and non-ASCII text. It also checks that null and an empty set stay different
 * values: null comes back as null, while an empty set maps to "" and "" maps back to an empty set.
 */
package com.cybezo.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetStringConverterTest {
    private final SetStringConverter converter = new SetStringConverter();

    @Test
    public void aStringSetSurvivesARoundTrip() {
        // The set holds an empty string and non-ASCII text, two cases that a separator-based
        // encoding can lose.
        Set<String> values = new HashSet<>(Arrays.asList("a@b", "", "文件"));
        assertEquals(values, converter.deserialize(converter.serialize(values)));
    }

    @Test
    public void nullAndEmptyStayApart() {
        assertNull(converter.deserialize(converter.serialize(null)));
        assertEquals("", converter.serialize(new HashSet<>()));
        assertEquals(new HashSet<String>(), converter.deserialize(""));
    }
}
