/*
 * Stand-in for Facebook Conceal's SharedPrefsBackedKeyChain. The real one keeps a random key in
 * the app's preferences; the Crypto stand-in derives each file's key from its Entity instead, so
 * this only carries the key size.
 */
package com.facebook.android.crypto.keychain;

import android.content.Context;

import com.facebook.crypto.CryptoConfig;

public class SharedPrefsBackedKeyChain {
    private final CryptoConfig config;

    public SharedPrefsBackedKeyChain(Context context, CryptoConfig config) {
        this.config = config;
    }

    public CryptoConfig getConfig() {
        return config;
    }
}
