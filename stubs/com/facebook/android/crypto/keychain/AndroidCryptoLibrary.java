/*
 * Stand-in for Facebook Conceal's AndroidCryptoLibrary, the loader of its native cipher code. The
 * Crypto stand-in uses the JDK's javax.crypto, which is always there.
 */
package com.facebook.android.crypto.keychain;

public class AndroidCryptoLibrary {
    public boolean isAvailable() {
        return true;
    }
}
