/*
 * Round-trips a list of Tag objects through SerializableListConverter, to the stored property and
 * back, checking that size and order survive and that null maps to null both ways.
 */
package com.zenverel.core.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerializableListConverterTest {
    /**
     * Tag implements Serializable so its list can be written by the converter.
     */
    static class Tag implements Serializable {
        String name;

        Tag(String name) {
            this.name = name;
        }
    }

    @Test
    public void aListOfObjectsSurvivesTheTextColumn() {
        SerializableListConverter<Tag> converter = new SerializableListConverter<>();
        List<Tag> back = converter.convertToValue(converter.convertToProperty(Arrays.asList(new Tag("a"), new Tag("b"))));
        assertEquals(2, back.size());
        assertEquals("b", back.get(1).name);
        assertNull(converter.convertToProperty(null));
        assertNull(converter.convertToValue(null));
    }
}
