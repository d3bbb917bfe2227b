package com.facebook.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.facebook.android.crypto.keychain.AndroidCryptoLibrary;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.junit.Test;

/**
 * The Conceal stand-in holds the file encryption that ConcealUtils and DecryptingThread rely on.
 */
public class CryptoTest {
    private final Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(null, CryptoConfig.KEY_128), new AndroidCryptoLibrary(), CryptoConfig.KEY_128);

    private byte[] encrypt(byte[] data, String password) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream out = crypto.getCipherOutputStream(bytes, Entity.utf16(password))) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    private byte[] decrypt(byte[] file, String password) throws IOException {
        try (InputStream in = crypto.getCipherInputStream(new ByteArrayInputStream(file), Entity.utf16(password))) {
            return in.readAllBytes();
        }
    }

    @Test
    public void whatIsEncryptedWithAPasswordDecryptsWithIt() throws IOException {
        byte[] data = new byte[20000];
        new Random(1).nextBytes(data);
        assertArrayEquals(data, decrypt(encrypt(data, "version-key"), "version-key"));
    }

    @Test
    public void aWrongPasswordOrAChangedFileIsRefused() throws IOException {
        byte[] file = encrypt("secret".getBytes(), "version-key");
        try {
            decrypt(file, "other-key");
            fail("wrong password accepted");
        } catch (IOException expected) {
        }
        file[file.length - 40] ^= 1;
        try {
            decrypt(file, "version-key");
            fail("changed file accepted");
        } catch (IOException expected) {
        }
    }
}
