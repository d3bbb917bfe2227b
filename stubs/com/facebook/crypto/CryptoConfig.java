/*
 * Stand-in for Facebook Conceal's CryptoConfig: the key size the files are encrypted with.
 */
package com.facebook.crypto;

public enum CryptoConfig {
    KEY_128(16);

    public final int keyLength;

    CryptoConfig(int keyLength) {
        this.keyLength = keyLength;
    }
}
