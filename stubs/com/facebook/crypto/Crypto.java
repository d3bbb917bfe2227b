/*
 * Stand-in for Facebook Conceal's Crypto: encrypts and decrypts file streams at rest. The real
 * library runs native code (Android builds only); this one hands the work to the JDK's
 * javax.crypto. The file key is derived from the Entity with PBKDF2 and a random salt kept in the
 * file header; the body is AES/CTR with an HMAC-SHA256 tag at the end, checked when the last
 * bytes are read. A wrong entity is refused when the stream is opened.
 */
package com.facebook.crypto;

import com.facebook.android.crypto.keychain.AndroidCryptoLibrary;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Conceal's Crypto takes its key from the key chain it is given, but this one builds the key only
 * from the entity name and the salt in the file header, so any instance with the same entity name
 * and key size can decrypt the file.
 */
public class Crypto {
    private static final byte[] MAGIC = {'C', 'S', 'I', '1'};
    private static final int SALT = 16, IV = 16, CHECK = 8, TAG = 32, ITERATIONS = 10000;

    private final AndroidCryptoLibrary library;
    private final CryptoConfig config;

    /**
     * The keyChain argument is ignored, so handing in a different key chain changes nothing about
     * the keys used here.
     */
    public Crypto(SharedPrefsBackedKeyChain keyChain, AndroidCryptoLibrary library, CryptoConfig config) {
        this.library = library;
        this.config = config;
    }

    public boolean isAvailable() {
        return library.isAvailable();
    }

    public OutputStream getCipherOutputStream(OutputStream out, Entity entity) throws IOException {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT];
        byte[] iv = new byte[IV];
        random.nextBytes(salt);
        random.nextBytes(iv);
        Keys keys = new Keys(entity, salt);
        byte[] header = concat(MAGIC, salt, iv, keys.check);
        Cipher cipher = keys.cipher(Cipher.ENCRYPT_MODE, iv);
        keys.mac.update(header);
        out.write(header);
        return new EncryptingStream(out, cipher, keys.mac);
    }

    public InputStream getCipherInputStream(InputStream in, Entity entity) throws IOException {
        byte[] header = new byte[MAGIC.length + SALT + IV + CHECK];
        new DataInputStream(in).readFully(header);
        if (!Arrays.equals(Arrays.copyOf(header, MAGIC.length), MAGIC)) {
            throw new IOException("Not an encrypted file");
        }
        int pos = MAGIC.length;
        byte[] salt = Arrays.copyOfRange(header, pos, pos += SALT);
        byte[] iv = Arrays.copyOfRange(header, pos, pos += IV);
        byte[] check = Arrays.copyOfRange(header, pos, pos + CHECK);
        Keys keys = new Keys(entity, salt);
        if (!MessageDigest.isEqual(check, keys.check)) {
            throw new IOException("Wrong entity for this file");
        }
        keys.mac.update(header);
        return new DecryptingStream(in, keys.cipher(Cipher.DECRYPT_MODE, iv), keys.mac);
    }

    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] r = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, r, n, p.length);
            n += p.length;
        }
        return r;
    }

    private final class Keys {
        final byte[] encKey;
        final Mac mac;
        final byte[] check;

        Keys(Entity entity, byte[] salt) throws IOException {
            try {
                int len = config.keyLength;
                byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                        .generateSecret(new PBEKeySpec(entity.chars(), salt, ITERATIONS, len * 16)).getEncoded();
                encKey = Arrays.copyOf(derived, len);
                mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(Arrays.copyOfRange(derived, len, 2 * len), "HmacSHA256"));
                check = Arrays.copyOf(mac.doFinal("check".getBytes(StandardCharsets.US_ASCII)), CHECK);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }

        Cipher cipher(int mode, byte[] iv) throws IOException {
            try {
                Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(mode, new SecretKeySpec(encKey, "AES"), new IvParameterSpec(iv));
                return cipher;
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
    }

    private static final class EncryptingStream extends OutputStream {
        private final OutputStream out;
        private final Cipher cipher;
        private final Mac mac;
        private boolean closed;

        EncryptingStream(OutputStream out, Cipher cipher, Mac mac) {
            this.out = out;
            this.cipher = cipher;
            this.mac = mac;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            byte[] ct = cipher.update(b, off, len);
            if (ct != null && ct.length > 0) {
                mac.update(ct);
                out.write(ct);
            }
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }

        @Override
        public void close() throws IOException {
            if (closed) return;
            closed = true;
            try {
                byte[] ct = cipher.doFinal();
                if (ct.length > 0) {
                    mac.update(ct);
                    out.write(ct);
                }
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            out.write(mac.doFinal());
            out.close();
        }
    }

    private static final class DecryptingStream extends InputStream {
        private final InputStream in;
        private final Cipher cipher;
        private final Mac mac;
        // Bytes read but held back: the last TAG bytes of the file are the tag, not ciphertext.
        private final byte[] tail = new byte[TAG];
        private int tailLen;
        private byte[] out = new byte[0];
        private int outPos;
        private boolean eof;

        DecryptingStream(InputStream in, Cipher cipher, Mac mac) {
            this.in = in;
            this.cipher = cipher;
            this.mac = mac;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            int n = read(one, 0, 1);
            return n == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) return 0;
            while (outPos >= out.length) {
                if (eof) return -1;
                fill();
            }
            int n = Math.min(len, out.length - outPos);
            System.arraycopy(out, outPos, b, off, n);
            outPos += n;
            return n;
        }

        private void fill() throws IOException {
            byte[] buf = new byte[8192 + TAG];
            System.arraycopy(tail, 0, buf, 0, tailLen);
            int n = tailLen;
            int r = in.read(buf, n, 8192);
            outPos = 0;
            out = new byte[0];
            if (r == -1) {
                eof = true;
                if (n != TAG || !MessageDigest.isEqual(mac.doFinal(), Arrays.copyOf(buf, TAG))) {
                    throw new IOException("Encrypted file is damaged or was changed");
                }
                return;
            }
            n += r;
            int data = n - TAG;
            if (data <= 0) {
                System.arraycopy(buf, 0, tail, 0, n);
                tailLen = n;
                return;
            }
            mac.update(buf, 0, data);
            byte[] pt = cipher.update(buf, 0, data);
            if (pt != null) out = pt;
            System.arraycopy(buf, data, tail, 0, TAG);
            tailLen = TAG;
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }
}
