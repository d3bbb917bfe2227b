/*
 * Round-trips exceptions through ExceptionConverter. A serializable exception returns with its
 * class and message, and null maps to null both ways. An exception that can't be serialized comes
 * back as a plain Exception whose message is the original's toString.
 */
package com.cybezo.coredata.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExceptionConverterTest {
    private final ExceptionConverter converter = new ExceptionConverter();

    @Test
    public void aStoredExceptionComesBackWithItsTypeAndMessage() {
        Exception back = converter.toException(converter.fromException(new IOException("disk full")));
        assertEquals(IOException.class, back.getClass());
        assertEquals("disk full", back.getMessage());
        assertNull(converter.fromException(null));
        assertNull(converter.toException(null));
    }

    @Test
    public void anExceptionThatCannotBeSerializedIsKeptAsItsText() {
        // Object is not Serializable, so this field is what makes the instance unserializable.
        Exception unserializable = new IllegalStateException("failed") {
            private final Object lock = new Object();
        };
        Exception back = converter.toException(converter.fromException(unserializable));
        assertEquals(Exception.class, back.getClass());
        // toString gives the class name followed by the message, so both survive as text.
        assertEquals(unserializable.toString(), back.getMessage());
    }
}
