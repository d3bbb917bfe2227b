/*
 * Holds one saved export: the file's version key, the URL it came from and the name it was saved
 * under in the cache directory, stored in the database under a hash of the version key and URL.
 */
package com.cybezo.preview.exportfile;

import android.text.TextUtils;

import com.zenverel.annotation.Entity;
import com.cybezo.security.SecurityUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 导出文件的下载记录
 */
@Entity
public class Record implements Serializable {
    private static final long serialVersionUID = 3015785313133995162L;
    public long id;
    public String name;
    public String file_version_key;
    public long modify_time;
    public String save_name;//本地保存的文件名称
    public String url;//下载地址

    /**
     * With version key "v1" and url "abc" the hash is taken over "v1abc"; a null or empty url
     * hashes "v1" alone.
     */
    public static String generateUniqueKey(final String fileVersionKey, final String url) {
        if (!TextUtils.isEmpty(url)) {
            return SecurityUtils.hash(fileVersionKey + url);
        }
        return SecurityUtils.hash(fileVersionKey);
    }

    /**
     * Reads fields in the order writeObject writes them; url is not part of this form, so it is
     * null after reading and getUniqueKey then hashes the version key alone.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.id = in.readLong();
        this.name = (String) in.readObject();
        this.file_version_key = (String) in.readObject();
        this.modify_time = in.readLong();
        this.save_name = (String) in.readObject();
    }


    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(this.id);
        out.writeObject(this.name);
        out.writeObject(this.file_version_key);
        out.writeLong(this.modify_time);
        out.writeObject(this.save_name);
    }

    public String getUniqueKey() {
        return generateUniqueKey(this.file_version_key, this.url);
    }

    /**
     * Ignores its argument; the key is always recomputed from file_version_key and url.
     */
    public void setUniqueKey(String uniqueKey) {
    }
}
