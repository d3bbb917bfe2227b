package com.cybezo.model.item;

import com.zenverel.annotation.Entity;

/**
 * Password of the encrypted preview copy of one file version.
 */
@Entity
public class EncryptRepretation {
    public String file_version_key;
    public String password;

    public EncryptRepretation() {
    }

    public EncryptRepretation(String file_version_key, String password) {
        this.file_version_key = file_version_key;
        this.password = password;
    }
}
