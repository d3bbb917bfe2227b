/*
 * Converts a value to text and back: serialize writes it with Java object serialization and
 * Base64-encodes the bytes on a single line, and deserialize reverses both steps through
 * ObjectInputStreamWrap. Both methods report failure as IllegalArgumentException, keeping the I/O
 * exception as its cause.
 */
package com.zenverel.core.utils;

import android.util.Base64;

import com.zenverel.core.io.ObjectInputStreamWrap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The text form object columns are stored in: Java serialization, Base64 without line breaks.
 */
public class ConvertUtils {
    public static String serialize(Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // A value that does not implement Serializable makes writeObject throw
            // NotSerializableException, which is an IOException, so it reaches the catch below.
            out.writeObject(value);
            // Closing flushes the object stream's buffered bytes into the array before it is read.
            out.close();
            // NO_WRAP must match the flag deserialize decodes with.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot serialize " + value.getClass().getName(), e);
        }
    }

    public static Object deserialize(String text) {
        try {
            ObjectInputStream in = new ObjectInputStreamWrap(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                // The finally block closes the stream whether readObject returns or throws.
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot deserialize the stored value", e);
        }
    }
}
